package com.velnorel.android.activity.crm.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list that refreshes when pulled down at its top and loads the next page from its footer,
 * like XListView.
 */
public class XExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface IXExpandableListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface XExpandableListViewListener extends IXExpandableListViewListener {
	}

	private final PullRefreshParts parts;
	private OnScrollListener scrollListener;
	private boolean footerAdded;

	public XExpandableListView(Context context) {
		this(context, null);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.expandableListViewStyle);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parts = new PullRefreshParts(context);
		addHeaderView(parts.header, null, false);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(parts.footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(final IXExpandableListViewListener listener) {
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

	public void showNoMoreData() {
		parts.setNoMoreData(true);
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
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
