/*
 * Lists, runs and persists file downloads taken from URLs. Two static synchronized lists hold the
 * nested serializable Item objects: one for downloads in progress and one for finished ones. Both
 * lists are read back from serialized files when the class loads and written again by persist().
 * Each Item downloads on its own thread and reports through sendMessage, which posts to the static
 * HANDLER built in onCreate, so that view updates run on the main thread against the transient
 * views that initItem bound to the item. New work enters through addItem, which allows at most one
 * start per TASK_DELAY. When a download ends, the item moves from the downloading list to the
 * finished list, the visible tab is rebuilt, statistics are sent and the file is opened.
 */
package com.belradex.camp.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.business.parser.BaseParser;
import com.belradex.camp.android.util.AccountManager;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;
import com.belradex.camp.http.NameValuePair;
import com.belradex.camp.http.impl.DefaultHttpClient;
import com.belradex.camp.http.impl.HttpGETFormEntity;
import com.belradex.camp.http.impl.HttpGet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 程序下载管理器
 * 
 */
public class DownloadManagerActivity extends BaseActivity {
    /**
     * Tab ids kept in which. init and the completion branch of the handler read them to decide
     * which list to rebuild.
     */
    private static final int WHICH_DOWNLOADING = 1;
    private static final int WHICH_FINISHED = 2;
    /**
     * Starts on the downloading tab. The click handlers change it, so a later init, or a finished
     * download, redraws the tab the user last chose.
     */
    private int which = WHICH_DOWNLOADING;
    /**
     * Static, so items outlive any single activity instance. Download threads remove items from
     * this list and add them to the finished one through onDownloadFinished while the UI thread
     * iterates, which is why both lists are wrapped as synchronized.
     */
    private static List<Item> ITEMS_DOWNLOADING = Collections.synchronizedList(new ArrayList<Item>());
    private static List<Item> ITEMS_FINISHED = Collections.synchronizedList(new ArrayList<Item>());
    /**
     * Stays null until the first onCreate, and each onCreate replaces it. While it is null,
     * sendMessage still updates the item's fields but posts nothing, so downloads started before
     * the screen is shown run without any UI updates.
     */
    private static Handler HANDLER = null;
    private static long TASK_DELAY = 1000L;// 任务之间的时间间隔
    /**
     * Backdated so that the first addItem passes the throttle. Example: the class loads at
     * t=10000, so this field is 8900, and an immediate add at 10000 sees a gap of 1100, which is
     * more than 1000.
     */
    private static long LAST_TASK_TIME = System.currentTimeMillis() - TASK_DELAY - 100L;
    static {
        // Restores both lists from the cache directory. A missing file leaves that list empty.
        // Both reads share one try, so an exception while reading the first file also skips the
        // second. Restored items carry no views, because those fields are transient, until
        // initItem binds new ones.
        try {
            File downloadingFile = new File(getCacheFile(), "DOWNLOADING_LIST.cache");
            if (downloadingFile.exists()) {
                FileInputStream in = new FileInputStream(downloadingFile);
                ObjectInputStream dis = new ObjectInputStream(in);
                // The cast is unchecked; the file holds whatever persist last wrote there.
                ITEMS_DOWNLOADING = (List<Item>) dis.readObject();
            }
            File finishedFile = new File(getCacheFile(), "FINISHED_LIST.cache");
            if (finishedFile.exists()) {
                FileInputStream in = new FileInputStream(finishedFile);
                ObjectInputStream dis = new ObjectInputStream(in);
                ITEMS_FINISHED = (List<Item>) dis.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Container that is emptied and refilled on every tab switch.
     */
    private LinearLayout downloadList;
    /**
     * The tab button currently shown as selected. setCurrentButton resets its style before it
     * highlights the new one.
     */
    private Button currentButton;
    private Button buttonDownloading;
    private Button buttonFinished;
    /**
     * Two decimal places for megabyte figures. For example, 1572864 bytes / 1048576 gives "1.50".
     */
    private static final DecimalFormat DF = new DecimalFormat("0.00");
    private BuddySlidingMenu slidingMenu = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is inflated first and then wrapped by the sliding menu. The lookups
        // below still go through contentView.
        View contentView = LayoutInflater.from(this).inflate(R.layout.download_manager, null);
        // Read only here. When true, the title bar buttons are removed below and onKeyDown ignores
        // the menu key.
        isFromLoginMenu = getIntent().getBooleanExtra("isFromLoginMenu",false);
        //---------------- 滑动菜单部分 -----------------------
        slidingMenu = new BuddySlidingMenu(this, contentView, getString(R.string.downloads));
        if(isFromLoginMenu){
        	
        	slidingMenu.setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.None, null, null);
        	slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.None, null, null);

        }
        //------------------------------------------------
        setContentView(slidingMenu);
        // Both tab buttons only call the click methods, which set which, restyle the buttons and
        // rebuild the list.
        buttonDownloading = (Button) contentView.findViewById(R.id.button_downloading);
        buttonDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadingClick();
            }
        });
        buttonFinished = (Button) contentView.findViewById(R.id.button_finished);
        buttonFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishedClick();
            }
        });
        // Receives every Item report. msg.obj is the Item and arg1 is the code passed to
        // sendMessage: 0 means progress, -10 means the name is known, -11 means the transfer
        // started, 1 means an error and 2 means finished. Any exception in a branch is printed and
        // the message is dropped.
        HANDLER = new Handler() {

            public void handleMessage(Message msg) {
                try {
                    if (msg != null && msg.obj != null) {
                        Item it = (Item) msg.obj;
                        switch (msg.arg1) {
                            case 0: {
                                // Percent of bytes received. Example: progress 524288 of length
                                // 2097152 gives x = 0.25 and pg = 25, so the text reads
                                // "0.50M/2.00M   25%". The clamp covers a progress that runs past
                                // the declared length.
                                double x = ((double) it.getProgress() / it.getLength());
                                int pg = (int) Math.round(100 * x);
                                if (pg > 100) {
                                    pg = 100;
                                }
                                if (it.getProgressText() != null) {
                                    double d1 = it.getProgress() / (1024d * 1024d);
                                    double d2 = it.getLength() / (1024d * 1024d);
                                    it.getProgressText().setText(DF.format(d1) + "M/" + DF.format(d2) + "M   " + pg + "%");
                                }
                                // The indicator drawable is set only once, on the first progress
                                // update for a row that has none yet.
                                if (it.getProgressBarIndicator() != null && it.getProgressBarIndicator().getBackground() == null) {
                                    it.getProgressBarIndicator().setBackgroundResource(R.drawable.dm_progress_bar);
                                }
                                if (it.getProgressBar() != null) {
                                    // The bar is filled by shrinking it with right padding.
                                    // Example: width 400 and pg 25 give rate 0.75 and padding 300,
                                    // so the left 100 pixels show the indicator. A bar that has
                                    // not been measured yet has width 0 and gets no padding.
                                    int w = it.getProgressBar().getMeasuredWidth();
                                    double rate = (100 - pg) * 0.01;
                                    int padding = (int) (w * rate);
                                    it.getProgressBar().setPadding(0, 0, padding, 0);
                                }
                                break;
                            }
                            // Sent after downloadFile chooses the file name, so the row can switch
                            // from the URL label to the name. An item whose view is not bound
                            // throws here, and the exception is swallowed.
                            case -10: {
                                try {

                                    it.getText().setText(it.getFileName());
                                } catch (Exception e1) {

                                }
                                break;
                            }
                            // Sent once bytes begin to flow on a fresh download; it only shows a
                            // toast.
                            case -11: {

                                Applications.toast(Applications.getString(R.string.file) + " '" + it.fileName + "' "
                                        + Applications.getString(R.string.download_started));
                                break;
                            }
                            // Error report. sendMessage has already cleared isRunning for positive
                            // codes, so only the row text changes here, to the error message or to
                            // an empty string.
                            case 1: {
                                if (it != null) {
                                    if (it.getText() != null) {
                                        it.getText().setText(it.getStatusMessage() == null ? "" : it.getStatusMessage());
                                    }
                                }
                                break;
                            }
                            // By the time this runs, onDownloadFinished has already moved the item
                            // to the finished list. Rebuilding the current tab shows the move,
                            // persist saves both lists, the statistics are sent off-thread and
                            // then the file is opened.
                            case 2: {
                                Applications.toast(DownloadManagerActivity.this.getString(R.string.file) + " '" + it.fileName + "' "
                                        + DownloadManagerActivity.this.getString(R.string.download_success));
                                if (which == WHICH_DOWNLOADING) {
                                    onDownloadingClick();
                                } else {
                                    onFinishedClick();
                                }
                                persist();
                                statisticOnDownloadFinished(it);
                                openInstallation(it);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };// ~~~~~~~~hanlder end~~~~~~~~~~~~~~~~
        downloadList = (LinearLayout) contentView.findViewById(R.id.download_manager_list);

        init();
    }

    /**
     * Uses the last activity in Applications.ACTIVITY_LIVE_QUEUE as the context for the "file not
     * found" dialog. The file is looked up in the item's own download directory.
     */
    private void openInstallation(Item item){
    	BaseActivity a = Applications.ACTIVITY_LIVE_QUEUE.getLast();
    	if(a != null){
    		openFile(new File(item.getCacheFile(), item.getFileName()), a);
    	}
    }
    /**
     * Syncs the selected button with which and rebuilds that list. Runs from both onCreate and
     * onResume, so rows are rebound to fresh views each time the screen returns.
     */
    private void init() {
        if (which == WHICH_DOWNLOADING) {
            currentButton = buttonDownloading;
            onDownloadingClick();
        } else {
            currentButton = buttonFinished;
            onFinishedClick();
        }
    }

    /**
     * fileStatus picks one of two statistics requests, and any other value, including the default
     * -1, sends nothing. Each request is a GET with the item's params encoded as UTF-8, sent on a
     * new thread. Failures are only logged.
     */
    private void statisticOnDownloadFinished(final Item it) {
        if (it != null) {
            if (it.getFileStatus() == Item.FILE_STATUS_MMAPP) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DefaultHttpClient client = new DefaultHttpClient();
                        try {
                            System.out.println(">>>>>>>>>>>>>>>>>>>>>>Statistic sending...............");
                            // The endpoint comes from the property "download.statistics.mm". The
                            // item's params are sent unchanged.
                            HttpGet get = new HttpGet(BaseParser.getProperty("download.statistics.mm"));
                            for (NameValuePair nvp : it.getParams()) {
                                System.out.println(nvp.getName() + "=" + nvp.getValue());
                            }
                            HttpGETFormEntity getent = new HttpGETFormEntity(it.getParams(), "utf-8");
                            get.setEntity(getent);
                            client.execute(get);
                        } catch (Exception e) {
                            Applications.printExceptionStackTrace(e);
                        }
                    }
                }).start();

            } else if (it.getFileStatus() == Item.FILE_STATUS_MYSELF) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DefaultHttpClient client = new DefaultHttpClient();
                        try {
                            System.out.println(">>>>>>>>>>>>>>>>>>>>>>Statistic sending...............");
                            // addParam appends to the item's own params list, so these entries
                            // stay on the item after the request.
                            it.addParam("downLoadSource", "update");
                            AccountManager.CampAccount acc = Applications.getCurrentUser();
                            // Falls back to an empty mobile value when no user is signed in.
                            String mobile = "";
                            if (acc != null) {
                                mobile = acc.getMobile();
                            }
                            it.addParam("mobile", mobile);
                            it.addParam("imei", Applications.getDeviceIMSI());
                            // The endpoint comes from the property "download.statistics.update".
                            HttpGet get = new HttpGet(BaseParser.getProperty("download.statistics.update"));
                            HttpGETFormEntity getent = new HttpGETFormEntity(it.getParams(), "utf-8");
                            get.setEntity(getent);
                            client.execute(get);
                        } catch (Exception e) {
                            Applications.printExceptionStackTrace(e);
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the list before the base class resumes, so rows reflect progress made while the
        // screen was hidden.
        init();
        super.onResume();
    }

    /**
     * Shows downloading items newest first by walking the list from its end. Each pass calls
     * initItem, which inflates new views and rebinds them to the item, so handler updates go to
     * these rows. A separator follows every row except the first one added. With three items the
     * order is item 2, item 1, separator, item 0, separator.
     */
    private void onDownloadingClick() {
        which = WHICH_DOWNLOADING;
        setCurrentButton(buttonDownloading);
        downloadList.removeAllViews();
        if (ITEMS_DOWNLOADING.size() > 0) {
            for (int i = ITEMS_DOWNLOADING.size() - 1; i >= 0; i--) {
                Item it = ITEMS_DOWNLOADING.get(i);
                initItem(it);
                downloadList.addView(it.getContentView());
                if (i != ITEMS_DOWNLOADING.size() - 1) {
                    downloadList.addView(getSepCiew());
                }
            }
        }
    }

    /**
     * A full-width divider 2 pixels high, built in code for each gap.
     */
    private View getSepCiew() {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        tv.setBackgroundResource(R.drawable.list_divider);
        return tv;
    }

    /**
     * Returns the live shared list itself, so changes made by callers show up here.
     */
    public static List<Item> getDownloadingItems() {
        return ITEMS_DOWNLOADING;
    }

    /**
     * Same layout as onDownloadingClick, but reads the finished list and sets which to the
     * finished tab.
     */
    private void onFinishedClick() {
        which = WHICH_FINISHED;
        setCurrentButton(buttonFinished);
        downloadList.removeAllViews();
        if (ITEMS_FINISHED.size() > 0) {
            for (int i = ITEMS_FINISHED.size() - 1; i >= 0; i--) {
                Item it = ITEMS_FINISHED.get(i);
                initItem(it);
                downloadList.addView(it.getContentView());
                if (i != ITEMS_FINISHED.size() - 1) {
                    downloadList.addView(getSepCiew());
                }
            }
        }
    }

    /**
     * Styles the previous selection as unselected (black text), then styles the clicked button as
     * selected (white text) and records it.
     */
    private void setCurrentButton(Button clickedButton) {
    	if (currentButton != null) {
    		currentButton.setBackgroundResource(R.drawable.mj_select);
    		currentButton.setTextColor(Color.BLACK);
    	}
    	clickedButton.setBackgroundResource(R.drawable.mj_selected);
    	
        clickedButton.setTextColor(Color.WHITE);
        currentButton = clickedButton;
    }

    /**
     * Inflates one row, fills in the name and progress text, and stores the row's views on the
     * item for the handler to update. It then installs a click listener. Finished items get a menu
     * to open, inspect or remove the file; unfinished items get a menu to start or stop, inspect
     * or remove the download.
     */
    private void initItem(final Item item) {
        LayoutInflater inf = LayoutInflater.from(this);
        LinearLayout fl = (LinearLayout) inf.inflate(R.layout.download_progress_view, null);
        LinearLayout progressBar = (LinearLayout) fl.findViewById(R.id.progress_bar);
        TextView progressBarIndicator = (TextView) fl.findViewById(R.id.progress_bar_indicator);
        TextView fileNameTextView = (TextView) fl.findViewById(R.id.download_filename_text);
        fileNameTextView.setText(item.getFileName());
        TextView progressTextView = (TextView) fl.findViewById(R.id.download_progress_text);
        // Same percent and megabyte figures as handler code 0, so a rebuilt row matches the live
        // updates.
        double x = ((double) item.getProgress() / item.getLength());
        long pg = Math.round(100 * x);
        if (pg > 100) {
            pg = 100;
        }
        double d1 = item.getProgress() / (1024d * 1024d);
        double d2 = item.getLength() / (1024d * 1024d);
        progressTextView.setText(DF.format(d1) + "M/" + DF.format(d2) + "M   " + pg + "%");
        item.setProgressBar(progressBar);
        item.setText(fileNameTextView);
        item.setProgressText(progressTextView);
        item.setContentView(fl);
        item.setProgressBarIndicator(progressBarIndicator);
        String downloadUrl = item.getUrl();
        try {
            int idx = item.getUrl().lastIndexOf("/");
            if (idx > 0 && idx < item.getUrl().length() - 1) {
                downloadUrl = item.getUrl().substring(idx + 1);
            }
            if (downloadUrl.length() > 30) {
                downloadUrl = downloadUrl.substring(0, 30) + "...";
            }
        } catch (Exception e) {

        }
        if (item.isDownloadFinished()) {
            // A finished row gets its indicator drawable here, because no further progress message
            // will arrive to set it.
            if (item.getProgressBarIndicator() != null && item.getProgressBarIndicator().getBackground() == null) {
                item.getProgressBarIndicator().setBackgroundResource(R.drawable.dm_progress_bar);
            }

            item.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DownloadManagerActivity.this);
                    builder.setItems(R.array.download_mgr_finished_items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The menu positions are handled as follows: 0 opens the file, 1 shows
                            // file info, 2 asks to remove the entry, and 3 or any other position
                            // closes the dialog.
                            switch (which) {
                                case 0: {
                                    dialog.dismiss();
                                    File f = new File(item.getCacheFile(), item.getFileName());
                                    openFile(f, DownloadManagerActivity.this);
                                    break;
                                }
                                case 1: {
                                    // The default text reports the file as missing. It is replaced
                                    // by path, size in megabytes and last-modified date only when
                                    // the file exists in the item's download directory.
                                    String sb = Applications.getString(R.string.file_not_exists);
                                    try {
                                        final File ff = new File(item.getCacheFile(), item.getFileName());
                                        if (ff.exists()) {
                                            sb = Applications.getString(R.string.file_name) + ": " + ff.getAbsolutePath() + "\n"
                                                    + Applications.getString(R.string.file_size) + ": "
                                                    + Applications.formatNumber(ff.length() / (1024d * 1024d), null) + "M" + "\n"
                                                    + Applications.getString(R.string.file_last_modified) + ": "
                                                    + Applications.formatDate(new Date(ff.lastModified()), null);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final AlertDialog d = new AlertDialog.Builder(DownloadManagerActivity.this).create();
                                    d.setTitle(DownloadManagerActivity.this.getString(R.string.file_info));
                                    d.setMessage(sb);
                                    d.setButton(DownloadManagerActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            d.dismiss();
                                        }
                                    });
                                    d.show();
                                    break;
                                }
                                case 2: {
                                    // Remove confirmation. Choosing yes always drops the entry and
                                    // saves the lists. The checkbox decides whether the file on
                                    // disk is deleted as well.
                                    try {
                                        final AlertDialog d = new AlertDialog.Builder(DownloadManagerActivity.this).create();
                                        LinearLayout view = (LinearLayout) LinearLayout.inflate(DownloadManagerActivity.this,
                                                R.layout.download_remove_dialog, null);
                                        TextView tv = (TextView) view.findViewById(R.id.l_dl_remove_prompt);
                                        final CheckBox cb = (CheckBox) view.findViewById(R.id.l_dl_remove_chkbox);
                                        tv.setText(DownloadManagerActivity.this.getString(R.string.download_remove_prompt) + " '" + item.fileName + "'?");
                                        d.setView(view);
                                        d.setTitle(DownloadManagerActivity.this.getString(R.string.prompt));
                                        d.setButton(DownloadManagerActivity.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The entry is removed, the list redrawn and the
                                                // state persisted before the file deletion is tried,
                                                // so a failed delete still leaves the entry gone.
                                                ITEMS_FINISHED.remove(item);
                                                onFinishedClick();
                                                persist();
                                                dialog.dismiss();
                                                if (cb.isChecked()) {
                                                    try {
                                                        File ff = new File(item.getCacheFile(), item.getFileName());
                                                        if (ff.exists()) {
                                                            ff.delete();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        d.setButton2(DownloadManagerActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                d.dismiss();
                                            }
                                        });
                                        d.show();
                                    } catch (Exception e) {
                                    }
                                    break;
                                }
                                case 3: {
                                    dialog.dismiss();
                                    break;
                                }
                                default:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    AlertDialog d = builder.create();
                    d.show();
                }
            });
        } else {

            // Status 1 is an error, so its message is shown in place of the file name. Otherwise
            // the name is shown, or the URL label when the name is not known yet.
            if (item.getStatus() == 1) {
                item.getText().setText(item.getStatusMessage());
            } else {
                if (item.getFileName() != null) {
                    item.getText().setText(item.getFileName());
                } else {
                    item.getText().setText(downloadUrl);
                }
            }
            item.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DownloadManagerActivity.this);
                    // The menu resource depends on whether the item is running. Position 0 is
                    // handled below as a toggle in both cases.
                    int stringArrayID = R.array.download_mgr_ing_start_items;
                    if (item.isRunning) {
                        stringArrayID = R.array.download_mgr_ing_stop_items;
                    }
                    builder.setItems(stringArrayID, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    dialog.dismiss();
                                    if (item.isRunning()) {
                                        // Clearing the flag makes the download thread leave its
                                        // byte loop at the next byte. The thread then writes what
                                        // it buffered, and, being short of the length, does not
                                        // complete.
                                        item.setRunning(false);
                                    } else {
                                        // startDownload resumes from the saved progress when the
                                        // file is partly fetched, and starts over otherwise.
                                        item.startDownload();
                                    }
                                    break;
                                }
                                case 1: {
                                    String sb = Applications.getString(R.string.file_not_exists);
                                    try {
                                        final File ff = new File(item.getCacheFile(), item.getFileName());
                                        if (ff.exists()) {
                                            sb = Applications.getString(R.string.file_name) + ": " + ff.getAbsolutePath() + "\n"
                                                    + Applications.getString(R.string.file_size) + ": "
                                                    + Applications.formatNumber(ff.length() / (1024d * 1024d), null) + "M" + "\n"
                                                    + Applications.getString(R.string.file_last_modified) + ": "
                                                    + Applications.formatDate(new Date(ff.lastModified()), null);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final AlertDialog d = new AlertDialog.Builder(DownloadManagerActivity.this).create();
                                    d.setTitle(DownloadManagerActivity.this.getString(R.string.file_info));
                                    d.setMessage(sb);
                                    d.setButton(DownloadManagerActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            d.dismiss();
                                        }
                                    });
                                    d.show();
                                    break;
                                }
                                case 2: {
                                    try {
                                        final AlertDialog d = new AlertDialog.Builder(DownloadManagerActivity.this).create();
                                        LinearLayout view = (LinearLayout) LinearLayout.inflate(DownloadManagerActivity.this,
                                                R.layout.download_remove_dialog, null);
                                        TextView tv = (TextView) view.findViewById(R.id.l_dl_remove_prompt);
                                        final CheckBox cb = (CheckBox) view.findViewById(R.id.l_dl_remove_chkbox);
                                        tv.setText(DownloadManagerActivity.this.getString(R.string.download_remove_prompt) + " '" + item.fileName + "'?");
                                        d.setView(view);
                                        d.setTitle(DownloadManagerActivity.this.getString(R.string.prompt));
                                        d.setButton(DownloadManagerActivity.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Stops the download thread first, so that it stops
                                                // reading before the entry is dropped from the list
                                                // and the lists are saved.
                                                item.setRunning(false);
                                                ITEMS_DOWNLOADING.remove(item);
                                                onDownloadingClick();
                                                persist();
                                                dialog.dismiss();
                                                if (cb.isChecked()) {
                                                    try {
                                                        File ff = new File(item.getCacheFile(), item.getFileName());
                                                        if (ff.exists()) {
                                                            ff.delete();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                        d.setButton2(DownloadManagerActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                d.dismiss();
                                            }
                                        });
                                        d.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                case 3: {
                                    dialog.dismiss();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });
                    AlertDialog d = builder.create();
                    d.show();

                }
            });
        }
    }


    /**
     * Opens the file with ACTION_VIEW and a MIME type guessed from its extension.
     * FLAG_ACTIVITY_NEW_TASK is added because this can run from the handler with the context of
     * another activity. When the file is missing, a dialog is shown on the given activity instead,
     * and any failure while showing it is ignored.
     */
    private void openFile(File f, Activity a) {
        if (f != null && f.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f), getMIMEType(f));
            startActivity(intent);
        } else {
            try {
                final AlertDialog d = new AlertDialog.Builder(a).create();
                d.setTitle(DownloadManagerActivity.this.getString(R.string.file_info));
                d.setMessage(Applications.getString(R.string.file_not_exists));
                d.setButton(DownloadManagerActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        d.dismiss();
                    }
                });
                d.show();
            } catch (Exception e) {
            }

        }
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4") || end.equals("avi")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") 
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*/*";
        }
        return type;
    }

    @Override
    public void onBackPressed() {
        // Saves both lists before leaving, so progress and the finished entries survive a restart.
        persist();
        super.onBackPressed();
    }

    /**
     * Writes each list to its own file in the cache directory, overwriting earlier contents. Item
     * views are transient and are not written. The method is static so the handler and dialogs can
     * call it. Exceptions are printed; if the first write fails, the second is skipped.
     */
    public static void persist() {
        try {

            File downloadingFile = new File(getCacheFile(), "DOWNLOADING_LIST.cache");
            FileOutputStream out1 = new FileOutputStream(downloadingFile);
            ObjectOutputStream oos1 = new ObjectOutputStream(out1);
            oos1.writeObject(ITEMS_DOWNLOADING);
            oos1.close();
            File finishedFile = new File(getCacheFile(), "FINISHED_LIST.cache");
            FileOutputStream out2 = new FileOutputStream(finishedFile);
            ObjectOutputStream oos2 = new ObjectOutputStream(out2);
            oos2.writeObject(ITEMS_FINISHED);
            oos2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so the time check and the update of LAST_TASK_TIME happen as one
     * step. A task is rejected with a toast within TASK_DELAY of the last accepted one. Example:
     * accepted at 5000, a try at 5800 fails (800), and exactly 6000 also fails because the test is
     * strict, but 6001 passes. An accepted item starts downloading at once.
     */
    public static synchronized boolean addItem(Item item) {
        long current = System.currentTimeMillis();       
        boolean added = false;
        if (current - LAST_TASK_TIME > TASK_DELAY) {
        	ITEMS_DOWNLOADING.add(item);
        	LAST_TASK_TIME = current;
            item.startDownload();
            added = true;
        }else{

            Applications.toast(Applications.getString(R.string.download_mgr_add_task_fail));
        }
        return added;
    }
    
    /**
     * Empties the cache directory, which holds the list files, and the download directory, which
     * holds the downloaded files. The in-memory lists are not changed.
     */
    public static void clearCache(){
    	deleteDirFiles(getCacheFile());
    	deleteDirFiles(getCacheFile("download"));
    }

    /**
     * Deletes only direct children that report as writable. A subdirectory that is not empty
     * stays, because File.delete removes only empty directories.
     */
    private static void deleteDirFiles(File d) {
        if (d != null && d.isDirectory()) {
            File[] fs = d.listFiles();
            for (File f : fs) {
                if (f.canWrite()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Resolves, and creates if needed, the "cache" directory used for the list files. Returns null
     * when Applications.createDirectory fails.
     */
    static File getCacheFile() {
        File f = null;
        try {
            f = Applications.createDirectory("cache");
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            f = null;
        }

        return f;
    }

    /**
     * Same as above for a named directory. clearCache uses it to reach the "download" directory.
     */
    static File getCacheFile(String dirName) {
        File f = null;
        try {
            f = Applications.createDirectory(dirName);
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            f = null;
        }

        return f;
    }

    /**
     * Serializable record of one download: URL, file name, byte length, bytes received, status and
     * statistics params. Its view fields are transient and are bound by initItem. The outer class
     * reads fileName, length, progress and isRunning directly as package fields.
     */
    public static class Item implements Serializable {
        /**
         * Values of fileStatus that choose which statistics request is sent on completion.
         */
        public static final int FILE_STATUS_MMAPP = 1;
        public static final int FILE_STATUS_MYSELF = 0;
		private static final long serialVersionUID = 1L;
		/**
		 * Taken from Content-Length. It stays 0 when the header is absent.
		 */
		long length = 0;
        String fileName;
        String url;
        /**
         * Bytes received so far. It is also the offset sent in the Range header when a download
         * resumes.
         */
        long progress = 0;
        private transient TextView text;
        private transient TextView progressText;
        private transient TextView progressBarIndicator;
        private transient LinearLayout progressBar;
        private transient View contentView;
        /**
         * Volatile because the UI thread writes it through setRunning while the download thread
         * reads it on every byte.
         */
        volatile boolean isRunning = false;
        /**
         * Last code passed to sendMessage. initItem treats 1 as an error to display.
         */
        int status = 0;
        private String statusMessage = "";
        private List<NameValuePair> params = new ArrayList<NameValuePair>();
        /**
         * -1 means neither statistics request is sent.
         */
        private int fileStatus = -1;// 下载类型，见 FILE_STATUS_*
        private long startTime = 0;// 下载开始的时间
        private long finishTime = 0;// 下载完成的时间



        /**
         * Building a URL only checks the syntax: a malformed string throws MalformedURLException
         * here, before the item can be queued. The start time is recorded when the item is
         * created, not when the download starts.
         */
        public Item(String url) throws MalformedURLException, NullPointerException {
            super();
            if (url == null) {
                throw new NullPointerException("the url is null");
            }
            this.url = url;
            @SuppressWarnings("unused")
            URL u = new URL(url);
            isRunning = false;
            startTime = new Date().getTime();
        }

        public TextView getProgressText() {
            return progressText;
        }

        public List<NameValuePair> getParams() {
            return params;
        }

        public void setParams(List<NameValuePair> params) {
            this.params = params;
        }

        public void addParam(String name, String value) {
            params.add(new NameValuePair(name, value));
        }

        public long getFinishTime() {
            return finishTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setProgressText(TextView progressText) {
            this.progressText = progressText;
        }

        public int getFileStatus() {
            return fileStatus;
        }

        public void setFileStatus(int fileStatus) {
            this.fileStatus = fileStatus;
        }

        /**
         * Chooses between resuming and restarting. Example: progress 300 of 1000 resumes. Progress
         * 0, or 1000 of 1000, starts a fresh download.
         */
        public void startDownload() {
            isRunning = true;
            if (progress > 0 && progress < length) {
                continueDownload();
            } else {
                downloadFile();
            }
        }

        public TextView getProgressBarIndicator() {
            return progressBarIndicator;
        }

        public void setProgressBarIndicator(TextView progressBarIndicator) {
            this.progressBarIndicator = progressBarIndicator;
        }

        /**
         * Requires at least one byte, so an empty item is never finished. When length is 0 because
         * no Content-Length was sent, any received byte counts as finished: 500 >= 0.
         */
        public boolean isDownloadFinished() {
            return getProgress() > 0 && getProgress() >= getLength();
        }

        /**
         * On a new thread, fetches the URL. Only a 200 response is accepted. The file name comes
         * from Content-disposition, then from the last URL segment, then from a timestamp plus the
         * URL suffix. Bytes are read one at a time into a 4 KB buffer that is flushed to the file,
         * with a progress message at each 1% step. Errors are reported with code 1.
         */
        private void downloadFile() {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL u = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        if (conn.getResponseCode() == 200) {
                            String len = conn.getHeaderField("Content-Length");
                            if (len != null) {
                                length = Long.parseLong(len);
                            }
                            // Within Item, this call resolves to Item.getCacheFile, the "download"
                            // directory, not the outer "cache" one.
                            File dir = getCacheFile();
                            if (dir != null) {
                                status = 0;
                                String suffix = "";
                                int idx = url.lastIndexOf('.');
                                if (idx > 0 && idx < url.length() - 1) {
                                    suffix = url.substring(idx);
                                }
                                fileName = retrieveFilename(conn.getHeaderField("Content-disposition"));
                                if (fileName == null) {
                                    idx = url.lastIndexOf('/');
                                    if (idx > 0 && idx < url.length() - 1) {
                                        fileName = url.substring(idx + 1);
                                    }
                                    if (fileName == null) {
                                        fileName = new Date().getTime() + suffix;
                                    }
                                }
                                // Spaces and question marks become underscores. getName keeps only
                                // the last path part, so a header value such as "../x.apk" becomes
                                // "x.apk".
                                fileName = fileName.trim().replaceAll(" ", "_").replaceAll("\\?", "_");
                                fileName = new File(fileName).getName();
                                // An empty result, ".", or ".." falls back to a timestamp name.
                                if (fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")) {
                                    fileName = new Date().getTime() + suffix;
                                }
                                sendMessage(-10, "");

                                File file = new File(dir, fileName);
                                // Never overwrites an existing file: the name is prefixed again
                                // and again. Example: "app.apk" becomes "CopyOfapp.apk", then
                                // "CopyOfCopyOfapp.apk". fileName is updated so that resume and
                                // open find the same file.
                                while (file.exists()) {
                                    String fn = "CopyOf" + file.getName();
                                    file = new File(dir, fn);
                                    fileName = fn;
                                }

                                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                                InputStream in = conn.getInputStream();
                                BufferedInputStream bis = new BufferedInputStream(in);
                                // One progress message per 1% of the length. Example: length
                                // 250000 gives step 2500. Under 100 bytes the step is 0, and only
                                // the final message after the loop is sent.
                                long step = length / 100;
                                sendMessage(-11, null);// 通知开始下载了
                                int bufferSize = 1024 * 4;
                                ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
                                byte[] data = new byte[bufferSize];
                                for (int c = bis.read(); c != -1; c = bis.read()) {
                                    // Checked before the current byte is stored, so a stop leaves
                                    // that byte unread and unwritten, and progress counts only
                                    // what was buffered.
                                    if (!isRunning) {
                                        break;
                                    }
                                    if (buffer.hasRemaining()) {
                                        buffer.put((byte) c);
                                    } else {
                                        // A full buffer writes exactly 4096 bytes, and the current
                                        // byte then starts the next buffer.
                                        buffer.flip();
                                        buffer.get(data);
                                        raf.write(data);
                                        buffer.clear();
                                        buffer.put((byte) c);
                                    }
                                    progress++;
                                    if (step > 0 && progress % step == 0) {
                                        sendMessage(0, null);
                                    }
                                }

                                // After flip, the limit is the count of buffered bytes not yet
                                // written. Writing them here keeps the file length equal to
                                // progress.
                                buffer.flip();
                                if (buffer.limit() > 0) {
                                    byte[] data2 = new byte[buffer.limit()];
                                    buffer.get(data2);
                                    raf.write(data2);
                                    buffer.clear();
                                }
                                sendMessage(0, null);

                                // isRunning is cleared before the completion check. A stopped or
                                // short transfer keeps its progress for a later resume.
                                isRunning = false;
                                if (isDownloadFinished()) {
                                    onDownloadFinished();
                                }
                            } else {
                                // No usable download directory is reported as a storage error.
                                sendMessage(1, Applications.getString(R.string.sdcard_error));
                            }
                        } else {
                            sendMessage(1, Applications.getString(R.string.request_error));
                        }
                    } catch (Exception e) {
                        // Any exception, including a failed connect or write, becomes code 1,
                        // which also clears isRunning.
                        sendMessage(1, Applications.getString(R.string.connection_error));
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }

        /**
         * Runs on the download thread. It stamps the finish time and moves the item between the
         * synchronized lists, then code 2 makes the handler redraw the tab and persist.
         */
        final void onDownloadFinished() {
            finishTime = new Date().getTime();
            ITEMS_DOWNLOADING.remove(this);
            ITEMS_FINISHED.add(this);
            sendMessage(2, "");
        }

        /**
         * Resumes on a new thread by asking for the bytes from progress onward. A 206 reply
         * appends at that offset. A 200 reply means the whole file was sent, so writing restarts
         * at 0. A missing file resets the item and starts a fresh download, which runs on yet
         * another thread.
         */
        private void continueDownload() {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL u = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        // Example: progress 300 gives "bytes=300-".
                        conn.setRequestProperty("RANGE", "bytes=" + progress + "-");
                        if (conn.getResponseCode() == 206 || conn.getResponseCode() == 200) {
                            sendMessage(-10, "");
                            File dir = getCacheFile();
                            if (dir != null) {
                                status = 0;
                                File file = new File(dir, fileName);
                                if (file.exists()) {
                                    RandomAccessFile raf = new RandomAccessFile(file, "rw");
                                    if (conn.getResponseCode() == 200) {
                                        progress = 0; // the server sent the whole file, not its rest
                                    }
                                    raf.seek(progress);
                                    InputStream in = conn.getInputStream();
                                    BufferedInputStream bis = new BufferedInputStream(in);
                                    long step = length / 100;
                                    int bufferSize = 1024 * 4;
                                    ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
                                    // The channel writes at the file position that seek just set,
                                    // so appended bytes follow the stored ones.
                                    FileChannel channel = raf.getChannel();
                                    for (int c = bis.read(); c != -1; c = bis.read()) {
                                        if (!isRunning) {
                                            break;
                                        }
                                        if (buffer.hasRemaining()) {
                                            buffer.put((byte) c);
                                        } else {
                                            buffer.flip();
                                            channel.write(buffer);
                                            buffer.clear();
                                            buffer.put((byte) c);
                                        }
                                        progress++;
                                        if (step > 0 && progress % step == 0) {
                                            sendMessage(0, null);
                                        }
                                    }
                                    buffer.flip();
                                    if (buffer.limit() > 0) {
                                        channel.write(buffer);
                                        buffer.clear();
                                    }
                                    sendMessage(0, null);
                                    isRunning = false;
                                    if (isDownloadFinished()) {
                                        onDownloadFinished();
                                    }
                                } else {
                                    // reset clears fileName and progress, so startDownload goes to
                                    // downloadFile and derives the name again.
                                    reset();
                                    startDownload();
                                }
                            } else {
                                sendMessage(1, Applications.getString(R.string.sdcard_error));
                            }
                        } else {
                            sendMessage(1, Applications.getString(R.string.request_error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(1, Applications.getString(R.string.connection_error));
                    }

                }
            });
            t.start();
        }

        /**
         * Splits the header on ';', takes the first part that starts with "filename" after
         * trimming, keeps the text after its first '=', and strips quotes. Example: attachment;
         * filename="app.apk" gives app.apk. The value is not trimmed here; downloadFile trims it.
         * A null or blank header, or no matching part, gives null.
         */
        final String retrieveFilename(String fileDescription) {
            if (fileDescription != null && fileDescription.trim().length() != 0) {
                String[] sp = fileDescription.split(";");
                String filename = null;
                for (String s : sp) {
                    if (s != null && s.trim().startsWith("filename")) {
                        int idx = s.indexOf("=");
                        if (idx > 0 && idx < s.length() - 1) {
                            filename = s.substring(idx + 1);
                            break;
                        }
                    }
                }
                if (filename != null) {
                    filename = filename.replaceAll("\"", "");
                }
                return filename;
            }
            return null;
        }

        /**
         * Stores the code and message on the item, and clears isRunning for positive codes (error
         * 1, finished 2). It then posts the item to HANDLER, if one exists. The handler reads the
         * fields later on the main thread, so it sees their state at that time.
         */
        public void sendMessage(int statusCode, String statusMessage) {
            status = statusCode;
            this.statusMessage = statusMessage;
            if (statusCode > 0) {
                isRunning = false;
            }
            if(HANDLER != null){

                Message m = HANDLER.obtainMessage();
                m.obj = this;
                m.arg1 = statusCode;
                HANDLER.sendMessage(m);   
            }
        }

        /**
         * Returns the item to its state before any download. Called before a restart when the
         * partial file has disappeared.
         */
        final void reset() {
            isRunning = false;
            length = 0;
            status = 0;
            progress = 0;
            statusMessage = "";
            fileName = null;
        }

        public String getUrl() {
            return url;
        }

        public long getLength() {
            return length;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public boolean isRunning() {
            return isRunning;
        }

        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        public void setProgressBar(LinearLayout progressBar) {
            this.progressBar = progressBar;
        }

        public void setText(TextView text) {
            this.text = text;
        }

        public LinearLayout getProgressBar() {
            return progressBar;
        }

        public long getProgress() {
            return progress;
        }

        /**
         * Takes an int, so it cannot set a progress above Integer.MAX_VALUE.
         */
        public void setProgress(int progress) {
            this.progress = progress;
        }

        public View getContentView() {
            return contentView;
        }

        public void setContentView(View contentView) {
            this.contentView = contentView;
        }

        public TextView getText() {
            return text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Resolves, and creates if needed, the "download" directory where files are saved.
         * Download threads use it and so does the outer class when opening or deleting files.
         * Returns null on failure, which the download threads report as a storage error.
         */
        File getCacheFile() {
            File f = null;
            try {
                f = Applications.createDirectory("download");
                if (!f.exists()) {
                    f.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
                f = null;
            }

            return f;
        }
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
    /**
     * Set from the launching intent in onCreate. When true, the title bar buttons are hidden and
     * the menu key is swallowed.
     */
    private boolean isFromLoginMenu = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the screen was opened from the login menu, the menu key returns false without
		// calling the base class, so the base class never handles that key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(isFromLoginMenu){
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it. isFromLoginMenu is only read in
		// onCreate and keeps its first value.
		setIntent(intent);
	}

}
