/*
 * Shows a paged list of applications in a pull-to-load list and lets the user download one from a
 * confirmation dialog. The first load and each pull-up both run loadData through DialogThread.
 * loadData appends the fetched page to the shared applications list and leaves the page in
 * tempList. The onFinish callbacks then size tempList to set the footer state and either attach
 * the adapter or refresh it. Confirming a row's dialog runs the download, keeps its result in
 * status for onFinish to turn into a toast, and posts download and login-timeout failures to the
 * handler.
 */
package com.belradex.camp.android.activity.mm;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.Slideable;
import com.belradex.camp.android.adapter.MmDownloadAdapter;
import com.belradex.camp.android.business.DownLoadException;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.MMService;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Application;
import com.belradex.camp.android.business.parser.JoyParser;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddyDialog;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;
import com.belradex.camp.android.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MmDownloadActivity extends BaseActivity implements Slideable,
		XListView.IXListViewListener {

	
	/**
	 * Message codes the handler turns into a failure toast (1) or the login-timeout handling (2);
	 * the download task posts them, and the adapter is given the same handler.
	 */
	public static final int DOWNLOAD_ERROR = 1;
	public static final int LOGIN_OUTTIME = 2;

	private BuddySlidingMenu slidingMenu;

	private View contentView;

	private XListView mmListView;

	private MmDownloadAdapter adapter;

	private Page page;

	private List<Application> applications;

	private MMService service;

	private int total;

	/**
	 * Page size asked of the service; setFootview treats any page shorter than this as the last
	 * one.
	 */
	private final int ROWS = 10;
	
	private JoyParser parser = new JoyParser();

	/**
	 * Result of the latest download request, set in the task's onRun and read in its onFinish.
	 */
	Status status;

	/**
	 * Receives codes posted by the download task and the adapter and reacts on the thread the
	 * handler was created on.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_ERROR:
				Applications.toast(getString(R.string.app_downfail));
				break;
			case LOGIN_OUTTIME:
				handleLoginTimeoutException();
			}
		};

	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentView = getLayoutInflater().inflate(R.layout.mm_download_layout,
				null);

		slidingMenu = new BuddySlidingMenu(this, contentView,
				getString(R.string.mm_download));
		slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.Home, null,
				null);

		// initView must run before initData, since the load callbacks use mmListView.
		initView();
		initData();

	}

	private void initData() {

		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {

			@Override
			public void onRun() throws Exception {
				loadData();
			}

			@Override
			public void onCancel() throws Exception {

			}

			@Override
			public void onFinish() throws Exception {

				// Loading is switched back on first, so setFootview alone decides whether a short
				// page turns it off.
				mmListView.setPullLoadEnable(true);
				mmListView.setNoMoreDataState(false);
				setFootview(tempList.size());

				// An empty page also shows the no-more-data toast; if the very first page is
				// empty, no adapter is ever attached.
				if( tempList.size() == 0 ) {
					Applications.toast(getString(R.string.no_more_data));
					mmListView.setPullLoadEnable(false);
					mmListView.setNoMoreDataState(true);
				}else if (mmListView.getAdapter() == null) {

					// The adapter wraps the shared applications list, so later appends only need
					// notifyDataSetChanged.
					if (adapter == null) {
						adapter = new MmDownloadAdapter(
								MmDownloadActivity.this, applications, handler);
					}
					mmListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}

		});

	}

	private void initView() {
		mmListView = (XListView) contentView.findViewById(R.id.mm_list);

		mmListView.setPullLoadEnable(true);

		mmListView.setXListViewListener(this);

		mmListView.setOnItemClickListener(itemListener);
	}

	/**
	 * Fetches the next page into tempList and appends it to applications. The first call requests
	 * page 1 with ROWS rows, and each later call asks for the page after it. A failed request puts
	 * the page back, so the next call asks for it again, and is thrown on.
	 */
	private void loadData() throws Exception {

		if (service == null) {
			service = new MMService();
		}

		if (page == null) {
			page = new Page();
			page.setPage(1);
			page.setRows(ROWS);
		} else {
			page.setPage(page.getPage() + 1);
		}

		try {
			Map<String, Object> tempMap = service.mmList(page);
			// The response map carries the rows under "mmList" and the overall count under
			// "total".
			tempList = (List<Application>) tempMap.get("mmList");
			total = (Integer) tempMap.get("total");

			// Created on the first successful load; the adapter holds this same list instance, so
			// later pages are appended to it rather than replacing it.
			if (applications == null) {
				applications = new ArrayList<Application>();
			}
			applications.addAll(tempList);

		} catch (Exception e) {
			e.printStackTrace();
			// Example: page 2 fails, so the page number drops back to 1 and the next pull asks for
			// page 2 again.
			page.setPage(page.getPage() - 1);
			throw e;
		}

	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * With ROWS 10, a page of 7 hides the footer divider, stops pull-to-load and shows the
	 * no-more-data state. A page of 10 keeps loading on, since another page may follow.
	 */
	private void setFootview(int cnt) {
		
		if ( cnt < ROWS ) {
			mmListView.setFooterDividersEnabled(false);
			mmListView.setPullLoadEnable(false);
			mmListView.setNoMoreDataState(true);
		}else {
			mmListView.setFooterDividersEnabled(true);
			mmListView.setPullLoadEnable(true);
			mmListView.setNoMoreDataState(false);
		}

	}

	@Override
	public void onLoadMore() {

		// Without a network the pull is dropped and stopLoadMore is not called here.
		if (Applications.isNetworkAvailable(this) == false) {
			return;
		}

		DialogThread.showWithNoWindow(this, new DialogThread.AsyncRunnableWithError() {

			@Override
			public void onRun() throws Exception {
				loadData();
			}

			@Override
			public void onFinish() throws Exception {

				mmListView.setPullLoadEnable(true);
				mmListView.setNoMoreDataState(false);
				
				setFootview(tempList.size());



				if( tempList.size() == 0 ) {
					Applications.toast(getString(R.string.no_more_data));
					mmListView.setPullLoadEnable(false);
					mmListView.setNoMoreDataState(true);
				}else {

					if (mmListView.getAdapter() == null) {
						if (adapter == null) {
							adapter = new MmDownloadAdapter(
									MmDownloadActivity.this, applications,
									handler);
						}
						mmListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					// This branch and onError call stopLoadMore; an empty page ends loading by
					// switching pull-load off instead.
					mmListView.stopLoadMore();

				}


			}

			@Override
			public void onCancel() throws Exception {

			}

			@Override
			public void onError() throws Exception {
				mmListView.stopLoadMore();
			}
		});

	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Taps whose position has no loaded application are ignored.
			if (applications != null && position < applications.size()) {
				final Application app = applications.get(position);

				BuddyDialog.showDialog(MmDownloadActivity.this,
						app.getAppName(), new CharSequence[] {
								app.getIntroduce(), "", "", "", "" }, "",
						R.string.download, R.string.cancel,
						new BuddyDialog.BuddyDialogOnClickListener() {

							@Override
							public void onSure() {
								if (Applications.isNetworkAvailable(MmDownloadActivity.this)) {
									
									DialogThread.showPopWindow(MmDownloadActivity.this, new DialogThread.AsyncRunnable() {
										
										@Override
										public void onRun() throws Exception {
											
												try {
													// The download result is kept in status so onFinish
													// can choose the message.
													status = parser.mmApplicationDownLoad(app,
															app.getUrl());
												} catch (JSONException e) {
													e.printStackTrace();
												} catch (ParseException e) {
													// Only this parse error becomes a status, code 2, so
													// onFinish can show the no-imsi message; other parse
													// errors are only logged.
													if ("imsi is null".equals(e.getMessage())) {
														
														status = new Status();
														status.setCode("2");
														status.setDescription("imsi is null");
													}
													e.printStackTrace();
												} catch (DownLoadException e) {
													// Failures that need the UI are posted to the
													// handler rather than handled here.
													handler.sendMessage(handler
															.obtainMessage(DOWNLOAD_ERROR));
													e.printStackTrace();
												} catch (LoginTimeOutException e) {
													handler.sendMessage(handler
															.obtainMessage(LOGIN_OUTTIME));
												}	
										}
										
										@Override
										public void onFinish() throws Exception {

												// Code 5 shows a generic failure, and code 2 with
												// the imsi description shows the no-imsi message;
												// code 0 and any other code show nothing.
												if( status != null && ! status.getCode().equals("0")){

													if( status.getCode().equals("5") ){
														Applications.toast(getString(R.string.downloadapp_fail));
													}else if( status.code.equals("2") && "imsi is null".equals(status.description)){
														Applications.toast(getString(R.string.downloadapp_fail_no_imsi));
													}
												}
										}
										
										@Override
										public void onCancel() throws Exception {
											
										}
									});

										

								}
							}

							@Override
							public void onCancel() {

							}
						});

			}
		}
	};



	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Page fetched by the latest loadData; both onFinish callbacks size it to choose the footer
	 * state and the empty-page handling.
	 */
	List<Application> tempList = null;


}
