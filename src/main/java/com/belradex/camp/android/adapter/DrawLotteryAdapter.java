/*
 * Backs a list of lottery awards taken from a JoyAppConfig, keeping one Check flag per award at
 * the same index. Tapping a row's image marks only that award as chosen and redraws the list.
 * getItem then reports the chosen award, except when both the award type and the award-check
 * setting are "2": then it always reports the first award and the check button is hidden.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.business.beans.JoyAppConfig;
import com.belradex.camp.android.business.beans.JoyAward;
import com.belradex.camp.android.util.BitMapManager;

import java.util.ArrayList;
import java.util.List;

public class DrawLotteryAdapter extends BaseAdapter {
	private List<JoyAward> joyAwards = new ArrayList<JoyAward>();
	private Context context;
	/**
	 * Parallel to joyAwards: entry i holds the selection flag for award i, so both lists must stay
	 * the same length.
	 */
	private List<Check> isChecks = new ArrayList<Check>();
	private String joyAwardType;
	private JoyAppConfig joyAppConfig;
	
	public DrawLotteryAdapter(Context context,JoyAppConfig joyAppConfig) {
		this.context = context;
		this.joyAppConfig = joyAppConfig;
		this.joyAwards = joyAppConfig.getJoyAwards();
		this.joyAwardType = joyAppConfig.getJoyAwardType();
		// With no awards the flag list stays empty and getCount returns 0.
		if (joyAwards != null){
			isChecks.clear();
			for (int i = 0; i < joyAwards.size(); i++) {
				isChecks.add(new Check(false));
			}
		}
	}
	
	public int getCount() {
		return joyAwards != null ? joyAwards.size() : 0;
	}

	/**
	 * The position argument is ignored; the result comes from the config or the selection flags.
	 * With no award tapped, outside the "2"/"2" case, it returns null.
	 */
	public JoyAward getItem(int position) {
		if("2".equals(joyAwardType) ){
			if("2".equals(joyAppConfig.getAwardIsCheck()))	{
				return joyAwards.get(0);
			}	
		}
		for (int i = 0; i < isChecks.size(); i++) {
			if (isChecks.get(i).isCheck) {
				return joyAwards.get(i);
 			}
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		JoyAward joyAward = joyAwards.get(position);
		// A fresh row is inflated on each call instead of reusing convertView, so no view state
		// from another row carries over.
		convertView = LayoutInflater.from(context).inflate(R.layout.enroll_4_item, null);
		final Button check = (Button)convertView.findViewById(R.id.enroll_4_check);
		TextView name = (TextView) convertView.findViewById(R.id.e4i_name);
		TextView e4i_point = (TextView) convertView.findViewById(R.id.e4i_point);
		TextView e4i_point2 = (TextView) convertView.findViewById(R.id.e4i_point2);
		ImageView e4i_img = (ImageView) convertView.findViewById(R.id.e4i_img);
		if("2".equals(joyAwardType) ){
			if("2".equals(joyAppConfig.getAwardIsCheck()))	{
				check.setVisibility(View.INVISIBLE);
			}	
		}
		if (isChecks.get(position).isCheck) {
			check.setBackgroundResource(R.drawable.award_selected);
		}else {
			check.setBackgroundResource(R.drawable.award_select);
		}
		
		name.setText(joyAward.getName());
		// A score is shown only when it is not null, not empty and not the literal text "null".
		if(!"".equals(joyAward.getLotteryScore()) && !"null".equals(joyAward.getLotteryScore())&& joyAward.getLotteryScore()!=null){
			e4i_point.setVisibility(View.VISIBLE);
			e4i_point.setText(joyAward.getLotteryScore());
		}
		if(!"".equals(joyAward.getPrizeScore()) && !"null".equals(joyAward.getPrizeScore())&& joyAward.getPrizeScore()!=null){
			e4i_point2.setVisibility(View.VISIBLE);
			e4i_point2.setText(joyAward.getPrizeScore());
		}
		
		// The callback only calls notifyDataSetChanged, so a bitmap that arrives later is picked
		// up when the rows are bound again and getBitmap is asked again.
		e4i_img.setImageBitmap(BitMapManager.getBitmap(new BitMapManager.BitmapCallBack(){
				@Override
				public void onSucssed(Bitmap bitmap) {
					notifyDataSetChanged();
				}
			}, joyAward.getAppImage()));
		e4i_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single selection: tapping position 2 in a list of 4 leaves the flags false,
				// false, true, false.
				for (int i = 0; i < isChecks.size(); i++) {
					if (position == i) {
						isChecks.get(i).isCheck =true;
					}else {
						isChecks.get(i).isCheck =false;
					}
				}
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	class Check{
		private boolean isCheck;
		
		public Check(boolean isCheck) {
			this.isCheck = isCheck;
		}
		
	}
	
}
