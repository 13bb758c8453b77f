/*
 * Wraps a PopupWindow that shows a list. The constructor stores the activity, anchor view,
 * position, size and adapter, then init builds the window once from list_popup_window and binds
 * the adapter to its list. show places it at fixed coordinates, close dismisses it, and the same
 * window is reused across calls.
 */
package com.belradex.camp.android.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belradex.camp.android.R;

public class ListPopupWindowSupport {	

	private Activity activity;
	
	private PopupWindow window;
	
	private int[] location = new int[2];
	
	private View parent;
	
	private ListView listView;
	
	private int height;

	private int width;
	
	private BaseAdapter adapter; 

	public ListPopupWindowSupport(Activity activity, View parent,int[] location, int width, int height, BaseAdapter adapter){
		this.activity = activity;
		this.parent = parent;
		this.width = width;
		this.height = height; 
		// The caller's array is kept, not copied, so later changes to it move where show places
		// the window.
		this.location = location;
		this.adapter = adapter;
		init();
	}
	
	private void init() {
		window = new PopupWindow(this.activity);
		window.setWidth(this.width);
		// Sets the default background's alpha to 80 on a scale of 0 to 255.
		window.getBackground().setAlpha(80);
		window.setHeight(this.height);
		View contentView = this.activity.getLayoutInflater().inflate(R.layout.list_popup_window, null);
		window.setContentView(contentView);
		listView = (ListView)contentView.findViewById(R.id.more_accounts_listview);
		listView.setAdapter(this.adapter);
		
		window.setOutsideTouchable(false);
	}
	
	public void show() {
		// With NO_GRAVITY, location[0] and location[1] are the x and y offsets from the top-left
		// corner.
		window.showAtLocation(this.parent, Gravity.NO_GRAVITY, this.location[0], this.location[1]);
	}
	
	public void close() {
		window.dismiss();
	}
	
	public boolean isShowing() {
		return window.isShowing();
	}
}
