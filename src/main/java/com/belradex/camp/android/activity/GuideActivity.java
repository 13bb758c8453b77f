/*
 * Builds a four-page swipeable introduction: three image pages, an inflated last page with an
 * enter button, and one indicator dot per page. Every touch on the screen is first offered to a
 * GestureDetector. Its fling handler moves the ViewFlipper one page and then calls showDot, so the
 * selected dot follows getDisplayedChild(). Besides the back key, clicking the enter button is the
 * only way out. The screen has no sliding menu.
 */
package com.belradex.camp.android.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.belradex.camp.android.R;
import com.belradex.camp.android.view.SlidingMenu;

/**
 * 引导页：首次运行或版本更新后显示。左右滑动切换页面，最后一页的进入按钮关闭引导页。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/** 前三页的图片，第四页来自 guide_item4 */
	private static final int[] PAGES = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };
	/** 每页一个圆点 */
	private static final int[] DOTS = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4 };
	/** 算作翻页的最小横向滑动距离 */
	private static final int FLING_MIN_DISTANCE = 80;

	private ViewFlipper viewpager;
	private LinearLayout ll;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		viewpager = (ViewFlipper) findViewById(R.id.viewpager);
		ll = (LinearLayout) findViewById(R.id.ll);
		// Pages are added in array order, so child i shows PAGES[i] and the inflated page becomes
		// child 3, which matches the fourth entry in DOTS.
		for (int i = 0; i < PAGES.length; i++) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(PAGES[i]);
			viewpager.addView(page);
		}
		View last = getLayoutInflater().inflate(R.layout.guide_item4, null);
		((Button) last.findViewById(R.id.guide_iv_enter)).setOnClickListener(this);
		viewpager.addView(last);
		for (int i = 0; i < DOTS.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(DOTS[i]);
			dot.setPadding(5, 0, 5, 0);
			ll.addView(dot);
		}
		// Selects the first dot before any fling, since the flipper starts on child 0.
		showDot();
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A null start event gives no distance to measure, so the fling is not consumed.
				if (e1 == null) {
					return false;
				}
				// A positive dx means the finger moved left. For example, moving from x=300 to
				// x=200 gives dx=100, which is past 80, so the next page shows. A 50-pixel move
				// either way is ignored, as is any fling past the first or last page.
				float dx = e1.getX() - e2.getX();
				// 向左滑显示下一页，向右滑显示上一页，首尾页不再翻
				if (dx > FLING_MIN_DISTANCE && viewpager.getDisplayedChild() < viewpager.getChildCount() - 1) {
					viewpager.showNext();
				} else if (dx < -FLING_MIN_DISTANCE && viewpager.getDisplayedChild() > 0) {
					viewpager.showPrevious();
				} else {
					return false;
				}
				showDot();
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 整个页面（包括进入按钮）上的滑动都交给手势识别
		detector.onTouchEvent(ev);
		// The detector only watches; every event still reaches the views, so the enter button
		// still gets its click.
		return super.dispatchTouchEvent(ev);
	}

	private void showDot() {
		for (int i = 0; i < ll.getChildCount(); i++) {
			// Only the dot whose index equals the displayed child is marked selected, which lets
			// its drawable show the selected state.
			ll.getChildAt(i).setSelected(i == viewpager.getDisplayedChild());
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return null;
	}
}
