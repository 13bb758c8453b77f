/*
 * Turns list scroll events into three callbacks: onScroll for each scroll event, onStop when the
 * list settles at a new position, and onEnd when it settles with the last item visible. The stop
 * and end signals are posted 500 ms late and replace any pending one, so rapid settles collapse
 * into one call.
 */
package com.belradex.camp.android.view;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;

abstract public class BuddyScrollListener implements AbsListView.OnScrollListener{

	private long DEFAULT_TIME = 500;
	
	private final static int DEFAULTVALUE	= 9812;
	private final static int SCROLL			= 9813;
	private final static int STOP			= 9814;
	private final static int END			= 9815;
	
	private int visibleItemCount;
	private int totalItemCount;
	private int firstVisibleItem;
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCROLL:
				onScroll();
				break;
			case STOP:
				onStop();
				break;
			case END:
				onEnd();
			default:
				break;
			}
		};
	};
	
	/**
	 * The -1 start makes the first end report fire even for an empty list, where first 0 + visible
	 * 0 == total 0.
	 */
	private int currTotalCount = -1;
	private int curr0Top = -1;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
				// 移动到底部。
				if( currTotalCount != totalItemCount ) {
					currTotalCount = totalItemCount;
					mHandler.removeMessages(END);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(END), DEFAULT_TIME);
				}
			} else {
				// The zero check keeps getChildAt(0) from being used on an empty list. From
				// curr0Top -1, a top of 0 differs by only 1 and does not count as a stop, while a
				// top of -120 does.
				if((visibleItemCount != 0) && (Math.abs(view.getChildAt(0).getTop() - curr0Top) > 10)) {
					curr0Top = view.getChildAt(0).getTop();
					mHandler.removeMessages(STOP);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(STOP), DEFAULT_TIME);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
		// An empty list never sends an idle state, so it is treated as one here, which can trigger
		// the end report.
		if(visibleItemCount == 0) {
			onScrollStateChanged(view, SCROLL_STATE_IDLE);
		}
		mHandler.sendMessage(mHandler.obtainMessage(SCROLL));
	}
	
	public abstract void onScroll();
	public abstract void onStop();
	public abstract void onEnd();
}
