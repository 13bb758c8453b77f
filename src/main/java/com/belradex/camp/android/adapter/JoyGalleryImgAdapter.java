/*
 * Supplies Gallery items for a list of Joy beans. Each item is an ImageView showing a layered
 * drawable made of the joy's list image plus a status badge. Views are not recycled through
 * convertView. Each position keeps its own view in a soft-reference map until the garbage
 * collector reclaims it, and a new one is inflated after that. When an image finishes loading, the
 * callback swaps the image layer and calls notifyDataSetChanged so the Gallery redraws. addData
 * appends pages to the same list.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.business.beans.Joy;
import com.belradex.camp.android.util.BitMapManager;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.List;

public class JoyGalleryImgAdapter extends BaseAdapter {
		private Context context;
	    List<Joy> joys;
	    /**
	     * Keyed by adapter position. Nothing in this class removes entries, so the map grows with
	     * each position shown, while the SoftReference lets the views themselves be reclaimed
	     * under memory pressure.
	     */
	    private LinkedHashMap<Integer,SoftReference<View>> softViewCache = new LinkedHashMap<Integer,SoftReference<View>>();
		public JoyGalleryImgAdapter(Context c, List<Joy> j ) {         
			context = c;
		    joys = j;
		}
		/*
	     * joysList Count
	     */
		@Override
		public int getCount() {
			// A null list counts as empty, so the Gallery shows nothing instead of failing.
			return joys != null ? joys.size() : 0;
		}
		
		public void addData(List<Joy> js) {
			// Null or empty input is ignored and triggers no refresh.
			if(js != null && js.size() > 0){
				joys.addAll(js);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public Object getItem(int position) {
			return joys != null && joys.size() > 0 ? joys.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder vh;
			View view;
			// Both the map entry and its referent must be checked, because a soft referent can be
			// cleared while the entry stays.
			if(softViewCache.get(position) != null && softViewCache.get(position).get() != null){
				view = softViewCache.get(position).get();
				vh = (Viewholder)view.getTag();
			}else{
				view = LayoutInflater.from(context).inflate(R.layout.joygalleryitem, null);  
				vh = new Viewholder((ImageView)view.findViewById(R.id.iv));
				view.setTag(vh);
				softViewCache.put(position, new SoftReference<View>(view));
			}
			vh.imageView = (ImageView)view.findViewById(R.id.iv);
			
			// The drawable R.drawable.joylayerlist must be a layer-list, and it must contain the
			// joyicons and joy_status_icons layer ids used below.
			final LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.joylayerlist);
	        final Joy joy = joys.get(position);
	        if(joy.getListImg()!= null){
	        	// The bitmap returned now fills the layer at once. When onSucssed runs later, it
	        	// replaces that layer with the loaded bitmap and refreshes the adapter.
	        	layerDrawable.setDrawableByLayerId(R.id.joyicons, new BitmapDrawable(BitMapManager.getBitmap(new BitMapManager.BitmapCallBack() {
					@Override
					public void onSucssed(Bitmap bitmap) throws Exception {
						layerDrawable.setDrawableByLayerId(R.id.joyicons, new BitmapDrawable(bitmap));
						notifyDataSetChanged();
					}
				}, joy.getListImg(), R.drawable.joygallery_default, true)));
	        }else{
	        	layerDrawable.setDrawableByLayerId(R.id.joyicons,context.getResources().getDrawable(R.drawable.joygallery_default));
	        }
	        // Status id 2 gets the u17_original badge and any other non-null status gets
	        // over_original. A null status leaves the badge layer as defined in the resource.
	        if(joy.getStatus() != null && joy.getStatus().getId() == 2){
 	        	layerDrawable.setDrawableByLayerId(R.id.joy_status_icons,context.getResources().getDrawable(R.drawable.u17_original));
 	        }else{
 	        	if(joy.getStatus() != null){
 	        		layerDrawable.setDrawableByLayerId(R.id.joy_status_icons,context.getResources().getDrawable(R.drawable.over_original));
 	        	}
 	        }
	        vh.imageView.setImageDrawable(layerDrawable);
		    // Fixed pixel size, 280 wide by 490 high, applied on each bind. It is not scaled for
		    // screen density.
		    vh.imageView.setLayoutParams(new Gallery.LayoutParams(280, 490));
	        return view;
		}
		
	    static class Viewholder{
	    	public ImageView imageView;
	    	public Viewholder( ImageView imageView){
	    		this.imageView = imageView;
	    	}
	    }
	}
