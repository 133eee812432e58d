/*
 * Lets the user search records of a related entity and returns the tapped record to the caller.
 * The intent supplies a JSON list of entity choices: the first is active at start, and the
 * selector switches entityName, entityId, searchFields and showFields. Typing is debounced and
 * runs searchRecords, which reloads the first page and builds a fresh adapter. Pull-to-refresh,
 * load-more and the sort menu use queryList, which keeps that adapter and replaces or appends
 * rows. Both send the same request with criteria from buildCriteria plus orderBy, and a row tap
 * returns result code 4002.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.model.crm.account.RelateRecordEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关联记录搜索页面
 */
public class RelateRecordSearchActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * 页面数据
	 */
	private XListView listView;
	private LinearLayout entitySelector;
	private TextView entityNameView;
	private ClearEditText searchBox;

	/**
	 * 传入的数据
	 */
	private String relatedId = "";
	/**
	 * Entity choices decoded from the intent; loadIntentData reads element 0, so the list must
	 * hold at least one entry.
	 */
	private List<RelateRecordEntity> relateRecords;

	/**
	 * 当前实体信息
	 */
	private String entityName;
	/**
	 * Names the column in each result row that holds the record id; the row click reads
	 * data.get(entityId).
	 */
	private String entityId;
	private String entityLabel;
	private String searchFields;
	private String showFields;

	/**
	 * 实体名称集合
	 */
	private ArrayList<String> entityLabels;
	/**
	 * 排序选项
	 */
	private ArrayList<String> orderLabels;

	/**
	 * ListView分页参数
	 */
	private int firstResult = 0;
	/**
	 * Serves both as the request size and as the end-of-data test: a page with fewer than 20 rows
	 * means no more pages.
	 */
	private int pageSize = 20;

	/**
	 * 搜索Runnable与Handler
	 */
	private Runnable searchRunnable;
	private Handler searchHandler;

	/**
	 * 动态ListView数据与适配适配器
	 */
	private DynamicListViewAdapter listAdapter;
	private List<Map<String, String>> records;
	/**
	 * Stays null until the first successful response, so the first search has no date-field
	 * wrapping in buildCriteria and the sort button does nothing.
	 */
	private List<ListViewField> fieldList;

	/**
	 * 排序参数
	 */
	private String orderBy = " order by modifiedOn desc ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relate_record_search_activity_layout);

		searchHandler = new Handler();

		// initViews must run first because loadIntentData writes to entityNameView; loadIntentData
		// must precede the search because searchFields and showFields come from it.
		initViews();
		loadIntentData();
		initEntitySelector();
		initSearchBox();

		// An empty keyword makes buildCriteria return "(1=1)", so the first page lists all records
		// in modifiedOn descending order.
		searchRecords("");
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		listView = (XListView) findViewById(R.id.relate_record_search_activity_listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		entitySelector = (LinearLayout) findViewById(R.id.relate_record_search_activity_entity_selector);
		entityNameView = (TextView) findViewById(R.id.relate_record_search_activity_entity_selector_name);
		searchBox = (ClearEditText) findViewById(R.id.relate_record_search_activity_layout_searchbox);

		ImageView backImage = (ImageView) findViewById(R.id.relate_record_search_activity_back_img);
		ImageView orderByImage = (ImageView) findViewById(R.id.relate_record_search_activity_orderby_img);

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitions.applyExitTransition(RelateRecordSearchActivity.this);
			}
		});
		orderByImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sort options come from the field list of the last response, so the menu
				// cannot open before one has arrived.
				if (fieldList == null) {
					return;
				}
				orderLabels = new ArrayList<String>();
				// Each non-primary-key field adds two adjacent labels, "Label↓" for descending and
				// "Label↑" for ascending, and the clicked position maps back to one of them by
				// text.
				for (ListViewField field : fieldList) {
					String fieldType = field.getFieldType();
					if (!"primarykey".equals(fieldType)) {
						orderLabels.add(field.getDisplayLabel() + "↓");
						orderLabels.add(field.getDisplayLabel() + "↑");
					}
				}
				QuickActionPopup2.show(v.getContext(), v, orderLabels,
						null, new ItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								String selectedLabel = orderLabels.get(position);
								for (ListViewField field : fieldList) {
									String displayLabel = field
											.getDisplayLabel();
									String fieldName = field.getFieldName();
									// The first field whose display label matches wins, so two
									// fields sharing a label always sort by the earlier one.
									if (selectedLabel.equals(displayLabel + "↓")) {
										if ("Lookup".equals(field.getFieldType())
												|| "PickList".equals(field
														.getFieldType())) {
											// Lookup and PickList columns get a "&" before the
											// field name in the order clause; all other types use
											// the bare name.
											orderBy = " order by &" + fieldName
													+ " desc ";
										} else {
											orderBy = " order by " + fieldName
													+ " desc ";
										}
										// The new orderBy takes effect on a first-page reload that
										// uses the current search text.
										queryList(false);
										break;
									} else if (selectedLabel
											.equals(displayLabel + "↑")) {
										if ("Lookup".equals(field.getFieldType())
												|| "PickList".equals(field
														.getFieldType())) {
											orderBy = " order by &" + fieldName
													+ " asc ";
										} else {
											orderBy = " order by " + fieldName
													+ " asc ";
										}
										queryList(false);
										break;
									}
								}
							}
						});
			}
		});
	}

	/**
	 * 装载Intent传递过来的数据
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		String jsonRelateRecords = intent.getStringExtra("relateRecordList");
		relatedId = intent.getStringExtra("relatedId");
		relateRecords = JsonUtils.fromJson(jsonRelateRecords,
				new TypeToken<List<RelateRecordEntity>>() {
				});

		// Element 0 sets the active entity; an empty list throws here.
		entityName = relateRecords.get(0).getEntity();
		entityId = relateRecords.get(0).getEntityId();
		entityLabel = relateRecords.get(0).getEntityLabel();
		searchFields = relateRecords.get(0).getSearchFields();
		showFields = relateRecords.get(0).getShowFields();
		entityNameView.setText(entityLabel);

		Map<String, String> labelValuesMap = new HashMap<String, String>();
		for (RelateRecordEntity r : relateRecords) {
			labelValuesMap.put(r.getEntityLabel(), r.getEntity());
		}
	}

	/**
	 * 初始化搜索框 set status of search box
	 */
	private void initSearchBox() {
		// Looks up the same view that initViews already stored.
		searchBox = (ClearEditText) findViewById(R.id.relate_record_search_activity_layout_searchbox);
		searchBox.setFocusableInTouchMode(true);
		searchBox.requestFocus();

		InputMethodManager inputManager = (InputMethodManager) searchBox
				.getContext().getSystemService(INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(searchBox, 0);
		searchBox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				searchBox.setFocusable(true);
				searchBox.setFocusableInTouchMode(true);
				searchBox.requestFocus();
				return false;
			}
		});
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				final CharSequence text = cs;
				if (searchRunnable != null && searchHandler != null) {
					// Cancelling the pending search on each keystroke means only the last change
					// within 400 ms is searched: typing "abc" quickly sends a single request for
					// "abc".
					searchHandler.removeCallbacks(searchRunnable);
				}
				searchHandler.postDelayed(searchRunnable = new Runnable() {
					@Override
					public void run() {
						boolean isBlank = TextUtils.isEmpty(text.toString());
						searchRecords(!isBlank ? text.toString() : "");
					}
				}, 400);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 初始化EntitySelector选择框
	 */
	private void initEntitySelector() {
		entitySelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				entityLabels = new ArrayList<String>();
				for (RelateRecordEntity r : relateRecords) {
					entityLabels.add(r.getEntityLabel());
				}

				QuickActionPopup2.show(v.getContext(), v,
						entityLabels, null, new ItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int itemPosition, long itemId) {
								String label = entityLabels.get(itemPosition);
								for (RelateRecordEntity r : relateRecords) {
									if (label.equals(r.getEntityLabel())) {
										entityNameView.setText(r.getEntityLabel());
										entityName = r.getEntity();
										entityId = r.getEntityId();
										entityLabel = r.getEntityLabel();
										searchFields = r.getSearchFields();
										showFields = r.getShowFields();
										firstResult = 0;
										orderBy = " order by modifiedOn desc ";
										// No direct search call follows the entity switch; the
										// reload relies on the text watcher reacting to this
										// setText, after firstResult and orderBy have been reset.
										searchBox.setText("");
										break;
									}
								}
							}
						});
			}
		});
	}

	/**
	 * 获取搜索结果数据
	 */
	private void searchRecords(String keyWords) {
		// A keyword search always starts at offset 0, discarding any pages loaded before.
		firstResult = 0;
		String criteria = buildCriteria(searchFields, keyWords);
		if (!StringUtils2.isEmpty(orderBy)) {
			criteria += orderBy;
		}
		RequestParams params = new RequestParams();
		params.put("firstResult", firstResult);
		params.put("maxResults", pageSize);
		params.put("entityName", entityName);
		// The server takes field names separated by "@@@", so "name,phone" becomes "name@@@phone".
		params.put("fieldNames", showFields.replace(",", "@@@"));
		params.put("criteria", criteria);
		params.put("relatedId", relatedId);

		HttpUtils.sendRequest("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String data) {
						if (JsonUtils.isErrorResponse(data)) {
							String msg = JsonUtils.getErrorMessage(data, "");
							Toast.makeText(RelateRecordSearchActivity.this, msg,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {
								@Override
								public void onGetView(int position, View contentView,
										ViewGroup parent,
										Map<String, String> listItem) {
									TextView contentTextView = (TextView) contentView
											.findViewById(R.id.RelateRecord$tvContent);
									String[] showFieldArray = showFields
											.split(",");
									String showText = "";
									// Joins the showFields values in order with " | ", for example
									// "Acme | 555" for showFields "name,phone".
									for (String f : showFieldArray) {
										if (showText != "") {
											showText += " | " + listItem.get(f);
										} else {
											showText = listItem.get(f);
										}
									}

									contentTextView.setText(showText);
								}
							};

							//获取动态数据bean Entity
							DynamicListViewJsonEntity jsonEntity = JsonUtils
									.toDynamicListViewEntity(data);
							// The empty-state view is installed only when the first page has no
							// rows.
							if (jsonEntity.getData().size() == 0) {
								View empty = getLayoutInflater().inflate(
										R.layout.page_no_data_tips, null);
								((TextView) empty
										.findViewById(R.id.page_no_data_remind))
										.setText(LanguageManager.translate("temporarilyNoData"));
								listView.setEmptyView(empty);
							}

							records = jsonEntity.getData();
							fieldList = jsonEntity.getFieldList();
							// A first page shorter than pageSize turns off pull-to-load so no
							// request is made past the end.
							if (records.size() < pageSize) {
								listView.disableLoadMore();
							} else {
								listView.enableLoadMore();
							}

							// A new adapter is built on each keyword search, while queryList only
							// refills the existing one with setNewData.
							listAdapter = new DynamicListViewAdapter(
									RelateRecordSearchActivity.this, jsonEntity,
									"RelateRecord$",
									R.layout.relate_record_list_item_view, null,
									null, onGetViewListener);
							listView.setAdapter(listAdapter);

							listAdapter.notifyDataSetChanged();
							listAdapter.setOnItemClickListener(new com.velnorel.android.adapter.ItemClickListener() {
								@Override
								public void onClick(View view,
										Map<String, String> data) {
									String[] showFieldArray = showFields
											.split(",");
									String showText = "";
									for (String f : showFieldArray) {
										if (showText != "") {
											showText += " | " + data.get(f);
										} else {
											showText = data.get(f);
										}
									}
									
									Intent intent = new Intent();
									// Returns the record id, the entity's label and name, and the
									// same joined display text that the row shows.
									intent.putExtra("relateRecordId", data.get(entityId));
									intent.putExtra("relateRecordEntityLabel", entityLabel);
									intent.putExtra("relateRecordEntityName", entityName);
									intent.putExtra("relateRecordContent", showText);
							        setResult(4002, intent);
									finish();
									ActivityTransitions.applyExitTransition(RelateRecordSearchActivity.this);
								}
							});
						}
					}
				});
	}

	/**
	 * 构造查询条件 build query condition by inputted query text
	 * 
	 * @param fields
	 *            : fields that will be queried by
	 * @param queryText
	 *            : the inputted query condition
	 * @return query criteria
	 */
	private String buildCriteria(String fields, String queryText) {
		Map<String, String> dateMap = new HashMap<String, String>();
		// Date-time fields are wrapped in a DATE_FORMAT expression so a keyword is matched against
		// their "yyyy-mm-dd" text rather than the raw value.
		if (fieldList != null && fieldList.size() > 0) {
			for (ListViewField listViewField : fieldList) {
				if ("datetime".equals(listViewField.getFieldType())) {
					String fieldName = listViewField.getFieldName();
					String conditionOn = "{DATE_FORMAT(}" + fieldName
							+ "{, '%Y-%m-%d')}";
					dateMap.put(fieldName, conditionOn);
				}
			}
		}

		String theCriteria = "";
		// 转义条件字符串中的单引号
		String criteriaText = queryText == null ? null : queryText.replace("'", "''");
		String[] fieldNames = fields.split(",");
		// Produces one like-clause per search field joined by " or ": fields "name,phone" and
		// keyword "ab" give " (name like '%ab%') or (phone like '%ab%')".
		for (String fieldName : fieldNames) {
			if (theCriteria != "") {
				if (dateMap.containsKey(fieldName)) {
					theCriteria += " or (" + dateMap.get(fieldName)
							+ " like '%" + criteriaText + "%')";
				} else {
					theCriteria += " or (" + fieldName + " like '%" + criteriaText
							+ "%')";
				}
			} else {
				if (dateMap.containsKey(fieldName)) {
					theCriteria += " (" + dateMap.get(fieldName) + " like '%"
							+ criteriaText + "%')";
				} else {
					theCriteria += " (" + fieldName + " like '%" + criteriaText
							+ "%')";
				}
			}
		}
		// An empty or null keyword replaces the whole built string with "(1=1)", which matches
		// every row.
		if (StringUtils2.isEmpty(queryText)) {
			theCriteria = "(1=1)";
		}

		return theCriteria;
	}

	/**
	 * 下拉刷新 Refresh Event
	 */
	@Override
	public void onRefresh() {
		queryList(false);
	}

	/**
	 * 上拉加载更多 Load More Event
	 */
	@Override
	public void onLoadMore() {
		queryList(true);
	}

	/**
	 * 查询列表数据
	 * 
	 * @param loadMore
	 */
	private void queryList(final boolean loadMore) {
		if (loadMore) {
			// Load-more advances the offset by one page (0, 20, 40 and so on), while a refresh or
			// a sort resets it to 0.
			firstResult += pageSize;
		} else {
			firstResult = 0;
		}
		// The current search box text is reused, so refresh and sort keep the active keyword
		// filter.
		String query = buildCriteria(searchFields, searchBox.getText().toString());
		if (!StringUtils2.isEmpty(orderBy)) {
			query += orderBy;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("firstResult", firstResult);
		requestParams.put("maxResults", pageSize);
		requestParams.put("entityName", entityName);
		requestParams.put("fieldNames", showFields.replace(",", "@@@"));
		requestParams.put("criteria", query);
		requestParams.put("relatedId", relatedId);
		HttpUtils.sendRequest("mobileApp/queryListView", requestParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String data) {
						if (JsonUtils.isErrorResponse(data)) {
							String msg = JsonUtils.getErrorMessage(data, "");
							Toast.makeText(RelateRecordSearchActivity.this, msg,
									Toast.LENGTH_SHORT).show();
							return;
						}
						DynamicListViewJsonEntity jsonEntity = JsonUtils
								.toDynamicListViewEntity(data);
						if (loadMore) {
							// A short page means the end has been reached: the user is told and
							// further load-more is turned off, but the rows received are still
							// appended.
							if (jsonEntity.getData().size() < pageSize) {
								ToastUtils.showToast(
										RelateRecordSearchActivity.this,
										LanguageManager.translate("loadingCompleted"));
								// 禁用加载更多
								listView.disableLoadMore();
							}
							// Appends to the list loaded earlier, so a load-more needs a prior
							// successful first-page load.
							records.addAll(jsonEntity.getData());
							listAdapter.setNewData(records);
							stopLoading();
						} else {
							// A full page turns load-more back on, and load-more is never turned
							// off on this branch.
							if (jsonEntity.getData().size() >= pageSize) {
								listView.enableLoadMore();
							}
							ToastUtils.showToast(
									RelateRecordSearchActivity.this,
									LanguageManager.translate("isNewest"));
							records = jsonEntity.getData();
							if (listAdapter != null) {
								listAdapter.setNewData(records);
							}
							stopLoading();
							if (jsonEntity.getData().size() == pageSize) {
								listView.enableLoadMore();
							}
						}
					}
				});
	}

	/**
	 * 加载完成后需要停止刷新
	 */
	private void stopLoading() {
		// Both indicators are stopped whichever action started the request, and the header's
		// last-refresh time is stamped with the current minute.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}
}
