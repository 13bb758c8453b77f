/*
 * Shows a share list whose rows at positions 2, 3 and 4 start authorization with three microblog
 * providers through AuthorizeManager. Each prompt gets the default blog message. The Authorization
 * handed back through setAuthorization is kept and saved under "auth" across recreation.
 * InviteActivity.onAuthorizeResult uses it when the authorization screen returns.
 */
package com.belradex.camp.android.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.adapter.FriendsShareAdapter;
import com.belradex.camp.android.blog.Authorizable;
import com.belradex.camp.android.blog.Authorization;
import com.belradex.camp.android.blog.AuthorizeManager;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

/**
 * 好友分享到
 */
public class FriendsShareActivity extends BaseActivity implements Authorizable {
	
	LinearLayout contentView;
	
	private BuddySlidingMenu slidingMenu;

	ListView shareLv;
	
	Authorization authorization;
	
	/**
	 * The default message, passed to the provider prompt and later posted.
	 */
	String blogMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The authorization begun before the system recreated this screen takes the token that
		// comes back.
		if (savedInstanceState != null) {
			authorization = (Authorization) savedInstanceState.getSerializable("auth");
		}
		
		// 资源只有在 Activity 关联 Context 之后才能读取
		blogMsg = getString(R.string.blog_sendmsg);
		
		contentView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.friendssharelayout, null);
		slidingMenu = new BuddySlidingMenu(this, contentView, getString(R.string.share));
		slidingMenu.setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.Back, null, null);
		
		shareLv = (ListView) contentView.findViewById(R.id.shareList);
		
		shareLv.setAdapter(new FriendsShareAdapter(this, 0));
		
		shareLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Row positions 2 to 4 map to the providers; rows 0, 1 and any row past 4 fall to
				// default and do nothing.
				switch (position) {
				case 2:
					authorize("t.sina.com");
					break;
				case 3:
					authorize("t.tencent.com");
					break;
				case 4:
					authorize("t.163.com");
					break;
				default:
					break;
				}
				
			}
		});
	}

	@Override
	public void authorize(String serviceProviderID) {
		
		AuthorizeManager.getAuthorizeManager().promptToAuth(this, serviceProviderID, blogMsg);
	}
	
	@Override
	public void setAuthorization(Authorization auth) {
		// Stores the Authorization the manager supplies, so the returned token can be written into
		// it.
		this.authorization = auth;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("auth", authorization);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to InviteActivity's shared handler before the base class sees it.
		InviteActivity.onAuthorizeResult(this, authorization, blogMsg, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
