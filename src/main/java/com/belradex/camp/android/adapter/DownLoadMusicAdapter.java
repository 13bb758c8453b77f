/*
 * Lists the songs of a JoyAppConfig as numbered rows of name, singer and a download button.
 * Clicking the button opens a BuddyDialog with the song's details, and confirming it calls
 * getMusic. getMusic sends JoyService.orderMusic through DialogThread and toasts whether the order
 * succeeded. Rows are recycled through a viewHolder kept in each row's tag, and every bind resets
 * the texts, the listener and the button background.
 */
package com.belradex.camp.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.business.JoyService;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.beans.JoyAppConfig;
import com.belradex.camp.android.business.beans.Music;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddyDialog;

import java.util.List;

public class DownLoadMusicAdapter extends BaseAdapter {

	class viewHolder {
		TextView e3i_num;
		TextView e3i_name;
		TextView e3i_singer;
		TextView e3i_down;
	}

	public DownLoadMusicAdapter(Context context, JoyAppConfig joyAppConfig) {
		this.context = context;

		this.joyAppConfig = joyAppConfig;
		this.musics = joyAppConfig.getJoyMusics();
		joyAppConfig.getMusicBoxs();
	}

	private JoyAppConfig joyAppConfig;
	/**
	 * Read from the config once in the constructor. getCount treats a null list as empty, so a
	 * config without songs shows no rows.
	 */
	private List<Music> musics;
	private Context context;

	@Override
	public int getCount() {
		return musics != null ? musics.size() : 0;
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
		final Music music = musics.get(position);
		viewHolder vHolder;
		if (convertView == null) {
			vHolder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.enroll_3_item, null);

			vHolder.e3i_num = (TextView) convertView.findViewById(R.id.e3i_num);
			vHolder.e3i_name = (TextView) convertView
					.findViewById(R.id.e3i_name);
			vHolder.e3i_singer = (TextView) convertView
					.findViewById(R.id.e3i_singer);
			vHolder.e3i_down = (TextView) convertView
					.findViewById(R.id.e3i_down);
			convertView.setTag(vHolder);
		} else {
			vHolder = (viewHolder) convertView.getTag();
		}

		// Rows are numbered from one, so position 0 shows "1".
		vHolder.e3i_num.setText("" + (position + 1));
		vHolder.e3i_name.setText(music.getName());
		vHolder.e3i_singer.setText(music.getAuthor());
		vHolder.e3i_down.setFocusable(true);
		// The listener captures this row's Music and is replaced on every bind, so a recycled row
		// orders the song it now shows.
		vHolder.e3i_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(music);
			}
		});
		// The button carries no text; its look comes from the download drawable set again on every
		// bind.
		vHolder.e3i_down.setText("");
		vHolder.e3i_down.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.download));
		return convertView;
	}

	private void showDialog(final Music music) {
		String dialogTitle = null;
		// A music type of "2" titles the dialog as a ring; any other value titles it as a song.
		if (joyAppConfig.getJoyMusicType().equals("2")) {
			dialogTitle = context.getResources().getString(R.string.ring);
		} else {
			dialogTitle = context.getResources().getString(R.string.song);
		}

		// 根据从后台集成的数据来显示
		CharSequence number = "";
		CharSequence song_name = "";
		CharSequence artiest = "";
		CharSequence price = "";
		CharSequence business_introduction = "";

		// Each of the five lines is built only from a non-empty value, as a yellow label followed
		// by a white value. An absent value leaves that line as an empty string.
		if (music.getId() != null && !music.getId().equals("")) {
			number = Html
					.fromHtml("<font color='yellow'>"
							+ context
									.getResources()
									.getString(
											R.string.number)
							+ "</font> <font color= 'white'>"
							+ music.getId() + "</font>");
		}

		if (music.getName() != null && !music.getName().equals("")) {
			song_name = Html
					.fromHtml("<font color='yellow'>"
							+ context
									.getResources()
									.getString(
											R.string.song_name)
							+ "</font><font color= 'white'> "
							+ music.getName() + "</font>");
		}

		if (music.getAuthor() != null && !music.getAuthor().equals("")) {
			artiest = Html
					.fromHtml("<font color='yellow'>"
							+ context
									.getResources()
									.getString(
											R.string.artiest)
							+ "</font><font color= 'white'> "
							+ music.getAuthor() + "</font>");
		}

		if (music.getPrice() != null && !music.getPrice().equals("")) {
			price = Html
					.fromHtml("<font color='yellow'>"
							+ context
									.getResources()
									.getString(
											R.string.price)
							+ "</font> <font color= 'white'>"
							+ music.getPrice()
							+ context.getString(R.string.yuan)
							+ "</font>");
		}
		if (music.getIntroduce() != null && !music.getIntroduce().equals("")) {
			business_introduction = Html.fromHtml("<font color='yellow'>"
					+ context.getResources().getString(
							R.string.business_introduction)
					+ "</font><font color= 'white'> " + music.getIntroduce()
					+ "</font>");
		}
		// The dialog gets an empty image url, unlike the application dialog, which passes the
		// application's icon url.
		BuddyDialog
				.showDialog(
						context,
						dialogTitle,
						new CharSequence[] {
								number,
								song_name,
								artiest,
								price,
								business_introduction},
						"",
						new BuddyDialog.BuddyDialogOnClickListener() {

							@Override
							public void onSure() {
								getMusic(music);
							}

							@Override
							public void onCancel() {
							}
						});
	}

	private Dialog dialog;
	JoyService jms;

	private void getMusic(final Music music) {
		DialogThread.AsyncRunnable runnable = new DialogThread.AsyncRunnable() {
			Status status;

			@Override
			public void onRun() throws Exception {
				// A fresh JoyService is created for each order and stored in jms, replacing the
				// previous one.
				jms = new JoyService();
				// Only a login timeout is caught here, and the cast requires the context to be a
				// BaseActivity. Any other exception leaves onRun to DialogThread with status still
				// null.
				try {
					status = jms.orderMusic(music.getParams(),
							music.getAddress());
				} catch (LoginTimeOutException e) {
					((BaseActivity) context).handleLoginTimeoutException();
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() throws Exception {
				// Any status other than "5", including none at all, shows the custom_fail toast;
				// only "5" shows custom_success.
				if (status == null || !status.getCode().equals("5")) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.custom_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.custom_success),
							Toast.LENGTH_SHORT).show();
				}
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

			@Override
			public void onCancel() throws Exception {
			}
		};
		// The subscribing prompt accompanies the request, and custom_fail is the same failure text
		// that onFinish uses.
		DialogThread.showPopWindow(context, runnable, context.getResources()
				.getString(R.string.subscribing_prompt), context.getResources()
				.getString(R.string.custom_fail));
	}
}
