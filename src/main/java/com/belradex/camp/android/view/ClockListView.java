/*
 * Extends a list view to report its own vertical scroll bar geometry to an
 * OnPositionChangedListener. The constructor registers the list as its own scroll listener. Each
 * onScroll computes the thumb's pixel height and top offset, probes the item at a point derived
 * from that offset and reports the item's date, then reports offset changes before passing the
 * call to the superclass. Touch and scroll-state events together decide when onCloseClock fires:
 * once scrolling is idle and no finger is down.
 */
package com.belradex.camp.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.belradex.camp.android.util.Applications;

import java.util.Date;

public class ClockListView extends XListView {

	private View mScrollBarPanel = null;

	/**
	 * Both start at -1, so the first real item position and the first offset always differ from
	 * them and get reported.
	 */
	private int currItem = -1;
	
	private int currState = -1;
	
	private int currOffset = -1;

	private int scrollBarHeight ;

	private boolean isOnTouch;

	/**
	 * Scroll range seen by the previous onScroll call.
	 */
	private int range;

	OnFootViewClickListener mClickListener;

	public interface OnFootViewClickListener {
		void onFootViewClick();
	}

	public ClockListView(Context context) {
		this(context, null);

	}

	public ClockListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public ClockListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);

	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pressing reports the last computed offset and thumb height, so the listener gets the
			// current thumb position as soon as a finger goes down.
			mPositionChangedListener.onScollPositionChanged(this, currOffset, scrollBarHeight,
					getMeasuredHeight());
			isOnTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// If a scroll is in progress on release (or a cancelled gesture), onScrollStateChanged
			// closes the clock once it becomes idle.
			if(currState == SCROLL_STATE_IDLE){
				mPositionChangedListener.onCloseClock();
			}
			isOnTouch = false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currState = scrollState;
		// Closes the clock on idle only when no finger is down. With a finger down, ACTION_UP or
		// ACTION_CANCEL does it instead.
		if(!isOnTouch && scrollState == SCROLL_STATE_IDLE){
				mPositionChangedListener.onCloseClock();
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (null != mPositionChangedListener && totalItemCount > 0) {

			final int thickness = getVerticalScrollbarWidth();
			// Extent是指滑块的长度值
			int extent = Math.round(((float) getMeasuredHeight() * (float) computeVerticalScrollExtent()) / (float) computeVerticalScrollRange());
			// Offset是指顶部到划痕的位置
			int offset = Math.round((((float) getMeasuredHeight() - (float) extent) * (float) computeVerticalScrollOffset()) / (float) (computeVerticalScrollRange() - computeVerticalScrollExtent()));
			// With those numbers, a scroll offset of 600 out of a possible 1500 - 300 = 1200 gives
			// (1000 - 200) * 600 / 1200 = 400 px. The clamp below comes after the offset is
			// computed, so widening a tiny thumb to twice the scroll bar width does not move that
			// offset.
			if (extent < thickness * 2) {
				extent = thickness * 2;
			}
			double off = 0.0d;
			// past the middle, the probe point is moved up by 40dp
			if ((double) offset / (float) (getMeasuredHeight() - extent) > 0.50d && Applications.dip2px(40) != -1) {								
				// Example: height 1000, thumb 200 and offset 500 give 500 / 800 = 0.625, which is
				// past half, so the probe y is 625 minus 40 dp in pixels. A dip2px result of -1
				// skips the shift.
				off = -Applications.dip2px(40) + ((double) offset / (double) (getMeasuredHeight() - extent) * (double) getMeasuredHeight());
			}
			else
			{
				off = (double) offset / (double) (getMeasuredHeight() - extent) * (double) getMeasuredHeight();
			}
			
			// pointToPosition returns -1 when no item lies at x = 50 and that y, so gaps never
			// change currItem. The listener hears only about a newly reached item.
			if (currItem != pointToPosition(50, (int) off) && (pointToPosition(50, (int) off)) != -1) {

				currItem = pointToPosition(50, (int) off);
				// Item 0 is dated now and the last item gets no callback. Any other adapter item
				// is cast to Date, so the adapter must return a Date for those positions.
				if (currItem == 0) {
					mPositionChangedListener.onItemChanged(this, currItem,
							new Date(System.currentTimeMillis()));
				} else if (getCount() == currItem + 1) {
					// the last item is skipped
				} else {
					mPositionChangedListener
							.onItemChanged(this, currItem, (Date) getAdapter()
									.getItem(currItem));
				}
			}
			// only report when the offset changed and the scroll range stayed the same
			if (currOffset != offset && range == computeVerticalScrollRange()) {					
				currOffset = offset;
				scrollBarHeight = extent;
				mPositionChangedListener.onScollPositionChanged(this, offset, extent,
						getMeasuredHeight());
			}
		}

		// Recorded after the check above, so the first onScroll after the range changes only
		// updates range, and the next call can report again.
		range = computeVerticalScrollRange();
		super.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	private OnPositionChangedListener mPositionChangedListener;

	/**
	 * A callback that notifies clients when the item at the scroll position
	 * or the scroll position itself changes.
	 */
	public interface OnPositionChangedListener {

		void onItemChanged(ClockListView view, int position, Date date);

		void onCloseClock();

		void onScollPositionChanged(View view, int start_position,
				int size_total, int offset);

	}

	/**
	 * onTouchEvent and onScrollStateChanged call this listener without a null check, so it should
	 * be set before the list is touched or scrolled.
	 */
	public void setOnPositionChangedListener(
			OnPositionChangedListener onPositionChangedListener) {
		mPositionChangedListener = onPositionChangedListener;
	}

	public View getScrollBarPanel() {
		return mScrollBarPanel;
	}

	public void setOnFootViewClickListener(OnFootViewClickListener f) {
		mClickListener = f;

	}

}
