/*
 * Builds the CRM tab: two fixed rows open CRMActivity, and a list shows custom-entity menus
 * grouped by separator entries. onCreateView inflates the layout, bindViews caches the views and
 * wires the row clicks, and loadMenus filters the application's menu list into a MenuAdapter. The
 * adapter draws separator entries as divider rows and other entries as coloured icon rows that
 * open CustomizeActivity with the menu's name. Before starting CRMActivity, onClick stores the
 * chosen page index in shared preferences.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.customizable.ListViewForScrollView;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.utils.ResourceIds;
import com.velnorel.android.widget.GoogleIconTextView;

import java.util.ArrayList;
import java.util.List;

public class CRMFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout settingLayout = null;
	private RelativeLayout contacterLayout = null;
	private ListViewForScrollView menuListView = null;
	private MenuAdapter adapter= null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.crm_fragment_view, null);
		// bindViews must run before loadMenus, because loadMenus sets the adapter on menuListView.
		bindViews(view);
		loadMenus();
		return view;
	}
	
	private void loadMenus() {
		List<MobileNavMenu> lmnMenuList = WiseApplication.getMobileNavMenus();
		List<MobileNavMenu> lmnMenuCustomList = new ArrayList<MobileNavMenu>();
		// A null menu list leaves an empty adapter instead of failing. The source order is kept,
		// and getView relies on it to place headers after separator entries.
		if (null != lmnMenuList) {
			for (MobileNavMenu lmnMenu : lmnMenuList) {
				if (lmnMenu.isCustomEntity()||"---分隔线---".equals(lmnMenu.getMenuLabel())) { // 动态菜单
					lmnMenuCustomList.add(lmnMenu);
				}
			}
		}
		// 设置Listview
		adapter = new MenuAdapter(lmnMenuCustomList);
		menuListView.setAdapter(adapter);
	}
	
	private void bindViews(View view) {
		settingLayout = (RelativeLayout) view.findViewById(R.id.crm_fragment_setting_rl);
		contacterLayout = (RelativeLayout) view.findViewById(R.id.crm_fragment__view_contacter);
		menuListView = (ListViewForScrollView) view.findViewById(R.id.crm_fragment_view_listview);
		menuListView.setFocusable(false);
		settingLayout.setOnClickListener(this);
		contacterLayout.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), CRMActivity.class);
		// The "pageIndex" value in the "currentViewPagerIndex" preferences is 0 for the client row
		// and 1 for the contacter row. commit writes it synchronously, so it is stored before
		// CRMActivity starts.
		SharedPreferences preferences = getActivity().getSharedPreferences("currentViewPagerIndex", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		switch (v.getId()) {
		case R.id.crm_fragment_setting_rl:
			editor.putInt("pageIndex", 0);
			editor.commit();
			intent.putExtra("flag", "client");
			startActivity(intent);
			break;
		case R.id.crm_fragment__view_contacter:
			editor.putInt("pageIndex", 1);
			editor.commit();
			intent.putExtra("flag", "contacter");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 我的功能列表 adapter
	 */
	private class MenuAdapter extends BaseAdapter {
		 List<MobileNavMenu> menus;

		public MenuAdapter(List<MobileNavMenu> menus) {
			this.menus = menus;
		}

		@Override
		public int getCount() {
			// The list is never null here, because loadMenus always passes a list, even an empty
			// one.
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MobileNavMenu menu = menus.get(position);
			MenuItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.crm_item, null);
				holder = new MenuItemHolder();
				holder.divideLayout = (RelativeLayout) convertView.findViewById(R.id.rl_crm_divide);
				holder.iconView = (GoogleIconTextView) convertView.findViewById(R.id.crm_item_icon);
				holder.labelTv = (TextView) convertView.findViewById(R.id.crm_item_tv);
				holder.upTv = (TextView) convertView.findViewById(R.id.tv_up);
				holder.upDivideLayout = (RelativeLayout) convertView.findViewById(R.id.tv_up_divide);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.crm_item_rl);
				convertView.setTag(holder);
			} else {
				holder = (MenuItemHolder) convertView.getTag();
			}
			final String entityName ;
			// For a normal row, the header text is shown at position 0 or right after a separator,
			// and a thin divider is shown otherwise. For menus [separator, A, B], A at 1 follows
			// the separator and gets the header, while B at 2 gets the divider.
			if(!"---分隔线---".equals(menu.getMenuLabel())){
				if(position!=0){
				    if(position>0){
				        if("---分隔线---".equals(menus.get(position-1).getMenuLabel())){
				        	holder.upTv.setVisibility(View.VISIBLE);
			            	holder.upDivideLayout.setVisibility(View.GONE);
				        }else{
				        	holder.upDivideLayout.setVisibility(View.VISIBLE);
			            	holder.upTv.setVisibility(View.GONE);
				        }
			    	}else{
			    		holder.upDivideLayout.setVisibility(View.VISIBLE);
		            	holder.upTv.setVisibility(View.GONE);
			    	}
	                
            	}else{
            		holder.upTv.setVisibility(View.VISIBLE);
	            	holder.upDivideLayout.setVisibility(View.GONE);
            	}
				// Every visibility is set again because convertView may be a recycled row that
				// last showed a separator.
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.divideLayout.setVisibility(View.GONE);
				holder.iconView.setVisibility(View.VISIBLE);
				holder.labelTv.setVisibility(View.VISIBLE);
				// The hash's decimal digits are reparsed as hex, so the index is stable per object
				// but not a plain hash mod 12; a negative hash parses negative, so the remainder
				// is taken as its absolute value.
				int index = (int) Math.abs(Long.parseLong("" + menu.hashCode(), 16) % 12);
				entityName = menu.getMenuName();
				String menuIcon = menu.getMenuIcon();
				// A menu without an icon value falls back to a fixed icon value.
				if (null == menuIcon) {
					menuIcon = "E87B";
				}
				holder.iconView.setIconValue(menuIcon);
				// The index stays within 0 to 11, so resourceIds must
				// hold at least 12 colours.
				holder.iconView.setTextColor(getResources().getColor(ResourceIds.resourceIds[index]));
				holder.labelTv.setText(menu.getMenuLabel());
				
				// The listener is replaced on each bind. It captures this row's final entityName,
				// so a recycled row opens the right entity.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), CustomizeActivity.class);
						intent.putExtra("entityName", entityName);
						startActivity(intent);
					}
				});
			}else{
				// A separator row hides the icon, the label and the item layout, and shows only
				// the header and divider parts.
				holder.upTv.setVisibility(View.VISIBLE);
				holder.divideLayout.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.GONE);
				holder.labelTv.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		/**
		 * The holder is stored as the row's tag, so a recycled row reuses its looked-up views
		 * without calling findViewById again.
		 */
		private class MenuItemHolder {
			GoogleIconTextView iconView;
			TextView labelTv;
			TextView upTv;
			RelativeLayout divideLayout;
			RelativeLayout upDivideLayout;
			RelativeLayout itemLayout;
		}
	}

}
