/*
 * Shows a list of Joy items, each row with a home-page image, title, start-to-end time and a
 * comma-joined list of award names. getView reuses rows through a ViewHolder tag and fills them
 * from the joy at that position, and setData swaps the list and redraws.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.business.beans.Joy;
import com.belradex.camp.android.util.BitMapManager;

import java.util.List;

public class MyJoysAdapter extends BaseAdapter {

	private Context context;
	private List<Joy> joys;
	String awardsText = "";

	public MyJoysAdapter(Context context, List<Joy> joys) {
		this.context = context;
		this.joys = joys;
	}

	@Override
	public int getCount() {
		return joys != null ? joys.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId both return the position itself, not the Joy.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		// New rows are inflated once and their five child views cached in the tag; mji_title is
		// hidden for every filled row.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mj_item, null);
			vh.mji_img = (ImageView) convertView.findViewById(R.id.mji_img);
			vh.mji_name = (TextView) convertView.findViewById(R.id.mji_name);
			vh.mji_time = (TextView) convertView.findViewById(R.id.mji_time);
			vh.mji_award = (TextView) convertView.findViewById(R.id.mji_award);
			vh.mji_title = (TextView) convertView.findViewById(R.id.mji_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Joy joy = joys.get(position);

		if (joy != null) {
			// 填充普通数据
			vh.mji_title.setVisibility(View.GONE);
			// A null or empty image URL shows default_homepage_bg directly; otherwise getBitmap is
			// given that drawable and the callback sets the loaded bitmap through the captured
			// holder.
			if (joy.getHomePageImg() != null && !joy.getHomePageImg().equals("")) {
				final ViewHolder holder = vh;
				vh.mji_img.setImageBitmap(BitMapManager.getBitmap(new BitMapManager.BitmapCallBack() {

					@Override
					public void onSucssed(Bitmap bitmap) throws Exception {
						holder.mji_img.setImageBitmap(bitmap);
					}
				}, joy.getHomePageImg(), R.drawable.default_homepage_bg, false));

			} else {
				vh.mji_img.setImageResource(R.drawable.default_homepage_bg);
			}
			vh.mji_name.setText(joy.getTitle());
		}
			vh.mji_name.setText(joy.getTitle());
			// Time reads as the time label, then start and end joined by "--", so a start of 10:00
			// and an end of 12:00 give the label followed by "10:00--12:00".
			vh.mji_time.setText(context.getResources().getString(R.string.time) + joy.getStartTime() + "--"
					+ joy.getEndTime());
			// awardsText is a field but is reset here for every row. Each joy needs a detail bean with a
			// non-null awards list, used below without checks. Awards "A" and "B" give the awards
			// label followed by "A,B".
			awardsText = context.getResources().getString(R.string.awards);
			for (int i = 0; i < joy.getJoyDetailBean().getJoyAwards().size(); i++) {
				awardsText += joy.getJoyDetailBean().getJoyAwards().get(i).getName() + ",";
			}
			// drop the trailing comma, only present when awards were appended
			if (joy.getJoyDetailBean().getJoyAwards().size() > 0) {
				awardsText = awardsText.substring(0, awardsText.length() - 1);
			}
			vh.mji_award.setText(awardsText);
		return convertView;
	}

	static class ViewHolder {
		public ImageView mji_img;
		public TextView mji_name;
		public TextView mji_time;
		public TextView mji_award;
		public TextView mji_title;
	}

	/**
	 * Replaces the list and redraws at once; a null list is allowed, since getCount treats it as
	 * empty.
	 */
	public void setData(List<Joy> joys) {
		this.joys = joys;
		this.notifyDataSetChanged();
	}
}
