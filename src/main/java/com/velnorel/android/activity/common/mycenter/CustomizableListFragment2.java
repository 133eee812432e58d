/*
 * Shows a server-configured list of custom entity records in a pull-to-refresh list, fetching
 * pages of 20 rows from mobileApp/queryCustomizableListView with the entity name and criteria
 * given at construction. createView calls loadFirstPage, which parses the layout section, the id
 * field name and the rows, and builds the adapter. onRefresh and onLoadMore go through loadData,
 * which replaces or appends to dataList and pushes it into that adapter via setDataList.
 * firstResult is the page offset shared by these paths. idFieldName from the first page is the key
 * removeRecord matches rows on, and tapping a row opens the generic home page for that record.
 */
package com.velnorel.android.activity.common.mycenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.adapter.CustomizableListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.BaseListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CustomizableListFragment2 extends BaseListAdapter {

	/**
	 * Offset of the last page loaded: 0 after the first page or a refresh, then 20, 40 and so on
	 * as load-more responses arrive.
	 */
	private int firstResult = 0;
	/**
	 * Built only by loadFirstPage when the layout has rows; it stays null otherwise, which
	 * setDataList checks for.
	 */
	private CustomizableListViewAdapter adapter;
	private List<Map<String, String>> dataList;
	private CustomizableLayoutSection section;
	/**
	 * Key in each row map that holds the record id, read from the first response and used by
	 * removeRecord to find rows.
	 */
	private String idFieldName;

	public CustomizableListFragment2(Context context, String fieldNames, String entityName, XListView listView) {

		super(context, fieldNames, entityName, null, listView);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		// This object receives the list's pull gestures, so onRefresh and onLoadMore below are
		// called from here.
		listView.setXListViewListener(this);

		listView.setBackgroundResource(R.color.white);
		listView.setCacheColorHint(R.color.transparent);
		// setDivider(null) resets the divider height, so the 8dp gap only holds because it is set
		// after this call; rows are spaced apart with no line drawn between them.
		listView.setDivider(null);
		
		listView.setDividerHeight(DensityUtils.dipToPx(getContext(), 8));
		
		listView.setSelector(R.color.transparent);

		listView.setPadding(DensityUtils.dipToPx(getContext(), 4), 0, DensityUtils.dipToPx(getContext(), 4),
				0);
	}

	/**
	 * Loads the first page and returns the list view.
	 */
	@Override
	public View createView() {
		// The first load builds the adapter; onRefresh and onLoadMore call setDataList, which
		// only updates the adapter once this has built it.
		loadFirstPage();
		return getListView();
	}

	/**
	 * Requests offset 0 and, on a usable response, builds the adapter from the parsed entity. An
	 * invalid response, a server error, a layoutError code or a layout with no rows each end in a
	 * toast, with no adapter set.
	 */
	protected void loadFirstPage() {
		// prepare the params for the custom list view template criteria
		RequestParams params = new RequestParams();

		params.put("entityName", getUrl());
		params.put("criteria", getKey());

		// Resets the shared offset so that a later load-more asks for offset 20 next.
		firstResult = 0;
		params.put("firstResult", firstResult);
		params.put("maxResults", "20");

		HttpUtils.post("mobileApp/queryCustomizableListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String responseBody) {

				LogUtils.log("response:", responseBody);

				if (!JsonUtils.isValidResponse(responseBody)) {
					ToastUtils.showToast(getContext(), LanguageManager.translate("requestDataFailed"));
				} else {
					if (JsonUtils.isError(responseBody)) {
						ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(responseBody, ""));

					} else {
						// A layoutError code means the list template is not set up, so no data is
						// parsed.
						if (JsonUtils.hasErrorCode(responseBody, "layoutError")) {
							ToastUtils.showToast(getContext(), LanguageManager.translate("checkIfThelayoutComplted"));
						} else {

							// dataList is reset to an empty list before parsing, so it is non-null
							// even when the layout turns out to have no rows.
							dataList = new ArrayList<Map<String, String>>();

							CustomizableListViewJsonEntity viewJsonEntity = JsonUtils
									.parseCustomizableListView(responseBody);

							section = viewJsonEntity.getSection();
							idFieldName = viewJsonEntity.getIdFieldName();

							// A section with no rows has nothing to render the data with, so the
							// rows are dropped and only a toast is shown.
							if (section.getRows().size() == 0) {
								ToastUtils.showToast(getContext(), LanguageManager.translate("checkIfThelayoutComplted"));
							} else {
								dataList = viewJsonEntity.getDataList();

								// Every row's click goes to the listener from
								// createItemClickListener passed in here.
								adapter = new CustomizableListViewAdapter(getContext(), viewJsonEntity,
										createItemClickListener(), null, false, false);

								getListView().setAdapter(adapter);
								/**
								 * load data
								 */
								if (dataList.size() < Integer.valueOf("20")) {
									// 所有数据都加载完毕，没有更多的数据可以加载，所以，需要隐藏加载更多
									getListView().hideLoadMore();
								}

								// An empty first page gets the title view as its empty view;
								// load-more was already hidden above because 0 < 20.
								if (dataList.size() == 0) {
									getListView().setEmptyView(getTitleView());
								}

							}

						}
					}

				}

			}

		});

	}

	@Override
	public void onRefresh() {
		// Refresh restarts from offset 0 and replaces the whole list.
		this.loadData(false);
	}

	@Override
	public void onLoadMore() {
		// Load-more asks for the page after firstResult and appends it to the rows already shown.
		this.loadData(true);
	}

	/**
	 * Shared by pull-to-refresh (offset 0) and load-more (offset += 20, e.g. 0, 20, 40). The
	 * offset advances only once a response is parsed, so a failed load-more retries the same page.
	 */
	private void loadData(final boolean isLoadMore) {

		// prepare the params for the custom list view template criteria
		RequestParams params = new RequestParams();
		params.put("entityName", getUrl());
		params.put("criteria", getKey());

		// Example: after one load-more firstResult is 20, so the next load-more sends 40 while a
		// refresh sends 0.
		final int nextFirstResult;
		if (!isLoadMore) {
			nextFirstResult = 0;
		} else {
			nextFirstResult = firstResult + 20;
		}

		params.put("firstResult", nextFirstResult);
		params.put("maxResults", "20");

		HttpUtils.post("mobileApp/queryCustomizableListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String responseBody) {

				LogUtils.log("response:", responseBody);

				if (!JsonUtils.isValidResponse(responseBody)) {
					CustomizableListFragment2.this.stopRefreshing();
					ToastUtils.showToast(getContext(), LanguageManager.translate("requestDataFailed"));
				} else {
					if (JsonUtils.isError(responseBody)) {
						// Every branch stops the spinner, including invalid responses and layout
						// errors.
						CustomizableListFragment2.this.stopRefreshing();
						ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(responseBody, ""));

					} else {
						if (JsonUtils.hasErrorCode(responseBody, "layoutError")) {
							CustomizableListFragment2.this.stopRefreshing();
							ToastUtils.showToast(getContext(), LanguageManager.translate("checkIfThelayoutComplted"));
						} else {

							CustomizableListViewJsonEntity viewJsonEntity = JsonUtils
									.parseCustomizableListView(responseBody);
							List<Map<String, String>> newDataList = viewJsonEntity.getDataList();
							firstResult = nextFirstResult;

							if (!isLoadMore) {
								// The branches differ only in their toast. setDataList runs after
								// them whatever the count, so a refresh that returns 0 rows also
								// empties the list.
								if (newDataList.size() == Integer.valueOf("20")) {
									ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));
									CustomizableListFragment2.this.stopRefreshing();
								} else if (newDataList.size() <= 0) {
									ToastUtils.showToast(getContext(), LanguageManager.translate("noMore"));
									CustomizableListFragment2.this.stopRefreshing();
								} else if (newDataList.size() < Integer.valueOf("20")) {
									ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));
									CustomizableListFragment2.this.stopRefreshing();
								}
								setDataList(newDataList);
							} else {
								// Load-more appends to the current dataList and hands the same
								// list back; for example, 20 rows shown plus 7 returned gives 27.
								// An empty page leaves the list untouched.
								if (newDataList.size() == Integer.valueOf("20")) {
									ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));
									CustomizableListFragment2.this.stopRefreshing();
									dataList.addAll(newDataList);
									setDataList(dataList);
								} else if (newDataList.size() <= 0) {
									ToastUtils.showToast(getContext(), LanguageManager.translate("noMore"));
									CustomizableListFragment2.this.stopRefreshing();
								} else if (newDataList.size() < Integer.valueOf("20")) {
									ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));
									CustomizableListFragment2.this.stopRefreshing();
									dataList.addAll(newDataList);
									setDataList(dataList);
								}

							}

						}
					}

				}

			}

		});
	}

	/**
	 * Ends both the pull-to-refresh and load-more indicators and stamps the header with the
	 * current time, formatted to the minute.
	 */
	private void stopRefreshing() {
		getListView().stopRefresh();
		getListView().stopLoadMore();
		getListView().setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	/**
	 * Updates the adapter only if it is set, i.e. the first page loaded with a non-empty layout.
	 */
	public void setDataList(List<Map<String, String>> dataList) {
		// The field keeps the caller's list itself, so the load-more path later appends to
		// whatever list was passed in here.
		this.dataList = dataList;
		if (adapter != null) {
			adapter.setDataList(dataList);
		}
	}

	/**
	 * Builds the row click handler. The record id is read from the row's view tagged
	 * listview_id_field_tag, not from the row map.
	 */
	private ItemClickListener createItemClickListener() {

		return new ItemClickListener() {

			@Override
			public void onClick(View view, Map<String, String> dataMapRef) {

				TextView idView = (TextView) view.findViewWithTag("listview_id_field_tag");

				String entityId = idView.getText().toString().trim();

				// The context must be an Activity, because it is cast below to start
				// GenericHomePageActivity with request code 9999, the current entity name and the
				// id read from the row.
				Intent intent = new Intent(getContext(), GenericHomePageActivity.class);
				intent.putExtra("entityName", getUrl());
				intent.putExtra("entityId", entityId);
				intent.putExtra("entityLabel", LanguageManager.translate("custom"));

				((Activity) CustomizableListFragment2.this.getContext()).startActivityForResult(intent, 9999);

			}

		};

	}

	/**
	 * Removes the first row whose idFieldName value equals id, then refreshes the adapter.
	 * Breaking right after the removal keeps the for-each iterator from advancing over the
	 * modified list.
	 */
	@Override
	public void removeRecord(String id) {
		super.removeRecord(id);
		int i = 0;
		for (Map<String, String> map : dataList) {

			if (map.get(idFieldName).equals(id)) {
				dataList.remove(i);
				break;
			}
			i++;

		}
		adapter.notifyDataSetChanged();
	}

}
