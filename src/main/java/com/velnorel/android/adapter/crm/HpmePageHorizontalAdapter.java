/*
 * Shows home-page menu names in a horizontal list, with one highlighted entry. clickTemp holds the
 * highlighted position and starts at the first item. getView draws that entry in white and the
 * rest in dark grey, reusing the workflow item layout with its workflow text hidden.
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
import com.velnorel.android.model.MobilePanelMenu;

import java.util.List;

/**
 * 首页菜单,横向列表适配器
 * 
 * */
public class HpmePageHorizontalAdapter extends BaseAdapter {

	private Context mContext;

	private List<MobilePanelMenu> _mobilePanelMenuList;

	/**
	 * The index of the highlighted menu, 0 by default; a value outside the list highlights
	 * nothing.
	 */
	private int clickTemp = 0;

	public HpmePageHorizontalAdapter(Context mContext, List<MobilePanelMenu> mobilePanelMenuList) {

		this.mContext = mContext;
		this._mobilePanelMenuList = mobilePanelMenuList;

	}

	public int getCount() {

		return this._mobilePanelMenuList.size();
	}

	public MobilePanelMenu getItem(int location) {

		return this._mobilePanelMenuList.get(location);
	}

	public long getItemId(int i) {

		return i;
	}

	/**
	 * Only records the index. The caller must call notifyDataSetChanged so visible rows repaint in
	 * the new colours.
	 */
	public void setSelection(int position) {

		clickTemp = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.work_flow_horizontal_list_item_view, null);

			holder.workFlowContent = (TextView) convertView.findViewById(R.id.work_flow_horizontal_list_item_view_show_content);
			holder.homepageContent = (TextView) convertView.findViewById(R.id.new_homepage_fragment_horizontal_list_item_view_show_content);

			// Both adapters share this layout. Here the workflow text view is hidden and only the
			// home-page one is shown.
			holder.workFlowContent.setVisibility(View.GONE);
			holder.homepageContent.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MobilePanelMenu panelMenu = this._mobilePanelMenuList.get(position);
		holder.homepageContent.setText(panelMenu.getName());

		/**
		 * 更改文字颜色,已选为白色,未选为深灰色
		 * */
		if (clickTemp == position) {
			holder.homepageContent.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			holder.homepageContent.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
		}

		return convertView;
	}

	private class ViewHolder {

		TextView workFlowContent;
		TextView homepageContent;
	}
}
