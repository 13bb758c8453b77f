/*
 * Shows toast messages from any thread by posting the work to a Handler on the main looper. One
 * static Toast is reused, and every posted block locks synObj while it touches it. The first call
 * creates the toast with Toast.makeText. Later String calls give it a freshly inflated mytoast
 * view centred vertically, and later resource-id calls cancel it and replace its text in place.
 */
package com.belradex.camp.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belradex.camp.android.R;

/**
 * 类描述： 消息提示OR吐丝<br>
 * 可以在子线程中使用
 * 
 */
public class ToastUtil {
	/**
	 * Bound to the main looper when the class loads, so a post from any thread runs the toast code
	 * on the UI thread.
	 */
	static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Null until the first show; after that every call reuses this one instance.
	 */
	static Toast toast = null;
	static Object synObj = new Object();

	public static void showMessage(Context act, String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context act, int msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Each reuse inflates a new mytoast view from act, so a reused toast always switches to the
	 * custom layout centred vertically.
	 */
	public static void showMessage(final Context act, final String msg,
			final int len) {
		handler.post(new Runnable() {
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						View toastView = LayoutInflater.from(act).inflate(
								R.layout.mytoast, null);
						TextView contentTv = (TextView) toastView
								.findViewById(R.id.totast_content);
						contentTv.setText(msg);
						toast.setView(toastView);
						toast.setDuration(len);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					} else {
						toast = Toast.makeText(act, msg, len);
					}
					toast.show();
				}
			}
		});
	}

	public static void showMessage(final Context act, final int msg,
			final int len) {
		// This variant posts from an extra thread. A reused toast is cancelled before its text and
		// duration are replaced; one that carries the mytoast view gets the text in that view.
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.cancel();
								TextView contentTv = toast.getView() == null ? null
										: (TextView) toast.getView().findViewById(R.id.totast_content);
								if (contentTv != null)
									contentTv.setText(msg);
								else
									toast.setText(msg);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(act, msg, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}
}
