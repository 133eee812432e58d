/*
 * Shows the points of a ProgressAxisBean either as a vertical list or as a horizontal strip, and
 * opens a detail screen for a tapped point. setAxisData stores the bean and caches its points,
 * direction and count. createView then inflates one layout, shows the list view when direction is
 * "Y" and the horizontal view otherwise, and attaches an adapter and a click listener to the
 * visible one. A tap looks up the point by its position and hands it to openPointDetail, which
 * picks the target activity from the object id prefix. The point count is posted on the EventBus
 * together with this tab's URL.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.ExchangeMsgActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.crm.Points;
import com.velnorel.android.model.crm.ProgressAxisBean;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.HorizontalListView;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Tab that shows progress-axis points, either vertically or horizontally. The state is held per
 * instance, and setAxisData must run before createView, since createView reads
 * axisData and direction.
 */
public class ProgressAxisTab extends BaseListAdapter {
	private View view;
	private ListView listView;
	private HorizontalListView horizontalListView;
	private ListPointAdapter listAdapter;
	private HorizontalPointAdapter horizontalAdapter;
	/**
	 * Size of points as cached by setAxisData; createView uses it to choose the no-data layout and
	 * posts it as the tab's count.
	 */
	private int pointCount = 0;
	private List<Points> points;
	private String direction;
	private ProgressAxisBean axisData;
	/**
	 * Handed to the horizontal list view in createView; the no-argument constructor leaves it
	 * null.
	 */
	private ViewPager viewPager;

	public ProgressAxisTab() {
	}

	public ProgressAxisTab(Context context, String key, String url,
			ViewPager viewPager) {
		super(context, key, url);
		this.viewPager = viewPager;
	}

	/**
	 * No-op, because points come only from setAxisData and a pull gesture has nothing to reload.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Calls size on the points list, so a bean whose points are null throws here.
	 */
	public void setAxisData(ProgressAxisBean axisData) {
		this.axisData = axisData;
		points = axisData.getPoints();
		direction = axisData.getDirection();
		pointCount = points.size();
	}

	@Override
	public View createView() {
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.progress_axis_list_layout_view, null);
		listView = (ListView) view
				.findViewById(R.id.progress_axis_list_layout_view_listview);

		horizontalListView = (HorizontalListView) view
				.findViewById(R.id.progress_axis_list_layout_view_horizontal_listview);
		// Only the exact string Y selects the vertical list; null, y or any other value gives the
		// horizontal strip.
		if (!"Y".equals(direction)) {
			listView.setVisibility(View.GONE);
			horizontalListView.setVisibility(View.VISIBLE);
			horizontalAdapter = new HorizontalPointAdapter(getContext(),
					axisData);
			horizontalListView.setAdapter(horizontalAdapter);
			horizontalListView.setViewPager(viewPager);
			horizontalListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Points point = horizontalAdapter
							.getPoint(position);
					openPointDetail(point);
				}
			});
		} else {
			listView.setVisibility(View.VISIBLE);
			horizontalListView.setVisibility(View.GONE);
			listAdapter = new ListPointAdapter(getContext(), axisData);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Points point = listAdapter
							.getPoint(position);
					openPointDetail(point);
				}
			});
		}
		// With no points, the filled layout is replaced by the no-data tip and the tip is
		// returned. The adapters set up above stay on the discarded layout.
		if (pointCount == 0) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.page_no_data_tips, null);
			((TextView) view.findViewById(R.id.page_no_data_remind))
					.setText(LanguageManager
							.translate("temporarilyNoData"));
		}
		EventBus.getDefault().post(new CustomizableHomeNumber(pointCount,getUrl()));
		return view;
	}

	/**
	 * Picks the activity from the first four characters of the object id, trying the prefixes in
	 * order; an id shorter than four characters makes substring throw. Example: 003-xyz opens the
	 * contact page with contactId, while 005-xyz matches no prefix and goes to the generic home
	 * page with the point's entityName and entityId.
	 */
	private void openPointDetail(Points point) {
		String objectId = point.getObjectId();
		String entityName = point.getEntityName();
		Intent intent = new Intent();
		if ("004-".equals(objectId.substring(0, 4))) { // 事件
			intent.setClass(getContext(), EventViewGraphActivity.class);
			intent.putExtra("activityId", objectId);
			intent.putExtra("eventMsgParam", "eventMsgParam");
		} else if ("014-".equals(objectId.substring(0, 4))) { // 动态
			intent.setClass(getContext(), FreshDetailActivity.class);
			intent.putExtra("activityId", objectId);
			intent.putExtra("eventMsgParam", "eventMsgParam");
		} else if ("225-".equals(objectId.substring(0, 4))) { // 交流
			intent.setClass(getContext(), ExchangeMsgActivity.class);
			intent.putExtra("exchangeId", objectId);
		} else if ("011-".equals(objectId.substring(0, 4))) { // 审批
			intent.setClass(getContext(), ApprovalDetailActivity.class);
			intent.putExtra("approvalId", objectId);
			intent.putExtra("approvalParam", "approvalNOCommentParam");
		} else if ("002-".equals(objectId.substring(0, 4))) {
			intent.setClass(getContext(), AccountHomePageActivity.class);
			intent.putExtra("accountId", objectId);
		} else if ("003-".equals(objectId.substring(0, 4))) {
			intent.setClass(getContext(), ContactHomePageActivity.class);
			intent.putExtra("contactId", objectId);
		} else {
			intent.setClass(getContext(), GenericHomePageActivity.class);
			intent.putExtra("entityName", entityName);
			intent.putExtra("entityId", objectId);
		}
		getContext().startActivity(intent);
	}

	/**
	 * Adapter for the horizontal strip. It takes the points list from the bean when it is
	 * constructed, and renders each title and content as HTML.
	 */
	private class HorizontalPointAdapter extends BaseAdapter {
		private List<Points> points;
		private Context context;
		private String direction;

		public HorizontalPointAdapter(Context context, ProgressAxisBean axisData) {
			this.context = context;
			this.points = axisData.getPoints();
			this.direction = axisData.getDirection();
		}

		@Override
		public int getCount() {
			return points.size();
		}

		public Points getPoint(int position) {
			return points.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getPoint(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HorizontalItemHolder itemHolder = null;
			// Rows are recycled through the holder stored in the view tag, so every field below is
			// set again on each call.
			if (convertView == null) {
				itemHolder = new HorizontalItemHolder();
				convertView = LayoutInflater
						.from(context)
						.inflate(
								R.layout.progress_axis_horizontal_list_item_view,
								null);
				itemHolder.contentView = (TextView) convertView
						.findViewById(R.id.progress_axis_horizontal_list_item_view_show_content);
				itemHolder.titleView = (TextView) convertView
						.findViewById(R.id.progress_axis_horizontal_list_item_view_show_title);
				itemHolder.leftLineView = (TextView) convertView
						.findViewById(R.id.progress_axis_horizontal_list_item_view_line_left);
				itemHolder.normalLineView = (TextView) convertView
						.findViewById(R.id.progress_axis_horizontal_list_item_view_line_normal);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (HorizontalItemHolder) convertView.getTag();
			}
			itemHolder.contentView.setText(Html.fromHtml(points.get(position)
					.getContent()));
			itemHolder.titleView.setText(Html.fromHtml(points.get(position)
					.getTitle()));
			
			// The last item hides the normal line and shows the left one, the first item does the
			// opposite, and middle items show both. With a single point, position 0 is also the
			// last position, so this first branch wins and only the left line shows. Each branch
			// sets both lines because a recycled row keeps its old visibility.
			if(position == (this.getCount() -1)){
				itemHolder.normalLineView.setVisibility(View.INVISIBLE);
				itemHolder.leftLineView.setVisibility(View.VISIBLE);
			}else if(position == 0){
				itemHolder.leftLineView.setVisibility(View.INVISIBLE);
				itemHolder.normalLineView.setVisibility(View.VISIBLE);
			}else{
				itemHolder.leftLineView.setVisibility(View.VISIBLE);
				itemHolder.normalLineView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class HorizontalItemHolder {
			TextView contentView;
			TextView titleView;
			TextView leftLineView;
			TextView normalLineView;
		}
	}

	/**
	 * Adapter for the vertical list; each row shows only the point's content, rendered as HTML.
	 */
	private class ListPointAdapter extends BaseAdapter {
		private List<Points> points;
		private Context context;
		private String direction;

		public ListPointAdapter(Context context, ProgressAxisBean axisData) {
			this.context = context;
			this.points = axisData.getPoints();
			this.direction = axisData.getDirection();
		}

		@Override
		public int getCount() {
			return points.size();
		}

		public Points getPoint(int position) {
			return points.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getPoint(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemHolder itemHolder = null;
			if (convertView == null) {
				itemHolder = new ListItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.progress_axis_list_item_view, null);
				itemHolder.contentView = (TextView) convertView
						.findViewById(R.id.progress_axis_list_item_view_show_content);
				itemHolder.normalLineView = (RelativeLayout) convertView
						.findViewById(R.id.progress_axis_list_item_view_line_normal);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ListItemHolder) convertView.getTag();
			}
			itemHolder.contentView.setText(Html.fromHtml(points.get(position)
					.getContent()));
			return convertView;
		}

		private class ListItemHolder {
			TextView contentView;
			RelativeLayout normalLineView;
		}
	}
}
