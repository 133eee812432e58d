/*
 * Shows one entity's records as a paged XListView, 20 rows per request, with pull-to-refresh and
 * load-more. loadList fetches the first page along with the layout, filters and title, then builds
 * the adapter. onRefresh and onLoadMore both call loadPage, which sends the criteria stored
 * through setCriteria. offset holds how many rows are loaded and is used as the next firstResult;
 * it is restored when a page request fails. The host wires the buttons through the setters and
 * must call loadList only after onCreateView, because loadList's handler uses the views bound
 * there.
 */
package com.velnorel.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.CustomizableListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.model.MobileListFilter;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CustomizableListFragment extends Fragment implements XListView.IXListViewListener {
	private TextView headerTitle;
	private ImageView backButton;
	private ImageView searchButton;
	private ImageView addButton;
	private XListView listView;
	private CustomizableListViewAdapter adapter;
	private CustomizableLayoutSection layoutSection;
	private String entityName;
	private String idFieldName;
	private List<Map<String, String>> dataList;
	private List<MobileListFilter> filters;
	/**
	 * Status label whose text is built as the translated "all" followed by the entity label, as
	 * done in setStatusTitle.
	 */
	private TextView statusText; //全部"产品"
	private ImageView newBackButton;
	private ImageView newSearchButton;
	
	private Context context;
	/**
	 * When true, a refresh shows no toast; it is cleared after each page that parses without
	 * error, including load-more pages.
	 */
	private boolean quiet;
	

	/**
	 * Handed to the adapter only when loadList builds it, so it has to be set before that response
	 * arrives.
	 */
	private ItemClickListener removeListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters from the XML are not applied
		// against the container.
		View view = inflater.inflate(R.layout.customizable_list_fragment, null);
		
		backButton = (ImageView) view.findViewById(R.id.customizable_list_fgmt_back_btn);
		headerTitle = (TextView) view.findViewById(R.id.customizable_list_fgmt_title_tv); 
		searchButton = (ImageView) view.findViewById(R.id.customizable_list_fgmt_search_btn);
		addButton = (ImageView) view.findViewById(R.id.customizable_list_fgmt_add_btn);

		listView = (XListView) view.findViewById(R.id.customizable_list_fgmt_xlistview);
		TextView emptyView = (TextView) view.findViewById(R.id.customizable_list_fgmt_empty_view);
		emptyView.setText(LanguageManager.translate("temporarilyNoData"));
		listView.setEmptyView(emptyView);
		
		newBackButton = (ImageView) view.findViewById(R.id.customizable_list_fgmt_new_back_btn);
		newSearchButton = (ImageView) view.findViewById(R.id.customizable_list_fgmt_new_search_btn);
		statusText = (TextView) view.findViewById(R.id.customizable_list_fgmt_inform_check_content_tv);
		
		// Pull-up loading calls onLoadMore and pull-down calls onRefresh, both on this fragment.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The loading dialog opened here is closed only by loadList's response handler, on every
		// branch except a thrown exception.
		DialogUtils.showLoading(this.getActivity()).show();
		
		return view;
	}

	
	/**
	 * Null until loadList's response has been handled.
	 */
	public List<MobileListFilter> getFilters(){
		return this.filters;
	}
	
	public ImageView getAddButton() {
		return addButton;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getIdFieldName() {
		return idFieldName;
	}

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	/**
	 * Before loadList builds the adapter, only the data is stored.
	 */
	public void setDataList(List<Map<String, String>> dataList) {
		this.dataList = dataList;
		
		if (this.adapter != null) {
			// The adapter exists only after a successful loadList with a usable layout.
			this.adapter.setDataList(dataList);
		}
	}
	public void setStatusTitle(String title) {
		statusText.setText(LanguageManager.translate("all")+title);
	}

	/**
	 * Set to the entity label by loadList's response.
	 */
	private String searchKeyword;
	public void setSearchKeyword(String keyword) {
		searchKeyword = keyword;
	}
	public String getSearchKeyword() {
		return searchKeyword;
	}
	
	/**
	 * Used by loadPage for every refresh and load-more; loadList does not set it.
	 */
	private String criteria;
	public String getCriteria() {
		return criteria;
	}


	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}


	public void setBackClickListener(View.OnClickListener listener) {
		if (backButton != null) {
			backButton.setOnClickListener(listener);
		}
		if (newBackButton != null) {
			newBackButton.setOnClickListener(listener);
		}
		
	}

	public void setSearchClickListener(View.OnClickListener listener) {
		if (searchButton != null) {
			searchButton.setOnClickListener(listener);
		}
		if (newSearchButton != null) {
			newSearchButton.setOnClickListener(listener);
		}
	}

	public void setAddClickListener(View.OnClickListener listener) {
		if (addButton != null) {
			addButton.setOnClickListener(listener);
		}
	}

	/**
	 * The dataList argument only forces the "(1=0)" criteria below; the rows shown always come
	 * from the response.
	 */
	protected void loadList(Context context,
		String entityName, 
		List<Map<String, String>> dataList,
		String criteria, 
		final ItemClickListener itemClickListener,
		final OnGetViewListener2 getViewListener,
		final boolean hasFirstColumn
	) {
		// Kept so that loadPage's toasts use the same context.
		this.context  = context;
		this.entityName = entityName;

		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);
		// "(1=0)" matches no row, so an empty criteria or a non-null dataList makes the first
		// request return metadata with no rows.
		if (criteria == null || "".equals(criteria.trim()) || dataList != null) {
			criteria = "(1=0)";
		}
		params.put("criteria", criteria);
		// A new list always starts at the first row.
		this.offset=0;
		params.put("firstResult", this.offset);
		params.put("maxResults", "20");

		HttpUtils.sendRequest("mobileApp/queryCustomizableListView",
				params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.log("response:", response);
				if (JsonUtils.isValidResponse(response)) {
					if (JsonUtils.hasError(response)) {
						String msg = JsonUtils.getErrorMessage(response, "");
						ToastUtils.showToast(context, msg);
						DialogUtils.dismissLoading();
					} else {
						if (JsonUtils.containsKey(response, "layoutError")) {
							ToastUtils.showToast(context, LanguageManager.translate("checkIfThelayoutComplted"));
							DialogUtils.dismissLoading();
						} else {
							// Reset to an empty list first, so a layout with no rows leaves no
							// previous rows behind.
							CustomizableListFragment.this.dataList = new ArrayList<Map<String,String>>();
							CustomizableListViewJsonEntity data = JsonUtils.parseCustomizableListView(response);
							
							CustomizableListFragment.this.layoutSection = data.getSection();
							CustomizableListFragment.this.filters=data.getFilters();
							// A section with no rows means the server layout is unusable. The
							// adapter is not created in that case, so later setDataList calls
							// only store the data.
							if (CustomizableListFragment.this.layoutSection.getRows().size() == 0) {
								DialogUtils.dismissLoading();
								ToastUtils.showToast(context, LanguageManager.translate("checkIfThelayoutComplted"));
							}else{
								// Only when this flag is set is the status label given the entity
								// label.
								if(hasFirstColumn){
									setStatusTitle(data.getEntityLabel());
								}
								setSearchKeyword(data.getEntityLabel());
								
								CustomizableListFragment.this.idFieldName = data.getIdFieldName();
								CustomizableListFragment.this.dataList = data.getDataList();
								// offset becomes the number of rows received; 20 rows gives 20,
								// the firstResult of the next load-more.
								CustomizableListFragment.this.offset = CustomizableListFragment.this.dataList.size();
								
								boolean isShowFieldName=false;
								// Field names are shown only when the section's value is exactly
								// the string "true".
								if("true".equals(data.getSection().getIsShowFieldName())){
									isShowFieldName=true;
								}
								CustomizableListFragment.this.adapter = new CustomizableListViewAdapter(context, data
										, itemClickListener, getViewListener, false,isShowFieldName);
								CustomizableListFragment.this.adapter
										.setOnItemRemoveListener(removeListener);
								CustomizableListFragment.this.listView.setAdapter(adapter);
								
								// 首页不足一页时不再加载更多
								if(CustomizableListFragment.this.dataList.size()<Integer.valueOf("20")){
									CustomizableListFragment.this.listView.showNoMoreData();
								}
								
								DialogUtils.dismissLoading();
							}
						}
					}
				} else {
					ToastUtils.showToast(context, LanguageManager.translate("requestDataFailed"));
					DialogUtils.dismissLoading();
				}
			}
		});
	}
	


	// 分页查询的起始位置
	private int offset;
	/**
	 * Pull-down reload from the first row.
	 */
	@Override
	public void onRefresh() {
		loadPage(false);
	}

	/**
	 * Pull-up fetch of the next 20 rows after offset.
	 */
	@Override
	public void onLoadMore() {
		loadPage(true);
	}

	private void loadPage(final boolean isLoadMore) {
		RequestParams params = new RequestParams();
		params.put("entityName", this.entityName);
		// This uses the criteria set through setCriteria, not the criteria passed to loadList.
		params.put("criteria", getCriteria());
		// Saved so every failure branch can put offset back; a failed refresh then leaves it at
		// the number of rows still shown.
		int tmpOffset = this.offset;
		// A refresh starts over at row 0, while load-more continues from offset.
		if(!isLoadMore){
			this.offset=0;
		}
		params.put("firstResult", this.offset);
		params.put("maxResults", "20");
		
		
		HttpUtils.sendRequest("mobileApp/queryCustomizableListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.log("response:", response);
						if (JsonUtils.isValidResponse(response)) {
							if (JsonUtils.hasError(response)) {
								String msg = JsonUtils.getErrorMessage(response, "");
								CustomizableListFragment.this.offset = tmpOffset;
								updateRefreshState(null, false);
								ToastUtils.showToast(context, msg); // 返回结果后Toast消息 退出刷新页面
							} else {
								if (JsonUtils.containsKey(response, "layoutError")) {
									CustomizableListFragment.this.offset = tmpOffset;
									updateRefreshState(null, false);
									ToastUtils.showToast(context, LanguageManager.translate("checkIfThelayoutComplted"));
								} else {
								
									List<Map<String, String>> list = JsonUtils.parseCustomizableListView(response).getDataList();
									if(!isLoadMore){ //刷新时直接设置
										
										// Refresh outcomes: 20 rows means the page is full, so
										// load-more stays available; 0 rows shows "noMore"; 1 to
										// 19 rows shows "isNewest". Both of the last two show the
										// no-more state, and all three cases update the refresh
										// time.
										if(list.size()==Integer.valueOf("20")){
											if(!quiet){
												ToastUtils.showToast(context, LanguageManager.translate("isNewest"));
											}
											updateRefreshState(new Date(), false);
										}else if(list.size()<=0){
											if(!quiet){
												ToastUtils.showToast(context, LanguageManager.translate("noMore"));
											}
											updateRefreshState(new Date(), true);
										}else if(list.size()<Integer.valueOf("20")){
												if(!quiet){
													ToastUtils.showToast(context, LanguageManager.translate("isNewest"));
												}
												updateRefreshState(new Date(), true);
										}
										
										//直接刷新数据
										setDataList(list);
										CustomizableListFragment.this.offset = list.size();
									}
									else{
										// A full page of 20 is appended and load-more stays
										// available; with 20 rows loaded, offset goes from 20 to
										// 40.
										if(list.size()==Integer.valueOf("20")){
											ToastUtils.showToast(context, LanguageManager.translate("isNewest"));
											updateRefreshState(null, false);
											//加载更多另设数据
											dataList.addAll(list);
											setDataList(dataList);
										}else if(list.size()<=0){
											ToastUtils.showToast(context, LanguageManager.translate("noMore"));
											updateRefreshState(null, true);
										}else if(list.size()<Integer.valueOf("20")){
											ToastUtils.showToast(context, LanguageManager.translate("isNewest"));
											updateRefreshState(null, true);
											//加载更多另设数据
											dataList.addAll(list);
											setDataList(dataList);
										}
										
										// Advanced by the rows received, which is unchanged for an
										// empty page.
										CustomizableListFragment.this.offset = CustomizableListFragment.this.offset+list.size();
									}
									quiet=false;
								}
							}
						} else {
							// An invalid response restores offset and only stops the spinners,
							// without showing the no-more state.
							CustomizableListFragment.this.offset = tmpOffset;
							updateRefreshState(null, false);
							ToastUtils.showToast(context, LanguageManager
									.translate("requestDataFailed"));
						}
					}
				});
	}

	/**
	 * 界面更新.
	 * 
	 * @param d
	 *            刷新时间,为null时不更新
	 * @param isNoMore
	 *            是否没有更多数据
	 */
	private void updateRefreshState(final Date d, boolean isNoMore) {
		// Both indicators are stopped, because the caller does not track whether a refresh or a
		// load-more is running.
		listView.stopRefresh();
		listView.stopLoadMore();
		if(d!=null){
			// The time passed in is shown, formatted to the minute.
			listView.setRefreshTime(DateUtils2.formatMinute(d));
		}
		if (isNoMore) {
			listView.showNoMoreData();
		}
	}
	
}
