/*
 * Shows the help_opinion layout by inflating it without a parent and adding it as this frame's
 * only child.
 */
package com.belradex.camp.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belradex.camp.android.R;

public class HelpOpinionLayout extends FrameLayout {
	
	private View view;
	
	public HelpOpinionLayout(Context context ) {
		super(context);	

		view = LayoutInflater.from(context).inflate(R.layout.help_opinion, null);
		
		addView(view);
	}
}
