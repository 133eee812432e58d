/*
 * Requests rows of the entity named by getUrl() from queryCustomizableListView, asking for up to
 * 99999 rows from index 0. It shows them in an XListView with pulling disabled, through a
 * CustomizableListViewAdapter. onResponse builds the view and delivers it to a ViewClickListener
 * only after the response arrives. createView returns its view immediately and also saves and
 * restores the scroll position per URL. In both, a supplied data list sends criteria "(1=0)" and
 * takes the place of the fetched rows; a row tap opens GenericHomePageActivity for the id shown in
 * that row, and the row count is posted as a CustomizableHomeNumber.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.adapter.CustomizableListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.BaseListAdapter;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a contact list widget for a record's home page. The view and list are held per instance;
 * the adapter and data are static, so a newer widget instance overwrites what an older one holds.
 */
public class ContactListWidget extends BaseListAdapter {

	private View rootView;
	private XListView listView;
	private static CustomizableListViewAdapter adapter;

	private static List<Map<String, String>> dataList;

	private static String idFieldName;
	/**
	 * Row count of the last response; createView compares it with pageSize to hide the footer.
	 */
	private static int dataCount = 0;
	
	private SharedPreferences prefs;
 	private SharedPreferences.Editor prefsEditor;
 	/**
 	 * Used only for the footer check; the request itself asks for 99999 rows.
 	 */
 	private int pageSize = 20;
 	private int firstPosition = 0;
	
	public ContactListWidget() {
		super();
	}

	public ContactListWidget(Context context, String url, String list, List<Map<String,String>> dataList) {
		super(context, url, list, dataList);
	}

	/**
	 * Empty, since pull refresh and load-more are disabled on the list.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Nothing is returned; the built view reaches viewClickListener from the response callback
	 * when the listener is not null. An error or layoutError response delivers a no-data view and
	 * posts a count of 0. Invalid JSON shows only a toast and never calls the listener.
	 */
	@Override
	public void onResponse(final ViewClickListener viewClickListener) {

		rootView = LayoutInflater.from(getContext()).inflate(R.layout.account_home_page_activity_contact_list_layout_view, null);
		listView = (XListView) rootView.findViewById(R.id.account_home_page_activity_contact_listview);
		listView.setDividerHeight(0);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		
		RequestParams params = new RequestParams();
		params.put("entityName", getUrl());
		// getKey() is sent only when it is non-blank after trimming and no data list was supplied;
		// a key of "  " or a supplied list sends "(1=0)".
		if(getKey()!=null && !"".equals(getKey().trim()) && getDataList()==null){
			params.put("criteria", getKey());
		}else{
			params.put("criteria", "(1=0)");
		}
		params.put("firstResult", "0");
		params.put("maxResults", "99999");
		HttpUtils.postRequest("mobileApp/queryCustomizableListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("response:", response);
				if (JsonUtils.isValidJson(response)) {
					// A layoutError key selects the layout message even when the response is also
					// an error response.
					if (JsonUtils.isErrorResponse(response) || JsonUtils.containsKey(response, "layoutError")) {
						if(JsonUtils.containsKey(response, "layoutError")){
							ToastUtils.showToast(getContext(), LanguageManager.translate("customEntityHasNotYetSetMobileLayout"));
						}else{
							ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(response, ""));
						}
						rootView = LayoutInflater.from(getContext()).inflate(R.layout.page_no_data_tips, null);
            			((TextView) rootView.findViewById(R.id.page_no_data_remind)).setText(LanguageManager.translate("temporarilyNoData"));
            			EventBus.getDefault().post(new CustomizableHomeNumber(0, getUrl()));
            			if(viewClickListener!=null){
                    		viewClickListener.onViewClick(rootView);
                    	}
					} else {
						
						// The id comes from the row view tagged listview_id_field_tag, trimmed,
						// not from the map. In a row without that tag, id_tv is null and the call
						// throws NullPointerException.
						ItemClickListener contactClickListener = new ItemClickListener() {
	
							@Override
							public void onClick(View view, Map<String, String> map) {
								TextView id_tv = (TextView) view
										.findViewWithTag("listview_id_field_tag");
								String id = id_tv.getText().toString().trim();

								Intent intent = new Intent(getContext(),
										GenericHomePageActivity.class);
								intent.putExtra("entityName",
										getUrl());
								intent.putExtra("entityId", id);
								getContext().startActivity(intent);
							}
						};
	
						CustomizableListViewJsonEntity viewJsonData = JsonUtils.parseCustomizableListView(response);
						// Counts the fetched rows before any supplied list replaces them.
						dataCount = viewJsonData.getDataList() == null ? 0 : viewJsonData.getDataList().size();
						idFieldName = viewJsonData.getIdFieldName();
						
						if(getDataList()!=null){
							dataList = getDataList();
							viewJsonData.setDataList(getDataList());
						}else{
							dataList = viewJsonData.getDataList();
							// A missing list is replaced by an empty one so the size checks below
							// work.
							if(dataList==null){
								dataList = new ArrayList<Map<String,String>>();
								viewJsonData.setDataList(dataList);
							}
						}
						
						String isShowField = viewJsonData.getSection().getIsShowFieldName();
						// Only the exact string "true" enables show-fields; null or any other
						// value gives false.
						boolean isShowFieldBoolean = "true".equals(isShowField)? true:false;
						
						adapter = new CustomizableListViewAdapter(getContext(), viewJsonData, contactClickListener, null, false, isShowFieldBoolean);
						listView.setAdapter(adapter);

						// With no rows, the listener receives a no-data tip instead of the list
						// layout.
						if (viewJsonData.getDataList().size() == 0) {
							rootView = LayoutInflater.from(getContext()).inflate(R.layout.page_no_data_tips, null);
							((TextView) rootView.findViewById(R.id.page_no_data_remind)).setText(LanguageManager.translate("temporarilyNoData"));
						}

						EventBus.getDefault().post(new CustomizableHomeNumber(viewJsonData.getDataList().size(), getUrl()));
						if(viewClickListener!=null){
                    		viewClickListener.onViewClick(rootView);
                    	}
					}

				} else {
					ToastUtils.showToast(getContext(), LanguageManager.translate("requestDataFailed"));
				}

			}
		});


	}
	
	@Override
	public View createView() {
	        
		/* 记住上次的滚动位置  */
		prefs = getContext().getSharedPreferences(getUrl()+"-firstPosition",Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// When isEnabled() is true the saved position is reset to 0; otherwise it is read back for
		// restoring after the rows arrive.
		if(isEnabled()){
			/* 默认值位置 0 */
			prefsEditor.putInt("firstPosition", 0);
			prefsEditor.commit();
			firstPosition = 0;
		}else{
			firstPosition = prefs.getInt("firstPosition", 0);
		}
		
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.account_home_page_activity_contact_list_layout_view, null);
		listView = (XListView) rootView.findViewById(R.id.account_home_page_activity_contact_listview);
		listView.setDividerHeight(0);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		
		RequestParams params = new RequestParams();
		params.put("entityName", getUrl());
		if(getKey()!=null && !"".equals(getKey().trim()) && getDataList()==null){
			params.put("criteria", getKey());
		}else{
			params.put("criteria", "(1=0)");
		}
		params.put("firstResult", "0");
		params.put("maxResults", "99999");
		HttpUtils.postRequest("mobileApp/queryCustomizableListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("response:", response);
				if (JsonUtils.isValidJson(response)) {
					if (JsonUtils.isErrorResponse(response)) {
						ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(response, ""));
					} else {
						
						ItemClickListener contactClickListener = new ItemClickListener() {
	
							@Override
							public void onClick(View view, Map<String, String> map) {
								TextView id_tv = (TextView) view
										.findViewWithTag("listview_id_field_tag");
								String id = id_tv.getText().toString().trim();

								Intent intent = new Intent(getContext(),
										GenericHomePageActivity.class);
								intent.putExtra("entityName",
										getUrl());
								intent.putExtra("entityId", id);
								getContext().startActivity(intent);
							}
						};
	
						CustomizableListViewJsonEntity viewJsonData = JsonUtils.parseCustomizableListView(response);
						
						// A missing data list here shows the relatedItemsNotSetLayout toast,
						// creates no adapter even when a data list was supplied, and posts no
						// count.
						if(viewJsonData.getDataList()==null){
							Toast.makeText(getContext(),LanguageManager.translate("relatedItemsNotSetLayout"), Toast.LENGTH_SHORT).show();
						}else{
							dataCount = viewJsonData.getDataList().size();
							
							// Fewer than 20 fetched rows hide the footer, as with 12 rows; 20 or
							// more keep it.
							if(dataCount < pageSize){
								listView.hideFooter();
							}
							
							idFieldName = viewJsonData.getIdFieldName();
							if(getDataList()!=null){
								dataList = getDataList();
								viewJsonData.setDataList(getDataList());
							}else{
								dataList = viewJsonData.getDataList();
								if(dataList==null){
									dataList = new ArrayList<Map<String,String>>();
									viewJsonData.setDataList(dataList);
								}
							}
							
							String isShowField = viewJsonData.getSection().getIsShowFieldName();
							boolean isShowFieldBoolean = "true".equals(isShowField)? true:false;
							
							adapter = new CustomizableListViewAdapter(getContext(), viewJsonData, contactClickListener, null, false, isShowFieldBoolean);
							listView.setAdapter(adapter);
							// The first visible row is saved with a synchronous commit each time
							// scrolling becomes idle.
							listView.setOnScrollListener(new XListView.ScrollListener() {
								
								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {
									if (scrollState == SCROLL_STATE_IDLE) {
										firstPosition = listView.getFirstVisiblePosition();
										prefsEditor.putInt("firstPosition",firstPosition);
										prefsEditor.commit();
									}
								}
								
								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem, int visibleItemCount,
										int totalItemCount) {

								}

								@Override
								public void onScrolling(View view) {
									
								}
							});
	
							// Restores the saved row only when the position was not reset above.
							if (!isEnabled()) {
								listView.setSelectionFromTop(firstPosition, 0);
							}
	
							// Replacing rootView here does not change the view createView has
							// already returned.
							if (viewJsonData.getDataList().size() == 0) {
								rootView = LayoutInflater.from(getContext()).inflate(R.layout.page_no_data_tips, null);
								((TextView) rootView.findViewById(R.id.page_no_data_remind)).setText(LanguageManager.translate("forTheTimeBeingTheresNothingDear"));
							}
	
							EventBus.getDefault().post(new CustomizableHomeNumber(viewJsonData.getDataList().size(), getUrl()));
						}

					}

				} else {
					ToastUtils.showToast(getContext(),LanguageManager.translate("requestDataFailed"));
				}

			}
		});
		
		// Returned before the response arrives; the list fills in later.
		return rootView;
	}


}
