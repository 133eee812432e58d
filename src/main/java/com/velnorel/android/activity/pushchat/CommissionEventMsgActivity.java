/*
 * Shows a paged list of to-do notification messages fetched from the server, filterable by message
 * type and by a preset or custom date range. onCreate builds the views, wires the two filter
 * controls, then requests the type list and the first page in parallel. Filter popups,
 * pull-to-refresh, load-more and onRestart all end in a request to the same endpoint; each reply
 * fills displayItems, where "audit_flow" items first need a second per-item request before being
 * added. refreshAdapter then pushes displayItems into the adapter. The request methods share
 * firstResult, displayItems and pendingAuditCount, so a newer request invalidates replies still
 * pending from an older one.
 */
package com.velnorel.android.activity.pushchat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.common.ExchangeMsgActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.adapter.CommissionEventMsgAdapter;
import com.velnorel.android.model.pushchat.MessageNotifyEntityItem;
import com.velnorel.android.model.pushchat.NewMessageEntity;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Acts as the XListView listener, so pull gestures arrive in onRefresh and onLoadMore.
 */
public class CommissionEventMsgActivity extends BaseActivity implements XListView.IXListViewListener {

	private TextView typeTitleText;
	private RelativeLayout typeTitleLayout;
	private GoogleIconTextView timeIcon;
	private Button readAllButton;

	private XListView listView;
	private CommissionEventMsgAdapter adapter;

	/**
	 * Offset sent as firstResult; reset to 0 for every request that is not a load-more, and
	 * otherwise replaced by the value the server returns.
	 */
	private int firstResult = 0;
	/**
	 * Number of audit_flow items in the current page whose second request has not answered yet;
	 * only counted down during a load-more.
	 */
	private int pendingAuditCount = 0;

	/**
	 * Page size; a page with fewer items than this marks the list as having no more data.
	 */
	private final int pageSize = 10;

	/**
	 * Key from typeMap sent as messageType; null until a type is picked, and the empty key stands
	 * for the all-types entry.
	 */
	private String messageType;
	/**
	 * Preset values "0", "1" and "3" come from the time popup, "5" means the custom range in
	 * startTime/endTime, and picking a type resets it to "".
	 */
	private String dateFilter;

	private ArrayList<String> timeOptions;
	/**
	 * Type key to display name, in server order; the empty key is inserted first so the all-types
	 * entry heads the popup.
	 */
	private LinkedHashMap<String, String> typeMap;
	/**
	 * Popup row position to type key, rebuilt each time the type popup opens.
	 */
	private LinkedHashMap<Integer, String> typeIndexMap;

	private List<MessageNotifyEntityItem> messageList;
	/**
	 * List handed to the adapter; a new instance is created per reply, and pending audit callbacks
	 * compare identity against it to detect that they are stale.
	 */
	private List<MessageNotifyEntityItem> displayItems;

	/**
	 * Range bounds in epoch milliseconds; 0 means unset, and endTime is exclusive, one day past
	 * the chosen end date.
	 */
	private Long startTime = 0l;
	private Long endTime = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_notify_activity_view);

		initViews();
		bindListeners();
		loadData();
	}

	private void bindListeners() {
		typeTitleLayout.setOnClickListener(this);
		timeIcon.setOnClickListener(this);
	}

	/**
	 * Only ids of exactly 40 characters are opened; the first four characters pick the target
	 * screen and its extra keys. For example an id starting "003-" opens ContactHomePageActivity
	 * with contactId, while an unlisted prefix falls through to GenericHomePageActivity, which
	 * also receives entityName.
	 */
	private void openRecordDetail(String entityName, String relatedId) {
		if (relatedId.length() != 40) {
			ToastUtils.showToast(CommissionEventMsgActivity.this,
					LanguageManager.translate("recordNotExistOrDelete"));
			return;
		}

		Intent intent = new Intent();
		
		if("004-".equals(relatedId.substring(0, 4))){
			intent.setClass(CommissionEventMsgActivity.this, EventViewGraphActivity.class);
			intent.putExtra("activityId", relatedId);
			intent.putExtra("eventMsgParam", "eventMsgParam");
			
		} else if ("011-".equals(relatedId.substring(0, 4))) {
			intent.setClass(CommissionEventMsgActivity.this, ApprovalDetailActivity.class);
			intent.putExtra("approvalId", relatedId);
			intent.putExtra("approvalParam", "approvalNOCommentParam");
			
		} else if ("014-".equals(relatedId.substring(0, 4))) {
			intent.setClass(CommissionEventMsgActivity.this, FreshDetailActivity.class);
			intent.putExtra("activityId", relatedId);
			intent.putExtra("eventMsgParam", "eventMsgParam");
			
		} else if ("002-".equals(relatedId.substring(0, 4))) {
			intent.setClass(CommissionEventMsgActivity.this, AccountHomePageActivity.class);
			intent.putExtra("accountId", relatedId);
			
		} else if ("003-".equals(relatedId.substring(0, 4))) {
			intent.setClass(CommissionEventMsgActivity.this, ContactHomePageActivity.class);
			intent.putExtra("contactId", relatedId);
			
		} else if ("225-".equals(relatedId.substring(0, 4))) {
			intent.setClass(CommissionEventMsgActivity.this, ExchangeMsgActivity.class);
			intent.putExtra("exchangeId", relatedId);
			
		} else {
			intent.setClass(CommissionEventMsgActivity.this, GenericHomePageActivity.class);
			intent.putExtra("entityId", relatedId);
			intent.putExtra("entityName", entityName);
			
		}
		startActivity(intent);
	}

	/**
	 * The type list and the first page load concurrently; the type popup does nothing until the
	 * type list has arrived.
	 */
	private void loadData() {
		loadTodoEventTypes();

		DialogUtils.showLoading(this).show();
		loadMessages(false ,true);
	}

	/**
	 * Expects a JSON array of maps and merges every entry of every map into typeMap. A repeated
	 * key overwrites its name but keeps its first position, since LinkedHashMap re-insertion does
	 * not reorder. On an error reply typeMap is left as it was.
	 */
	private void loadTodoEventTypes() {
		HttpUtils.post("mobileApp/getToDoEventList",
				null, new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Log.d("AsyncHttpClient", content);

						if (JsonUtils.isError(content)) {
							Toast.makeText(CommissionEventMsgActivity.this,
									JsonUtils.getErrorMessage(content, ""), Toast.LENGTH_SHORT)
									.show();
							return;
						}

						List<Map<String, String>> data = new Gson().fromJson(
								content,
								new TypeToken<List<Map<String, String>>>() {
								}.getType());

						// Reuses the existing map so a repeat load replaces the entries instead of
						// adding to them.
						if (typeMap == null) {
							typeMap = new LinkedHashMap<String,String> ();
						} else {
							typeMap.clear();
						}

						// 加入 "全部" 条目
						typeMap.put("", LanguageManager.translate("allTodoEvent"));

						// 把动态获取的条目加入到Map中
						for (Map<String, String> map : data) {
							Set<String> keySet = map.keySet();
							for (String key : keySet) {
								typeMap.put(key, map.get(key));
							}
						}
					}
				});
	}

	private void initViews() {

		listView = (XListView) findViewById(R.id.message_notify_activity_listview);
		listView.setPullRefreshEnable(true);// 设置允许下拉刷新
		listView.setPullLoadEnable(true);// 设置允许上拉加载
		// Pull gestures now call onRefresh and onLoadMore.
		listView.setXListViewListener(this);

		typeTitleText = (TextView) findViewById(R.id.message_notify_activity_type_title_tv);
		readAllButton = (Button) findViewById(R.id.message_notify_activity_read_all_btn);

		typeTitleLayout = (RelativeLayout) findViewById(R.id.message_notify_activity_type_title_layout);
		timeIcon = (GoogleIconTextView) findViewById(R.id.message_notify_activity_time_icon);

		typeTitleText.setText(LanguageManager.translate("allTodoEvent"));
		readAllButton.setText(LanguageManager.translate("allHadRead"));

		ImageView imageButton = (ImageView) findViewById(R.id.message_notify_activity_back_btn);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The time filter icon is shown and the read-all button hidden on this screen.
		timeIcon.setVisibility(View.VISIBLE);
		readAllButton.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.message_notify_activity_type_title_layout:
			showTypePopup(v);
			break;

		case R.id.message_notify_activity_time_icon:
			showTimePopup(v);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the display names in typeMap order together with a position-to-key map, so the
	 * clicked row can be turned back into its key. For example typeMap {"" -> All, "a" -> A} gives
	 * positions 0 -> "" and 1 -> "a".
	 */
	private void showTypePopup(View v) {
		if (typeMap == null) {
			return;
		}
		ArrayList<String> list = new ArrayList<String>();
		typeIndexMap = new LinkedHashMap<Integer,String>();

		int index = 0;

		// 获得Type对应的名称, 用于显示
		for (String k : typeMap.keySet()) {
			String value = typeMap.get(k);
			list.add(value);

			// 记录下 按照正确顺序编排的 Type 对应关系, 用于获得对应名称
			typeIndexMap.put(index, k);
			index++;
		}

		String currentName = typeTitleText.getText().toString();
		QuickActionPopup2.show(v.getContext(), v, list, null, currentName, new ItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int pos, long arg3) {
				// Choosing a type clears the date filter, then reloads from offset 0 with the
				// loading dialog.
				messageType = typeIndexMap.get(pos);
				typeTitleText.setText(typeMap.get(messageType));

				dateFilter = "";

				DialogUtils.showLoading(itemView.getContext()).show();
				loadMessages(false,true);
			}
		});
	}

	/**
	 * The choice is matched by comparing the clicked label with the translated strings, not by
	 * position.
	 */
	private void showTimePopup(View v) {
		timeOptions = new ArrayList<String>();
		timeOptions.add(LanguageManager.translate("today"));
		timeOptions.add(LanguageManager.translate("thisWeek"));
		timeOptions.add(LanguageManager.translate("thisMonth"));
		timeOptions.add(LanguageManager.translate("self-setting"));

		QuickActionPopup2.show(v.getContext(), v, timeOptions, null, new ItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int pos, long arg3) {
				String currentOption = timeOptions.get(pos);
				if (currentOption.equals(LanguageManager.translate("today"))) {
					dateFilter = "0";
				} else if (currentOption.equals(LanguageManager.translate("thisWeek"))) {
					dateFilter = "1";
				} else if (currentOption.equals(LanguageManager.translate("thisMonth"))) {
					dateFilter = "3";
				} else if (currentOption.equals(LanguageManager.translate("self-setting"))) {
					// The dialog only sets dateFilter to "5" when confirmed; the reload below
					// still runs at once with whatever dateFilter is set now.
					showCustomTimeDialog();
				}

				DialogUtils.showLoading(itemView.getContext()).show();
				loadMessages(false ,true);
			}
		});
	}

	/**
	 * Lets the user pick a custom range; confirming sets dateFilter to "5" and reloads, while
	 * cancelling leaves all filters unchanged.
	 */
	private void showCustomTimeDialog() {

		View view = LayoutInflater.from(this).inflate(R.layout.commission_time_quantum_dialog, null);
		LinearLayout lay = (LinearLayout) view.findViewById(R.id.commission_time_quantum_dialog_lay);
		final TextView startTimeView = (TextView) view.findViewById(R.id.commission_time_quantum_start_time_content);
		final TextView endTimeView = (TextView) view.findViewById(R.id.commission_time_quantum_end_time_content);
		TextView sureButton = (TextView) view.findViewById(R.id.commission_time_quantum_sure);
		TextView cancelButton = (TextView) view.findViewById(R.id.commission_time_quantum_cancel);

		final Dialog dialog = new Dialog(this, R.style.event_status_dialog_style);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(lay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setTitle(LanguageManager.translateWithFallback("self-setting", "datetime"));

		// 为start time显示默认值
		String currentDate = DateUtils.currentDate();

		startTimeView.setText(currentDate);
		// The start defaults to today's parsed date, and endTime keeps any value set earlier.
		startTime = DateUtils.parseDate(currentDate).getTime();

		startTimeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PickerUtils.showDateDialog(CommissionEventMsgActivity.this, new PickerUtils.ValueCallback2() {
					@Override
					public void onValueSelected(String v) {
						
						startTimeView.setText(v);
						startTime = DateUtils.parseDate(v).getTime();

						// 如果startTime大于等于endTime, 则重置endTime
						if (startTime >= endTime) {
							endTime = 0l;
							endTimeView.setText("");
						}
					}
				});
			}
		});

		endTimeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PickerUtils.showDateDialog(CommissionEventMsgActivity.this, new PickerUtils.ValueCallback2() {
					@Override
					public void onValueSelected(String v) {
						// endTime 为所选日期加一天
						endTime = DateUtils.parseDate(v).getTime() + 86400000L;
						
						// A rejected end resets endTime to 0 but leaves the previously shown end
						// text in place.
						if(startTime >= endTime){
							endTime = 0l;
							ToastUtils.showToast(CommissionEventMsgActivity.this, LanguageManager.translate("endTimeCannotBLessThanStartTime"));
						}else{
							endTimeView.setText(v);
						}
					}
				});
			}
		});
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(startTimeView.getText().toString())){
					ToastUtils.showToast(CommissionEventMsgActivity.this, LanguageManager.translate("startTimeCannotBeEmpty"));
					return;
				}
				
				// With no end chosen, the range runs to the end of today.
				if(TextUtils.isEmpty(endTimeView.getText().toString())){
					// 未选择结束时间时, endTime 为当天加一天
					endTime = DateUtils.parseDate(DateUtils.currentDate()).getTime() + 86400000L;
				}
				
				// "5" makes loadMessages send startDate and endDate instead of dateFilterValue.
				dateFilter = "5";
				
				dialog.dismiss();
				DialogUtils.showLoading(v.getContext()).show();
				loadMessages(false ,true);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		
		// The dialog width is 70% of the screen width, so a 1080 px wide screen gives 756 px.
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (screenWidth * 0.7);
		window.setAttributes(p);
		dialog.show();
	}

	@Override
	public void onRefresh() {
		loadMessages(false,false);
	}

	@Override
	public void onLoadMore() {
		loadMessages(true,false);
	}

	/**
	 * Ends both pull indicators; every reply path of a pull action calls it.
	 */
	private void onLoadComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	/**
	 * showLoading is true for filter changes, which open the loading dialog, and false for pull
	 * gestures. Non-audit items go straight into displayItems; each audit_flow item is handed to
	 * loadAuditFlow and is appended only when its own reply arrives, so audit items follow the
	 * others in arrival order.
	 */
	private void loadMessages(final boolean isLoadMore,final boolean showLoading) {
		RequestParams params = new RequestParams();

		if(!isLoadMore){
			firstResult = 0;
		}
		
		params.put("firstResult", firstResult);
		params.put("maxResults", String.valueOf(pageSize));
		params.put("messageType", messageType);
		// The custom range replaces the preset filter value in the request.
		if ("5".equals(dateFilter)) {
			params.put("startDate", "" + startTime);
			params.put("endDate", "" + endTime);
		} else {
			params.put("dateFilterValue", dateFilter);
		}

		HttpUtils.post("mobileApp/getAppointNotificationsByTypeNew",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						String content = new String(response);

						if (JsonUtils.isError(content)) {
							Toast.makeText(CommissionEventMsgActivity.this,
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
							onLoadComplete();
							return;
						}

						NewMessageEntity new_messageEntity = new Gson().fromJson(
								response, new TypeToken<NewMessageEntity>() {
								}.getType());
						
						// The next offset comes from the server reply and is not computed here.
						firstResult = new_messageEntity.getFirstResult();
						messageList = new ArrayList<MessageNotifyEntityItem>();
						messageList = new_messageEntity.getMessageList();

						// A fresh list per reply makes audit callbacks from an earlier request see
						// a different list and return without adding anything.
						displayItems = new ArrayList<MessageNotifyEntityItem>();
						pendingAuditCount = 0;

						int index = 1;
						for (MessageNotifyEntityItem entity : messageList) {
							if ("audit_flow".equals(entity.getMsgType())) {
								pendingAuditCount++;
								loadAuditFlow(entity, index , showLoading,isLoadMore,false);
							} else {
								entity.setAuditFlowData(null);
								displayItems.add(entity);
							}
							index++;
						}
						// On first load or refresh the adapter is updated at once, and each audit
						// reply updates it again. A load-more waits for the last audit reply
						// unless the page has none.
						if (!isLoadMore || pendingAuditCount == 0) {
							refreshAdapter(showLoading,isLoadMore,false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// On failure the indicators and dialog are closed and the list keeps its
						// old contents.
						super.onFailure(statusCode, headers, responseBody, error);
						onLoadComplete();
						DialogUtils.dismissLoading();
					}
				});
	}

	/**
	 * Fetches the newest row of the entity whose layoutName field equals relatedId and stores the
	 * raw reply on the item as audit data, or null when the reply is not JSON, is an error or
	 * carries layoutError. The list reference captured at call time is used to drop replies that
	 * belong to an older request.
	 */
	protected void loadAuditFlow(final MessageNotifyEntityItem entity, final int index, final boolean showLoading,final boolean isLoadMore,final boolean fromDetail) {
		String entityName = entity.getEntityName();
		String layoutName = entity.getLayoutName();
		String relatedId = entity.getRelatedId();
		final List<MessageNotifyEntityItem> items = displayItems;

		RequestParams params = new RequestParams();
		params.put("entityName", entityName);
		// With layoutName "x" the criteria reads (x='<relatedId>') order by modifiedOn desc.
		params.put("criteria", String.format(
				"(" + layoutName + "='" + relatedId + "') order by modifiedOn desc"));

		params.put("firstResult", 0);
		params.put("maxResults", 1);

		HttpUtils.post("mobileApp/queryCustomizableListView",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (items != displayItems) {
							return;
						}
						MessageNotifyEntityItem e = entity;
						if (JsonUtils.isJson(content)
								&& !JsonUtils.isError(content)
								&& !JsonUtils.hasErrorCode(content,
										"layoutError")) {
							e.setAuditFlowData(content);
						} else {
							e.setAuditFlowData(null);
						}
						displayItems.add(e);
						// During a list load-more each reply counts down; only the reply that
						// brings the count to zero refreshes. For example, with three audit items
						// the first two replies return at counts 2 and 1 and the third refreshes.
						// In every other case each reply refreshes on its own.
						if (isLoadMore && !fromDetail && --pendingAuditCount > 0) {
							return;
						}
						refreshAdapter(showLoading,isLoadMore,fromDetail);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// counts as an answer without audit data, so a load-more still completes
						onSuccess("");
					}
				});
	}

	/**
	 * The first call creates the adapter over the current displayItems and sets the click handler.
	 * Later calls replace the contents for filter changes (closing the dialog), pull-to-refresh
	 * and onRestart reloads, or append for a load-more. When fromDetail is true only the contents
	 * are replaced, with no toast and no no-more-data check.
	 */
	protected void refreshAdapter(final boolean showLoading,final boolean isLoadMore,final boolean fromDetail) {
		if (adapter == null) {
			adapter = new CommissionEventMsgAdapter(this, displayItems);
			listView.setAdapter(adapter);
			DialogUtils.dismissLoading();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// One is subtracted from the clicked position to index the adapter, which
					// matches one header row above the data.
					MessageNotifyEntityItem o = (MessageNotifyEntityItem) adapter
							.getItem(position - 1);

					adapter.notifyDataSetChanged();
					openRecordDetail(o.getEntityName(), o.getRelatedId());
				}
			});
		} else if (!fromDetail) {
			if (showLoading || displayItems == null) {
				adapter.refresh(displayItems);
				if (displayItems.size() < pageSize) {
					listView.showNoMoreData();
				}
				DialogUtils.dismissLoading();
			} else {
				// An empty load-more page only marks the end of the list and shows the no-more
				// toast.
				if (isLoadMore) {
					if (!displayItems.isEmpty()) {
						ToastUtils.showToast(CommissionEventMsgActivity.this,LanguageManager.translate("loadingCompleted"));
						adapter.load(displayItems);
						onLoadComplete();

						if (displayItems.size() < pageSize) {
							listView.showNoMoreData();
						}
					} else {
						onLoadComplete();
						listView.showNoMoreData();
						ToastUtils.showToast(CommissionEventMsgActivity.this,LanguageManager.translate("noMore"));
					}

				} else {
					ToastUtils.showToast(this, LanguageManager.translate("isNewest"));
					onLoadComplete();
					adapter.refresh(displayItems);
					if (displayItems.size() < pageSize) {
						listView.showNoMoreData();
					}
				}
			}
		}else if(fromDetail){
			adapter.refresh(displayItems);
		}
	}

	/**
	 * Coming back to this screen reloads the first page with the current filters.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		reloadMessages();
	}
	/**
	 * Repeats the first-page request with the current filters but passes fromDetail true
	 * everywhere, so pendingAuditCount is never used and each update only replaces the adapter
	 * contents. An error reply closes the dialog without calling onLoadComplete, and there is no
	 * failure handler.
	 */
	private void reloadMessages(){
		firstResult = 0;
		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		params.put("maxResults", pageSize);
		params.put("messageType", messageType);
		if ("5".equals(dateFilter)) {
			params.put("startDate", "" + startTime);
			params.put("endDate", "" + endTime);
		} else {
			params.put("dateFilterValue", dateFilter);
		}

		HttpUtils.post("mobileApp/getAppointNotificationsByTypeNew",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						String content = new String(response);

						if (JsonUtils.isError(content)) {
							Toast.makeText(CommissionEventMsgActivity.this,
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
							return;
						}

						NewMessageEntity new_messageEntity = new Gson().fromJson(
								response, new TypeToken<NewMessageEntity>() {
								}.getType());
						
						firstResult = new_messageEntity.getFirstResult();
						messageList = new ArrayList<MessageNotifyEntityItem>();
						messageList = new_messageEntity.getMessageList();

						displayItems = new ArrayList<MessageNotifyEntityItem>();

						int index = 1;
						for (MessageNotifyEntityItem entity : messageList) {
							if ("audit_flow".equals(entity.getMsgType())) {
								loadAuditFlow(entity, index , false,true,true);
							} else {
								entity.setAuditFlowData(null);
								displayItems.add(entity);
								// A non-audit item refreshes only when it is the last item of the
								// page; each audit reply refreshes on its own.
								if(index == messageList.size()){
									refreshAdapter(false,true,true);
								}
							}
							index++;
						}
						// An empty page still refreshes once, clearing the list.
						if (messageList.isEmpty()) {
							refreshAdapter(false,true,true);
						}
					}
				});
	}
}
