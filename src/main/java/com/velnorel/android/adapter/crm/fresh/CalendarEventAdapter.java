/*
 * Binds a day's calendar events to schedule rows through a ViewHolder kept in each row's tag. Each
 * row shows the start time, title, type label and a done or not-done checkbox image. It also shows
 * a colored line picked by the system type code. The hour header and the two dividing lines depend
 * on the hour of the row above, which is read from the list on every bind, so rows can be bound in
 * any order. An optional OnGetViewListener renders each row last.
 */
package com.velnorel.android.adapter.crm.fresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.adapter.OnGetViewListener;
import com.velnorel.android.model.CalendarEventModel;

import java.util.List;

/**
 * Day schedule list. A row shows an hour header only when its hour differs from the row just
 * above it in the list.
 */
public class CalendarEventAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CalendarEventModel> calEventList;

	/**
	 * Holds the hour of the row above the one being bound ("" for the first row).
	 */
	private String currTimePeriodValue = ""; // hour of the row above the current one
	private Context ctx;
	
	private OnGetViewListener _onGetViewListener;
	
	private static class ViewHolder {
		TextView timePeriodView;
		TextView timeView;
		TextView contentView;
		TextView typeView;
		TextView lineView;
		TextView dividingLineView;
		TextView dividingLine2View;
		ImageView upcomingIcon;
	}

	/**
	 * With a null context nothing is stored, so the list stays null and getCount reports 0.
	 */
	public CalendarEventAdapter(Context context, List<CalendarEventModel> eventList) {
		if (context != null) {
			ctx = context;
			inflater = LayoutInflater.from(context);
			calEventList = eventList;
			currTimePeriodValue = "";
		}
	}

	/**
	 * Replaces the list reference and then asks the list view to rebind.
	 */
	public void notifyDataChanged(List<CalendarEventModel> eventList) {
		calEventList = eventList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return calEventList == null ? 0 : calEventList.size();
	}

	@Override
	public Object getItem(int position) {
		return calEventList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * Removes from the current list but does not call notifyDataSetChanged, so the list view is
	 * not refreshed by this call alone.
	 */
	public void remove(int position) {
		calEventList.remove(position);
	}

	public void setOnGetViewListener(OnGetViewListener listener) {
		this._onGetViewListener = listener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.calendar_event_day_view_schedule_layout,
					null);

			holder = new ViewHolder();

			holder.timePeriodView = (TextView) convertView
					.findViewById(R.id.calendar_event_day_view_info_list_time_period);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.calendar_event_day_view_info_list_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.calendar_event_day_view_info_list_content);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.calendar_event_day_view_info_list_type);
			holder.lineView = (TextView) convertView
					.findViewById(R.id.calendar_event_day_view_info_list_line);
			holder.dividingLineView = (TextView) convertView
					.findViewById(R.id.calendar_event_day_view_info_list_dividing_line);
			holder.dividingLine2View = (TextView) convertView
					.findViewById(R.id.calendar_event_day_view_info_list_dividing_line2);
			holder.upcomingIcon = (ImageView) convertView
					.findViewById(R.id.calendar_event_day_view_info_list_upcoming);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CalendarEventModel calEvent = this.calEventList.get(position);

		// display schedule info.
		String displayTime = calEvent.getStart().substring(11, 16);
		String displayContent = calEvent.getTitle();
		String displayType = calEvent.getSystemTypeLabel();
		String systemTypeCode = calEvent.getSystemTypeCode();
		String isDone = calEvent.getFinished();

		holder.timeView.setText(displayTime);
		holder.contentView.setText(displayContent);
		holder.typeView.setText(displayType);

		// Only the finished value "1" counts as done; any other value, null included, shows the
		// unselected checkbox.
		if ("1".equals(isDone)) {
			holder.upcomingIcon.setImageResource(R.drawable.checkbox_selected);
		} else {
			holder.upcomingIcon.setImageResource(R.drawable.checkbox_unselect);
		}

		// System type code "4" gets its own line color; every other code uses the default one.
		if ("4".equals(systemTypeCode)) {
			holder.lineView.setBackgroundResource(R.color.event_color_04);
		} else {
			holder.lineView.setBackgroundResource(R.color.event_color_01);
		}

		// display partial time period
		currTimePeriodValue = position == 0 ? ""
				: this.calEventList.get(position - 1).getStart().substring(11, 16).split(":")[0];
		// For position 0 the line above assigns "", so the first row always shows the header and
		// the first dividing line.
		if (currTimePeriodValue == "" || !displayTime.startsWith(currTimePeriodValue)) {
			holder.timePeriodView.setVisibility(View.VISIBLE);
			holder.dividingLineView.setVisibility(View.VISIBLE);
			holder.dividingLine2View.setVisibility(View.GONE);
			currTimePeriodValue = displayTime.split(":")[0];
			holder.timePeriodView.setText(currTimePeriodValue+":00");
		} else {
			// INVISIBLE keeps the header's space in the layout, unlike the GONE used for the
			// dividing lines.
			holder.timePeriodView.setVisibility(View.INVISIBLE);
			holder.dividingLineView.setVisibility(View.GONE);
			holder.dividingLine2View.setVisibility(View.VISIBLE);
		}
		
		if(_onGetViewListener != null){
			_onGetViewListener.render(position, convertView, parent, calEvent);
		}
		
		return convertView;
	}

}
