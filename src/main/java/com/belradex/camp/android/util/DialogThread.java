/*
 * Runs a caller's AsyncRunnable work on a background thread, optionally behind a full-screen
 * loading popup that shows a frame animation, and reports the outcome on the main thread. A show
 * method, which must be called on the main thread, builds the handler and the popup; startThread
 * then stores this thread's id in the static CURRENT_THREAD_ID and starts run. run posts ON_FINISH
 * or ERROR tagged with its id, and the handler calls onFinish or onError only when that tag
 * matches the most recently started DialogThread. Dismissing the popup posts CANCEL, and isCancel
 * decides whether onCancel still runs then.
 */
package com.belradex.camp.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.view.ContentViewAware;

/**
 * Runs AsyncRunnable.onRun on this thread. onFinish, onCancel and onError run through mUIHandler
 * on the thread that created it, which the show methods require to be the main thread.
 */
public class DialogThread extends Thread {
	/**
	 * Static and shared by all instances; each startThread overwrites it, so results tagged with
	 * an older thread's id no longer match.
	 */
	private static long CURRENT_THREAD_ID = -1;
	/**
	 * Codes for the what field of mUIHandler messages; handleMessage tells the cases apart by them
	 * alone.
	 */
	private static final int ON_FINISH  = 4539715;
	private static final int ERROR = 480337;
	private static final int DISMISS_DIALOG = 282913;
	private static final int CANCEL = 414801;
	private static final int CONNECTION_TIMEOUT = 353045;

	private AsyncRunnable mAsyncRunnable;
	private Handler mUIHandler;
	private String mMessage;
	private String mError_Message;
	/**
	 * Set once an outcome has been handled: after onFinish, on ERROR, or after onCancel succeeds.
	 */
	private boolean isCancel = false;
	/**
	 * False for showWithNoWindow, where no popup is built and mPopupWindow stays null; the
	 * isWindow and null checks keep the handler away from it.
	 */
	private boolean isWindow;
	public PopupWindow mPopupWindow;
	private WindowShowAndAnimationRunnable mWinRunnable;
	private AnimationRun mAnimRun;
	private View mPopWindowContentView;
	private View mPopWindowView;
	private TextView mPopWindowMsgView;
	private AnimationDrawable ad;
	/**
	 * DialogThread构造方法
	 * @param context 需要显示对话框的上下文
	 * @param asyncRunnable 对话框要执行的任务 
	 * @param dialogStr 对话框的文字
	 * @param errStr 错误信息
	 */
	private DialogThread(Context context,AsyncRunnable asyncRunnable,String dialogStr,String errStr){
		this(context, asyncRunnable, dialogStr, errStr,true);
	}
	/**
	 * initHandler must run before initPopWindow, because show inside initPopWindow posts to
	 * mUIHandler.
	 */
	private DialogThread(Context context,AsyncRunnable asyncRunnable,String dialogStr,String errStr,boolean flag){
		mMessage = dialogStr;
		mError_Message = errStr;
		mAsyncRunnable = asyncRunnable;
		isWindow = flag;
		initHandler(context);
		if(flag)
			initPopWindow(context);
	}
	public static void showPopWindow(Context context,AsyncRunnable asyncRunnable){
		// new Handler() binds to the calling thread's Looper, so requiring the main thread puts
		// every callback and popup call on the UI thread.
		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			DialogThread dialog = new DialogThread(context, asyncRunnable, context.getResources().getString(R.string.prompt_loading), context.getResources().getString(R.string.data_load_fail));
			dialog.startThread();
		}else{
			throw new RuntimeException("请在主线程中使用本方法");
		}
	}
	public static void showPopWindow(Context context,AsyncRunnable asyncRunnable,String msg,String errMsg){
		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			DialogThread dialog = new DialogThread(context, asyncRunnable, msg, errMsg);
			dialog.startThread();
		}else{
			throw new RuntimeException("请在主线程中使用本方法");
		}
	}
	public static void showWithNoWindow(Context context,AsyncRunnable asyncRunnable){
		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			DialogThread dialog = new DialogThread(context, asyncRunnable, "", "",false);
			dialog.startThread();
		}else{
			throw new RuntimeException("请在主线程中使用本方法");
		}
	}
	/**
	 * The id is stored before start, so it is in place before run can post anything.
	 */
	private void startThread(){
		CURRENT_THREAD_ID = this.getId();
		start();
	}
	private void initPopWindow(Context context){
		mPopWindowView = LayoutInflater.from(context).inflate(R.layout.popwindow,null);
		mPopWindowContentView = mPopWindowView.findViewById(R.id.pop_img);
    	mPopWindowMsgView = (TextView) mPopWindowView.findViewById(R.id.pop_msg);
		ad = (AnimationDrawable) mPopWindowContentView.getBackground();
		mPopWindowMsgView.setText(mMessage);
		// Fills the screen; being focusable with a background drawable lets back presses and
		// outside touches dismiss it, and that dismiss leads to CANCEL.
		mPopupWindow = new PopupWindow(mPopWindowView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(ad != null && ad.isRunning() && ad.isVisible())
					ad.stop();
				// Every dismiss posts CANCEL, including the dismiss after a finish or an error.
				// isCancel is what keeps onCancel from running then.
				mUIHandler.sendMessage(mUIHandler.obtainMessage(CANCEL, CURRENT_THREAD_ID));
			}
		});
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
		if(ad != null && ad.isRunning() && ad.isVisible())
			ad.stop();
		// Only a ContentViewAware context gets the popup shown; any other context leaves it built
		// but never displayed.
		show(context);
	}
	private void show(Context context){
		if(context instanceof ContentViewAware){
			mWinRunnable = new WindowShowAndAnimationRunnable(context);
			mUIHandler.post(mWinRunnable);
		}
	}
	@Override
	public void run() {
		try {
			// Runs on this worker thread; any exception it throws becomes ERROR instead of
			// ON_FINISH.
			mAsyncRunnable.onRun();
			mUIHandler.sendMessage(mUIHandler.obtainMessage(ON_FINISH, this.getId()));
		} catch (Exception e) {
			mUIHandler.sendMessage(mUIHandler.obtainMessage(ERROR, this.getId()));
			e.printStackTrace();
		}
	}

	private void initHandler(final Context context){
		if (mUIHandler == null) {
			mUIHandler = new Handler() {
				
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ON_FINISH:
						// Once the user has dismissed the popup, a late result is dropped and
						// onFinish is skipped. A result that comes before the popup's first show runs.
						if(isWindow && !mPopupWindow.isShowing() && (mAnimRun != null || mWinRunnable == null)){
							break;
						}
						// msg.obj is unboxed here, so the ids are compared by value.
						if ((Long)msg.obj == CURRENT_THREAD_ID) {
							try {
								// A screen that has finished meanwhile (a session timeout ends them all) takes no result.
								if (!(context instanceof Activity) || !((Activity) context).isFinishing())
									mAsyncRunnable.onFinish();
							} catch (Exception e) {
								// A throwing onFinish is turned into ERROR, which dismisses the
								// popup and calls onError.
								mUIHandler.sendMessage(mUIHandler.obtainMessage(ERROR, msg.obj));
								e.printStackTrace();
								break;
							}
							isCancel = true;
							mUIHandler.sendMessage(mUIHandler.obtainMessage(DISMISS_DIALOG, msg.obj));
						}
						break;
					case ERROR:
						if(isWindow && !mPopupWindow.isShowing() && (mAnimRun != null || mWinRunnable == null))
							break;
						if((Long)msg.obj == CURRENT_THREAD_ID){
							// As in ON_FINISH, so the CANCEL posted by onDismiss skips onCancel.
							isCancel = true;
							mUIHandler.sendMessage(mUIHandler.obtainMessage(DISMISS_DIALOG, msg.obj));
							if(mAsyncRunnable instanceof AsyncRunnableWithError){
								try {
									((AsyncRunnableWithError) mAsyncRunnable).onError();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// The toast shows even when the tag does not match; an empty errMsg, as
						// showWithNoWindow passes, suppresses it.
						if(!"".equals(mError_Message))
							Applications.toast(mError_Message);
						break;
					case DISMISS_DIALOG:
						mUIHandler.removeCallbacks(mWinRunnable); // a show still waiting for the layout
						if(mPopupWindow != null && mPopupWindow.isShowing()){
							if(ad != null && ad.isRunning())
								ad.stop();
							mPopupWindow.dismiss();
						}
						break;
					case CONNECTION_TIMEOUT:
						mUIHandler.sendMessage(mUIHandler.obtainMessage(DISMISS_DIALOG, msg.obj));
						break;
					// If onCancel throws, isCancel stays false and ERROR is posted instead.
					case CANCEL:
						if(!isCancel){
							try {
								mAsyncRunnable.onCancel();
								isCancel = true;
							} catch (Exception e) {
								mUIHandler.sendMessage(mUIHandler.obtainMessage(ERROR, msg.obj));
								e.printStackTrace();
							}
						}
						break;
					default:
						break;
					}
				}
			};
		}
	}
	/**
	 * onRun runs on the worker thread; onFinish and onCancel run on the main thread through
	 * mUIHandler.
	 */
	public abstract static class AsyncRunnable{
		public abstract void onRun() throws Exception;
		public abstract void onFinish() throws Exception;
		public abstract void onCancel() throws Exception;
	}
	/**
	 * onError is called only for runnables of this subclass, on the main thread, after the dismiss
	 * has been posted.
	 */
	public static abstract class AsyncRunnableWithError extends AsyncRunnable{
		public abstract void onError() throws Exception ;
	}
	private class WindowShowAndAnimationRunnable implements Runnable{
		private Context context;
		public WindowShowAndAnimationRunnable(Context context){
			this.context = context;
		}
		@Override
		public void run() {
			// Until the content view has been measured, the show is retried every 5 ms, because
			// showing against an unmeasured view is put off until layout.
			if(((ContentViewAware)context).getContentView().getMeasuredWidth()>0){
				mPopupWindow.showAtLocation(((ContentViewAware)context).getContentView(), Gravity.CENTER, 0, 0);
				mAnimRun = new AnimationRun();
				mUIHandler.post(mAnimRun);
				// Drops any queued copy of this runnable, so no second show follows.
				mUIHandler.removeCallbacks(this);
			}else{
				mUIHandler.postDelayed(this, 5L);
			}
		}
		
	}
	private class AnimationRun implements Runnable{

		@Override
		public void run() {
			// Same 5 ms polling for the popup's image view, so the animation starts only once the
			// popup is laid out.
			if(mPopWindowContentView.getMeasuredWidth()>0){
				ad.start();
				mUIHandler.removeCallbacks(this);
			}else{
				mUIHandler.postDelayed(this, 5L);
			}
		}
		
	}
}
