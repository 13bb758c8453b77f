/*
 * Feeds a fixed five-entry share list, each row showing a label from one of two arrays and a
 * matching icon picked by position.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.camp.android.R;

public class FriendsShareAdapter extends BaseAdapter {
	/**
	 * Both arrays must keep five entries, since getCount and the icon switch assume positions 0 to
	 * 4.
	 */
	private String[] shareItem = { "message", "139", "sina", "tent", "blog" };
	private String[] inviteItem = { "message", "139", "sina", "tent", "blog" };
 
	private Context context;
	private int flag;

	public FriendsShareAdapter(Context context, int flag) {
		this.context = context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return  5;
	}

	@Override
	public Object getItem(int position) {
		// No item object exists, so callers must act on the position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friendsshare_item, null);
		}

		TextView text = (TextView) convertView.findViewById(R.id.shareByText);
		// flag 0 takes labels from shareItem; any other value uses inviteItem.
		if (flag == 0) {
			text.setText(shareItem[position]);
		} else {
			text.setText(inviteItem[position]);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.shareItemIv);
		// Position picks the icon, so reordering the labels needs the same change here; a position
		// outside 0 to 4 would keep the recycled row's previous icon.
		switch (position) {
			case 0:
				image.setImageResource(R.drawable.share_message);
				break;
			case 1:
				image.setImageResource(R.drawable.share_139);
				break;
			case 2:
				image.setImageResource(R.drawable.share_sina);
				break;
			case 3:
				image.setImageResource(R.drawable.share_tencent);
				break;
			case 4:
				image.setImageResource(R.drawable.share_163);
				break;
		}

		return convertView;
	}

}
