/*
 * Backs a list of applications with rows showing an icon, name and type name, and starts a
 * download request when a row's download image is tapped. getView fills each recycled row through
 * a ViewHolder stored as the view's tag. When the network is available, a tap runs JoyParser's
 * download call inside DialogThread.showPopWindow. onRun stores the outcome in the shared status
 * field, and onFinish reads it to choose a toast. Download and login-timeout failures go instead
 * to the constructor's handler as messages for the activity.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.mm.MmDownloadActivity;
import com.belradex.camp.android.business.DownLoadException;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Application;
import com.belradex.camp.android.business.parser.JoyParser;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;

import java.util.List;

import org.json.JSONException;

public class MmDownloadAdapter extends BaseAdapter {

	private Context context;
	private List<Application> applications;
	/**
	 * One parser serves every row's download tap.
	 */
	JoyParser parser;
	Status status;
	Handler handler;

	/**
	 * The handler gets DOWNLOAD_ERROR when the download fails and LOGIN_OUTTIME when the login has
	 * timed out.
	 */
	public MmDownloadAdapter(Context context, List<Application> applications, Handler handler) {
		this.context = context;
		this.applications = applications;
		parser = new JoyParser();
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return applications == null ? 0 : applications.size();
	}

	@Override
	public Object getItem(int position) {
		return (applications == null || applications.size() == 0) ? null : applications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each app id must be a decimal string, since Long.parseLong throws NumberFormatException
		// otherwise; a null or empty list gives 0.
		return (applications == null || applications.size() == 0) ? 0 : Long.parseLong(applications.get(position)
				.getAppId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no data there is no row to build, so null is returned instead of a view.
		if (applications == null || applications.size() == 0) {
			return null;
		}
		final Application app = applications.get(position);
		ViewHolder vh = null;
		// Inflated rows keep their four child views in a ViewHolder tag, so a recycled convertView
		// skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mm_download_item, null);
			ImageView iv_app_img = (ImageView) convertView.findViewById(R.id.app_img);
			TextView tv_app_name = (TextView) convertView.findViewById(R.id.app_name);
			TextView tv_app_type = (TextView) convertView.findViewById(R.id.app_type);
			ImageView iv_app_download = (ImageView) convertView.findViewById(R.id.app_download);
			vh = new ViewHolder(iv_app_img, tv_app_name, tv_app_type, iv_app_download);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ImageView iv_app_img = vh.getIv_app_img();
		// The view first gets whatever getBitmap returns; when the image arrives, the callback
		// sets it on this ImageView and calls notifyDataSetChanged so the list redraws.
		iv_app_img.setImageBitmap(BitMapManager.getBitmap(new BitMapManager.BitmapCallBack(){

			@Override
			public void onSucssed(Bitmap bitmap) throws Exception {
				iv_app_img.setImageBitmap(bitmap);
				MmDownloadAdapter.this.notifyDataSetChanged();
			}
			
		},app.getImageUrl()));
		TextView tv_app_name = vh.getTv_app_name();
		tv_app_name.setText(app.getAppName());
		TextView tv_app_type = vh.getTv_app_type();
		tv_app_type.setText(app.getTypeName());
		ImageView iv_app_download = vh.getIv_app_download();
		iv_app_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network connection the tap does nothing.
				if (Applications.isNetworkAvailable(context)) {
					DialogThread.showPopWindow(context, new DialogThread.AsyncRunnable() {

						@Override
						public void onRun() throws Exception {
							// status is an adapter field, not kept per row, so an earlier tap's
							// value is cleared first.
							status = null;
							try {
								status = parser.mmApplicationDownLoad(app, app.getUrl());
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (ParseException e) {
								// Only this message becomes a status (code "2"), so onFinish can
								// show the no-IMSI toast. Other parse failures leave status null.
								if ("imsi is null".equals(e.getMessage())) {
									status = new Status();
									status.setCode("2");
									status.setDescription("imsi is null");
								}
								e.printStackTrace();
							} catch (DownLoadException e) {
								// Download and login-timeout failures leave status null, so
								// onFinish shows no toast and the handler message is the only
								// report.
								handler.sendMessage(handler.obtainMessage(MmDownloadActivity.DOWNLOAD_ERROR));
								e.printStackTrace();
							} catch (LoginTimeOutException e) {
								handler.sendMessage(handler.obtainMessage(MmDownloadActivity.LOGIN_OUTTIME));
							}
						}

						@Override
						public void onFinish() throws Exception {
							// Checks run in order: a null status or code "0" shows nothing, "5"
							// shows downloadapp_fail, and "2" shows the no-IMSI text only when the
							// description is also "imsi is null"; any other code shows nothing.
							if (status != null) {
								if (!status.getCode().equals("0")) {
									if (status.getCode().equals("5")) {
										Applications.toast(context.getResources().getString(R.string.downloadapp_fail));
									} else if (status.code.equals("2") && "imsi is null".equals(status.description)) {
										Applications.toast(context.getResources().getString(R.string.downloadapp_fail_no_imsi));
									}
								}
							}
						}

						@Override
						public void onCancel() throws Exception {
						}
					});
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's icon, name, type and download views so getView can refill a recycled row.
	 */
	class ViewHolder {
		ImageView iv_app_img;
		TextView tv_app_name;
		TextView tv_app_type;
		ImageView iv_app_download;

		public ViewHolder(ImageView iv_app_img, TextView tv_app_name, TextView tv_app_type, ImageView iv_app_download) {
			super();
			this.iv_app_img = iv_app_img;
			this.tv_app_name = tv_app_name;
			this.tv_app_type = tv_app_type;
			this.iv_app_download = iv_app_download;
		}

		public ImageView getIv_app_img() {
			return iv_app_img;
		}

		public void setIv_app_img(ImageView iv_app_img) {
			this.iv_app_img = iv_app_img;
		}

		public TextView getTv_app_name() {
			return tv_app_name;
		}

		public void setTv_app_name(TextView tv_app_name) {
			this.tv_app_name = tv_app_name;
		}

		public TextView getTv_app_type() {
			return tv_app_type;
		}

		public void setTv_app_type(TextView tv_app_type) {
			this.tv_app_type = tv_app_type;
		}

		public ImageView getIv_app_download() {
			return iv_app_download;
		}

		public void setIv_app_download(ImageView iv_app_download) {
			this.iv_app_download = iv_app_download;
		}

	}

}
