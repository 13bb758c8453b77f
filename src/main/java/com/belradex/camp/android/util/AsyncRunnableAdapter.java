/*
 * Empty AsyncRunnable: all three callbacks do nothing, so subclasses override only those they
 * need.
 */
package com.belradex.camp.android.util;

/**
 * 异步处理的空实现
 */
public class AsyncRunnableAdapter extends DialogThread.AsyncRunnable {

	@Override
	public void onCancel() throws Exception {
	}

	@Override
	public void onRun() throws Exception {
	}

	@Override
	public void onFinish() throws Exception {
	}
}
