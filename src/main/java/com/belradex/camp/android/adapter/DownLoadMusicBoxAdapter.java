/*
 * Lists the music boxes of a JoyAppConfig. Each row shows the box name, its number, and two
 * columns of song names and singers built at bind time. The row's download button opens a
 * BuddyDialog with the config's box introduction, and confirming it calls getMusicBox. getMusicBox
 * sends JoyService.orderMusic through DialogThread and reports the outcome in a second
 * BuddyDialog.
 */
package com.belradex.camp.android.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.business.JoyService;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.beans.JoyAppConfig;
import com.belradex.camp.android.business.beans.MusicBox;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddyDialog;

import java.util.List;

public class DownLoadMusicBoxAdapter extends BaseAdapter {

	class viewHolder {
		TextView e3i2_boxname;
		TextView e3i2_num;
		LinearLayout e3i2_namelayout;
		LinearLayout e3i2_singerlayout;
		TextView e3i2_down;
	}

	public DownLoadMusicBoxAdapter(Context context, JoyAppConfig joyAppConfig) {
		this.context = context;

		this.joyAppConfig = joyAppConfig;
		this.musicBoxs = joyAppConfig.getMusicBoxs();
	}

	private JoyAppConfig joyAppConfig;
	private List<MusicBox> musicBoxs;
	private Context context;

	@Override
	public int getCount() {
		return musicBoxs != null ? musicBoxs.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final MusicBox musicBox = musicBoxs.get(position);
		viewHolder vHolder;
		if (convertView == null) {
			vHolder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.enroll_3_item2, null);
			vHolder.e3i2_boxname = (TextView) convertView
					.findViewById(R.id.e3i2_boxname);
			vHolder.e3i2_num = (TextView) convertView
					.findViewById(R.id.e3i2_num);
			vHolder.e3i2_singerlayout = (LinearLayout) convertView
					.findViewById(R.id.e3i2_singerlayout);
			vHolder.e3i2_namelayout = (LinearLayout) convertView
					.findViewById(R.id.e3i2_namelayout);
			vHolder.e3i2_down = (TextView) convertView
					.findViewById(R.id.e3i2_down);
			convertView.setTag(vHolder);
		} else {
			vHolder = (viewHolder) convertView.getTag();
		}

		// Concatenating with "" makes a null name show as the text "null" rather than fail.
		vHolder.e3i2_boxname.setText("" + musicBox.getName());

		vHolder.e3i2_num.setText("" + (position + 1));
		// A recycled row still holds the song cells of the box it showed before, so both columns
		// are cleared before they are refilled.
		vHolder.e3i2_namelayout.removeAllViews();
		vHolder.e3i2_singerlayout.removeAllViews();
		String[] names = musicBox.getMusicName();
		String[] singers = musicBox.getSingerName();
		// Song names and singers are paired by index. If the two arrays differ in length, both
		// columns stay empty rather than show mismatched pairs; for example, three names with two
		// singers add no cells.
		if (names.length == singers.length) {
			for (int i = 0; i < names.length; i++) {
				vHolder.e3i2_namelayout.addView(getTextView(names[i], position));
				vHolder.e3i2_singerlayout.addView(getTextView(singers[i],
						position));
			}
		}
		vHolder.e3i2_down.setFocusable(true);
		// Replaced on every bind so a recycled row orders the box it now shows.
		vHolder.e3i2_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(musicBox);
			}
		});
		vHolder.e3i2_down.setText("");
		vHolder.e3i2_down.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.download));
		return convertView;
	}

	private TextView getTextView(String text, int position) {
		// Each cell fills the column width and is 50 pixels tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);
		TextView tv = new TextView(context);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.musicstroke);
		tv.setTextColor(Color.BLACK);
		// The margin is set on the params object already given to the view. The -2 top margin
		// pulls each cell up so it overlaps the one above by 2 pixels.
		params.setMargins(0, -2, 0, 0);
		tv.setText(text);
		return tv;
	}

	private void showDialog(final MusicBox musicBox) {
		// Only the second of the five lines is filled, with the introduction from the config, so
		// every box shows the same text. Unlike the song dialog, this line is shown even when the
		// introduction is empty.
		BuddyDialog
				.showDialog(
						context,
						context.getResources().getString(R.string.music_box),
						new CharSequence[] {
								"",
								Html.fromHtml("<font color='yellow'>"
										+ context
												.getResources()
												.getString(
														R.string.business_introduction)
										+ "</font><font color= 'white'> "
										+ joyAppConfig.getJoyBoxIntroduce()
										+ "</font>"),
								"",
								"",
								"" },
						"",
						new BuddyDialog.BuddyDialogOnClickListener() {

							@Override
							public void onSure() {
								getMusicBox(musicBox);
							}

							@Override
							public void onCancel() {
							}
						});
	}

	ProgressDialog progressDialog;
	JoyService jms;

	private void getMusicBox(final MusicBox musicBox) {
		DialogThread.AsyncRunnable runnable = new DialogThread.AsyncRunnable() {
			Status status;

			@Override
			public void onRun() throws Exception {
				// A fresh JoyService is created for each order. Only a login timeout is caught,
				// and the cast requires the context to be a BaseActivity.
				jms = new JoyService();
				try {
					status = jms.orderMusic(musicBox.getParams(),
							musicBox.getDownUrl());
				} catch (LoginTimeOutException e) {
					((BaseActivity) context).handleLoginTimeoutException();
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() throws Exception {
				// A missing status or any code other than "5" counts as failure. The outcome
				// appears in a dialog with only an OK button rather than in a toast. On success,
				// the message names the ordered box between two message parts.
				if (status == null || !status.getCode().equals("5")) {
					BuddyDialog.showDialog(
							context,
							context.getResources().getString(R.string.prompt),
							new CharSequence[] { Html.fromHtml(context
									.getResources().getString(
											R.string.order_musicbox_fail)),
									"", "", "", "" }, R.string.ok,
							BuddyDialog.NO_BUTTON, null);
				} else {
					BuddyDialog
							.showDialog(
									context,
									context.getResources().getString(
											R.string.prompt),
									new CharSequence[] {
											context.getResources()
													.getString(
															R.string.order_musicbox_success_start)
													+ musicBox.getName()
													+ context
															.getResources()
															.getString(
																	R.string.order_musicbox_success_end),
											"", "", "", "" }, R.string.ok,
									BuddyDialog.NO_BUTTON, null);
				}
			}

			@Override
			public void onCancel() throws Exception {
			}
		};
		// The failure text handed to showPopWindow is the generic custom_fail string, not the
		// box-specific message used in onFinish.
		DialogThread.showPopWindow(context, runnable, context.getResources()
				.getString(R.string.subscribing_prompt), context.getResources()
				.getString(R.string.custom_fail));
	}

}
