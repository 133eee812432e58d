/*
 * Lists records of the entity given at construction, in pages of 20 from mobileApp/queryListView
 * with a fixed set of field names, and lets each row post one of three account-pool actions.
 * loadData handles the first load, pull-to-refresh and load-more; these share the firstResult
 * offset and the dataList behind the single DynamicListViewAdapter. setItemControlListeners wires
 * each row's controls to confirm dialogs that call performAccountAction. A successful action
 * either reloads the first page or drops the row through removeRecord, and tapping the row body
 * opens the record's generic home page.
 */
package com.velnorel.android.activity.common.mycenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.BaseListAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighSeasListFragment extends BaseListAdapter {

	/**
	 * Offset of the page most recently requested: 0 for the first load and for refresh, raised by
	 * 20 before each load-more request.
	 */
	private int firstResult = 0;

	private List<Map<String, String>> dataList;

	private DynamicListViewAdapter adapter;

	public HighSeasListFragment(Context context, String fieldNames, String entityName, XListView listView) {
		super(context, fieldNames, entityName, "modifiedOn", listView);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// 监听函数的实现
		listView.setXListViewListener(this);
		// Blocking descendant focus lets row clicks reach the list even though the rows contain
		// clickable controls.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setFastScrollEnabled(true);
		listView.setSelector(R.color.transparent);

		listView.setBackgroundResource(R.color.main_viewgroup_bg);
		listView.setDivider(null);
		
		// The null divider plus a 10dp height spaces the rows with the background showing between
		// them. The height has to follow setDivider(null), which resets it.
		listView.setDividerHeight(DensityUtils.dipToPx(getContext(), 10));
	}

	/**
	 * @see BaseListAdapter#createView()
	 */
	@Override
	public View createView() {

		// Passing isInit as true suppresses the isNewest toast on the first load.
		loadData(true, false);

		return getListView();
	}

	/**
	 * isInit only decides whether a refresh shows a toast, and isLoadMore chooses between
	 * appending and replacing. Example: the first load sends 0, a load-more then sends 20, and a
	 * refresh goes back to 0.
	 */
	private void loadData(final boolean isInit, final boolean isLoadMore) {

		RequestParams params = new RequestParams();

		// advance the page offset when loading more, restart otherwise
		if (isLoadMore) {
			// The offset moves before the request goes out, so it already holds the offset of the
			// page being fetched.
			firstResult += 20;
		} else {
			firstResult = 0;
		}

		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(20));
		params.put("entityName", getUrl());
		// All field names travel in one parameter, joined with @@@.
		params.put("fieldNames",
				"accountName@@@applyStatus@@@lastContactedOn@@@lastConvertDate@@@owningUser@@@autoReleaseDate@@@owningHighSea");
		params.put("criteria", getKey());

		HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {

				// On an error response the indicators stop and the list is left unchanged.
				if (JsonUtils.isError(responseBody)) {
					DialogUtils.dismissLoading();
					ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(responseBody));
					finishLoading();
				} else {

					DynamicListViewJsonEntity entity = JsonUtils.parseDynamicListView(responseBody);
					if (isLoadMore) {

						if (entity.getData().size() < 1) {
							ToastUtils.showToast(getContext(), LanguageManager.translate("noMore"));
						} else {

							// dataList is only assigned by a non-load-more response, so load-more
							// is skipped until the first page has arrived.
							dataList.addAll(entity.getData());

							adapter.setNewData(dataList);
						}

						finishLoading();

						// A short page, for example 8 rows, means there is no further page, so
						// load-more is hidden. A full page of 20 leaves it as it was.
						if (entity.getData().size() < 20) {
							getListView().hideLoadMore();
						}

					} else {

						if (!isInit) {
							ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));
						}

						// A first load or a refresh replaces dataList with the new page.
						dataList = entity.getData();

						// The adapter and its control listeners are created only once; later
						// reloads just push new data into it.
						if (adapter == null) {
							adapter = new DynamicListViewAdapter(getContext(), entity,
									"high_seas_fragment_list_item_", R.layout.high_seas_fragment_list_item_layout,
									null, null, new OnGetViewListener2() {
										@Override
										public void onGetView(int position, View convertView, ViewGroup parent,
												Map<String, String> dataMapRef) {

											TextView tvApply = (TextView) convertView
													.findViewById(R.id.high_seas_fragment_list_item_apply);

											// An applyStatus-value of 1 labels the button with the
											// freed text and anything else with claim. The confirm
											// dialog later reads the same field to choose release
											// or pickup.
											if ("1".equals(dataMapRef.get("applyStatus-value"))) {
												tvApply.setText(LanguageManager.translate("freed"));
											} else {
												tvApply.setText(LanguageManager.translate("claim"));
											}

											TextView tvApplyStatus = (TextView) convertView
													.findViewById(R.id.high_seas_fragment_list_item_tvApplyStatus);

											// An empty status text shows notClaimed; any text at
											// all is replaced by haveClaimed.
											if (TextUtils.isEmpty(tvApplyStatus.getText())) {
												tvApplyStatus.setText(LanguageManager.translate("notClaimed"));
											} else {
												tvApplyStatus.setText(LanguageManager.translate("haveClaimed"));
											}
										}
									});

							getListView().setAdapter(adapter);

							setItemControlListeners(adapter);
						} else {
							adapter.setNewData(dataList);
						}

						finishLoading();

						// Exactly 20 rows shows load-more again, which an earlier short page may
						// have hidden.
						if (entity.getData().size() == 20) {
							getListView().showLoadMore();
						} else {
							getListView().hideLoadMore();
						}
					}
				}
			}
		});
	}

	/**
	 * Maps the names of a row's views to click handlers. The content area opens the record, and
	 * the apply and into-customer controls open confirm dialogs.
	 */
	private void setItemControlListeners(final DynamicListViewAdapter adapter) {
		Map<String, ItemClickListener> itemControlListenerMap = new HashMap<String, ItemClickListener>();

		ItemClickListener applyListener = new ItemClickListener() {

			@Override
			public void onClick(View view, final Map<String, String> dataMapRef) {
				// The clicked control's own label is reused in the confirm question.
				final String text = ((TextView) view).getText().toString();

				DialogUtils.showConfirmDialog(getContext(),
						LanguageManager.translate("isConfirm") + text + "？", null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if ("1".equals(dataMapRef.get("applyStatus-value"))) {

									performAccountAction("mobileAccountPool/release", dataMapRef.get("accountId"));

								} else {

									performAccountAction("mobileAccountPool/pickup", dataMapRef.get("accountId"));

								}
							}
						}).show();
			}
		};

		ItemClickListener intoCustomerListener = new ItemClickListener() {
			@Override
			public void onClick(View view, final Map<String, String> dataMapRef) {
				DialogUtils.showConfirmDialog(getContext(),
						LanguageManager.translateWithFallback("isConfirm", "assignShareType_transAccount") + "？",
						null, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								performAccountAction("mobileAccountPool/retweet", dataMapRef.get("accountId"));
							}
						}).show();
			}
		};

		// Opens the record by accountId with request code 6020; the context must be an Activity
		// for the cast.
		itemControlListenerMap.put("high_seas_fragment_list_content_layout", new ItemClickListener() {

			@Override
			public void onClick(View view, Map<String, String> rowData) {
				Intent intent = new Intent(getContext(), GenericHomePageActivity.class);
				intent.putExtra("entityId", rowData.get("accountId"));
				intent.putExtra("entityName", getUrl());
				((Activity) getContext()).startActivityForResult(intent, 6020);
			}
		});

		itemControlListenerMap.put("high_seas_fragment_list_item_apply", applyListener);
		itemControlListenerMap.put("high_seas_fragment_list_item_into_customer", intoCustomerListener);

		adapter.setOnItemControlClickListenerMap(itemControlListenerMap);
	}

	/**
	 * Posts id to the given action path and shows a loading dialog until the reply. A successful
	 * retweet removes the row locally, while release and pickup reload from offset 0 with isInit
	 * true, so no isNewest toast appears.
	 */
	private void performAccountAction(final String action, final String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);

		DialogUtils.showLoading(getContext()).show();

		HttpUtils.post(action, params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				DialogUtils.dismissLoading();

				if (JsonUtils.isError(responseBody)) {
					ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(responseBody));
				} else {

					if ("mobileAccountPool/retweet".equals(action)) {
						HighSeasListFragment.this.removeRecord(id);
					} else {
						loadData(true, false);
					}

					ToastUtils.showToast(getContext(), JsonUtils.getMessage(responseBody, "success"));
				}
			}
		});
	}

	/**
	 * Matches rows by accountId, removes the first match and sends dataList back to the adapter.
	 * Breaking at once keeps the for-each iterator off the modified list.
	 */
	@Override
	public void removeRecord(String id) {
		super.removeRecord(id);

		for (Map<String, String> map : dataList) {
			if (id.equals(map.get("accountId"))) {
				dataList.remove(map);
				adapter.setNewData(dataList);
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		loadData(false, false);
	}

	/**
	 * Until a first page has set dataList there is nothing to append to, so the indicator is just
	 * stopped.
	 */
	@Override
	public void onLoadMore() {
		if (dataList == null) {
			finishLoading();
			return;
		}
		loadData(false, true);
	}

	/**
	 * Stops both indicators and stamps the header with the current time, formatted to the minute.
	 */
	private void finishLoading() {
		getListView().stopRefresh();
		getListView().stopLoadMore();
		getListView().setRefreshTime(DateUtils2.formatMinute(new Date()));
	}
}
