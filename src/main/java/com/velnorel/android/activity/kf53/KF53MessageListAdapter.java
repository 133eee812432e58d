/*
 * Binds message rows, each a map from column name to text, into list item views. getView inflates
 * the item layout only when no recycled view is given, keeps its text views in a ViewHolder stored
 * as the view's tag, then fills the talk id, job number, content, type and time from the row map.
 * An optional OnGetViewListener2, set through the constructor or the setter, is called after that
 * with the row view and its map, so the caller can fill anything else.
 */
package com.velnorel.android.activity.kf53;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.List;
import java.util.Map;

/**
 * KEFU53消息列表适配器
 * 
 */
public class KF53MessageListAdapter extends BaseAdapter {

	/**
	 * 载入XML并实例化
	 */
	private LayoutInflater inflater;
	private Context _context;
	private List<Map<String, String>> _callDataList;
	private OnGetViewListener2 _onGetViewListener;

	/**
	 * 消息列表项视图的容器
	 */
	private static class ViewHolder {
		TextView talkView;
		TextView jobNumberView;
		TextView msgContentView;
		TextView msgTypeView;
		TextView belongToView;
		TextView msgTimeView;
		TextView createdInfoView;
		TextView companyIdView;
	}

	/**
	 * 创建KF53MessageListAdapter
	 * 
	 * @param context
	 *            上下文
	 * @param objects
	 *            对象列表
	 */
	public KF53MessageListAdapter(Context context, List<Map<String, String>> objects) {

		// With a null context no field is set, so getCount then reports 0.
		if (context != null) {
			_context = context;
			inflater = LayoutInflater.from(_context);
			_callDataList = objects;
		}
	}

	/**
	 * 创建KF53MessageListAdapter
	 * 
	 * @param context
	 *            上下文
	 * @param objects
	 *            对象列表
	 */
	public KF53MessageListAdapter(Context context, List<Map<String, String>> objects, OnGetViewListener2 onGetView) {

		if (context != null) {
			_context = context;
			inflater = LayoutInflater.from(_context);
			_callDataList = objects;
			_onGetViewListener = onGetView;
		}
	}

	/**
	 * 设置OnGetViewListener接口句柄
	 * 
	 * @param onGetViewListener
	 */
	public void setOnGetViewListener(OnGetViewListener2 onGetViewListener) {
		this._onGetViewListener = onGetViewListener;
	}

	/**
	 * Keeps the given list itself rather than a copy, then redraws; a null list makes getCount
	 * return 0.
	 */
	public void setNewData(List<Map<String, String>> newData) {
		this._callDataList = newData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _callDataList == null ? 0 : _callDataList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		// Expects a position from 0 to getCount() - 1.
		return _callDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating only when no recycled view is given, and caching the lookups in the tag,
		// avoids calling findViewById again for each row while scrolling.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kefu53_message_list_item_view_layout, null);
			holder = new ViewHolder();
			holder.talkView = (TextView) convertView.findViewById(R.id.kefu53_message_list_item_view_layout_talk);
			holder.jobNumberView = (TextView) convertView
					.findViewById(R.id.kefu53_message_list_item_view_layout_job_number);
			holder.msgContentView = (TextView) convertView
					.findViewById(R.id.kefu53_message_list_item_view_layout_talk_msg_content);
			holder.msgTypeView = (TextView) convertView
					.findViewById(R.id.kefu53_message_list_item_view_layout_talk_type);
			holder.belongToView = (TextView) convertView
					.findViewById(R.id.kefu53_message_list_item_view_layout_talk_belong_to);
			holder.msgTimeView = (TextView) convertView
					.findViewById(R.id.kefu53_message_list_item_view_layout_talk_msg_time);
			holder.createdInfoView = (TextView) convertView
					.findViewById(R.id.kefu53_message_list_item_view_layout_talk_created_info);
			holder.companyIdView = (TextView) convertView
					.findViewById(R.id.kefu53_message_list_item_view_layout_talk_company_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> dataMap = _callDataList.get(position);

		holder.talkView.setText(dataMap.get("talk_id"));
        holder.jobNumberView.setText(dataMap.get("id6d"));
		holder.msgContentView.setText(dataMap.get("msg"));
        holder.msgTypeView.setText(dataMap.get("type"));
		// Shows the translated label and two spaces, then the message time as formatted by
		// DateUtils.formatRelativeDate with " " as its last argument.
		holder.msgTimeView.setText(LanguageManager.translate("messageAt")+"  "+ DateUtils.formatRelativeDate(_context,dataMap.get("msg_time")," "));


		// Runs after the built-in fields are set, so the listener can override them or fill
		// belongToView, createdInfoView and companyIdView, which this method leaves unset.
		if (_onGetViewListener != null) {
			_onGetViewListener.onGetView(position, convertView, parent, dataMap);
		}

		return convertView;
	}
}
