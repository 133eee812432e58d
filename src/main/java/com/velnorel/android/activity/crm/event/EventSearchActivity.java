/*
 * Runs a server-side search over activity records and shows the results in a paged list that falls
 * back to locally stored click history. Typing is debounced by 400 ms, and pressing the editor
 * action searches at once. Either path escapes the text, fills a five-slot LIKE criteria and posts
 * it through queryEvents. The first response builds the adapter, row binding and click handling.
 * Later responses only swap the data. The list footer toggles between "load more", which appends
 * pages through loadMore, and "clear history", depending on canLoadMore. Tapping a row records it
 * in the per-type history table before opening a detail screen.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.database.EventHistoryDao;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.fresh.FreshReportContent;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class EventSearchActivity extends BaseActivity implements TextWatcher {

	private ImageView backButton;
	private ClearEditText searchEditText;
	private ListView resultListView;
	private TextView emptyTextView;
	private Button systemTypeButton;
	private TextView reminderTimeTv;
	private String type;
	private TextView titleTv;
	/**
	 * Main-thread handler that delays searchRunnable. Keeping the last runnable lets each
	 * keystroke cancel the search scheduled by the previous one.
	 */
	private Handler handler;
	private Runnable searchRunnable;
	private DynamicListViewAdapter adapter;
	private DynamicListViewJsonEntity entity;
	/**
	 * Field list sent to the server, joined with @@@. For the Fresh entity, freshType is appended
	 * as one more field.
	 */
	private String searchFieldNames = "contactId@@@content@@@reminderTime@@@activityId@@@systemTypeCode@@@createdBy@@@principalId@@@accountId@@@owningUser";
	private String entityName = "Activity";// 源实体名称
	private String defaultCriteria = " (systemTypeCode {not in (3,4,5,6)}) ";// 默认实体过滤条件
	/**
	 * Has five %s slots, one per searched field, and every caller passes the same escaped text
	 * five times. The doubled %% becomes a literal %, so the text abc turns into like '%abc%' on
	 * each field.
	 */
	private String searchCriteriaFormat = " ((&accountId like '%%%s%%') or (&contactId like '%%%s%%') or  (&principalId like '%%%s%%') or (content like '%%%s%%') or (&owningUser like '%%%s%%')) order by createdOn desc ";
	/**
	 * Stays false until the first successful response has built the adapter. After that, responses
	 * only replace the adapter data.
	 */
	private boolean adapterInitialized = false;
	/**
	 * Paging offset. queryEvents resets it to 0, and loadMore advances it by maxResults before
	 * each request.
	 */
	private int firstResult = 0;
	private int maxResults = 20;
	private List<Map<String, String>> resultData;
	/**
	 * Chooses what the footer does. When true it loads the next page. When false the list is
	 * showing history, and the footer clears the history table.
	 */
	private boolean canLoadMore;
	private TextView footerTextView;
	private View footerView;
	private List<Map<String, String>> historyItems;
	private String searchText;
	/**
	 * Holds the last saved search text, not a user. loadSearchHistory shows the history header
	 * only when this is non-empty.
	 */
	private String currentUser;
	private RelativeLayout historyLayout;
	private TextView historySearchContentTv;

	/**
	 * 活动搜索页，根据传入的类型、实体名称和过滤条件显示不同的列表
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventsearch_activity);
		handler = new Handler();
		initViews();// 初始化界面组件
		setListeners();// 设置监听器
		// 首次进入以空结果条件查询，初始化列表
		queryEvents("(1=0)");
	}

	/**
	 * 对界面进行一些初始化
	 */
	private void initViews() {
		historyLayout = (RelativeLayout) findViewById(R.id.event_search_history_lay);//历史内容父容器
		historySearchContentTv = (TextView) findViewById(R.id.event_search_history_search_content_tv);//上次搜索内容
		titleTv = (TextView) findViewById(R.id.eventsearch_title);
		if (getIntent().getStringExtra("searchTitleTV") != null) {
			titleTv.setText(getIntent().getStringExtra("searchTitleTV"));
		}

		if (getIntent().getStringExtra("defaultCriteria") != null) {
			defaultCriteria = getIntent().getStringExtra("defaultCriteria");
		}

		if (getIntent().getStringExtra("entityName") != null) {
			entityName = getIntent().getStringExtra("entityName");
		}

		// A recognised type replaces the title set from searchTitleTV. The same type also scopes
		// history reads and writes.
		type = getIntent().getStringExtra("type");
		if ("event".equals(type)) {
			titleTv.setText(LanguageManager.translate("activity"));
		} else if ("task".equals(type)) {
			titleTv.setText(LanguageManager.translate("activityTypeTask"));
		} else if ("fresh".equals(type)) {
			titleTv.setText(LanguageManager.translate("activityTypeTrends"));
		}
		backButton = (ImageView) findViewById(R.id.event_search_back_btn);
		searchEditText = (ClearEditText) findViewById(R.id.eventsearch_et);
		resultListView = (ListView) findViewById(R.id.eventsearch_lv);
		emptyTextView = (TextView) findViewById(R.id.eventsearch_emptyText);
		footerView = getLayoutInflater().inflate(
				R.layout.event_search_listview_footerview, null);
		footerTextView = (TextView) footerView
				.findViewById(R.id.event_search_listview_footer_view);
		resultListView
				.addFooterView(footerView, null, true);
		// Read once, when the screen is created. Searches made later on this screen do not update
		// this label.
		currentUser = WiseApplication.getInstance().getSearchText();
		historySearchContentTv.setText("\""+currentUser+"\"");
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		manager.showSoftInput(searchEditText, 0);
		// Clears the history table when the footer row itself, rather than its text, is clicked.
		// It does not touch historyItems.
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//清空历史表
				EventHistoryDao.getInstance(EventSearchActivity.this).execSql("delete from event_his_tb");
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * loadSearchHistory(加载历史记录)
	 */
	private void loadSearchHistory() {
		// Stored history entries are JSON strings of row maps, as written by the item click
		// handler, so each is parsed back into a map for the adapter.
		List<String> contactHistoryList = EventHistoryDao.getInstance(this).getContactHistoriesByType(type);
		if(contactHistoryList.size() > 0){
		historyItems = new ArrayList<Map<String, String>>();
		for (String contactHistory:contactHistoryList){
			Map<String, String>map = JsonUtils.parseMap(contactHistory);
			historyItems.add(map);
		}
		if(currentUser != null && !currentUser.equals("")){
			historyLayout.setVisibility(View.VISIBLE);
		}else{
			historyLayout.setVisibility(View.GONE);
		}
		// Puts the footer into clear-history mode, and its label is changed to match. If there is
		// no history, canLoadMore keeps the true set by the preceding response.
		canLoadMore = false;
		adapter.setNewData(historyItems);
		footerTextView.setText(LanguageManager.translate("emptySearchHistory"));
		}else{
			historyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 增加监听器事件（加载更多，搜索，返回）
	 */
	private void setListeners() {
		
		// One click target serves two purposes, decided by canLoadMore at click time.
		footerTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(canLoadMore){
					loadMore();
				}else{//清空历史表
					EventHistoryDao.getInstance(EventSearchActivity.this).execSql("delete from event_his_tb");
					historyItems.clear();
					adapter.notifyDataSetChanged();
					historyLayout.setVisibility(View.GONE);
				}
			}
		});
		searchEditText.addTextChangedListener(EventSearchActivity.this);
		// 搜索
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent mEvent) {
				// The text is trimmed here only. The debounced path in onTextChanged uses the raw
				// text, so surrounding spaces reach the query there.
				searchText = searchEditText.getText().toString().trim();
				if (TextUtils.isEmpty(searchText)) {
					Toast.makeText(getBaseContext(),
							LanguageManager.translate("enterSearchText"), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Single quotes are doubled before the text is placed in the criteria string.
					// The same text is then saved so loadMore can rebuild the criteria later.
					String criteriaText = escapeCriteriaText(searchText);
					queryEvents(String.format(searchCriteriaFormat, criteriaText, criteriaText,
							criteriaText, criteriaText, criteriaText));
					WiseApplication.getInstance().saveSearchText(searchText);
				}
				// Returning false leaves default editor-action handling in place.
				return false;
			}
		});
		// 返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitions.applyExitTransition(EventSearchActivity.this);
			}
		});
	}
	
	/**
	 * type is the row's freshType string and must parse as an integer, or parseInt throws. Codes 4
	 * to 6 also replace the content text with a report summary. Codes outside 0 to 6 change
	 * neither view.
	 */
	private void setFreshTypeView(String type,Button button,TextView contentTextView,String dataJson){
		switch (Integer.parseInt(type)) {
		case 0:
			//分享
	        button.setText(LanguageManager.translate("freshTypeShare"));
			break;
		case 1://提问
			button.setText(LanguageManager.translate("freshTypeAsk"));
			break;
		case 2://投票
			button.setText(LanguageManager.translate("freshTypeVote"));
			break;
		case 3://公告
			button.setText(LanguageManager.translate("freshTypeNotice"));
			break;
		case 4://周报
			button.setText(LanguageManager.translate("freshTypeWeekReport"));
			contentTextView.setText(buildReportSummary(LanguageManager.translate("summaryThisWeek"), LanguageManager.translate("planOfNextWeek"), dataJson));
			break;
		case 5://月报
			button.setText(LanguageManager.translate("freshTypeMonthReport"));
			contentTextView.setText(buildReportSummary(LanguageManager.translate("summaryThisMonth"), LanguageManager.translate("planOfNextMonth"), dataJson));
			break;
		case 6://日报
			button.setText(LanguageManager.translate("freshTypeDayReport"));
			contentTextView.setText(buildReportSummary(LanguageManager.translate("summaryToday"), LanguageManager.translate("planOfTomorrow"), dataJson));
			break;
		}
	}
	
	/**
	 * 构造日总结、周总结、月总结显示文本
	 */
	private String buildReportSummary(String summaryPrompt,String planPrompt,String dataJson){
		FreshReportContent reportContent = JsonUtils.fromJson(dataJson, new TypeToken<FreshReportContent>() {});
		// No separator is added between the summary value and the plan prompt. A sumUp of A and a
		// plan of B give "summary: Aplan: B".
		return summaryPrompt+": "+reportContent.getSumUp()+planPrompt+": "+reportContent.getPlan();
	}
	
	/**
	 * 设置时间（今天，本年）
	 */
	private void setTimeText(TextView textView,String dateTimeStr){
		// Rows with no time hide the field. Rows are reused, so without this an earlier row's text
		// could remain visible.
		if(dateTimeStr == null || "".equals(dateTimeStr)){
			textView.setText("");
			textView.setVisibility(View.GONE);//隐藏时间文本
			return;
		}
		textView.setVisibility(View.VISIBLE);
		String currentDateStr = DateUtils.getCurrentDate();
		// The value must contain a space before the time, or index 1 does not exist and an
		// exception is thrown.
		String datePrompt = dateTimeStr.split(" ")[0];
		String timePrompt = dateTimeStr.split(" ")[1];
		if(datePrompt.equals(currentDateStr)){
			textView.setText(LanguageManager.translate("today")+" "+timePrompt);
		}else if(dateTimeStr.substring(0,4).equals(currentDateStr.substring(0, 4))){
			textView.setText(dateTimeStr.substring(5,10)+" "+timePrompt);
		}else{
			textView.setText(datePrompt+" "+timePrompt);
		}	
	}

	/**
	 * queryEvents(activity查询的封装)
	 * 
	 * @param criteria
	 */
	private void queryEvents(String criteria) {
		// Every new search starts again from the first page.
		firstResult = 0;
		// 构造参数
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(maxResults));
		params.put("entityName", entityName);
		params.put("fieldNames", searchFieldNames);
		// Fresh queries send the criteria alone. Other entities AND it with defaultCriteria, which
		// may come from the intent. For the initial (1=0) this gives defaultCriteria and (1=0),
		// which returns no rows.
		if("Fresh".equals(entityName)){
			params.put("fieldNames", searchFieldNames+"@@@freshType");
			params.put("criteria",criteria);
		}else{
			params.put("fieldNames", searchFieldNames);
			params.put("criteria", defaultCriteria+" and "+criteria);
		}
		// HTTP客户端实现
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {

						LogUtils.debug("AsyncHttpClient", response);
						if (JsonUtils.hasError(response)) {
							// 显示异常提示
							Toast.makeText(EventSearchActivity.this,
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							// loadMore or an earlier short page may have removed the footer, so it
							// is put back before a new result set is shown.
							if(resultListView.getFooterViewsCount()<1){
								resultListView.addFooterView(footerView);
							}
							footerTextView.setText(LanguageManager.translate("clickToSeeMore"));
							historyLayout.setVisibility(View.GONE);
							// Assumes results are shown. loadSearchHistory, on the first response
							// only, may switch back to history mode.
							canLoadMore = true;
							entity = JsonUtils.parseEntity(response);
							resultData = entity.getData();
							if (adapterInitialized) {
								// 再次查询，刷新列表
								if(resultData.size() < maxResults){
									resultListView.removeFooterView(footerView);
								}
								adapter.setNewData(resultData);
							} else {
								// 首次查询，初始化列表适配器
								OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {
									@Override
									public void onGetView(int position,
											View dataView, ViewGroup parent,
											Map<String, String> data) {
										// These fields are overwritten for every row bound and are
										// used only inside this call.
										systemTypeButton = (Button) dataView
												.findViewById(R.id.event_search_system_type_btn);
										reminderTimeTv = (TextView) dataView
												.findViewById(R.id.event_search_ReminderTime);
										ImageView avatarImage = (ImageView) dataView
												.findViewById(R.id.event_search_tvHead_img);
										TextView contentTextView = (TextView) dataView
												.findViewById(R.id.event_search_tvContent);
										String timeStr = data
												.get("reminderTime");
										// 显示头像
										String avatarUrl = data.get("myAvatar");
										// Fresh rows take their label from freshType and may
										// rewrite the content. Other rows use the server-supplied
										// systemTypeCode-label.
										if("Fresh".equals(entityName)){
											setFreshTypeView(data.get("freshType"), systemTypeButton,contentTextView,data.get("content"));
										}else{
											systemTypeButton.setText(data
													.get("systemTypeCode-label"));
										}
										// 输出到视图
										setTimeText(reminderTimeTv, timeStr);
										loadAvatar(avatarUrl, avatarImage);
									}
								};
								// Built from the first response. Because onCreate queries (1=0),
								// that response normally has no rows, so the adapter starts empty.
								adapter = new DynamicListViewAdapter(
										EventSearchActivity.this, entity,
										"event_search_",
										R.layout.eventsearch_adapter_lay, null,
										null, onGetViewListener);
								adapter.setOnItemClickListener(new ItemClickListener() {

									@Override
									public void onClick(View v,
											Map<String, String> dataMapObj) {
										String contactId = dataMapObj
												.get("contactId");
										String content = dataMapObj
												.get("content");
										String activityId = dataMapObj
												.get("activityId");
										// systemTypeCode must be present and numeric, or parseInt
										// throws before any navigation.
										int systemtype = Integer
												.parseInt(dataMapObj
														.get("systemTypeCode"));
										// Looks up any stored entry for this activityId and
										// deletes it, so a clicked record appears only once in
										// history and is re-added as the newest.
										String id = EventHistoryDao.getInstance(EventSearchActivity.this).getIdByContactId(activityId);
										if(!TextUtils.isEmpty(id)&&!"null".equals(id)){
											EventHistoryDao.getInstance(EventSearchActivity.this).deleteById(id);
										}
										//历史记录达到10条时删除最早的一条
										if(EventHistoryDao.getInstance(EventSearchActivity.this).countByType(type)>=10){
											// Runs only when this type already has 10 or more
											// entries. The type value has its single quotes
											// doubled before being placed into the SQL.
											EventHistoryDao.getInstance(EventSearchActivity.this).execSql("delete from event_his_tb where _id = (select min(_id) from event_his_tb) and type='"+String.valueOf(type).replace("'", "''")+"'");
										}
										// The whole row map is stored as JSON so loadSearchHistory
										// can show it without a server call.
										EventHistoryDao.getInstance(EventSearchActivity.this).insertHistory(activityId, JsonUtils.toJson(dataMapObj), type);
										
										System.out.println("JsonHelper.objectToJson(dataMapObj):"+JsonUtils.toJson(dataMapObj));
										Intent intent =new Intent();
										// Fresh records open FreshDetailActivity and all others
										// open EventViewGraphActivity. Both receive the same
										// extras.
										if("Fresh".equals(entityName)){
											intent.setClass(EventSearchActivity.this, FreshDetailActivity.class);
										}else{
											intent.setClass(EventSearchActivity.this, EventViewGraphActivity.class);
										}
										// 传参
										intent.putExtra("activityId", activityId);
										intent.putExtra("systemType", systemtype);// 业务类型
										intent.putExtra("eventMsgParam",
												"eventCheckParam");
										// 跳转到详情页
										startActivity(intent);
									}
								});
								// 加载历史
								loadSearchHistory();
								// 存入适配器
								adapterInitialized = true;
								resultListView.setAdapter(adapter);
								// On the first response, canLoadMore is true unless history was
								// loaded. With results, a short page drops the footer. With
								// history, the footer stays as the clear-history control.
								if(canLoadMore){
									if(resultData.size() < maxResults){
										resultListView.removeFooterView(footerView);
									}
								}else{
									// This branch is reached only when loadSearchHistory found
									// entries, so historyItems is non-null here.
									if (historyItems.size()<1) {
										resultListView.removeFooterView(footerView);
									}
								}
								// Set as the empty view only after the first adapter exists, so
								// the list shows it whenever it has no rows.
								emptyTextView.setVisibility(View.VISIBLE);
								resultListView.setEmptyView(emptyTextView);
							}
						}
					}
		});
	}

	private void loadMore() {
		// The criteria is rebuilt from the saved search text, not from the criteria of the last
		// queryEvents call.
		String currentUser = escapeCriteriaText(WiseApplication.getInstance().getSearchText());
		// Advanced before the request. With a page size of 20, the second page asks from 20 and
		// the third from 40.
		firstResult += maxResults;
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(maxResults));
		params.put("entityName", entityName);
		params.put("fieldNames", searchFieldNames);
		if("Fresh".equals(entityName)){
			params.put("fieldNames", searchFieldNames+"@@@freshType");
			params.put("criteria", String.format(searchCriteriaFormat, currentUser,
					currentUser, currentUser, currentUser, currentUser));
		}else{
			params.put("fieldNames", searchFieldNames);
			// For non-Fresh entities, defaultCriteria and the search format are joined first, and
			// the combined string is then passed through String.format.
			params.put("criteria",String.format(defaultCriteria+" and "+searchCriteriaFormat,
					currentUser, currentUser, currentUser, currentUser,currentUser));
		}
	
		// HTTP客户端实现
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					// Results are handled in the byte-array callback. The string overload below is
					// left empty.
					@Override
					public void onSuccess(int responseCode, Header[] headers,
							byte[] body) {
						if (JsonUtils.hasError(new String(body))) {
							ToastUtils.showToast(EventSearchActivity.this, JsonUtils.getErrorMessage(new String(body),""));
						} else {
							DynamicListViewJsonEntity entity = JsonUtils
									.parseEntity(new String(body));
							// An empty page resets the offset to 0 and reports that no more rows
							// exist. The later short-page check removes the footer again, which
							// has no further effect.
							if(entity.getData().size() < 1){
								firstResult = 0;
								ToastUtils.showToast(EventSearchActivity.this,LanguageManager.translate("noMore"));
								resultListView.removeFooterView(footerView);
							}
							if (entity.getData().size() < maxResults) {
								resultListView.removeFooterView(footerView);
							}
							// New rows are appended to the list already on screen. The whole list
							// is then passed back to the adapter.
							resultData.addAll(entity.getData());
							adapter.setNewData(resultData);
						}
					}

					@Override
					public void onSuccess(String content) {
					}
		});
	}

	// 加载用户头像
	private void loadAvatar(String url, ImageView ivAvatar) {
		if (url == null || "".equals(url)) {
			ivAvatar.setImageResource(R.drawable.default_avatar);
			return;
		}

		// The view is tagged with the encoded URL before the load starts.
		ivAvatar.setTag(FileTransfer.encodeFileUrl(url));

		ImageLoader.displayImageWithError(this, ivAvatar, url, R.drawable.default_avatar, R.drawable.default_avatar);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before,
			int count) {
		// Cancels the search still pending from the previous keystroke, so only text that stays
		// unchanged for 400 ms is sent.
		if (searchRunnable != null && handler != null) {
			handler.removeCallbacks(searchRunnable);
		}
		// Delay execute search.
		handler.postDelayed(searchRunnable = new Runnable() {

			@Override
			public void run() {
				// Clearing the box re-runs the empty (1=0) query. That empties the results, and
				// because the adapter already exists, history is not reloaded.
				if(TextUtils.isEmpty(s)){
					queryEvents("(1=0)");
				}else{
					String criteriaText = escapeCriteriaText(s);
					queryEvents(String.format(searchCriteriaFormat, criteriaText, criteriaText, criteriaText,
							criteriaText, criteriaText));
					WiseApplication.getInstance().saveSearchText(s.toString());
				}
			}

		}, 400);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	// 转义条件字符串中的单引号
	private static String escapeCriteriaText(CharSequence value) {
		// Doubling turns it's into it''s, matching the quoting used in the criteria's SQL-like
		// text. Null is returned unchanged.
		return value == null ? null : value.toString().replace("'", "''");
	}
}
