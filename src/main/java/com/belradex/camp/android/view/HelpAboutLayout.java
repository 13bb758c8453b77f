/*
 * Builds the about page: inflates help_aboutbuddy into this frame, shows the app's version name,
 * and makes the guide button open GuideActivity.
 */
package com.belradex.camp.android.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.GuideActivity;
import com.belradex.camp.android.util.Applications;

public class HelpAboutLayout extends FrameLayout {
	private View view;
	
	public HelpAboutLayout(final Context context ) {
		super(context);			
		
		// Inflated without a parent, then attached as this frame's child by the addView call at
		// the end.
		view = LayoutInflater.from(context).inflate(R.layout.help_aboutbuddy, null);
		
		TextView tv = (TextView) view.findViewById(R.id.version_text);
		tv.setText(Applications.getVersionName());
		
		final Button b = (Button) view.findViewById(R.id.l_show_guide_button);	
		b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,GuideActivity.class);
				// NEW_TASK lets the guide start even when the given context is not an Activity,
				// which Android otherwise rejects.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		addView(view);
	}
}
