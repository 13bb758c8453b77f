/*
 * Builds and holds the animations for an expanding button menu. One pair rotates the switch view 0
 * to 225 degrees and back; per-view pairs slide each menu view out from, and back to, the switch's
 * position; per-view scale animations shrink to nothing; and an enlarge-and-fade set is built on
 * demand. The constructor derives the slide offsets from the views' current RelativeLayout
 * margins, so the views must already carry RelativeLayout.LayoutParams. Callers fetch the prepared
 * animations through the getters and start them on the views.
 */
package com.belradex.camp.android.view;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.belradex.camp.android.R;

public class BuddyRotateAnimation {
	private Animation[] navViewsEnter;
	private Animation[] navViewsLeave;
	private Animation[] viewsShrink;
	private Animation switchTurnOn;
	private Animation switchTurnOff;

	/**
	 * 构造函数，初始化开关动画，两种动画一对。 分别是由 0 度到 225度，和 225 度到 0 度的开关按钮动画。
	 * 
	 * @param views
	 * @param switchView
	 */
	public BuddyRotateAnimation(View[] views, View switchView) {
		// Both switch rotations and the slides last 300 ms; the shrink animations last 1000 ms.
		switchTurnOn = initialSwitchAnimation(switchView, 0f, 225f, 300,
				true);
		switchTurnOff = initialSwitchAnimation(switchView, 225f,
				0f, 300, false);
		initialNavViewsEnterAndLeaveAnimation(views, switchView,
				300);
		initialShrinkAnimation(views.length, 1000);
	}

	/**
	 * 初始化开关动画
	 * 
	 * @param switchView
	 *            作用的开关 View
	 * @param fromDegrees
	 *            开始角度
	 * @param toDegrees
	 *            结束角度
	 * @param duration
	 *            动画执行时间
	 * @param turnOn
	 *            动画执行结束后，开关按钮的状态
	 * @return 开关动画
	 */
	public Animation initialSwitchAnimation(final View switchView,
			float fromDegrees, float toDegrees, long duration,
			final boolean turnOn) {
		// Pivots at the view's centre (0.5 of its own width and height); the RELATIVE_TO_SELF
		// constant is the one inherited from Animation.
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Without fillAfter the view snaps back to 0 degrees when the rotation ends, so the
			// background swap is what records the on or off state; clearAnimation detaches the
			// finished animation from the view.
			public void onAnimationEnd(Animation animation) {
				if (turnOn)
					switchView
							.setBackgroundResource(R.drawable.composer_switch_on);
				else
					switchView
							.setBackgroundResource(R.drawable.composer_switch_off);
				switchView.clearAnimation();
			}
		});
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		return rotate;
	}

	/**
	 * 这个函数初始化了两个动画数组， 一个是 NavBtns 从开关那里出现的动画。 一个是从所有按钮都完全显示出来之后，
	 * 回到开关那里消失的动画。
	 * 
	 * @param views
	 *            控制的View
	 * @param switchView
	 *            展开收缩之后的View
	 * @param duration
	 *            动画持续时间
	 */
	public void initialNavViewsEnterAndLeaveAnimation(final View[] views,
			View switchView, long duration) {
		int viewCount = views.length;
		navViewsEnter = new Animation[viewCount];
		navViewsLeave = new Animation[viewCount];

		RelativeLayout.LayoutParams switchParams = (RelativeLayout.LayoutParams) switchView
				.getLayoutParams();
		// The offsets are computed in pixels from the left and bottom margins, so they place each
		// view relative to the switch only when both are positioned by those margins.
		int switchMarginLeft = switchParams.leftMargin;
		int switchMarginBottom = switchParams.bottomMargin;

		for (int i = 0; i < viewCount; i++) {
			final int j = i; // 用来给匿名类使用的。
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views[i]
					.getLayoutParams();

			// Each view starts at the switch's position and slides to its own: x starts at
			// switchLeft - viewLeft and y at viewBottom - switchBottom, with y increasing
			// downward. For example, with the switch at left 10, bottom 10 and a view at left 150,
			// bottom 60, the view starts 140 px left and 50 px below its place. The delay
			// (viewCount - i - 1) * 20 ms gives 60, 40, 20 and 0 ms for four views, so the last
			// view moves first.
			navViewsEnter[i] = getTranslateAnimation(-params.leftMargin
					+ switchMarginLeft, 0.0f, -switchMarginBottom
					+ params.bottomMargin, 0.0f, (viewCount - i - 1) * 20,
					duration);
			// A tension of 2 makes each view pass its final spot slightly before settling back.
			navViewsEnter[i].setInterpolator(new OvershootInterpolator(2F));
			navViewsEnter[i].setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is marked visible once it arrives, and the finished animation is
					// removed from it.
					views[j].setVisibility(View.VISIBLE);
					views[j].clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			// The leave animation reverses the enter path with no stagger, accelerating toward the
			// switch.
			navViewsLeave[i] = getTranslateAnimation(0.0f, -params.leftMargin
					+ switchMarginLeft, 0.0f, -switchMarginBottom
					+ params.bottomMargin, 0, duration);
			navViewsLeave[i].setInterpolator(new AccelerateInterpolator(2F));
			navViewsLeave[i].setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The view is set to GONE as soon as the leave animation starts.
					views[j].setVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					views[j].clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}

	/**
	 * 根据所给的参数，获取 TranslateAnimation 慢慢的返回新的， 沿直线移动的动画。
	 * 
	 * @param xFrom
	 *            Animation 的开始时 view 对应位置的 x 坐标偏移。
	 * @param xTo
	 *            Animation 结束时 view 对应位置的 x 坐标偏移。
	 * @param yFrom
	 *            Animation 的开始时 view 对应位置的 y 坐标偏移。
	 * @param yTo
	 *            Animation 结束时 view 对应位置的 y 坐标偏移。
	 * @param startOffset
	 *            Animation 事件对应的 Delay。
	 * @param duration
	 *            Animation 事件的长度。
	 * @return 一个带有起始 x，y 坐标和结束 x，y 坐标，对应出现和消失时间差的 Translate Animation。
	 */
	private Animation getTranslateAnimation(float xFrom, float xTo,
			float yFrom, float yTo, long startOffset, long duration) {
		TranslateAnimation translateAnimation = new TranslateAnimation(xFrom,
				xTo, yFrom, yTo);
		translateAnimation.setDuration(duration);
		translateAnimation.setStartOffset(startOffset);
		return translateAnimation;
	}

	/**
	 * 初始化收缩的动画， Animation 执行时间是 duration
	 * 
	 * @param shrinkeCount
	 *            需要收缩的 View 数量
	 * @param duration
	 *            动画的执行时间
	 */
	public void initialShrinkAnimation(int shrinkeCount, long duration) {
		viewsShrink = new Animation[shrinkeCount];
		for (int i = 0; i < shrinkeCount; i++) {
			// Scales from full size to zero about the view's centre; one instance is made per
			// view.
			viewsShrink[i] = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			viewsShrink[i].setDuration(duration);
		}
	}

	/**
	 * 这个函数是导航器的菜单项点击之后自动调用的动画， 主要是被点击的菜单项慢慢放大，并且透明度逐渐变淡。
	 * 
	 * @param duration
	 *            动画的执行时间长度。
	 * @return 被点击的菜单项，慢慢的变大并逐渐看不见。
	 */
	public AnimationSet getEnlargeAlphaAnimation(long duration) {
		// Grows to 2.5 times its size about the centre while fading from opaque to transparent
		// over the same duration; the set shares one interpolator, and each call builds a new set.
		Animation viewEnlarge = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		viewEnlarge.setDuration(duration);

		Animation viewAlpha = new AlphaAnimation(1, 0);
		viewAlpha.setDuration(duration);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(viewEnlarge);
		animationSet.addAnimation(viewAlpha);

		return animationSet;
	}

	public Animation getSwitchTurnOn() {
		return switchTurnOn;
	}

	public Animation getSwitchTurnOff() {
		return switchTurnOff;
	}

	/**
	 * These getters return the internal arrays themselves, indexed in the same order as the views
	 * passed to the constructor.
	 */
	public Animation[] getNavBtnsEnter() {
		return navViewsEnter;
	}

	public Animation[] getNavBtnsLeave() {
		return navViewsLeave;
	}

	public Animation[] getViewsShrink() {
		return viewsShrink;
	}

}
