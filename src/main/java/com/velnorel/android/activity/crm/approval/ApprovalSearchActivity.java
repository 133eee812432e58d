/*
 * Runs an approval search screen. Typed text is debounced, turned into a LIKE-based criteria
 * string and sent to the mobileApp/queryListView endpoint, and the returned rows fill a
 * DynamicListViewAdapter that is built when the first response arrives. The first request uses an
 * always-false criteria, so the adapter exists before any typing; locally stored history rows are
 * then shown in the same list. A footer changes role with isSearchResultShown: it pages through
 * loadMore while results are shown and clears history otherwise. Tapping a row records it in the
 * history table, trimmed near ten entries, and opens ApprovalDetailActivity.
 */
package com.velnorel.android.activity.crm.approval;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.database.EventHistoryDao;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ApprovalSearchActivity extends BaseActivity implements TextWatcher {

	/**
	 * Formatted with the same escaped text five times, and %% becomes a literal %. So "ab" yields
	 * conditions like (&accountId like '%ab%') across five fields, ordered newest first.
	 */
	private String searchCriteriaTemplate = " (&accountId like '%%%s%%') or (&contactId like '%%%s%%') or (&createdBy like '%%%s%%')or (content like '%%%s%%') or (&approverId like '%%%s%%') order by createdOn desc ";

	private ImageView backButton;
	private ClearEditText searchEdit;
	private ListView resultListView;
	private DynamicListViewAdapter resultAdapter;
	/**
	 * Set once the first response has built resultAdapter; later responses only swap its data.
	 */
	private boolean adapterCreated = false;
	private TextView emptyText;
	/**
	 * Paging offset sent to the server; searchApprovals resets it to 0 and loadMore advances it by
	 * maxResults.
	 */
	private int firstResult = 0;
	private int maxResults = 20;
	private DynamicListViewJsonEntity resultEntity;
	private List<Map<String, String>> resultData;
	private TextView footerText;
	/**
	 * Reassigned for every row bound in onGetView so that setSystemTypeText writes into the
	 * current row's button; the assignment must come before that call.
	 */
	private Button systemTypeButton;
	private View footerView;
	private RelativeLayout historyLayout;
	private TextView historyContentText;
	private Handler handler;
	/**
	 * The latest pending delayed search, kept so that a newer keystroke can cancel it.
	 */
	private Runnable searchRunnable;
	private List<Map<String, String>> historyList;
	private String currentUserName;
	/**
	 * True while the list holds server results, false while it holds stored history; decides what
	 * a footer tap does and when the footer is dropped.
	 */
	private boolean isSearchResultShown;
	/**
	 * Type key under which tapped rows are stored in the history table and read back from it.
	 */
	private String historyType = "approval";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_search_activity);

		initViews();
	}

	private void initViews() {
		handler = new Handler();
		backButton = (ImageView) findViewById(R.id.approval_search_back_btn);
		searchEdit = (ClearEditText) findViewById(R.id.approval_search_edt);
		resultListView = (ListView) findViewById(R.id.approval_search_lv);
		emptyText = (TextView) findViewById(R.id.approval_search_emptyText);

		footerView = getLayoutInflater().inflate(
				R.layout.event_search_listview_footerview, null);
		footerText = (TextView) footerView
				.findViewById(R.id.event_search_listview_footer_view);
		// Added before any adapter is set, which older Android list views require for footers;
		// passing true keeps the footer selectable.
		resultListView.addFooterView(footerView, null, true);

		historyLayout = (RelativeLayout) findViewById(R.id.approval_search_history_lay);
		historyContentText = (TextView) findViewById(R.id.approval_search_history_search_content_tv);
		currentUserName = WiseApplication.getInstance().getCurrentUserName();
		// onTextChanged overwrites the current user name with each typed query, so this header
		// shows the last search text in quotes.
		historyContentText.setText("\"" + currentUserName + "\"");

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventHistoryDao.getInstance(ApprovalSearchActivity.this)
						.execSql("delete from approval_his_tb");
				resultAdapter.notifyDataSetChanged();
			}
		});

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Opens the keyboard on the search field so typing can start at once.
		imm.showSoftInput(searchEdit, 0);

		bindListeners();
		// The always-false criteria (1=0) builds the adapter from an empty query and then shows
		// stored history; the noMatchingData toast is suppressed for it.
		searchApprovals("(1=0)");
	}

	/**
	 * Load any historical search data if any.
	 */
	private void loadSearchHistory() {
		// Each stored entry is the JSON of a tapped row, as written by insertHistory in the item
		// click handler.
		List<String> historyArrayList = EventHistoryDao.getInstance(this)
				.getContactHistoriesByType(historyType);
		// With no stored history, historyList is left untouched and only the header is hidden.
		if (historyArrayList.size() > 0) {
			historyList = new ArrayList<Map<String, String>>();
			for (String jsonStr : historyArrayList) {
				Map<String,String> historyhashMap = JsonUtils.jsonToMap(jsonStr);
				historyList.add(historyhashMap);
			}
			// The header quoting the last query appears only when one has been saved.
			if (currentUserName != null && !currentUserName.equals("")) {
				historyLayout.setVisibility(View.VISIBLE);
			} else {
				historyLayout.setVisibility(View.GONE);
			}
			// Marks the list as history, so a footer tap clears it instead of paging.
			isSearchResultShown = false;
			resultAdapter.setNewData(historyList);
			footerText.setText(LanguageManager.translate("emptySearchHistory"));
		} else {
			historyLayout.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In results mode the footer pages. In history mode it wipes event_his_tb and the
				// shown list and hides the header.
				if (isSearchResultShown) {
					loadMore();
				} else {
					EventHistoryDao.getInstance(ApprovalSearchActivity.this)
							.execSql("delete from event_his_tb");
					historyList.clear();
					resultAdapter.notifyDataSetChanged();
					historyLayout.setVisibility(View.GONE);
				}
			}
		});

		// The activity itself handles text changes and debounces them in onTextChanged.
		searchEdit.addTextChangedListener(this);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApprovalSearchActivity.this.finish();
				ActivityTransitions.playExitAnimation(ApprovalSearchActivity.this);
			}
		});
	}

	/**
	 * Starts a new query at offset 0 for maxResults rows. The response either refills the existing
	 * adapter or, on the first call, builds the adapter, wires row binding and clicks, and shows
	 * history.
	 */
	private void searchApprovals(final String criteria) {
		firstResult = 0;
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(maxResults));
		params.put("entityName", "Approval");
		params.put("fieldNames",
				"contactId@@@content@@@approvalId@@@systemTypeCode@@@createdBy@@@owningUser");
		params.put("criteria", criteria);

		HttpUtils.sendRequest("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						LogUtils.d("AsyncHttpClient", content);
						if (JsonUtils.isError(content)) {
							ToastUtils.showToast(
									ApprovalSearchActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							// A short page or loadMore may have removed the footer, so it is
							// restored for the new result set.
							if (resultListView.getFooterViewsCount() < 1) {
								resultListView.addFooterView(footerView);
							}
							footerText.setText(LanguageManager
									.translate("clickToSeeMore"));
							historyLayout.setVisibility(View.GONE);
							isSearchResultShown = true;

							resultEntity = JsonUtils.parseListViewEntity(content);
							resultData = resultEntity.getData();

							// An empty result is reported only for real queries, not for the
							// placeholder (1=0).
							if (resultData.size() == 0
									&& !criteria.equals("(1=0)")) {
								Toast.makeText(ApprovalSearchActivity.this,
										LanguageManager.translate("noMatchingData"),
										Toast.LENGTH_SHORT).show();
							}

							if (adapterCreated) {
								// Fewer rows than maxResults, for example 12 of 20, means there is
								// no further page, so the footer is dropped.
								if (resultData.size() < maxResults) {
									resultListView.removeFooterView(footerView);
								}
								resultAdapter.setNewData(resultData);
							} else {
								// the first time
								OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {

									@Override
									public void onGetView(int arg0, View view,
											ViewGroup arg2,
											Map<String, String> dataRow) {
										systemTypeButton = (Button) view
												.findViewById(R.id.event_search_system_type_btn);
										TextView tvReminderTime = (TextView) view
												.findViewById(R.id.event_search_ReminderTime);
										ImageView imgTvHead = (ImageView) view
												.findViewById(R.id.event_search_tvHead_img);
										// Rows without a myAvatar key get the default picture;
										// loadAvatar also falls back to it for an empty string.
										String imgIconStr = dataRow
												.get("myAvatar");
										if (imgIconStr == null) {
											imgTvHead.setImageDrawable(getResources()
													.getDrawable(R.drawable.default_avatar));
										} else {
											loadAvatar(imgIconStr, imgTvHead);
										}
										tvReminderTime.setVisibility(View.GONE);

										// systemTypeCode must be a numeric string, because
										// Integer.parseInt throws NumberFormatException otherwise.
										int systemTypeCode = Integer
												.parseInt(dataRow
														.get("systemTypeCode"));
										setSystemTypeText(systemTypeCode);
									}

								};

								// using custom layout "eventsearch_adapter_lay"
								resultAdapter = new DynamicListViewAdapter(
										ApprovalSearchActivity.this,
										resultEntity, "event_search_",
										R.layout.eventsearch_adapter_lay, null,
										null, onGetViewListener);
								resultAdapter
										.setOnItemClickListener(new ItemClickListener() {

											@Override
											public void onClick(View v,
													Map<String, String> dataMapObj) {
												String accountId = dataMapObj
														.get("contactId");
												String eventContent = dataMapObj
														.get("content");
												String approvalId = dataMapObj
														.get("approvalId");
												int systemTypeCode = Integer
														.parseInt(dataMapObj
																.get("systemTypeCode"));
												// Looks for an earlier history row for this
												// approval. Deleting it means a reopened approval is
												// inserted again as the newest entry instead of
												// being duplicated.
												String getId = EventHistoryDao
														.getInstance(
																ApprovalSearchActivity.this)
														.getIdByContactId(
																approvalId);

												if (!TextUtils.isEmpty(getId)
														&& !"null"
																.equals(getId)) {
													EventHistoryDao
															.getInstance(
																	ApprovalSearchActivity.this)
															.deleteById(getId);
												}
												// delete the earliest data
												if (EventHistoryDao
														.getInstance(
																ApprovalSearchActivity.this)
														.countByType(historyType) >= 10) {
													// Once ten or more rows of this type exist, one row
													// is removed: the row with the smallest _id in the
													// whole table, and only when that row has this type.
													EventHistoryDao
															.getInstance(
																	ApprovalSearchActivity.this)
															.execSql("delete from event_his_tb where _id = (select min(_id) from event_his_tb) and type='"
																	+ historyType
																	+ "'");
												}
												// insert into new record
												EventHistoryDao.getInstance(
														ApprovalSearchActivity.this)
														.insertHistory(
																approvalId,
																JsonUtils.toJson(dataMapObj),
																historyType);

												// The whole row map is stored as JSON so that
												// loadSearchHistory can show it later without a
												// server call.
												System.out
														.println("JsonHelper.objectToJson(dataMapObj):"
																+ JsonUtils.toJson(dataMapObj));
												// The detail screen receives the approval id, its
												// numeric type and a fixed approvalParam value.
												Intent intent = new Intent(
														ApprovalSearchActivity.this,
														ApprovalDetailActivity.class);
												intent.putExtra("approvalId",
														approvalId);
												intent.putExtra(
														"systemType",
														systemTypeCode);
												intent.putExtra(
														"approvalParam",
														"ApprovalDetailMsgParam");
												startActivity(intent);
											}
										});
								// History is loaded only after the adapter exists, because
								// loadSearchHistory pushes data into it. When history is stored,
								// this switches isSearchResultShown back to false.
								loadSearchHistory();
								adapterCreated = true;
								resultListView.setAdapter(resultAdapter);

								// With no stored history, isSearchResultShown stays true from
								// above, so the footer is kept only for a full page. In history
								// mode it is kept only when history rows exist.
								if (isSearchResultShown) {
									// remove the 加载更多
									if (resultData.size() < maxResults) {
										resultListView
												.removeFooterView(footerView);
									}
								} else {
									if (historyList.size() < 1) {
										resultListView
												.removeFooterView(footerView);
									}
								}

								emptyText.setVisibility(View.VISIBLE);
								// The list shows emptyText whenever the adapter has no rows.
								resultListView.setEmptyView(emptyText);
							}
						}
					}

				});

	}

	/**
	 * Repeats the last typed query, read back as the application's current user name, at the next
	 * offset. Starting from 0 with maxResults 20, it requests rows 20 to 39. Its field list omits
	 * owningUser.
	 */
	private void loadMore() {
		String currentUserName = escapeCriteriaText(WiseApplication.getInstance()
				.getCurrentUserName());
		firstResult += maxResults;
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(maxResults));
		params.put("entityName", "Approval");
		params.put("fieldNames",
				"contactId@@@content@@@approvalId@@@systemTypeCode@@@createdBy");
		params.put("criteria", String.format(searchCriteriaTemplate,
				currentUserName, currentUserName, currentUserName, currentUserName, currentUserName));

		HttpUtils.sendRequest("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// This request handles its response through the raw-bytes callback; the
						// string callback below is empty.
						if (JsonUtils.isError(new String(responseBody))) {
							ToastUtils.showToast(
									ApprovalSearchActivity.this,
									JsonUtils.getErrorMessage(new String(responseBody),
											""));
						} else {
							DynamicListViewJsonEntity entity = JsonUtils
									.parseListViewEntity(new String(responseBody));

							// An empty page resets the offset to 0 and removes the footer; the
							// size check below also removes the footer for any partial page.
							if (entity.getData().size() < 1) {
								firstResult = 0;
								ToastUtils.showToast(
										ApprovalSearchActivity.this,
										LanguageManager.translate("noMore"));
								resultListView.removeFooterView(footerView);
							}
							if (entity.getData().size() < maxResults) {
								// remove the 加载更多
								resultListView.removeFooterView(footerView);
							}
							
							// New rows are appended to the list already shown, and the whole list
							// is handed back to the adapter.
							resultData.addAll(entity.getData());
							resultAdapter.setNewData(resultData);
						}

					}

					@Override
					public void onSuccess(String content) {
					}
				});
	}

	/**
	 * Codes 1 to 7 map to translated labels; any other value leaves the button's text as it was.
	 */
	private void setSystemTypeText(int systemTypeCode) {
		switch (systemTypeCode) {
		case 1:
			systemTypeButton.setText(LanguageManager.translate("generalApproval"));
			break;
		case 2:
			systemTypeButton.setText(LanguageManager.translate("leaveApproval"));
			break;
		case 3:
			systemTypeButton.setText(LanguageManager.translate("overtimeApproval"));
			break;
		case 4:
			systemTypeButton.setText(LanguageManager.translate("businessTravelApproval"));
			break;
		case 5:
			systemTypeButton.setText(LanguageManager.translate("costApproval"));
			break;
		case 6:
			systemTypeButton.setText(LanguageManager.translate("quoteApproval"));
			break;
		case 7:
			systemTypeButton.setText(LanguageManager.translate("contractApproval"));
			break;
		}

	}

	private void loadAvatar(String avatarUrl, ImageView contactIcon) {
		if (avatarUrl == null || "".equals(avatarUrl)) {
			contactIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.default_avatar));
		} else {
			// The view is tagged with the encoded URL, and default_avatar is passed for both
			// fallback images.
			contactIcon.setTag(FileTransfer.encodeFileUrl(avatarUrl));
			ImageLoader.displayImageWithError(this, contactIcon, avatarUrl,
					R.drawable.default_avatar, R.drawable.default_avatar);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// No need to writing code here.
	}

	@Override
	public void onTextChanged(final CharSequence text, int arg1, int arg2,
			int arg3) {
		// Cancels the previous pending search, so only text that stays unchanged for 400 ms is
		// queried.
		if (searchRunnable != null && handler != null) {
			handler.removeCallbacks(searchRunnable);
		}
		handler.postDelayed(searchRunnable = new Runnable() {
			@Override
			public void run() {
				// Clearing the field sends the placeholder criteria again. History is not reloaded
				// here, because adapterCreated is already true.
				if (TextUtils.isEmpty(text)) {
					searchApprovals("(1=0)");
				} else {
					String criteriaText = escapeCriteriaText(text);
					searchApprovals(String.format(searchCriteriaTemplate,
							criteriaText, criteriaText, criteriaText, criteriaText, criteriaText));
					// The raw text is stored as the application's current user name, which
					// loadMore later reads back as the query to page through.
					WiseApplication.getInstance().setCurrentUserName(
							text.toString());
				}
			}
		}, 400);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// No need to writing code here.
	}

	// 转义条件字符串中的单引号
	private static String escapeCriteriaText(CharSequence value) {
		// Doubles single quotes so the text stays inside the quoted LIKE literal, for example it's
		// becomes it''s; null is returned as null.
		return value == null ? null : value.toString().replace("'", "''");
	}
}
