/*
 * Lays four action buttons out on a quarter circle around a switch view and animates them in and
 * out when the switch is clicked. The constructor positions the buttons by editing their
 * RelativeLayout margins, builds a BuddyRotateAnimation from the same view array, then wires click
 * handlers. Clicking the switch flips isSpread and plays the enter or leave animation on each
 * button. Clicking a button enlarges it while the rest and the switch shrink. When that animation
 * ends and a listener is set, the menu collapses and the matching callback runs 350 ms later.
 */
package com.belradex.camp.android.view;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.RelativeLayout;

import com.belradex.camp.android.R;

public class BuddyRotateMenu {

	private View share, support, with, join;

	private View switchView;

	/**
	 * Tracks which animation set was played last: true after the enter animations, false after the
	 * leave animations. It is public, so outside writes change what the next switch click does.
	 */
	public boolean isSpread;

	/**
	 * Created on the constructing thread's Looper, so the delayed callbacks run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * While null, button clicks still play their animations, but the menu stays open and no
	 * callback fires.
	 */
	private OnViewClickListener listener;

	private BuddyRotateAnimation animations;

	private ViewGroup group;

	/**
	 * All four ids must exist in group, and the buttons and the switch must use
	 * RelativeLayout.LayoutParams, or the casts in redrawLocations fail.
	 */
	public BuddyRotateMenu(ViewGroup group, View switchView) {
		this.group = group;
		this.switchView = switchView;

		share = this.group.findViewById(R.id.share);
		support = this.group.findViewById(R.id.support);
		with = this.group.findViewById(R.id.with);
		join = this.group.findViewById(R.id.join);

		View[] views = { share, support, with, join };
		redrawLocations(views);

		animations = new BuddyRotateAnimation(views, this.switchView);
		registeryEvents(views);
	}

	private void redrawLocations(final View[] views) {
		// Evaluates to π radians, so half of it spans 90°. With four views, split is π/6, giving
		// 30° steps from the horizontal to the vertical.
		final double degree = 180 * Math.PI / 180;
		final int redius = 210;
		final double split = degree / 2 / (views.length - 1);
		
		RelativeLayout.LayoutParams switchLayoutParam = (RelativeLayout.LayoutParams) switchView
				.getLayoutParams();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views[0]
				.getLayoutParams();
		// The first button sits straight to the right of the switch: 210 px on the left margin and
		// no vertical offset.
		params.setMargins(switchLayoutParam.leftMargin + redius, 0, 0,
				switchLayoutParam.bottomMargin);

		// With four views, i=2 places views[1] at sin 60°·210≈182 right and cos 60°·210=105 up.
		// Then i=1 places views[2] at 105 right and about 182 up.
		for (int i = views.length - 2; i > 0; i--) {
			params = (RelativeLayout.LayoutParams) views[views.length - 1 - i]
					.getLayoutParams();
			
			params.setMargins(
					(int) Math.round(redius * Math.sin(i * split))
							+ switchLayoutParam.leftMargin, 0, 0,
					(int) Math.round(redius * Math.cos(i * split))
							+ switchLayoutParam.bottomMargin);
		}

		// The last button sits straight above the switch, 210 px up, which closes the quarter arc.
		params = (RelativeLayout.LayoutParams) views[views.length - 1]
				.getLayoutParams();
		params.setMargins(switchLayoutParam.leftMargin, 0, 0,
				switchLayoutParam.bottomMargin + redius);
	}

	/**
	 * Sets the flag to true so the shared switch handler flips it to false and plays the leave
	 * animations.
	 */
	public void closeRotateMenu() {
		isSpread = true;

		if (mOnClickListener != null) {
			mOnClickListener.onClick(switchView);
		}
	}

	/**
	 * Sets the flag to false so the shared switch handler flips it to true and plays the enter
	 * animations.
	 */
	public void openRotateMenu() {
		isSpread = false;
		
		if (mOnClickListener != null) {
			mOnClickListener.onClick(switchView);
		}
	}
	
	/**
	 * Assigned once in registeryEvents from the constructor, so open and close only animate after
	 * construction.
	 */
	OnClickListener mOnClickListener;
	
	private void registeryEvents(final View[] views) {
		if(mOnClickListener == null) {
			mOnClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is flipped before it is tested, so a true result here means the
					// buttons are being shown.
					isSpread = !isSpread;
					if (isSpread) {
						v.startAnimation(animations.getSwitchTurnOn());
						for (int i = 0; i < views.length; i++) {
							views[i].startAnimation(animations
									.getNavBtnsEnter()[i]);
						}
					} else {
						v.startAnimation(animations.getSwitchTurnOff());
						for (int i = 0; i < views.length; i++) {
							views[i].startAnimation(animations
									.getNavBtnsLeave()[i]);
						}
					}
				}
		
			};
		}
		switchView.setOnClickListener(mOnClickListener);

		// The four button handlers differ only in which listener method they call at the end.
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Animation anim = animations.getEnlargeAlphaAnimation(1000);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (listener != null) {
							closeRotateMenu();
							// Collapsing starts first. The 350 ms delay gives the leave animation
							// time to play before control passes to the listener.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									listener.viewShare();
								}
							}, 350);
						}
					}
				});
				startScaleAnimation(views, v, anim);
			}
		});
		support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Animation anim = animations.getEnlargeAlphaAnimation(1000);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (listener != null) {
							closeRotateMenu();
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									listener.viewSupport();
								}
							}, 350);
						}
					}
				});
				startScaleAnimation(views, v, anim);

			}
		});
		join.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Animation anim = animations.getEnlargeAlphaAnimation(1000);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (listener != null) {
							closeRotateMenu();
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									listener.viewJoin();
								}
							}, 350);
						}
					}
				});
				startScaleAnimation(views, v, anim);

			}
		});
		with.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Animation anim = animations.getEnlargeAlphaAnimation(1000);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (listener != null) {
							closeRotateMenu();
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									listener.viewWith();
								}
							}, 350);
						}
					}
				});
				startScaleAnimation(views, v, anim);

			}
		});
	}

	private void startScaleAnimation(View[] views, View besides,
			Animation enlargeAnim) {
		// Shrink every other button and the switch, enlarge the clicked one.
		for (int i = 0, j = 1; i < views.length; i++) {
			if (views[i] != besides) {
				// Index 0 of the shrink array is kept for the switch, so the counter starts at 1.
				// Because the clicked view is one of the four, it only reaches 3.
				views[i].startAnimation(animations.getViewsShrink()[j++]);
			}
		}

		switchView.startAnimation(animations.getViewsShrink()[0]);
		// The clicked view gets the enlarge animation, whose end listener drives the collapse and
		// callback.
		besides.startAnimation(enlargeAnim);
	}

	public View getViewShare() {
		return share;
	}

	public View getViewSupport() {
		return support;
	}

	public View getViewWith() {
		return with;
	}

	public View getViewJoin() {
		return join;
	}
	
	/**
	 * Gets exactly one call per button tap, after the tapped button's enlarge animation has ended.
	 */
	public interface OnViewClickListener {
		void viewShare();
		void viewSupport();
		void viewWith();
		void viewJoin();
	}
	
	public void setListener(OnViewClickListener listener) {
		this.listener = listener;
	}
}
