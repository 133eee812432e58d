/*
 * Builds the home-screen grid of navigation tiles from a list of menu entries and wires each
 * tile's tap to the screen that entry opens. getView inflates or reuses a cell, then picks a
 * branch by the entry's menu name or, for two entries, by its translated label. Each branch sets
 * the label and icon color and attaches a click listener, and the first matching branch wins.
 * Entries matching no branch open a generic entity screen, colored by their hash code. The
 * "Account" tile waits on a server privilege check before opening, and the personalization tile
 * splits the saved layout into chosen and remaining menus for a settings screen.
 */
package com.velnorel.android.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.CRMActivity;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.activity.common.FileActivity;
import com.velnorel.android.activity.common.FragmentsStorageActivity;
import com.velnorel.android.activity.common.HomePagerSettingActivity;
import com.velnorel.android.activity.common.MainWorkActivity;
import com.velnorel.android.activity.common.MyMessageActivity;
import com.velnorel.android.activity.crm.event.CalendarEventActivity;
import com.velnorel.android.activity.kf53.KF53MessageListActivity;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.model.MobilePanelMenu;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ResourceIds;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Item id is simply the position, so ids do not follow an entry across setData calls.
 */
public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Kept by reference, so outside changes to this list show only after notifyDataSetChanged.
	 */
	private List<MobileNavMenu> _dataList;
	/**
	 * Holds saved home layouts under keys of user id plus "homePagerMenu", with the panel id
	 * appended when a panel is set.
	 */
	private SharedPreferences savedFieldsListSP;
	private Fragment fragment;
	/**
	 * Null when built with the four-argument constructor, so the layout key then has no panel id
	 * suffix.
	 */
	private MobilePanelMenu currPanelMenu;
	private FragmentActivity context;
	
	/**
	 * Shared field reassigned on every getView call; the click listeners read only final locals
	 * and adapter fields, never this holder.
	 */
	ViewHolder viewHolder;

	public GridViewAdapter(FragmentActivity _context, List<MobileNavMenu> list, SharedPreferences savedFieldsListSP, Fragment fragment) {
		context = _context;
		this._dataList = list;
		this.savedFieldsListSP = savedFieldsListSP;
		this.fragment = fragment;
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Same as the first constructor but also records the panel whose layout key the
	 * personalization tile reads.
	 */
	public GridViewAdapter(FragmentActivity _context, List<MobileNavMenu> list, SharedPreferences savedFieldsListSP, Fragment fragment, MobilePanelMenu _currPanelMenu) {
		context = _context;
		this._dataList = list;
		this.savedFieldsListSP = savedFieldsListSP;
		this.fragment = fragment;
		this.currPanelMenu = _currPanelMenu;
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list reference and redraws; getCount and getItem read the new list from then
	 * on.
	 */
	public void setData(List<MobileNavMenu> _list) {
		this._dataList = _list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return _dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No cell to recycle: inflate one and cache its two child views in the tag so later reuses
		// skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.sliding_main_acticity_gridviewitem, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (GoogleIconTextView) convertView.findViewById(R.id.sliding_main_gridview_pic);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.sliding_main_gridview_font);
			convertView.setTag(viewHolder);
		} else {
			// Recycled cell: every branch below resets the label and replaces the click listener,
			// so the old item's listener does not survive.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final String entityName;
		final MobileNavMenu navMenu = _dataList.get(position);
		
		String menuLabel = navMenu.getMenuLabel();
		String menuName = navMenu.getMenuName();
		String menuIcon = navMenu.getMenuIcon();
		
		TextView textView = viewHolder.textView;
		GoogleIconTextView iconView = viewHolder.iconView;
		
		// 文件
		if ("Document".equals(menuName)) {
			// Name checks come first, so an entry named "Document" with an empty label takes this
			// branch, not the blank-tile one.
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.wenjian));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, FileActivity.class);
					context.startActivity(intent);
				}
			});
		} else if("Fresh".equals(menuName)){
			// 动态
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.dongtai));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MainWorkActivity.class);
					intent.putExtra("fragment", "FeedList");
					context.startActivity(intent);
				}
			});
		}else if ("Activity".equals(menuName)) {
			// 跟进
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.genjin));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MainWorkActivity.class);
					intent.putExtra("fragment", "EventListInformation");
					context.startActivity(intent);
				}
			});
		}else if("Account".equals(menuName)){
			// 客户
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.kehu));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opening waits for the asynchronous privilege check below; nothing opens if
					// that request reports an error.
					checkContactReadFlag("Account");
				}
			});
		}else if("AccountPool".equals(menuName)){
			// 客户池
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.kehu));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, CRMActivity.class);
					intent.putExtra("entityName", "AccountPool");
					context.startActivity(intent);
				}
			});
		}else if("Approval".equals(menuName)){
			// 审批
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.shenpi));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MainWorkActivity.class);
					intent.putExtra("fragment", "Approval");
					context.startActivity(intent);
				}
			});
		}else if("Attendance".equals(menuName)){
			// 考勤
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.home_blue));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Attendance and User both open FragmentsStorageActivity and differ only in
					// the "flag" extra, "2" versus "3".
					Intent intent = new Intent(context, FragmentsStorageActivity.class);
					intent.putExtra("flag", "2");
					context.startActivity(intent);
				}
			});
		}else if ("User".equals(menuName)) {
			// 通讯录
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.tongxunlu));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, FragmentsStorageActivity.class);
					intent.putExtra("flag", "3");
					context.startActivity(intent);
				}
			});
		}else if("Notification".equals(menuName)){
			// 站内信
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.xiaoxi));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MyMessageActivity.class);
					context.startActivity(intent);
				}
			});
		}else if(LanguageManager.translate("IM.leaveComments").equals(menuLabel)){
			// 留言
			textView.setText(menuLabel);
			// Matched by translated label rather than name, after every name branch above, so the
			// match follows the current language text.
			iconView.setTextColor(context.getResources().getColor(R.color.xiaoxi));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, KF53MessageListActivity.class);
					context.startActivity(intent);
				}
			});
		}else if ("Task".equals(menuName)) {
			// 任务
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.renwu));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MainWorkActivity.class);
					intent.putExtra("fragment", "Task");
					context.startActivity(intent);
				}
			});
		} else if ("EventCalendar".equals(menuName)) {
			// 日历
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.renwu));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, CalendarEventActivity.class);
					context.startActivity(intent);
				}
			});
		}else if(LanguageManager.translate("individualization").equals(menuLabel)){
			
			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(R.color.genjin));
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Built on each tap from the global menu list, not from this adapter's list.
					List<MobileNavMenu> allMenu = WiseApplication.getNavMenus();
					List<MobileNavMenu> searchFieldsList = new ArrayList<MobileNavMenu>();
					List<MobileNavMenu> noSearchFieldsList = new ArrayList<MobileNavMenu>();
					String fiedlsConfig = null;
					// With a panel, its id is appended to the key, giving each panel its own saved
					// layout; otherwise there is one key per user.
					if(currPanelMenu != null && !"".equals(currPanelMenu)){
						fiedlsConfig = savedFieldsListSP.getString(WiseApplication.getUserId() + "homePagerMenu" + currPanelMenu.getId(), null);
					}else{
						fiedlsConfig = savedFieldsListSP.getString(WiseApplication.getUserId() + "homePagerMenu", null);
					}
					// No saved layout: every menu goes to the unselected list and the selected
					// list stays empty.
					if((fiedlsConfig == null || fiedlsConfig.length() <= 0)){
						for (int i = 0; i < WiseApplication.getNavMenus().size(); i++) {
							noSearchFieldsList.add(allMenu.get(i));
						}
					}else {
						// saved menu names are separated by "$$$"
						String[] frsName = fiedlsConfig.split("\\$\\$\\$");
						MobileNavMenu mobileNavMenu = null;
						// For "Account$$$Task" the names are ["Account","Task"] and the selected
						// list follows that order. For each name every menu is scanned: a match is
						// appended to the selected list, any other menu is added once to the
						// unselected list. A name saved twice adds its menu twice; a name with no
						// matching menu adds nothing.
						for (int i = 0; i < frsName.length; i++) {
							for (int j = 0; j < allMenu.size(); j++) {
								mobileNavMenu = allMenu.get(j);
								if(frsName[i].equals(allMenu.get(j).getMenuName())){
									searchFieldsList.add(allMenu.get(j));
								}else {
									if(!noSearchFieldsList.contains(allMenu.get(j))){
										noSearchFieldsList.add(allMenu.get(j));
									}
								}
							}
						}
						// A selected menu also fails the other names' comparisons and was added to
						// the unselected list, e.g. Account during the "Task" pass; removing
						// selected menus here keeps a menu out of both lists at once.
						noSearchFieldsList.removeAll(searchFieldsList);
					}
					Intent intent = new Intent();
					intent.setClass(context, HomePagerSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("noSearchFieldsList", (Serializable)noSearchFieldsList);
					bundle.putSerializable("searchFieldsList", (Serializable)searchFieldsList);
					intent.putExtras(bundle);
					// Started through the fragment, so its onActivityResult receives request code
					// 10001.
					fragment.startActivityForResult(intent, 10001);
				}
			});
			
			
		}
		else if("".equals(menuLabel)){
			// An empty label makes a blank placeholder: text and icon are cleared and taps do
			// nothing.
			textView.setText("");
			iconView.setText("");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
				}
			});
		}
		else {
			
			// Any other entry is treated as a custom entity whose menu name goes to
			// CustomizeActivity as "entityName".
			entityName = navMenu.getMenuName();
			// pick one of 12 colors from the menu's hash code
			final String menuID = "" + navMenu.hashCode();
			// The decimal hash string is reparsed as base 16, which accepts decimal digits and a
			// leading minus. Example: hashCode 255 gives "255", read as 0x255 = 597, and 597 % 12
			// = 9; hashCode -16 gives -0x16 = -22, absolute 22, index 10.
			long parseLong = Long.parseLong(menuID, 16);
			// Math.abs keeps the index in 0 to 11, so resourceIds needs at least 12 entries.
			long colorIndex = Math.abs(parseLong) % 12;

			textView.setText(menuLabel);
			iconView.setTextColor(context.getResources().getColor(ResourceIds.resourceIds[(int) colorIndex]));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, CustomizeActivity.class);
					intent.putExtra("entityName", entityName);
					context.startActivity(intent);
				}
			});
		}
		// The icon is set, at size 30, only when one is given; otherwise the icon view keeps its
		// prior text, which only the blank-tile branch clears.
		if(menuIcon != null && !"".equals(menuIcon)){
			viewHolder.iconView.setIconValue(menuIcon);
			viewHolder.iconView.setTextSize(30);
		}
		return convertView;
	}
	
	/**
	 * Asks the server whether the user holds the read-contact privilege, then for "Account" opens
	 * the customer list with the answer as "isReadContact".
	 */
	private void checkContactReadFlag(final String name){
		List<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.READ_CONTACT.getCode());
		/*
		 * 将权限码列表转换为参数, 并提交请求
		 */
		RequestParams params = new RequestParams();
		// Privilege codes are sent as a JSON array under "pCodeList".
		params.put("pCodeList", JsonUtils.toJson(pCodeList));
		HttpUtils.sendRequest("mobileApp/checkPrivileges", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String rsp) {
				if (!JsonUtils.isErrorResponse(rsp)) {// 不是返回错误信息
					// The reply maps privilege code to granted flag; code 602 is read, and a null
					// map leaves isReadContact false.
					Map<Integer, Boolean> privilegeMap = JsonUtils.fromJson(rsp, new TypeToken<Map<Integer, Boolean>>() {});
					boolean isReadContact = false;
					if(privilegeMap != null){
						isReadContact = privilegeMap.get(602);
					}
					if("Account".equals(name)){
						Intent intent = new Intent(context, CRMActivity.class);
						// 标识此时是客户模块
						intent.putExtra("flag", "client");
						intent.putExtra("isReadContact", isReadContact);
						context.startActivity(intent);
					}
				} else {
					// Error replies show the server's message as a short toast and open nothing.
					Toast.makeText(context, JsonUtils.getErrorMessage(rsp, ""), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Caches one cell's icon and label views; stored as the cell's tag.
	 */
	class ViewHolder {
		GoogleIconTextView iconView;
		TextView textView;
	}

}
