/*
 * Shows a read-only about screen. onCreate inflates the about layout and wraps it in a
 * BuddySlidingMenu titled with the about string. It clears both title-bar buttons, hides the guide
 * button, sets the background and fills in the application's version name.
 */
package com.belradex.camp.android.activity.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

public class AboutBuddyActivity extends BaseActivity {

	View contentView;
	private BuddySlidingMenu slidingMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		contentView  = LayoutInflater.from(this).inflate(R.layout.help_aboutbuddy, null);
		slidingMenu = new BuddySlidingMenu(this, contentView,getString(R.string.about));
		slidingMenu.setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.None, null, null);
		slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.None, null, null);
		((Button)findViewById(R.id.l_show_guide_button)).setVisibility(View.GONE);
		contentView.setBackgroundResource(R.drawable.bg);
		TextView tv = (TextView)contentView.findViewById(R.id.version_text);
		tv.setText(Applications.getVersionName());
	}
	
	@Override
	public SlidingMenu getSlidingMenu() {
		return null;
	}
}
