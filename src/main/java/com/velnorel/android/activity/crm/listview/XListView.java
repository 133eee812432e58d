package com.velnorel.android.activity.crm.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that refreshes when pulled down at its top and loads the next page from its footer (tapped, or
 * reached when scrolling stops at the end).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Hears the pull to refresh and the request for the next page. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface XListViewListener extends IXListViewListener {
	}

	/** A scroll listener that also hears each scroll step. */
	public interface ScrollListener extends AbsListView.OnScrollListener {
		void onScrolling(View view);
	}

	private final PullRefreshParts parts;
	private OnScrollListener scrollListener;
	private boolean footerAdded;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parts = new PullRefreshParts(context);
		addHeaderView(parts.header, null, false);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(parts.footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(final IXListViewListener listener) {
		parts.listener = listener == null ? null : new PullRefreshParts.Listener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		};
	}

	public void setPullRefreshEnable(boolean enable) {
		parts.refreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		parts.setLoadEnabled(enable);
	}

	public void enableLoadMore() {
		parts.setLoadEnabled(true);
	}

	public void disableLoadMore() {
		parts.setLoadEnabled(false);
	}

	public void disablePullLoad() {
		parts.setLoadEnabled(false);
	}

	public void enablePullLoad() {
		parts.setLoadEnabled(true);
	}

	public void showLoadMore() {
		parts.setLoadEnabled(true);
	}

	public void hideLoadMore() {
		parts.setLoadEnabled(false);
	}

	public void resetFooter() {
		parts.stopLoadMore();
		parts.setNoMoreData(false);
	}

	public void showFooter() {
		parts.footer.setVisibility(View.VISIBLE);
	}

	public void hideFooter() {
		parts.footer.setVisibility(View.GONE);
	}

	/** The last page was loaded: the footer says so and asks for no more. */
	public void showNoMoreData() {
		parts.setNoMoreData(true);
	}

	public void setNoMoreData() {
		parts.setNoMoreData(true);
	}

	public void stopLoadMoreNoData() {
		parts.setNoMoreData(true);
	}

	public void showHasMoreData() {
		parts.setNoMoreData(false);
	}

	public void resetNoMoreData() {
		parts.setNoMoreData(false);
	}

	public void resetLoadMore() {
		parts.stopLoadMore();
		parts.setNoMoreData(false);
	}

	public void stopRefresh() {
		parts.stopRefresh();
	}

	public void stopLoadMore() {
		parts.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		parts.setRefreshTime(time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (parts.onTouch(ev, getFirstVisiblePosition() == 0)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			parts.onScrollStopped(getLastVisiblePosition() >= getCount() - 1);
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener instanceof ScrollListener) {
			((ScrollListener) scrollListener).onScrolling(this);
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
