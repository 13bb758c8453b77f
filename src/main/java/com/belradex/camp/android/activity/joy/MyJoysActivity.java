/*
 * Lists the user's own joys in two tabs, unfinished ("JOINED") and finished ("SELFEND"), each with
 * its own Page, loaded list and end flag, in one load-more list that shares a single adapter.
 * getData shows a tab: after the first load it reuses that tab's list when the page number matches
 * the last one fetched, and otherwise fetches in a dialog task. loadingMore fetches the current
 * tab's next page, appends it and records that page as fetched. A fetch that returns fewer than
 * rowNum joys marks the tab as ended and switches the list's no-more-data state.
 */
package com.belradex.camp.android.activity.joy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.LoadCancelable;
import com.belradex.camp.android.adapter.MyJoysAdapter;
import com.belradex.camp.android.business.JoyService;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.beans.Joy;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;
import com.belradex.camp.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的感悟
 */
public class MyJoysActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, LoadCancelable, XListView.IXListViewListener{

	// ui
	private RadioGroup mj_rg;
	private XListView list;
	private MyJoysAdapter mja;
	private BuddySlidingMenu slidingMenu;
	private View contentView;
	public  Page finishedPage;
	public  Page unFinishedPage;
	public JoyService js;
	/**
	 * Holds every page loaded for the unfinished tab; the shared adapter is pointed at this list
	 * or at finishedJoys when the tab changes.
	 */
	private List<Joy> unFinishedJoys = new ArrayList<Joy>();
	private List<Joy> finishedJoys = new ArrayList<Joy>();
	/**
	 * Last page number fetched for each tab, where -1 means none, so the first visit to a tab
	 * always fetches; getData compares it with the tab's Page to decide whether the stored list
	 * can be shown.
	 */
	private int currFinishPage = -1;
	private int currUnFinishPage = -1;
	/**
	 * Size of the latest fetch for each tab, compared with rowNum to set the end flags.
	 */
	private int currGetFinishDataNum;
	private int currGetUnFinishedDataNum;
	private boolean finishIsEnd = false;
	private boolean unFinishIsEnd = false;
	
	/**
	 * Selects the tab that getData, loadingMore and onItemClick work on; false is the unfinished
	 * tab.
	 */
	private boolean isFinished = false;
	/**
	 * Page size for both tabs; a fetch of fewer than 3 joys marks that tab as ended.
	 */
	private int rowNum = 3;
	/**
	 * Makes the very first getData fetch, since mja does not exist yet and the cached branch calls
	 * setData on it.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = getLayoutInflater().inflate(R.layout.myjoy, null);
		this.slidingMenu = new BuddySlidingMenu(this, contentView,
				getString(R.string.my_joys));

		slidingMenu.setRightTitleBarButton(
				SlidingMenu.TitleBarButtonAction.Joys, null, null);
		initView();
		initData();
	}
	
	private void initView(){

		mj_rg = (RadioGroup) findViewById(R.id.mj_rg);
		mj_rg.setOnCheckedChangeListener(this);
		list = (XListView) findViewById(R.id.mj_list);
		list.setOnItemClickListener(this);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
	}

	private void initData() {

		this.unFinishedPage = new Page(1, rowNum);
		this.finishedPage = new Page(1, rowNum);
		js = new JoyService();
		// Starts on the unfinished tab, which matches isFinished starting as false.
		this.getData("JOINED");
	}
	
	
	private void getData(final String type) {
		
		// Example: after page 2 of the finished tab has loaded, finishedPage.page and
		// currFinishPage are both 2, so switching back shows finishedJoys with no request and
		// restores the end state from the last fetch size.
		if(!isFirst){
			if(isFinished && this.finishedPage.page == this.currFinishPage){
				this.mja.setData(this.finishedJoys);				
				if (currGetFinishDataNum >= this.rowNum) {
					this.finishIsEnd = false;
					this.list.setNoMoreDataState(false);
				} else {
					this.finishIsEnd = true;
					this.list.setNoMoreDataState(true); 
				} 		
				return;
			}else if(!isFinished && this.unFinishedPage.page == this.currUnFinishPage){
				this.mja.setData(this.unFinishedJoys);	
				if (currGetUnFinishedDataNum >= this.rowNum) {
					this.unFinishIsEnd = false;
					this.list.setNoMoreDataState(false);
				} else {
					this.unFinishIsEnd = true;
					this.list.setNoMoreDataState(true);  
				} 	
				return;
			}
		}
		isFirst = false;
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnableWithError() {
			Map<String, Object> map = new HashMap<String, Object>();

			@Override
			public void onRun() throws Exception {
				if (js != null) {
					try {
						if(isFinished){
							// The page is recorded before the request; onError resets it to -1 if
							// the request fails.
							currFinishPage = finishedPage.page;
							map = js.searchJoysOfMe(type, finishedPage);
							// Appends rather than replaces, so the list keeps the earlier pages of
							// this tab.
							finishedJoys.addAll((List<Joy>) map.get("joyList"));	
							currGetFinishDataNum = ((List) map.get("joyList")).size();
						}else{
							currUnFinishPage = unFinishedPage.page;
							map = js.searchJoysOfMe(type, unFinishedPage);
							unFinishedJoys.addAll((List<Joy>) map.get("joyList"));
							currGetUnFinishedDataNum = ((List) map.get("joyList")).size();
						}						
					} catch (LoginTimeOutException e) {
						handleLoginTimeoutException();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() throws Exception {
				// Stops the list's load-more indicator before the data is shown.
				list.stopLoadMore();
				if(isFinished){
					if(finishedJoys != null){
						if(mja != null){
							mja.setData(finishedJoys);
						}else{
							// The adapter is created once, on the first load, and then reused for
							// both tabs through setData.
							mja = new MyJoysAdapter(MyJoysActivity.this, finishedJoys);
							list.setAdapter(mja);
						}
						
						if (currGetFinishDataNum >= rowNum) {
							finishIsEnd = false;
							list.setNoMoreDataState(false);
						} else {
							finishIsEnd = true;
							list.setNoMoreDataState(true); 
						} 
					}					
				}else{
					if(unFinishedJoys != null){
						if(mja != null){
							mja.setData(unFinishedJoys);
						}else{
							mja = new MyJoysAdapter(MyJoysActivity.this,unFinishedJoys);
							list.setAdapter(mja);
						}
						
						if (currGetUnFinishedDataNum >= rowNum) {
							unFinishIsEnd = false;
							list.setNoMoreDataState(false);
						} else {
							unFinishIsEnd = true;
							list.setNoMoreDataState(true); 
						} 
					}	
				}	
			}

			@Override
			public void onCancel() throws Exception {
			}

			@Override
			public void onError() throws Exception {
				// The page was not fetched, so it no longer counts as cached: the tab fetches it again.
				if(isFinished){
					currFinishPage = -1;
				}else{
					currUnFinishPage = -1;
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each case sets isFinished before calling getData, which reads it for both the cache
		// check and the request.
		switch (checkedId) {
		case R.id.mj_unfinished://没完成的   
			isFinished=false;
			getData("JOINED");
			break;
		case R.id.mj_finished://已完成的
			isFinished=true;
			getData("SELFEND");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void cancel() {
	}
	
	/**
	 * Checked at the start of loadingMore and cleared when a load finishes.
	 */
	boolean isLoadingMore = false;

	void loadingMore() {

		if (isLoadingMore) {
			return;
		}

		// Returns when the current tab has ended: for the finished tab this reduces to
		// finishIsEnd, and for the unfinished one to unFinishIsEnd.
		if ((!isFinished || finishIsEnd) && (isFinished || unFinishIsEnd)) {
			return;
		}

		DialogThread.showWithNoWindow(MyJoysActivity.this,
				new DialogThread.AsyncRunnableWithError() {
					Map<String, Object> map = new HashMap<String, Object>();
					@Override
					public void onRun() throws Exception {
						if (js != null) {
							try {								
								if(isFinished){
									// Stores the page before the increment so the catch can
									// restore it; e.g. page 1 is stored and page 2 is requested.
									currFinishPage = finishedPage.page;
									finishedPage.setPage(finishedPage.getPage() + 1);
									map = js.searchJoysOfMe("SELFEND",	finishedPage);	
									// The size is read before the append; a short page such as 2
									// of 3 marks the tab as ended in onFinish.
									currGetFinishDataNum = ((List) map.get("joyList")).size();
									finishedJoys.addAll((List<Joy>) map.get("joyList"));
								}else{
									currUnFinishPage = unFinishedPage.page;
									unFinishedPage.setPage(unFinishedPage.getPage() + 1);
									map = js.searchJoysOfMe("JOINED",unFinishedPage);
									currGetUnFinishedDataNum = ((List) map.get("joyList")).size();
									unFinishedJoys.addAll((List<Joy>) map.get("joyList"));
								}						
							} catch (Exception e) {
								e.printStackTrace();
								// The page was not fetched: the next load asks for it again, and onError runs.
								if(isFinished){
									finishedPage.setPage(currFinishPage);
								}else{
									unFinishedPage.setPage(currUnFinishPage);
								}
								throw e;
							}
						}
					}

					@Override
					public void onFinish() throws Exception {
						list.stopLoadMore();
						if(isFinished){
							mja.setData(finishedJoys);	
							// Records the newly fetched page so that a later tab switch finds it
							// in getData's cache check.
							currFinishPage = finishedPage.page;
							if (currGetFinishDataNum >= rowNum) {
								finishIsEnd = false;
								list.setNoMoreDataState(false);
							} else {
								finishIsEnd = true;
								list.setNoMoreDataState(true); 
							} 
						}else{
							mja.setData(unFinishedJoys);	
							currUnFinishPage = unFinishedPage.page;
							if (currGetUnFinishedDataNum >= rowNum) {
								unFinishIsEnd = false;
								list.setNoMoreDataState(false);
							} else {
								unFinishIsEnd = true;
								list.setNoMoreDataState(true); 
							} 
						}
							
						
						isLoadingMore = false;
					}

					@Override
					public void onCancel() throws Exception {
						
					}

					@Override
					public void onError() throws Exception {
						// Only the indicator is stopped here; onRun has already restored the page,
						// so the next pull asks for it again.
						list.stopLoadMore();
						
					}
				});
	}


	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(isFinished){
			// Positions beyond the loaded joys are ignored, so no index past the list is read.
			if(position <= this.finishedJoys.size() - 1){
				Intent intent = new Intent(this, JoyDetailActivity.class);
				intent.putExtra("joyId", this.finishedJoys.get(position).getId());
				startActivity(intent);
			}
		}else{
			if(position <= this.unFinishedJoys.size() - 1){
				Intent intent = new Intent(this, JoyDetailActivity.class);
				intent.putExtra("joyId", this.unFinishedJoys.get(position).getId());
				startActivity(intent);
			}
		}

	}

	@Override
	public void onLoadMore() {
		// Load-more requests from the list go through loadingMore and its end-of-data guard.
		loadingMore();
	}
}
