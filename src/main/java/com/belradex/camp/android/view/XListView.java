package com.belradex.camp.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belradex.camp.android.R;

/**
 * List with one footer (layout xlistview_footer) and no header. While loading is enabled the
 * footer invites more rows: clicking it, or scrolling down to it, calls onLoadMore. The list stays
 * its own scroll listener and hands each event on to the listener set from outside.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHintView;
	private View mFooterNoMoreData;

	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mNoMoreData = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterNoMoreData = mFooterView.findViewById(R.id.xlistview_footer_nomoredata);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mNoMoreData) {
					startLoadMore();
				}
			}
		});
		addFooterView(mFooterView);
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Shows or hides the footer's "more" hint, and with it loading by click or scroll.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		updateFooter();
	}

	/**
	 * The footer says there is no more data, and no more rows are asked for.
	 */
	public void setNoMoreDataState(boolean noMoreData) {
		mNoMoreData = noMoreData;
		if (noMoreData) {
			mPullLoading = false;
		}
		updateFooter();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		updateFooter();
	}

	private void startLoadMore() {
		mPullLoading = true;
		updateFooter();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateFooter() {
		mFooterContent.setVisibility(mEnablePullLoad && !mNoMoreData ? View.VISIBLE : View.GONE);
		mFooterProgressBar.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHintView.setText(mPullLoading ? R.string.load_more : R.string.xlistview_footer_hint_normal);
		mFooterNoMoreData.setVisibility(mNoMoreData ? View.VISIBLE : View.GONE);
	}

	/**
	 * The list keeps itself as the listener; l gets every event after it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		if (l != this) {
			mScrollListener = l;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Once the list has been scrolled down so far that the footer shows, the next page is asked for.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mEnablePullLoad && !mPullLoading && !mNoMoreData && firstVisibleItem > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
