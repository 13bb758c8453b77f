/*
 * Shows the detail screen for one activity (a "joy") whose id arrives in the intent extra "joyId".
 * It loads the Joy through JoyService, then renders one of three tabs (introduction, rules, join)
 * into the shared jd_content layout, rebuilding it on each RadioGroup change. A rotate menu offers
 * four actions: list participants, support, share and join. Support and join are posted through
 * switchModle, and their status codes become toasts. The join tab opens only once the joy is
 * marked joined. It fetches a JoyAppConfig and builds one of five participation layouts by its
 * type, plus optional server-defined buttons whose results appear as text or a table. Fields such
 * as joy, jdb, joyAppConfig, cp, formwork, drawLotteryAdapter, currTab and currModel carry state
 * between the async callbacks and the view builders, so most handlers depend on initData having
 * filled joy first.
 */
package com.belradex.camp.android.activity.joy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.user.InviteActivity;
import com.belradex.camp.android.adapter.DetailGridAdapter;
import com.belradex.camp.android.adapter.DownLoadAppAdapter;
import com.belradex.camp.android.adapter.DownLoadMusicAdapter;
import com.belradex.camp.android.adapter.DownLoadMusicBoxAdapter;
import com.belradex.camp.android.adapter.DrawLotteryAdapter;
import com.belradex.camp.android.adapter.SendMessageAdapter;
import com.belradex.camp.android.business.JoyService;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.beans.CommonParser;
import com.belradex.camp.android.business.beans.Joy;
import com.belradex.camp.android.business.beans.JoyAppConfig;
import com.belradex.camp.android.business.beans.JoyAward;
import com.belradex.camp.android.business.beans.JoyDetailBean;
import com.belradex.camp.android.business.beans.MySelectButton;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.BitMapManager.BitmapCallBack;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddyDialog;
import com.belradex.camp.android.view.BuddyDialog.BuddyDialogOnClickListener;
import com.belradex.camp.android.view.BuddyRotateMenu;
import com.belradex.camp.android.view.BuddyRotateMenu.OnViewClickListener;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.NoScrollGridView;
import com.belradex.camp.android.view.NoScrollListView;
import com.belradex.camp.android.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 狂欢活动详情页面 页面加载通过获取点击的joyid获取活动信息 展现在页面上
 * 
 */
public class JoyDetailActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener {
	/**
	 * One service instance serves every request on this screen: the detail load, join, support,
	 * the config fetch, the custom buttons, the exchange and the draw.
	 */
	private JoyService js = new JoyService();	//活动服务类
	/**
	 * 活动实体类
	 */
	private Joy joy;
	/**
	 * 活动详情实体类
	 */
	private JoyDetailBean jdb;
	/**
	 * 活动参数实体类
	 */
	private JoyAppConfig joyAppConfig;
	/**
	 * 详情活动页面的活动时间栏布局及控件
	 */
	private View jdt_timebg;
	/**
	 * These three TextViews live inside jdt_timebg, which is inflated apart from the activity
	 * layout. They show on screen only after a tab adds jdt_timebg to jd_content.
	 */
	private TextView jdt_name,jdt_time,jdt_award;
	/**
	 * 活动图片
	 */
	private ImageView jd_img;
	/**
	 * After loading it shows joy.getSupportCount(). After a successful support it shows that
	 * loaded value plus one, computed locally rather than fetched again.
	 */
	private TextView jd_img_indicator;	//活动图片状态栏(支持人数)
	/**
	 * 选择条
	 */
	private RadioGroup jd_tab;
	/**
	 * 当前tab
	 */
	private int currTab;
	/**
	 * 加载活动图片的BitMap
	 */
	private Bitmap mBitmap;
	/**
	 * 活动内容滑动View
	 */
	private ScrollView jd_content_farther;
	/**
	 * 活动内容布局
	 */
	private LinearLayout jd_content;
	/**
	 * 当前点击的活动Id
	 */
	private Long currJoyId;
	/**
	 * 活动图片滑动控件
	 */
	private GridView jd_awardimg;
	/**
	 * 活动滑动样式的适配器
	 */
	private DetailGridAdapter dga;
	/**
	 * 活动图片界面
	 */
	private ViewGroup jd_content_img;
	/**
	 * 布局加载器
	 */
	private LayoutInflater inflater;
	/**
	 * 参与方式转盘控件
	 */
	private ViewGroup rotateMenu;
	/**
	 * 改变参加活动样式的控件转盘上的控件
	 */
	private View switchView;
	/**
	 * 转盘
	 */
	private BuddyRotateMenu bra;
	public ProgressDialog progressDialog;	//进度圈
	/**
	 * 菜单栏
	 */
	private BuddySlidingMenu slidingMenu;
	/**
	 * 详情页内容布局
	 */
	private View contentView;
	
	/**
	 * Holds the participant list for the "with others" dialog. It is taken from joyAppConfig when
	 * that has been loaded by the join tab, otherwise from joy.
	 */
	List<User> users;
	/**
	 * 当前的参与方式
	 */
	private Model currModel;
	/**
	 * 自选按钮上方的分隔视图
	 */
	private View search_division;
	Handler mHandler = new Handler();
	/**
	 * 初始化主页面布局
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content stays hidden until initData's onFinish has a detail bean. If the load yields
		// no bean, the screen keeps showing only the sliding menu frame and a failure toast.
		contentView = this.getLayoutInflater().inflate(R.layout.joydetails, null);
		contentView.setVisibility(View.GONE);
		slidingMenu = new BuddySlidingMenu(this, contentView);
		slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.Joys, null, null);
		slidingMenu.setTitleBarText(getString(R.string.joy));
		// The order matters: onCheckedChanged reads bra, which initSwitch creates, and the
		// introduction tab fills dga, which initGridView creates. Both must exist before
		// initData's onFinish calls onCheckedChanged.
		initView();	//实例化控件
		initSwitch(); //初始化切换参与方式
		initGridView();//初始化grid适配器
		initData();//加载活动详情数据
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		// Inflated with no parent so the same header view can be re-added to jd_content each time
		// a tab clears and rebuilds it.
		jdt_timebg = getLayoutInflater().inflate(R.layout.jd_time, null);
		jdt_name = (TextView) jdt_timebg.findViewById(R.id.jdt_name);
		jdt_award = (TextView) jdt_timebg.findViewById(R.id.jdt_award);
		jdt_time = (TextView) jdt_timebg.findViewById(R.id.jdt_time);
		jd_content_farther=(ScrollView) findViewById(R.id.jd_content_farther);
		jd_content = (LinearLayout) findViewById(R.id.jd_content);
		jd_content_img = (ViewGroup) findViewById(R.id.jd_content_img);
		jd_img_indicator = (TextView) findViewById(R.id.jd_img_indicator);
		jd_tab = (RadioGroup) findViewById(R.id.jd_tab);
		jd_img = (ImageView) findViewById(R.id.jd_img);
		jd_tab.setOnCheckedChangeListener(this);
	}
	/**
	 * 初始化切换参与方式 加载控件
	 */
	private void initSwitch() {
		rotateMenu = (ViewGroup) findViewById(R.id.nav);
		switchView = findViewById(R.id.button_switch);
		// The rotate menu calls back one of the four listener methods below, and each first
		// records its choice in currModel.
		bra = new BuddyRotateMenu(rotateMenu, switchView);
		bra.setListener(new OnViewClickListener() {
			@Override
			public void viewWith() {
				// A loaded joyAppConfig takes priority over joy's own users. If the config's user
				// list is null nothing is shown. If it is empty, a "no one joined" toast appears
				// instead of the dialog.
				currModel = Model.WITHOTHER;
				if (joyAppConfig != null) {
					users = joyAppConfig.getJoyUsers();
					View view = JoyDetailActivity.this.getLayoutInflater().inflate(R.layout.general_list, null);
					NoScrollListView otherList = (NoScrollListView) view.findViewById(R.id.gl_list);
					if(users != null)
						if (users.size() > 0) {
							otherList.setAdapter(new OtherAadapter(users));
							BuddyDialog.showDialog(JoyDetailActivity.this, JoyDetailActivity.this.getText(R.string.join_user), view,
									BuddyDialog.NO_IMG, R.string.ok, BuddyDialog.NO_BUTTON, null);
						}else {
							Applications.toast(getResources().getString(R.string.joy_no_body));
						}
				} else if (joy != null && joy.getUsers().size() > 0) {
					users = joy.getUsers();
					View view = JoyDetailActivity.this.getLayoutInflater().inflate(R.layout.general_list, null);
					NoScrollListView otherList = (NoScrollListView) view.findViewById(R.id.gl_list);
					otherList.setAdapter(new OtherAadapter(users));
					BuddyDialog.showDialog(JoyDetailActivity.this, JoyDetailActivity.this.getText(R.string.join_user), view,
							BuddyDialog.NO_IMG, R.string.ok, BuddyDialog.NO_BUTTON, null);
				} else {
					Applications.toast(getResources().getString(R.string.joy_no_body));
				}
			}
			@Override
			public void viewSupport() {
				currModel = Model.SUPPORT;
				switchModle(Model.SUPPORT);
			}
			@Override
			public void viewShare() {
				currModel = Model.SHARE;
				Intent i = new Intent(JoyDetailActivity.this,
				InviteActivity.class);
				// The shared text is a prefix string followed by the joy's link, handed to
				// InviteActivity under the "ShareJoy" extra.
				i.putExtra("ShareJoy", getString(R.string.sharejoy_start)+joy.getLink());
				startActivity(i);
			}	
			@Override
			public void viewJoin() {
				currModel = Model.JOIN;
				if (currJoyId.equals("")) {
					Applications.toast(getString(R.string.joinjoy_fail));
				}else { 
					// Status id 2 allows the join request, id 1 shows a "not started" toast, and
					// any other id shows a "finished" toast.
					if (joy.getStatus().getId()==2) {
						switchModle(Model.JOIN);
					}else if (joy.getStatus().getId()==1) {
						Applications.toast(getString(R.string.joy_unstart));	
					}else {
						Applications.toast(getString(R.string.joy_finished));
					}
				}
			}
		});
	}
	
	/**
	 * 转盘中控件对应的方法
	 */
	private void switchModle(final Model m) {
		// onRun performs the join or support call and keeps the returned Status in s, and onFinish
		// reads s to choose a toast. onFinish switches on currModel rather than m; both callers
		// set currModel to the same value just before calling.
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
			Status s=null;
			@Override
			public void onRun() throws Exception {
				switch (m) {
				case JOIN:
					try {
						// The join request sends the id and the app version code, both as strings.
						s = js.joinJoy(currJoyId+"",Applications.getVersionCode()+"");
					} catch (LoginTimeOutException e) {
						// After a login timeout s stays null, so onFinish shows the generic
						// operation-failure toast.
						JoyDetailActivity.this.handleLoginTimeoutException();
					}
					break;
				case SUPPORT:
					try {
						if (!currJoyId.equals("")) {
							s = js.supportJoy(currJoyId+"");
						}
					} catch (LoginTimeOutException e) {
						JoyDetailActivity.this.handleLoginTimeoutException();
					}
					break;
				default:
					break;
				}
			}
			@Override
			public void onFinish() throws Exception {
				if (s != null) {
						// Code "0" means success and "3" means a repeated join or support. Any
						// other non-null code shows no message.
						if (s.getCode().equals("0")) {
							switch (currModel) {
							case JOIN:
								Applications.toast(getResources().getString(R.string.joinjoy_success));
								// Marking the joy joined locally lets the join tab's getIfJoined
								// guard pass. Checking jd_join then fires onCheckedChanged, which
								// loads the enrollment content.
								joy.setIfJoined(true);
								jd_tab.check(R.id.jd_join);
								break;
							case SUPPORT:
								jd_img_indicator.setText(""+(joy.getSupportCount()+1));
								Applications.toast(getResources().getString(R.string.support_success));
								break;
							default:
								break;
							}
						}else if(s.getCode().equals("3")) {
							switch (currModel) {
							case JOIN:
								Applications.toast(getResources().getString(R.string.joinjoy_repeat));
								break;
							case SUPPORT:
								Applications.toast(getResources().getString(R.string.support_repeat));
								break;
							default:
								break;
							}
						}
					}else {
						Applications.toast(getResources().getString(R.string.operation_failure));
					}
			}
			@Override
			public void onCancel() throws Exception {
				Applications.toast(getResources().getString(R.string.operation_cancel));
			}
		});
	}
	/**
	 * 初始化活动详情中的grid适配器
	 */
	private void initGridView() {
		 // The adapter starts empty; the introduction tab gives it the award list through
		 // setAwards.
		 jd_awardimg = (GridView) findViewById(R.id.jd_awardimg);
		 dga = new DetailGridAdapter(this);
		 jd_awardimg.setAdapter(dga);
	}
	/**
	 * 初始化活动数据 通过之前传递的JoyId获取活动详情 然后保存这个joy.
	 */
	private void initData() {
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
			@Override
			public void onRun() throws Exception {
				try {
					// A default of -1 marks a missing extra. The RuntimeException is not caught
					// here, because only LoginTimeOutException is handled.
					currJoyId = JoyDetailActivity.this.getIntent().getLongExtra("joyId", -1L);
					if(currJoyId==-1){
						throw new RuntimeException();
					}
					joy = js.joyDetailById(currJoyId+"");
					// jdb is derived from the loaded joy, and onFinish treats a null jdb as the
					// single sign that loading failed.
					jdb = joy.getJoyDetailBean();
				} catch (LoginTimeOutException e1) {
					JoyDetailActivity.this.handleLoginTimeoutException();
					e1.printStackTrace();
				}
			}
			@Override
			public void onFinish() throws Exception {
				if (jdb == null) {
					Applications.toast(getString(R.string.data_load_fail));
				}else {
					jd_img_indicator.setText(joy.getSupportCount()+"");
					// The group argument is unused, so null is passed. currTab starts at 0, which
					// no Android resource id equals, so the introduction branch always rebuilds on
					// this first call.
					onCheckedChanged(null, R.id.jd_introduce);//初始化简介页面的数据
					contentView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onCancel() throws Exception {
			}
		});
	}
	@Override
	public void onClick(View v) {
		
	}
	//选项卡切换事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {		
		// Any tab change first closes a spread rotate menu so it does not cover the new content.
		if (bra.isSpread)
			bra.closeRotateMenu();
		switch (checkedId) {
		case R.id.jd_introduce:
			// The guard skips re-rendering when the current tab is checked again. This includes
			// the jd_tab.check(currTab) call that the join branch makes when it rejects a switch.
			if(currTab!=checkedId){
				jd_content_farther.scrollTo(0, 0);
				currTab = checkedId;
				// Clearing detaches jdt_timebg and jd_content_img so they can be added again.
				// Adding a view that still has a parent throws IllegalStateException.
				jd_content.removeAllViews();
				jd_content.setPadding(0, 0, 0, 10);
				if(joy!=null){
					jdt_name.setText(joy.getTitle());
					String str = getResources().getString(R.string.awards);
					// Builds the prize line by appending each award name and a comma to the prefix
					// string. For awards A and B it grows to prefix + "A,B,", and the substring
					// drops the trailing comma.
					for(int i=0;joy.getJoyDetailBean().getJoyAwards()!=null && i<joy.getJoyDetailBean().getJoyAwards().size();i++){
						str+=joy.getJoyDetailBean().getJoyAwards().get(i).getName()+",";
					}
					str = str.substring(0, str.length()-1);
					jdt_award.setText(str);
					jdt_time.setText(getResources().getString(R.string.joy_time)+joy.getStartTime()+"--"+joy.getEndTime());
					jd_content.addView(jdt_timebg);
				}
				if (jdb != null) {
					// The award image strip is hidden when there are no awards. Otherwise the
					// awards go to dga and the strip is re-added below the header.
					if (jdb.getJoyAwards() == null || jdb.getJoyAwards().size() == 0) {
						jd_content_img.setVisibility(View.GONE);
					} else {
						dga.setAwards(jdb.getJoyAwards());
						jd_content.addView(jd_content_img);
					}
					// Of the introduce map, only the "appParticipateIn" and "appJoyRule" entries
					// are shown, in the map's iteration order; other keys inflate a row that is
					// dropped. A null or empty value shows the personal_none text.
					for (Entry<String, String> entry : jdb.getIntroduceMessage().entrySet()) {
						View v = LayoutInflater.from(this).inflate(R.layout.joydetails_item, null);
						if (entry.getKey().equals("appParticipateIn")) {
							((TextView) v.findViewById(R.id.jdi_title)).setText(getString(R.string.participate_way));
							if (entry.getValue() == null || entry.getValue().equals("") ) {
								((TextView) v.findViewById(R.id.jdi_content)).setText(getString(R.string.personal_none));
							}else {
								((TextView) v.findViewById(R.id.jdi_content)).setText(entry.getValue());
							}
							jd_content.addView(v);
						} else if (entry.getKey().equals("appJoyRule")) {
							((TextView) v.findViewById(R.id.jdi_title)).setText(getString(R.string.joy_rule));
							if (entry.getValue() == null || entry.getValue().equals("") ) {
								((TextView) v.findViewById(R.id.jdi_content)).setText(getString(R.string.personal_none));
							}else {
								((TextView) v.findViewById(R.id.jdi_content)).setText(entry.getValue());
							}
							jd_content.addView(v);
						}
					}
				}
					// The image can arrive through the onSucssed callback or as the return value.
					// The return value is applied below only if it is present and not recycled,
					// and default_homepage_bg is passed as the fallback resource.
					mBitmap = BitMapManager.getBitmap(new BitmapCallBack() {
						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							jd_img.setImageBitmap(bitmap);
						}
					}, joy.getHomePageImg(), R.drawable.default_homepage_bg, false);
				if (mBitmap != null && ! mBitmap.isRecycled()) {
					jd_img.setImageBitmap(mBitmap);
				}
			}
			break;
		case R.id.jd_rule:
			// The rules tab repeats the same header, then shows only the "appRewardArangement" and
			// "appDeclarativeRule" entries, and it has no award image strip.
			if(currTab!=checkedId){
				jd_content_farther.scrollTo(0, 0);
				currTab = checkedId;
				jd_content.removeAllViews();
				jd_content.setPadding(0, 0, 0, 10);
				if(joy!=null){
					jdt_name.setText(joy.getTitle());
					String str = getResources().getString(R.string.awards);
					for(int i=0;joy.getJoyDetailBean().getJoyAwards()!=null && i<joy.getJoyDetailBean().getJoyAwards().size();i++){
						str+=joy.getJoyDetailBean().getJoyAwards().get(i).getName()+",";
					}
					str = str.substring(0, str.length()-1);
					jdt_award.setText(str);
					jdt_time.setText(getResources().getString(R.string.joy_time)+joy.getStartTime()+"--"+joy.getEndTime());
					jd_content.addView(jdt_timebg);
				}
				if (jdb != null) {
					for (Entry<String, String> entry : jdb.getIntroduceMessage().entrySet()) {
						View v = LayoutInflater.from(this).inflate(R.layout.joydetails_item, null);
						if (entry.getKey().equals("appRewardArangement")) {
							((TextView) v.findViewById(R.id.jdi_title)).setText(getString(R.string.reward_arangement));
							if (entry.getValue() == null || entry.getValue().equals("")) {
								((TextView) v.findViewById(R.id.jdi_content)).setText(getString(R.string.personal_none));
							}else {
								((TextView) v.findViewById(R.id.jdi_content)).setText(entry.getValue());
							}
							jd_content.addView(v);
						} else if (entry.getKey().equals("appDeclarativeRule")) {
							((TextView) v.findViewById(R.id.jdi_title)).setText(getString(R.string.rule_details));
							if (entry.getValue() == null || entry.getValue().equals("")) {
								((TextView) v.findViewById(R.id.jdi_content)).setText(getString(R.string.personal_none));
							}else {
								((TextView) v.findViewById(R.id.jdi_content)).setText(entry.getValue());
							}
							jd_content.addView(v);
						}
					}
				}
			}
			break;
		case R.id.jd_join:
			if(currTab!=checkedId){
				// Until the joy is marked joined, the join tab shows a toast and re-checks the
				// previous tab. The break inside this if leaves the switch, so currTab and the
				// content stay as they were.
				if (!joy.getIfJoined()) {
						Applications.toast(getResources().getString(R.string.joinjoy_unjoin));
						jd_tab.check(currTab);
					break;
				}
				currTab = checkedId;
				jd_content.removeAllViews();
				// The join tab uses zero bottom padding, while the other two tabs use 10.
				jd_content.setPadding(0, 0, 0, 0);
				// This is true for any isConfig other than 2. The notice it adds is cleared again
				// by initEnroll's onFinish whenever a config is returned.
				if (joy.getIsConfig() !=2 || joy.getIsConfig() == 0) {
					TextView tv = new TextView(this);
					tv.setText(Html.fromHtml(getString(R.string.join_joy_without)));
					tv.setTextColor(Color.GRAY);
					jd_content.addView(tv);
				}
				initEnroll();
			}
			break;
		}
	}
	/**
	 * 初始化参加活动的信息 先获取参加活动的参数 然后将其封装,通过switchTypy(joyAppConfig)转换为view进行显示
	 */
	private void initEnroll() {
		System.out.println(" this si init Enroll=============");
		if (js != null) {
			DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
				@Override
				public void onRun() throws Exception {
					System.out.println(" this si init Enroll========>>>>onRun=====");
					try {
						// Requests the join configuration for this joy's id with Page(1, 20). A
						// login timeout leaves joyAppConfig as it was.
						joyAppConfig = js.joyAppConfigByJoy(joy.getId()+"", new Page(1, 20));
					} catch (LoginTimeOutException e) {
						JoyDetailActivity.this.handleLoginTimeoutException();
					}
				}
				@Override
				public void onFinish() throws Exception {
					System.out.println(" this si init Enroll========>>>>onFinish=====");
					if (joyAppConfig != null) {
						jd_content.removeAllViews();
						// Type 0 has no layout of its own. With custom buttons it gets a bare
						// vertical container and then falls through to switchTypy, whose switch
						// has no case 0. Without buttons it shows the notice and returns.
						if (joyAppConfig.getType()==0){
							if (joyAppConfig.getMySelectButtions()!=null&&joyAppConfig.getMySelectButtions().size()>0) {
								// formwork must be assigned before initButtonWithoutConfig,
								// because that method appends into whichever formwork is current.
								formwork = new LinearLayout(JoyDetailActivity.this);
								formwork.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
								formwork.setOrientation(LinearLayout.VERTICAL);
								initButtonWithoutConfig(joyAppConfig);
								jd_content.addView(formwork);
							}else {
								TextView tv = new TextView(JoyDetailActivity.this);
								tv.setText(Html.fromHtml(getString(R.string.join_joy_without)));
								tv.setTextColor(Color.GRAY);
								jd_content.addView(tv);
								return;
							} 
						}	
						switchTypy(joyAppConfig);
					}
				}

				@Override
				public void onCancel() throws Exception {
				}
			});
		}
	}
	/**
	 * 根据参与方式的类型展示对应的view
	 * @param joyAppConfig 活动参数类
	 */
	private void switchTypy(JoyAppConfig joyAppConfig){
			// The config type picks one of five layouts; types outside 1–5 add nothing. The
			// inflater is created on first use and kept afterwards.
			int key = joyAppConfig.getType();				
			if (inflater == null) {
				inflater = LayoutInflater.from(this);
			}
			switch (key) {
			case 1:
				showFormwork1(joyAppConfig);
				break;
			case 2:
				showFormwork2(joyAppConfig);
				break;
			case 3:
				showFormwork3(joyAppConfig);
				break;
			case 4:
				showFormwork4(joyAppConfig);
				break;
			case 5:
				showFormwork5(joyAppConfig);
				break;
			default:
				break;
		}
	}
	/**
	 * Each showFormworkN replaces this container. initButtonWithoutConfig then appends to it, so
	 * it has to run after the assignment and before jd_content.addView.
	 */
	private LinearLayout formwork;		// 不同参与方式的view容器
	/**
	 * 展示参与方式的类型(1)
	 * @param joyAppConfig 活动参数类
	 */
	private void showFormwork1(JoyAppConfig joyAppConfig) {
		formwork = (LinearLayout) inflater.inflate(R.layout.enroll_1, null);
		formwork.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		NoScrollListView listView = (NoScrollListView) formwork.findViewById(R.id.enrollList);//发信息列表。
		// Type 1 is a single list of messages to send, followed by any custom buttons.
		listView.setAdapter(new SendMessageAdapter(this, joyAppConfig));
		initButtonWithoutConfig(joyAppConfig);
		jd_content.addView(formwork);
	}
	/**
	 * 展示参与方式的类型(2)
	 * @param joyAppConfig 活动参数类
	 */
	private void showFormwork2(JoyAppConfig joyAppConfig) {
		formwork = (LinearLayout) inflater.inflate(R.layout.enroll_2, null);
		formwork.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		TextView textView = (TextView) formwork.findViewById(R.id.enroll_2_txt);
		textView.setText(getString(R.string.download_app));
		GridView gridView = (GridView) formwork.findViewById(R.id.enroll_2_grid);
		// Type 2 shows a grid of apps to download; the adapter also receives the joy id.
		gridView.setAdapter(new DownLoadAppAdapter(this, joyAppConfig, joy.getId()));
		TextView enroll_2_more=(TextView) formwork.findViewById(R.id.enroll_2_more);
		// "More" opens joy.getLink() with ACTION_VIEW, letting the system pick a viewer for the
		// URI.
		enroll_2_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(joy.getLink());  
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		        startActivity(it); 
			}
		});
		initButtonWithoutConfig(joyAppConfig);
		jd_content.addView(formwork);
	}
	/**
	 * 展示参与方式的类型(3)
	 * @param joyAppConfig 活动参数类
	 */
	private void showFormwork3(JoyAppConfig joyAppConfig) {
		formwork = (LinearLayout) inflater.inflate(R.layout.enroll_3, null);
		formwork.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		NoScrollListView listView = (NoScrollListView) formwork.findViewById(R.id.enroll_3_list);
		TextView textView = (TextView) formwork.findViewById(R.id.enroll_3_txt);
		// A header row built from the item layout, with a stroke background and a wrap-content
		// download column, labels the columns of the music list.
		View view = inflater.inflate(R.layout.enroll_3_item, null);
		view.findViewById(R.id.e3i_down).setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		view.setBackgroundResource(R.drawable.statetitlestroke);
		listView.addHeaderView(view);
		TextView e3i_name=(TextView) formwork.findViewById(R.id.e3i_name);
		TextView e3i_num=(TextView) formwork.findViewById(R.id.e3i_num);
		TextView e3i_singer=(TextView) formwork.findViewById(R.id.e3i_singer);
		TextView e3i_down=(TextView) formwork.findViewById(R.id.e3i_down);
		TextView enroll_3_more=(TextView)formwork.findViewById(R.id.enroll_3_more);
		// Music type "2" labels the columns for ringtones to order; any other value labels them
		// for songs to download. getJoyMusicType() must not be null, since equals is called on it.
		if(joyAppConfig.getJoyMusicType().equals("2")){
			e3i_num.setText(getString(R.string.number));
			e3i_singer.setText(getString(R.string.artiest));
			e3i_name.setText(getString(R.string.ring_name));
			e3i_down.setText(getString(R.string.order));
			enroll_3_more.setText(getString(R.string.more));
			enroll_3_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(joy.getLink());  
			        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			        startActivity(it); 
				}
			});
		}else{
			e3i_num.setText(getString(R.string.number));
			e3i_singer.setText(getString(R.string.artiest));
			e3i_name.setText(getString(R.string.song_name));
			e3i_down.setText(getString(R.string.download));
			textView.setText(getString(R.string.download_song));
			enroll_3_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(joy.getLink());  
			        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			        startActivity(it); 
				}
			});
		}
		// When music boxes are present they replace the song list. The "more" link is hidden, the
		// column and title switch to ordering, and DownLoadMusicBoxAdapter is used.
		if (joyAppConfig.getMusicBoxs() == null) 
			listView.setAdapter(new DownLoadMusicAdapter(this, joyAppConfig));
		else 
			{
				enroll_3_more.setVisibility(View.GONE);
				e3i_down.setText(getString(R.string.order));
				textView.setText(getString(R.string.order_music_box));
				listView.setAdapter(new DownLoadMusicBoxAdapter(this, joyAppConfig));
			}
		initButtonWithoutConfig(joyAppConfig);
		jd_content.addView(formwork);
	}
	/**
	 * 展示参与方式的类型(4)
	 * @param joyAppConfig 活动参数类
	 */
	private void showFormwork4(JoyAppConfig joyAppConfig) {
		formwork = (LinearLayout) inflater.inflate(R.layout.enroll_4, null);
		formwork.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		NoScrollListView listView = (NoScrollListView) formwork.findViewById(R.id.enroll_4_list);
		NoScrollGridView gridView = (NoScrollGridView) formwork.findViewById(R.id.enroll_4_grid);
		initShowFormwork4Btn(formwork, joyAppConfig);	
		// The lottery adapter is kept in a field because rewardOnClikc and lotteryOnClikc read its
		// first item when the buttons are tapped.
		drawLotteryAdapter = new DrawLotteryAdapter(this, joyAppConfig);
		listView.setAdapter(new SendMessageAdapter(this, joyAppConfig));
		gridView.setAdapter(drawLotteryAdapter);
		initShowFormwork4Btn(formwork, joyAppConfig);
		initButtonWithoutConfig(joyAppConfig);
		jd_content.addView(formwork);
	}
	/**
	 * 展示参与方式的类型(5)
	 * @param joyAppConfig 活动参数类
	 */
	private void showFormwork5(JoyAppConfig joyAppConfig) {		
		formwork = (LinearLayout) inflater.inflate(R.layout.enroll_5,null);
		formwork.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		NoScrollGridView grid1 = (NoScrollGridView) formwork
				.findViewById(R.id.enroll_5_grid1);
		NoScrollGridView grid2 = (NoScrollGridView) formwork
				.findViewById(R.id.enroll_5_grid2);
		TextView tv = (TextView)formwork.findViewById(R.id.enroll_5_more);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(joy.getLink());  
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		        startActivity(it); 
			}
		});
		initShowFormwork5Btn(formwork, joyAppConfig);	
		// Type 5 pairs an app-download grid with a prize grid; the prize grid's click listener has
		// an empty body.
		grid1.setAdapter(new DownLoadAppAdapter(this, joyAppConfig, joy.getId()));
		drawLotteryAdapter = new DrawLotteryAdapter(this, joyAppConfig);
		grid2.setAdapter(drawLotteryAdapter);
		grid2.setClickable(false);
		grid2.setOnItemClickListener(new OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}										
		});
		initButtonWithoutConfig(joyAppConfig);
		jd_content.addView(formwork);
	}
	/**
	 * 没有配置的情况下,加载逻辑
	 * @param joyAppConfig 活动参数类
	 */
	private void initButtonWithoutConfig(JoyAppConfig joyAppConfig){
		// Lays the custom buttons out two per row. A row is flushed after every second button, and
		// the last row is flushed after the loop. For three buttons: i=0 and i=1 fill row one,
		// which is flushed. At i=2 the count is odd and i is the last index, so a placeholder twin
		// carrying the same name and listener is added beside it, and the loop-end flush adds that
		// row. For an even count, the loop-end flush adds an empty row.
		if (joyAppConfig.getMySelectButtions()!=null&&joyAppConfig.getMySelectButtions().size()>0) {
			search_division = this.getLayoutInflater().inflate(R.layout.jd_search_division,null);
			List<MySelectButton> mSelectButtions = joyAppConfig.getMySelectButtions();
			LinearLayout mySelectButtongb = new LinearLayout(JoyDetailActivity.this);
			mySelectButtongb.setGravity(Gravity.CENTER_HORIZONTAL);
			mySelectButtongb.setOrientation(LinearLayout.VERTICAL);
			mySelectButtongb.setPadding(0, 15, 0, 0);
			LinearLayout child = new LinearLayout(JoyDetailActivity.this);
			child.setGravity(Gravity.CENTER_VERTICAL);
			child.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < mSelectButtions.size(); i++) {
				MySelectButton mButton = mSelectButtions.get(i);
				Button button = new Button(JoyDetailActivity.this);
				button.setBackgroundResource(R.drawable.btn_selector);
				// A 200 px base width with weight 1 lets the two buttons in a row share any extra
				// width equally.
				LayoutParams lp = new LayoutParams(200, LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 5, 15, 5);
				lp.weight = 1;
				button.setPadding(0, 0, 0, 0);
				button.setLayoutParams(lp);
				button.setTextColor(Color.WHITE);
				button.setText(mButton.getMySelectName());
				button.setTextSize(10);
				button.setOnClickListener(new MySelectButtonListener(mButton));
				child.addView(button);
				// This condition holds only for the last button when the list length is odd.
				if (mSelectButtions.size()%2!=0&&i<=mSelectButtions.size()-1&&i == mSelectButtions.size()-1) {
					MySelectButton mButton1 = mSelectButtions.get(i);
					Button button1 = new Button(JoyDetailActivity.this);
					button1.setBackgroundResource(R.drawable.placeholder);
					LayoutParams lp1 = new LayoutParams(200, LayoutParams.WRAP_CONTENT);
					lp1.setMargins(15, 5, 15, 5);
					lp1.weight = 1;
					button1.setPadding(0, 0, 0, 0);
					button1.setLayoutParams(lp1);
					button1.setTextColor(Color.WHITE);
					button1.setText(mButton1.getMySelectName());
					button1.setTextSize(10);
					button1.setOnClickListener(new MySelectButtonListener(mButton1));
					child.addView(button1);
				}
				if ((i + 1) % 2 == 0) {
					mySelectButtongb.addView(child);
					child = new LinearLayout(JoyDetailActivity.this);
					child.setGravity(Gravity.CENTER_VERTICAL);
					child.setOrientation(LinearLayout.HORIZONTAL);
				}
			}
			mySelectButtongb.addView(child);
			// The divider and the button rows go below the layout's own content, inside the
			// current formwork.
			formwork.addView(search_division);
			formwork.addView(mySelectButtongb);
		}
	}
	DrawLotteryAdapter drawLotteryAdapter;
	/**
	 * 加载活动(4),参与索引标识的现实
	 * @param view 控件总view
	 * @param joyAppConfig 活动参数类
	 */
	private void initShowFormwork4Btn(View view, JoyAppConfig joyAppConfig){
		// Award type "1" keeps both buttons and gives point_reward a 30 px right margin. Type "2"
		// keeps only the draw button, 200 px wide, and type "3" keeps only the exchange button.
		// Other values leave the layout as inflated, and both click listeners are attached in
		// every case.
		String joyAwardType = joyAppConfig.getJoyAwardType();
		Button point_reward = (Button) view.findViewById(R.id.enroll_4_point_reward);
		Button draw_lottery = (Button) view.findViewById(R.id.enroll_4_draw_lottery);
		TextView enroll_4_txt1 = (TextView)view.findViewById(R.id.enroll_4_txt1);
		if ("1".equals(joyAwardType)) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					point_reward.getLayoutParams());
			params.setMargins(0, 0, 30, 0);
			point_reward.setLayoutParams(params);
		}else if ("2".equals(joyAwardType)){
			point_reward.setVisibility(View.GONE);
			enroll_4_txt1.setText(getString(R.string.lottery));
			// Editing the params in place takes effect because formwork is not yet attached; it is
			// added to jd_content only after this method returns.
			draw_lottery.getLayoutParams().width = 200;
		}else if ("3".equals(joyAwardType)){
			draw_lottery.setVisibility(View.GONE);
			enroll_4_txt1.setText(getString(R.string.exchange));
			point_reward.getLayoutParams().width = 200;
		}		
		point_reward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rewardOnClikc();
			}
		});
		draw_lottery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lotteryOnClikc();
			}		
		});
	}
	/**
	 * 加载活动(5),参与索引标识的现实
	 * @param view 控件总view
	 * @param joyAppConfig 活动参数类
	 */
	private void initShowFormwork5Btn(View view, JoyAppConfig joyAppConfig){

		// Same rules as initShowFormwork4Btn, applied to the enroll_5 ids.
		String joyAwardType = joyAppConfig.getJoyAwardType();
		Button point_reward = (Button) view.findViewById(R.id.enroll_5_point_reward);
		Button draw_lottery = (Button) view.findViewById(R.id.enroll_5_draw_lottery);
		TextView enroll_5_txt1 = (TextView)view.findViewById(R.id.enroll_5_txt1);
		if ("1".equals(joyAwardType)) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					point_reward.getLayoutParams());
			params.setMargins(0, 0, 30, 0);
			point_reward.setLayoutParams(params);
		}else if ("2".equals(joyAwardType)){
			point_reward.setVisibility(View.GONE);
			enroll_5_txt1.setText(getString(R.string.lottery));
			draw_lottery.getLayoutParams().width = 200;
		}else if ("3".equals(joyAwardType)){
			draw_lottery.setVisibility(View.GONE);
			enroll_5_txt1.setText(getString(R.string.exchange));
			point_reward.getLayoutParams().width = 200;
		}		
		point_reward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rewardOnClikc();
			}
		});
		draw_lottery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lotteryOnClikc();
			}		
		});
	}
	/**
	 * Holds the latest custom-button result: onRun sets it and onFinish reads it.
	 */
	CommonParser cp;
	/**
	 * 展示按钮对话框
	 */
	private void showListDialog(CommonParser cp){		
		// Builds a table dialog with a fixed 400 px list height. The header row has one cell per
		// column name, filled from cp.getTitle(), which must not have more entries than getCol()
		// or getChildAt returns null. The dialog title is btnStr, the label of the button that was
		// tapped.
		NoScrollListView listView = new NoScrollListView(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, 400);
		listView.setLayoutParams(lp);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setBackgroundColor(getResources().getColor(R.color.transparent));
		listView.setDividerHeight(-2);
		// colNum is static and must be set before getListItem, because every header and data row
		// is sized from it.
		colNum = cp.getCol().size();
		LinearLayout headView = getListItem(JoyDetailActivity.this);
		List<String> list = cp.getTitle();
		for (int j=0; j< list.size(); j++) {
			TextView textView = (TextView) headView.getChildAt(j);
			textView.setText(list.get(j));
		}
		tla = new TrendsListAdapter(JoyDetailActivity.this, cp);
		listView.addHeaderView(headView);
		listView.setAdapter(tla);
		
		BuddyDialog.showDialog(this, btnStr, listView,R.drawable.default_homepage_bg, R.string.ok, BuddyDialog.NO_BUTTON, null);
	}
	/**
	 * Shared static state: getTextView writes params on each call and getListItem reads colNum, so
	 * these helpers depend on showListDialog having set colNum first.
	 */
	private static LinearLayout.LayoutParams params;// 布局填充
	private static int colNum;// 格子数量(列)
	private TrendsListAdapter tla;
	/**
	 * Even columns are 150 px wide and odd ones 200 px, all 50 px high with weight 1. For colNum 3
	 * the widths are 150, 200, 150 before the weight spreads any extra space.
	 */
	private static TextView getTextView(Context context, int i) {
		TextView textView = new TextView(context);
		if (i < colNum) {
			if (i % 2 == 0) {
				params = new LinearLayout.LayoutParams(150,
						50);
			} else {
				params = new LinearLayout.LayoutParams(200,
						50);
			}
		}
		params.weight = 1;
		textView.setLayoutParams(params);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setBackgroundResource(R.drawable.musicstroke);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}
	/**
	 * 获取布局
	 */
	private static LinearLayout getListItem(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < colNum; i++) {
			TextView textView = getTextView(context, i);
			layout.addView(textView);
		}
		return layout;
	}
	/**
	 * listdialog类似物体的listadapter
	 */
	class TrendsListAdapter extends BaseAdapter {
		private Context context;
		private List<String> keys;
		private List<Map<String, String>> maps;
		/**
		 * Returning false makes every row non-selectable, so taps on the table do nothing.
		 */
		public boolean isEnabled(int position) {  
			return false;  
		} 

		public TrendsListAdapter(Context context, CommonParser cp ){
			this.context = context;
			this.keys = cp.getCol();
			this.maps = cp.getReturnList();
		}

		public int getCount() {
			return maps == null ? 0 : maps.size();
		}
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// No convertView reuse: each call builds a fresh row with colNum cells.
			LinearLayout layout = getListItem(context);
			layout.setFocusable(false);  
			layout.setClickable(false); 
			Map<String, String> map = maps.get(position);
			// Fills cells by position using the column key list. For keys [a, b] and row {a:1,
			// b:2}, the cells read "1" and "2". A row map must not have more entries than keys or
			// than colNum.
			for (int j = 0; j < map.size(); j++) {
				String key = keys.get(j);
				TextView textview = (TextView) layout.getChildAt(j);
				textview.setText(map.get(key));
			}
			return layout;
		}
	}
	/**
	 * 参与人列表项的控件缓存
	 * 
	 */
	static class ViewHolder {
		public TextView name;
		public TextView num;
	}
	/**
	 * 参与人列表的适配器
	 */
	private class OtherAadapter extends BaseAdapter {
		private List<User> users = new ArrayList<User>();
		
		/**
		 * The list passed in replaces the empty default, and viewWith passes it only after
		 * checking its size.
		 */
		public OtherAadapter(List<User> users) {
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.withother_item, null);
				vh.name = (TextView) convertView.findViewById(R.id.wi_name);
				vh.num = (TextView) convertView.findViewById(R.id.wi_num);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The first column is a one-based rank, so position 0 shows "1".
			vh.num.setText((position+1)+"");
			vh.name.setText(users.get(position).getName());
			return convertView;
		}
	}
	/**
	 * Stored in currModel by the rotate menu; switchModle's onFinish reads it to pick its toasts.
	 */
	public enum Model{
		JOIN,WITHOTHER,SUPPORT,SHARE;
	}
	/**
	 * Title for the table dialog. The click listener sets it from the tapped button's label before
	 * the request starts.
	 */
	private CharSequence btnStr = "";

	/**
	 * 自选按钮的点击事件
	 */
	private class MySelectButtonListener implements OnClickListener {
		private MySelectButton mySelectButton;
		public MySelectButtonListener(MySelectButton mButton) {
			this.mySelectButton = mButton;
		}
		@Override
		public void onClick(View v) {
			btnStr = ((Button) v).getText();
			try {
				DialogThread.showPopWindow(JoyDetailActivity.this, new DialogThread.AsyncRunnable() {
					@Override
					public void onRun() throws Exception {
						// Cleared first so a login timeout or failed call leaves null, making
						// onFinish show query_fail instead of reusing an earlier result.
						cp = null;
						try {
							// Each button carries its own endpoint name and parameters, which
							// joyModelOpt sends as given.
							cp = js.joyModelOpt(mySelectButton.getMySelectInterface(),mySelectButton.getParams());
						} catch (LoginTimeOutException e) {
							JoyDetailActivity.this.handleLoginTimeoutException();
						}
					}
					@Override
					public void onCancel() {
					}
					@Override
					public void onFinish() {
						if (cp != null) {
							// A "str" result goes into a dialog as centered HTML text, a "list"
							// result becomes the table dialog, and any other return type shows
							// nothing.
							if ("str".equals(cp.getReturnType())) {
								BuddyDialog.showDialog(JoyDetailActivity.this, mySelectButton.getMySelectName(),
										new CharSequence[]{Html.fromHtml("<center>" + cp.getMessage() + "</center>"),"","","",""}, R.string.ok, BuddyDialog.NO_BUTTON, new BuddyDialogOnClickListener() {
											
											@Override
											public void onSure() {
												
											}
											
											@Override
											public void onCancel() {	
											}
										});
							} else if ("list".equals(cp.getReturnType())) {
								showListDialog(cp);
							}
						} else {
							Applications.toast(getResources().getString(R.string.query_fail));
						}
					}
				},getResources().getString(R.string.query_doing), getResources().getString(R.string.query_fail));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hands BaseActivity the sliding menu built in onCreate.
	 */
	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
	/**
	 * 
	 * 酬勤
	 */
	private void rewardOnClikc() {
		// Only the adapter's first item is used, and a null item asks the user to choose a gift.
		// drawLotteryAdapter is assigned in showFormwork4 and showFormwork5, the only layouts that
		// wire this button.
		final JoyAward joyAward = drawLotteryAdapter.getItem(0);
		if (joyAward==null) {
			Applications.toast(getResources().getString(R.string.choose_gifts));
		}else {
			DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
				CommonParser exchangeResult;
				@Override
				public void onRun() throws Exception {
					try {
						// Sends the award's exchange URL and parameters through the same generic
						// operation used by the custom buttons.
						exchangeResult = js.joyModelOpt(joyAward.getExchangeURL(),joyAward.getExchangeParams());
					} catch (LoginTimeOutException e) {
						JoyDetailActivity.this.handleLoginTimeoutException();
					} catch (Exception e) {
						e.printStackTrace();
						throw e; // no result: the failure message instead of onFinish
					}	
				}
				
				@Override
				public void onCancel() {
				}
				
				@Override
				public void onFinish() {
					// A list result is flattened to text: each row's values in column order,
					// joined by spaces and ended with a newline. For columns [name, count] and
					// rows {name:X, count:1} and {name:Y, count:2}, it gives "X 1 \nY 2 \n".
					if ("str".equals(exchangeResult.getReturnType())) {
						Applications.toast(exchangeResult.getMessage());
					}else if ("list".equals(exchangeResult.getReturnType())) {
						String str = "";
						for(int i=0;i<exchangeResult.getReturnList().size();i++ ){
							for(String col : exchangeResult.getCol()){
								str+=exchangeResult.getReturnList().get(i).get(col)+" ";
							}
							str+="\n";
						}
						BuddyDialog.showDialog(JoyDetailActivity.this, getString(R.string.exchange), new String[]{str,"","","",""}, R.drawable.default_homepage_bg, R.string.ok, BuddyDialog.NO_BUTTON, null);
					}
				}
			},getString(R.string.exchange_doing), getString(R.string.exchange_fail));
		}
	}
	/**
	 * 抽奖
	 */
	private void lotteryOnClikc(){
		// Mirrors rewardOnClikc, but uses the award's draw URL and parameters and shows the
		// lottery texts.
		final JoyAward joyAward = drawLotteryAdapter.getItem(0);
		if (joyAward==null) {
			Applications.toast(getResources().getString(R.string.choose_gifts));
		}else {
			DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
				CommonParser lotteryResult;
				@Override
				public void onRun() throws Exception {
					try {
						lotteryResult = js.joyModelOpt(joyAward.getDrawURL(),joyAward.getDrawParams());
					} catch (LoginTimeOutException e) {
						JoyDetailActivity.this.handleLoginTimeoutException();
					} catch (Exception e) {
						e.printStackTrace();
						throw e; // no result: the failure message instead of onFinish
					}	
				}
				
				@Override
				public void onCancel() {
				}
				
				@Override
				public void onFinish() {	
					// A "str" result becomes a toast; a "list" result is flattened to text the
					// same way as the exchange result.
					if ("str".equals(lotteryResult.getReturnType())) {
						Applications.toast(lotteryResult.getMessage());
					}else if ("list".equals(lotteryResult.getReturnType())) {
						String str = "";
						for(int i=0;i<lotteryResult.getReturnList().size();i++ ){
							for(String col : lotteryResult.getCol()){
								str+=lotteryResult.getReturnList().get(i).get(col)+" ";
							}
							str+="\n";
						}
						BuddyDialog.showDialog(JoyDetailActivity.this, getString(R.string.lottery), new String[]{str,"","","",""}, R.drawable.default_homepage_bg, R.string.ok, BuddyDialog.NO_BUTTON, null);
					}
				}
			},getString(R.string.lottery_doing), getString(R.string.lottery_fail));
		}	
	}
}
