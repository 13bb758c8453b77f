/*
 * Builds a menu screen of three buttons placed inside a sliding menu. It routes each tap by view
 * id: two buttons open other activities, and the third opens the in-app browser on a fixed page
 * titled with the hear-book string.
 */
package com.belradex.camp.android.activity.mm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.Slideable;
import com.belradex.camp.android.activity.WebBroswerActivity;
import com.belradex.camp.android.activity.ring.RingAcitivity;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

public class MobileLifeActivity extends BaseActivity implements Slideable ,View.OnClickListener {

	private BuddySlidingMenu slidingMenu;

	private Button magicRingButton;

	private Button hearBookButton;

	private Button mmDownloadButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The buttons are wired before contentView is handed to BuddySlidingMenu; getSlidingMenu
		// returns null until this method has run.
		LinearLayout 	contentView = (LinearLayout) LinearLayout.inflate(this, R.layout.mobile_life, null);

		magicRingButton = (Button) contentView.findViewById(R.id.magic_rings_button);
		magicRingButton.setOnClickListener(this);
		hearBookButton  = (Button) contentView.findViewById(R.id.hear_book_button);
		mmDownloadButton = (Button) contentView.findViewById(R.id.mm_download_button);
		
		hearBookButton.setOnClickListener(this);
		mmDownloadButton.setOnClickListener(this);
		
		slidingMenu = new BuddySlidingMenu(this,contentView, getString(R.string.mobile_life));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magic_rings_button:
			Applications.startActivity(this, RingAcitivity.class, true);
			break;
		case R.id.mm_download_button:
			Applications.startActivity(this, MmDownloadActivity.class, true);
			break;
		case R.id.hear_book_button:
			// The browser is started with the sliding menu's context; slidingMenu is set in
			// onCreate before any click can arrive.
			WebBroswerActivity.openBroswer(slidingMenu.getContext(), "http://wap.cmread.com/iread/wml/p/tsindex.jsp", Applications.getString(R.string.hear_book));

			break;
		}
	}
}
