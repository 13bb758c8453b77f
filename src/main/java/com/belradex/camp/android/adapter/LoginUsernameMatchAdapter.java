/*
 * Shows saved accounts as a popup list of mobile numbers. Tapping a number posts the chosen
 * CampAccount to the supplied Handler. Tapping a row's close button removes that account from the
 * list and from AccountManager, then refreshes. changeData swaps in a new list. The click handlers
 * and changeData take the write lock around list access, while getView, getCount and getItem read
 * the list without locking.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.MainActivity;
import com.belradex.camp.android.util.AccountManager;
import com.belradex.camp.android.util.AccountManager.CampAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LoginUsernameMatchAdapter extends BaseAdapter {

	private List<CampAccount> data = new ArrayList<CampAccount>();
	private Context context;
	private Handler handler;
	/**
	 * Only the write lock is ever taken. The read lock is unused here.
	 */
	private ReentrantReadWriteLock lock;
	
	public LoginUsernameMatchAdapter(Context context, Handler h){
		this.context = context;
		this.handler = h;
		this.lock = new ReentrantReadWriteLock();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is ignored. The text and the close
		// button are created in code and added to the two containers.
		RelativeLayout lay = (RelativeLayout)View.inflate(context, R.layout.acc_list_popup_item, null);
		LinearLayout mobileContainer = (LinearLayout)lay.findViewById(R.id.acc_list_popup_item_ctn1);
		LinearLayout closeContainer = (LinearLayout)lay.findViewById(R.id.acc_list_popup_item_ctn2);
		
		
		TextView mobileText = new TextView(context);
		
		mobileText.setText(data.get(position).getMobile());
		mobileText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mobileContainer.addView(mobileText);
		mobileText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					lock.writeLock().lock();
					// position was captured when the row was bound, so it indexes the list as it
					// stood at that time.
					CampAccount ca = data.get(position);
					Message m = handler.obtainMessage();
					// The handler must recognise MSG_UPDATE_UI. obj carries the chosen CampAccount.
					m.what = MainActivity.MSG_UPDATE_UI;
					m.obj = ca;
					handler.sendMessage(m);
				}finally{
					lock.writeLock().unlock();
				}
			}
		});
		ImageButton ib =new ImageButton(context);
		ib.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_close));
		ib.setLayoutParams(new LinearLayout.LayoutParams(26,26));
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					lock.writeLock().lock();
					CampAccount ca = data.get(position);
					// Removes the account by object identity or equals, and not by index.
					data.remove(ca);

					// The stored account is deleted by its mobile number, so the list and the
					// persisted accounts stay in step.
					AccountManager.removeAccount(ca.getMobile());
					LoginUsernameMatchAdapter.this.notifyDataSetChanged();
				}finally{
					lock.writeLock().unlock();
				}
			}
		});
		
		// The close button is added only when more than one account is listed, so the last
		// remaining account cannot be removed from this popup.
		if(getCount() > 1)
			closeContainer.addView(ib);
		
		return lay;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}


	public void changeData(List<CampAccount> data){
		
		try{
			lock.writeLock().lock();
			// Keeps the caller's list itself and does not copy it, so removals made by the close
			// button also change that list.
			this.data = data;
			this.notifyDataSetChanged();
		}finally{
			lock.writeLock().unlock();
		}

	}
	
}
