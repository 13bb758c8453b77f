/*
 * Lists the applications in a JoyAppConfig, each row showing a name, an icon and a button. The
 * button opens a BuddyDialog describing the application, and confirming it calls getApp. getApp
 * runs JoyService.mmLoad for the stored joyId through DialogThread and toasts whether the request
 * succeeded. The JoyService kept in js and the joyId fixed at construction are the state these
 * steps share.
 */
package com.belradex.camp.android.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.business.JoyService;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.JoyAppConfig;
import com.belradex.camp.android.business.beans.JoyApplication;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddyDialog;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class DownLoadAppAdapter extends BaseAdapter {

	/**
	 * Taken from the config once in the constructor. getCount treats a null list as empty, so a
	 * config without applications shows no rows.
	 */
	private List<JoyApplication> joyApps;
	private long joyId;

	static class ViewHolder {
		TextView tv;
		Button btn;
		ImageView img;
	}

	private Dialog dialog;
	private Context context;

	public DownLoadAppAdapter(Context context, JoyAppConfig joyAppConfig,
			long joyId) {
		this.context = context;
		this.joyApps = joyAppConfig.getJoyApps();
		this.joyId = joyId;

	}

	@Override
	public int getCount() {
		return joyApps != null ? joyApps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final JoyApplication joyApp = joyApps.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.enroll_2_item, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.e2i_txt);
			holder.btn = (Button) convertView.findViewById(R.id.e2i_btn);
			holder.img = (ImageView) convertView.findViewById(R.id.e2i_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv = (TextView) convertView.findViewById(R.id.e2i_txt);
		holder.btn = (Button) convertView.findViewById(R.id.e2i_btn);
		holder.img = (ImageView) convertView.findViewById(R.id.e2i_img);

		holder.tv.setText(joyApp.getName());
		// The icon request also passes a default icon resource. When a bitmap arrives, the
		// callback calls notifyDataSetChanged so the list rebinds its rows, instead of setting the
		// bitmap on this holder directly.
		holder.img
				.setImageBitmap(BitMapManager.getBitmap(
						new BitMapManager.BitmapCallBack() {
							@Override
							public void onSucssed(Bitmap bitmap) {
								notifyDataSetChanged();
							}
						}, joyApp.getImageUrl(),
								R.drawable.default_app_icon));
		// A new listener is set on every bind, so a recycled row's button opens the dialog for its
		// current position, not the one it was first created for.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(position);
			}
		});
		return convertView;
	}

	private void showDialog(final int position) {
		final JoyApplication joyapp = joyApps.get(position);

		// Each field stays an empty string unless the application supplies a non-empty value.
		// Missing data therefore leaves a blank line in the dialog rather than a label with no
		// value.
		CharSequence author = "";
		CharSequence price = "";
		CharSequence introduce = "";

		if (joyapp.getAuthor() != null && !joyapp.getAuthor().equals("")) {
			author = Html
					.fromHtml("<font color='yellow'>"
							+ context
									.getResources()
									.getString(
											R.string.author)
							+ "</font><font color= 'white'>"
							+ joyapp.getAuthor() + "</font>");
		}
		if (joyapp.getPrice() != null && !joyapp.getPrice().equals("")) {
			price = Html
					.fromHtml("<font color='yellow'>"
							+ context
									.getResources()
									.getString(
											R.string.price)
							+ "</font><font color= 'white'>"
							+ joyapp.getPrice()
							+ context.getString(R.string.yuan)
							+ "</font>");
		}
		if (joyapp.getIntroduce() != null && !joyapp.getIntroduce().equals("")) {
			introduce = Html.fromHtml("<font color='yellow'>"
					+ context.getResources()
							.getString(R.string.details)
					+ "</font><font color= 'white'>"
					+ joyapp.getIntroduce() + "</font>");
		}
		// The application's name becomes the dialog title, and its icon url is passed as the
		// dialog image. The first two of the five dialog lines are left blank, and only author,
		// price and introduction follow.
		BuddyDialog.showDialog(
				context,
				joyapp.getName(),
				new CharSequence[] { "", "", author, price, introduce },
				joyapp.getImageUrl(),
				new BuddyDialog.BuddyDialogOnClickListener() {

					@Override
					public void onSure() {
						getApp(joyId, joyapp);
					}

					@Override
					public void onCancel() {
					}
				});
	}

	ProgressDialog progressDialog;
	JoyService js;

	private void getApp(final long joyId, final JoyApplication joyapp) {
		// Created on the first download and kept for later ones, so all downloads from this
		// adapter share one JoyService.
		if (js == null) {
			js = new JoyService();
		}
		DialogThread.AsyncRunnable runnable = new DialogThread.AsyncRunnable() {
			Status status;

			@Override
			public void onRun() throws Exception {
				// Checked failures are printed and swallowed, leaving status null so onFinish
				// reports the download as failed.
				try {
					status = js.mmLoad(joyId, joyapp, joyapp.getUrl());

				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();

				} catch (LoginTimeOutException e) {
					// The login timeout is handed to the activity only when the context is a
					// BaseActivity; otherwise it is only printed.
					if (context instanceof BaseActivity) {
						((BaseActivity) context)
								.handleLoginTimeoutException();
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() throws Exception {
				// For mmLoad, code "0" means success. The music adapters treat "5" as success
				// instead. A request that failed leaves status null, which is a failure too.
				if (status != null && status.getCode().equals("0")) {
					Applications.toast(context.getResources().getString(
							R.string.download_add_success));
				} else {
					Applications.toast(context.getResources().getString(
							R.string.downloadapp_fail));
				}

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

			@Override
			public void onCancel() throws Exception {
			}
		};
		// showPopWindow receives the runnable together with the loading prompt and the
		// download-failure text.
		DialogThread
				.showPopWindow(
						context,
						runnable,
						context.getResources().getString(
								R.string.prompt_loading),
						context.getResources().getString(
								R.string.downloadapp_fail));
	}
}
