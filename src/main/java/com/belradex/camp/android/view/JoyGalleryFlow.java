package com.belradex.camp.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of joys.
 */
@SuppressWarnings("deprecation")
public class JoyGalleryFlow extends Gallery {

	public JoyGalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
