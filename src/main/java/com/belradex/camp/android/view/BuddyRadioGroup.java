/*
 * Acts as a single-choice group for arbitrary child views, marking selection only by swapping
 * background drawables. On each measure pass every child gets an id and the shared click listener,
 * and the child at mDefaultSelected gets the checked background once. A click gives the clicked
 * child the checked drawable and every other child the unchecked one, then reports the clicked
 * child's index to the optional listener.
 */
package com.belradex.camp.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belradex.camp.android.R;

public class BuddyRadioGroup extends LinearLayout {
    // 这个接口就是在选择不同的 Radio 之后，用来通知 RadioGroup 的使用者，选择发生了改变
    interface OnCheckListener {
		public void onCheck(int id); // 这是一个接口函数，用来处理选择发生改变时的事件
    }

    private OnCheckListener mCheckListener; // 这个 mCheckListener 就是处理选择发生改变时的事件

	private View.OnClickListener mClickListener;
	private int mCheckDrawable; // 用来保存没被选中的样式，被选择之后就使用的是另外一种样式
	private int mCheckedDrawable;
	/**
	 * Index of the child to highlight on the first measure pass; it is set to -1 once used. With
	 * the one-argument constructor it stays 0 and both drawables stay 0 until the setters are
	 * called.
	 */
	private int mDefaultSelected;

	public void setmCheckDrawable(int mCheckDrawable) {
		this.mCheckDrawable = mCheckDrawable;
	}

	public void setmCheckedDrawable(int mCheckedDrawable) {
		this.mCheckedDrawable = mCheckedDrawable;
	}

	@Override
	protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i += 1) {
			final View child = getChildAt(i);
			int id = child.getId();
			// -1 is View.NO_ID. A child without an id gets its hashCode as an id so the click
			// handler can match it; if two children share an id, both get the checked background.
			if (id == -1) {
				id = child.hashCode();
				child.setId(id);
			}

			child.setOnClickListener(mClickListener);
			// Resetting to -1 keeps later measure passes from reapplying the default over a choice
			// the user has made.
			if (i == mDefaultSelected) {
				mDefaultSelected = -1; // 防止重复选择
				child.setBackgroundResource(mCheckedDrawable); 
			}
		}
	}

	public BuddyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 注意第二个参数中的值，这些值就是在 attrs.xml 文件中 declare-styleable 定义的 name
		// 属性，在这里取它们出来使用
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BuddyRadioGroup);
		mCheckDrawable = ta.getResourceId(R.styleable.BuddyRadioGroup_checkdrawable, R.drawable.logo); // 1 是 index 值，第二个参数是默认值，类型是
															// int
		mCheckedDrawable = ta.getResourceId(R.styleable.BuddyRadioGroup_checkeddrawable, R.drawable.logo);
		// If the attribute is absent, the default of 1 highlights the second child.
		mDefaultSelected = ta.getInteger(R.styleable.BuddyRadioGroup_defaultselected, 1); // 2 是 index 值，第二个参数是默认值，类型是 int
		ta.recycle();
		init();
	}

	public BuddyRadioGroup(Context context) {
		super(context);
		init();
	}

	private void init() {

		// 为 RadioGroup 中的每一个 RadioButton 提供一个 onClickListener 函数，用来处理当前
		// 这个 Radio 被选择时的样式修改，以及做出其它选择被取消时相应的样式修改
		mClickListener = new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				for (int i = 0; i < getChildCount(); i += 1) {
					View child = getChildAt(i);
					// Children are matched by id, not by reference.
					if (v.getId() == child.getId()) {

						child.setBackgroundResource(mCheckedDrawable);
						if (mCheckListener != null) {
							// The value passed is the child's index in the group, not its view id.
							mCheckListener.onCheck(i);
						}
					} else {
						child.setBackgroundResource(mCheckDrawable);
					}
				}
			}
		};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// LinearLayout's own measure never calls measureChildren, which wires the children.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnCheckListener(OnCheckListener l) {
		mCheckListener = l;
	}
}
