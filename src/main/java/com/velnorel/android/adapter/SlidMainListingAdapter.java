package com.velnorel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.a;
import com.b.a.a.c;
import com.velnorel.android.R;
import com.velnorel.android.activity.SlidingMainActivity;
import com.velnorel.android.activity.common.HomePageFragment;
import com.velnorel.android.model.MaterialIcon;

import java.util.Map;

public class SlidMainListingAdapter extends BaseAdapter {
	private Context context;
	private String[] menuImgs;
	private String[] menuNames;
	private int[] menuIds;
	private Map<String, Integer> dataMapObj;
	private String[] entityNames;

	public SlidMainListingAdapter(Context context, String[] menuImgs,
								  String[] menuNames, int[] menuIds,Map<String, Integer> dataMapObj) {
		this.context = context;
		this.menuImgs = menuImgs;
		this.menuNames = menuNames;
		this.menuIds = menuIds;
		this.dataMapObj=dataMapObj;
	}
	
	
	public Map<String, Integer> getDataMapObj() {
		return dataMapObj;
	}

	@Override
	public int getCount() {
		return menuImgs.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return menuIds[position];
	}
	
	public void setEntityNames(String[] entityNames) {
		this.entityNames = entityNames;
	}
	
	public String getEntityName(int pos) {
		return entityNames != null && entityNames.length > pos ? entityNames[pos] : null;
	}
	
	public void setNewData(Map<String, Integer> dataMapObj) {
		this.dataMapObj = dataMapObj;
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemHolder menuItemHolder;
		if (convertView == null) {
			menuItemHolder = new MenuItemHolder(this);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.slidingmenu_fragments_main_listitem, null);
			menuItemHolder.imgView = (ImageView) convertView.findViewById(R.id.smfmi_imgview);
			menuItemHolder.txtView = (TextView) convertView.findViewById(R.id.smfmi_txtview);
			menuItemHolder.unreadIcon = (ImageView) convertView.findViewById(R.id.smfmi_unreadIcon);
			menuItemHolder.unreadCount = (TextView) convertView.findViewById(R.id.smfmi_unreadCount);
			convertView.setTag(menuItemHolder);
		} else {
			menuItemHolder = (MenuItemHolder) convertView.getTag();
		}
		menuItemHolder.imgView.setImageDrawable(MaterialIcon.getDrawable(context, menuImgs[position],Color.parseColor("#333333")));
		menuItemHolder.txtView.setText(menuNames[position]);
		setImgShow(menuItemHolder.unreadIcon, c.fa_circle, R.color.unreadMessage, 16, 255);
		if ("消息".equals(menuNames[position])) {
			int cnt = dataMapObj.get("at_me_activity")
					+ dataMapObj.get("at_me_approval")
					+ dataMapObj.get("at_me_comment")
					+ dataMapObj.get("like_me")
					+ dataMapObj.get("comment")
					+ dataMapObj.get("new_task")
					+ dataMapObj.get("approval")
					+ dataMapObj.get("approval_update")
					+ dataMapObj.get("customized_reminder")
					+ dataMapObj.get("share_reminder")
					+ dataMapObj.get("assign_reminder");
			if (cnt > 0) {
				menuItemHolder.unreadIcon.setVisibility(View.VISIBLE);
			} else {
				menuItemHolder.unreadIcon.setVisibility(View.GONE);
			}
			if (context instanceof SlidingMainActivity) {
				Fragment fg = ((SlidingMainActivity) context).getCurrentHomeFragment();
				if (fg != null)
					((HomePageFragment) fg).setMessageCount(cnt);
			}
		} else {
			menuItemHolder.unreadIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setImgShow(ImageView imgview, c materialIcon, int colorID,int size, int alpha) {
		a drawable = new a(context, materialIcon);
		drawable.d(colorID).a(size).setAlpha(alpha);
		imgview.setImageDrawable(drawable);
	}
}
