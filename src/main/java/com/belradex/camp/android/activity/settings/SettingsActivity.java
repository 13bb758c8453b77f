/*
 * Shows the settings screen inside a BuddySlidingMenu and sends four buttons through one shared
 * listener: clear cache, switch user, open the download manager and open help. Cache clearing runs
 * through DialogThread.showPopWindow, freeing bitmaps in memory and then those on the SD card
 * before a success toast.
 */
package com.belradex.camp.android.activity.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.DownloadManagerActivity;
import com.belradex.camp.android.activity.MainActivity;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.AsyncRunnableAdapter;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SettingsActivity extends BaseActivity {
	private View contentView;
	private BuddySlidingMenu slidingMenu;
	private Map<Integer,Boolean> status = new HashMap<Integer, Boolean>();
	private Button settings_changeuser, settings_clearchche, downloadButton, helpButton;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contentView  = getLayoutInflater().inflate(R.layout.settings, null);
		slidingMenu = new BuddySlidingMenu(this, contentView,getString(R.string.settings));
		// Three buttons are found through the activity and the help button through contentView.
		// The listener field is already set here because field initializers run before onCreate.
		settings_changeuser = (Button)findViewById(R.id.settings_changeuser);
		settings_clearchche = (Button)findViewById(R.id.settings_clearchche);
		downloadButton =  (Button)findViewById(R.id.system_menu_download_button);
		downloadButton.setOnClickListener(listener);
		helpButton =  (Button)contentView.findViewById(R.id.system_menu_help_button);
		helpButton.setOnClickListener(listener);
		settings_changeuser.setOnClickListener(listener);
		settings_clearchche.setOnClickListener(listener);
	}
	
	/**清除缓存*/
	private void clearCache() {
		try {
			// Only a failure thrown by showPopWindow itself reaches the catch below, where it is
			// just printed.
			DialogThread.showPopWindow(this, new AsyncRunnableAdapter(){
				@Override
				public void onRun() throws Exception {
					BitMapManager.clearRAM();
					BitMapManager.clearBitmapFromSD();
				}
				@Override
				public void onFinish() throws Exception {
					Applications.toast(getString(R.string.cache_clear_success));
				}
			}, getString(R.string.prompt_clear_cache_success),getString(R.string.prompt_clear_cache_fail));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public SlidingMenu  getSlidingMenu(){
		return slidingMenu;
	}


	
	private View.OnClickListener listener = new  View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settings_clearchche:
				clearCache();
				break;
			case R.id.settings_changeuser:
				// exit, inherited from BaseActivity, runs before MainActivity is started.
				exit();
				Intent intent = new Intent(SettingsActivity.this,MainActivity.class);
				startActivity(intent);
				break;
			case R.id.system_menu_download_button:
				Intent intent1 = new Intent(SettingsActivity.this,DownloadManagerActivity.class);
				startActivity(intent1);
				break;
			case R.id.system_menu_help_button:
				Intent intent3 = new Intent(SettingsActivity.this,HelpActivity.class);
				startActivity(intent3);
				break;
			}
		}
	};
	
}
