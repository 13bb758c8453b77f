/*
 * Binds a list of JoyAward items to grid cells, each showing a rounded award image and the award
 * name. getView inflates a cell only when the grid has none to recycle, caches its ImageView and
 * TextView in a ViewHolder stored as the cell's tag, and reuses them on later binds. Images come
 * from BitMapManager.getRoundBitmap, whose callback may later replace the image on the same
 * holder.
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
import com.belradex.camp.android.business.beans.JoyAward;
import com.belradex.camp.android.util.BitMapManager;

import java.util.ArrayList;
import java.util.List;

public class DetailGridAdapter extends BaseAdapter {

    private Context context;

    /**
     * Starts as an empty list so getCount returns 0 when no list was given. The list-taking
     * constructor and setAwards store the caller's own list rather than a copy. getCount calls
     * size() on it directly, so it must not be set to null.
     */
    private List<JoyAward> awards = new ArrayList<JoyAward>();

    public DetailGridAdapter(Context context, List<JoyAward> awards) {
	super();
	this.context = context;
	this.awards = awards;
    }

    public DetailGridAdapter(Context context) {
	super();
	this.context = context;
    }

    public DetailGridAdapter() {
	super();
    }

    public List<JoyAward> getAwards() {
	return awards;
    }

    public void setAwards(List<JoyAward> awards) {
	this.awards = awards;
    }

    @Override
    public int getCount() {
	return awards.size();
    }

    @Override
    public Object getItem(int position) {
	// Returns the position itself, not the JoyAward, so callers must look the award up through
	// getAwards().
	return position;
    }

    @Override
    public long getItemId(int id) {
	return id;
    }

    static class ViewHolder {
	public ImageView iv;
	public TextView tv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paret) {
	ViewHolder vh;
	if (convertView == null) {
	    vh = new ViewHolder();
	    convertView = LayoutInflater.from(context).inflate(R.layout.jd_grid_item, null);
	    vh.iv = (ImageView) convertView.findViewById(R.id.jdg_img);
	    vh.tv = (TextView) convertView.findViewById(R.id.jdg_tv);
	    convertView.setTag(vh);
	} else {
	    vh = (ViewHolder) convertView.getTag();
	}
	final ViewHolder holder = vh;
	// The returned bitmap is shown at once; the callback sets the bitmap it receives on this
	// holder's ImageView only while the cell still shows the same image url, not after the cell
	// has been recycled for another award.
	final String url = awards.get(position).getAppImage();
	holder.iv.setTag(url);
	holder.iv
		.setImageBitmap(BitMapManager.getRoundBitmap(new BitMapManager.BitmapCallBack() {
		    @Override
		    public void onSucssed(Bitmap bitmap) throws Exception {
			if (url.equals(holder.iv.getTag()))
			    holder.iv.setImageBitmap(bitmap);
		    }
		}, url, BitMapManager.ANGLE.ONE_EIGHTH));
	holder.tv.setText(awards.get(position).getName());
	return convertView;
    }
}
