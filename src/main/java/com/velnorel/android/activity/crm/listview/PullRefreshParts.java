package com.velnorel.android.activity.crm.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;

/**
 * The pull-to-refresh header and load-more footer shared by XListView and XExpandableListView: pulling the
 * list down at its top shows the header; letting go past its height asks the listener to refresh. The
 * footer asks for the next page when tapped or when the list stops scrolling at its end.
 */
class PullRefreshParts {

	interface Listener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RATIO = 1.8f;

	final LinearLayout header;
	final TextView headerHint;
	final TextView headerTime;
	final LinearLayout footer;
	final TextView footerHint;
	private final int headerHeight;

	Listener listener;
	boolean refreshEnabled = true;
	boolean loadEnabled = false;
	boolean refreshing;
	boolean loading;
	boolean noMoreData;
	private float lastY = -1;

	PullRefreshParts(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);

		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerHint = text(context, R.string.xlistview_header_hint_normal);
		headerTime = text(context, 0);
		header.addView(headerHint);
		header.addView(headerTime);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		int padding = (int) (12 * density);
		footer.setPadding(0, padding, 0, padding);
		footerHint = text(context, R.string.xlistview_footer_hint_normal);
		footer.addView(footerHint);
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private static TextView text(Context context, int resId) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		if (resId != 0) {
			view.setText(resId);
		}
		return view;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = Math.max(0, height);
		header.setLayoutParams(params);
	}

	/** Handles a touch of the list; returns true when the touch pulled the header. */
	boolean onTouch(MotionEvent ev, boolean atTop) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float delta = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int current = header.getLayoutParams().height;
			if (refreshEnabled && !refreshing && atTop && (delta > 0 || current > 0)) {
				setHeaderHeight((int) (current + delta / PULL_RATIO));
				headerHint.setText(header.getLayoutParams().height > headerHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				return true;
			}
			break;
		default:
			lastY = -1;
			if (!refreshing) {
				if (refreshEnabled && header.getLayoutParams().height > headerHeight) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return false;
	}

	void onScrollStopped(boolean atEnd) {
		if (atEnd) {
			startLoadMore();
		}
	}

	void startLoadMore() {
		if (loadEnabled && !loading && !noMoreData && footer.getVisibility() == View.VISIBLE) {
			loading = true;
			footerHint.setText(R.string.xlistview_header_hint_loading);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		headerHint.setText(R.string.xlistview_header_hint_normal);
	}

	void stopLoadMore() {
		loading = false;
		footerHint.setText(noMoreData ? R.string.xlistview_footer_hint_no_more : R.string.xlistview_footer_hint_normal);
	}

	void setLoadEnabled(boolean enabled) {
		loadEnabled = enabled;
		footer.setVisibility(enabled ? View.VISIBLE : View.GONE);
		if (enabled) {
			noMoreData = false;
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	void setNoMoreData(boolean none) {
		noMoreData = none;
		loading = false;
		footer.setVisibility(View.VISIBLE);
		footerHint.setText(none ? R.string.xlistview_footer_hint_no_more : R.string.xlistview_footer_hint_normal);
	}

	void setRefreshTime(String time) {
		headerTime.setText(time);
	}
}
