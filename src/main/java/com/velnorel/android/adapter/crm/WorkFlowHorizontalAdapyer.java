/*
 * Shows workflow steps in a horizontal list, one text cell per step name. A step whose state is 1
 * gets the selected background with white text. Any other state gets the plain background with
 * black text.
 */
package com.velnorel.android.adapter.crm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.crm.WorkFlowBean;

import java.util.List;

/**
 * 待办流程,横向列表适配器
 * 
 * */
public class WorkFlowHorizontalAdapyer extends BaseAdapter {

	private Context mContext;

	private List<WorkFlowBean> workFlowBeanList;

	public WorkFlowHorizontalAdapyer(Context mContext, List<WorkFlowBean> workFlowBeanList) {

		this.mContext = mContext;
		this.workFlowBeanList = workFlowBeanList;

	}

	public int getCount() {

		return this.workFlowBeanList.size();
	}

	public WorkFlowBean getItem(int location) {

		return this.workFlowBeanList.get(location);
	}

	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			// Uses the same item layout as the home-page menu adapter, but only fills the workflow
			// text view.
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.work_flow_horizontal_list_item_view, null);

			holder.contentView = (TextView) convertView.findViewById(R.id.work_flow_horizontal_list_item_view_show_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WorkFlowBean workFlowBean = this.workFlowBeanList.get(position);
		holder.contentView.setText(workFlowBean.getStepName());

		/**
		 * 依照步骤状态更改背景和文字颜色
		 * */
		if (workFlowBean.getState() == 1) {
			holder.contentView.setBackgroundResource(R.drawable.work_flow_background_selected);
			holder.contentView.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			holder.contentView.setBackgroundResource(R.drawable.work_flow_background);
			holder.contentView.setTextColor(Color.parseColor("#000000"));
		}

		return convertView;
	}

	private class ViewHolder {

		TextView contentView;

	}
}
