/*
 * Shows a pulled, paged list of contacts that have a business card on file, loaded from the
 * server's list-view query endpoint. Launch, pull-to-refresh, load-more and the debounced search
 * box all call fetchCards, which share the paging offset firstResult and the search clause
 * criteria. A separate privileges request sets the flag that gates the scan button, and its answer
 * can arrive after the first page. Tapping a row opens the contact's home page read-only.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.crm.account.CardCaseAdapter;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CardcaseListActivity extends BaseActivity implements TextWatcher, XListView.XListViewListener {
	private ImageView backButton;
	private Button rightButton;
	private XListView listView;
	private CardCaseAdapter adapter;
	private TextView titleView;	
	private LinearLayout noDataLayout;

	/**
	 * Both flags stay false until the privileges response arrives, so an early tap on the right
	 * button is refused.
	 */
	private boolean canCreateAccount;
    private boolean canCreateContact;
	/**
	 * Offset of the next page; reset to 0 for any non-load-more fetch and advanced by pageSize
	 * after each successful page.
	 */
	private int firstResult = 0;
	private int pageSize = 10;
	/**
	 * Empty until the first keystroke; refresh and load-more treat any non-empty value as search
	 * mode.
	 */
	private String criteria = "";
	private ClearEditText edit;
	/**
	 * The handler and the last posted runnable implement the 400 ms search debounce in
	 * onTextChanged.
	 */
	private Handler handler;
	private Runnable runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.casecard_list_view_activity);       

        // Created before anything else because onTextChanged posts to it without a null check.
        handler = new Handler();
        loadPrivileges();
        initView();
        loadFirstPage();
        bindListeners();
    }

	private void initView() {
		listView = (XListView) findViewById(R.id.casecard_list_view_activity_listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		titleView = (TextView) findViewById(R.id.casecard_list_view_activity_title_tv);
		backButton = (ImageView) findViewById(R.id.casecard_list_view_activity_back_btn);
		rightButton = (Button) findViewById(R.id.casecard_list_view_activity_right_btn);
		noDataLayout = (LinearLayout) findViewById(R.id.casecard_list_view_activity_no_data_view_layout);

		edit = (ClearEditText) findViewById(R.id.casecard_list_activity_filter_edit_search);
	}

	private void loadFirstPage() {
		boolean isLoadMore = false;
		boolean isLaunch = true;
		boolean isSearch = false;
		fetchCards(isLoadMore,isLaunch,isSearch);
	}
	
	/**
	 * Builds one page request and, on success, decides among four outcomes: empty first launch,
	 * launch, load-more, or refresh/search.
	 */
	private void fetchCards(final boolean isLoadMore, final boolean isLaunch, final boolean isSearch) {
		// Only load-more keeps the offset; e.g. after two pages firstResult is 20, and a refresh
		// sends 0 again.
		if(!isLoadMore) {
			firstResult = 0;
		}
		RequestParams params = new RequestParams();    	
    	params.put("firstResult", firstResult);
    	params.put("maxResults", String.valueOf(pageSize));
    	params.put("entityName", "Contact");
    	params.put("fieldNames", "contactName@@@accountId@@@jobTitle@@@mobilePhone@@@businessCard");
    	// Searches wrap the stored criteria with the business-card filter so search results still
    	// only include contacts with a card.
    	if(!isSearch)
    		params.put("criteria", " (businessCard { is not null}) order by createdBy asc ");
    	else
    		params.put("criteria", " (" + criteria + " and " + "(businessCard { is not null})) order by createdBy asc ");
    	HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
    		@Override
    		public void onSuccess(String content) {
    			LogUtils.info("CardCase", content);
    			
    			if(JsonUtils.hasError(content)) {
					DialogUtils.dismissLoading();
					Toast.makeText(CardcaseListActivity.this,JsonUtils.getMessage(content, ""), Toast.LENGTH_SHORT).show();
				} else {    	
					List<Map<String, String>> maplist = JsonUtils.parseListViewData(content).getData();
					if (maplist == null) {
						maplist = new ArrayList<Map<String, String>>();
					}
					
					// Only the very first load can switch to the no-data layout; an empty refresh
					// keeps the list visible.
					if (isLaunch&&(maplist != null) && maplist.size() == 0) {
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
			
						// Advances by a full page even if fewer rows came back; a short page
						// disables load-more below anyway.
						firstResult += pageSize;
			
						// The adapter is built once from the first page; later pages go through
						// refresh or load instead.
						if (adapter == null) {
							adapter = new CardCaseAdapter(CardcaseListActivity.this, maplist);
						}
						
						// The row listener is set again on every successful response and maps the
						// row's contact and account values into the extras.
						adapter.setOnItemClickListener(new ItemClickListener() {
								@Override
								public void onClick(View v, Map<String, String> dataRow) {
									String contactObjectId = dataRow.get("contactId");
									String contactName = dataRow.get("contactName");
									String accountValue = dataRow.get("accountId-value");
									String accountObjectId = dataRow.get("accountId");
									
									Intent intent = new Intent(CardcaseListActivity.this,ContactHomePageActivity.class);
					    			intent.putExtra("contactId", contactObjectId);
					    			intent.putExtra("contactName", contactName);
					    			intent.putExtra("accountId", accountValue);
					    			intent.putExtra("accountName", accountObjectId);
					    			intent.putExtra("pageStatus", "READONLYPAGE");
									CardcaseListActivity.this.startActivity(intent);
								}
							});
						
						if (listView.getAdapter() == null) {
							listView.setAdapter(adapter);
						}
						
						// First-launch path replaces the adapter data; with pageSize 10, a first
						// page of 7 rows also turns load-more off.
						if(isLaunch||(maplist == null)){
							adapter.refresh(maplist);
							DialogUtils.dismissLoading();
							if(maplist.size() < pageSize)
								listView.disableLoadMore();
						} else if(isLoadMore) {
							// An empty extra page ends paging and returns early, leaving the
							// adapter unchanged.
							if(maplist.size()==0) {
								ToastUtils.showToast(CardcaseListActivity.this,LanguageManager.translate("noMore"));
								finishListRefresh();
								listView.disableLoadMore();
								return;
							}
							Toast.makeText(CardcaseListActivity.this, LanguageManager.translate("loadingCompleted"), Toast.LENGTH_LONG).show();
							adapter.load(maplist);
							finishListRefresh();
							if(maplist.size() < pageSize) {
								listView.disableLoadMore();
							}
							DialogUtils.dismissLoading();
						} else {
							// Reached by pull-to-refresh or a debounced search; only the toast
							// differs, and the list is replaced from offset 0.
							if(!isSearch) {
								ToastUtils.showToast(CardcaseListActivity.this,
										LanguageManager.translate("isNewest"));
							} else {
								ToastUtils.showToast(CardcaseListActivity.this,
										LanguageManager.translateWithFallback("search",
												"complete"));
							}
							adapter.refresh(maplist);
							finishListRefresh();
							if(maplist.size() < pageSize)
								listView.disableLoadMore();
							DialogUtils.dismissLoading();
						}
					}
				}
    		}
    	});
	}
	
	/**
	 * Stops both the pull-refresh and load-more indicators and stamps the current time as the last
	 * refresh time.
	 */
	private void finishListRefresh() {
		listView.stopRefresh();
	    listView.stopLoadMore();
	    listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}
	
	/**
	 * Runs after initView, because the views it binds are looked up there.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        edit.addTextChangedListener(this);
	}
	
	@Override
	public void onRefresh() {
		boolean isLoadMore = false;
		boolean isLaunch = false;
		// Keeps the active search while refreshing; once any text has been typed criteria stays
		// non-empty, even after clearing the box.
		boolean isSearch = criteria.length() > 0;
		fetchCards(isLoadMore, isLaunch, isSearch);
	}

	@Override
	public void onLoadMore() {
		boolean isLoadMore = true;
		boolean isLaunch = false;
		boolean isSearch = criteria.length() > 0;
		fetchCards(isLoadMore, isLaunch, isSearch);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.casecard_list_view_activity_back_btn:
			this.finish();
			break;
		case R.id.casecard_list_view_activity_right_btn:
			// Opens the card-scanning screen with the enter animation only when the privileges
			// response granted the flag.
			if(canCreateAccount){
				Intent intent = new Intent(CardcaseListActivity.this,CamcardScanningByBaiduActivity.class);
				startActivity(intent);
				ActivityTransitions.enterAnimation(CardcaseListActivity.this);
			} else {
				ToastUtils.showToast(CardcaseListActivity.this,LanguageManager.translate("noPrivilegeOperation"));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Load privileges for common function.
	 */
    private void loadPrivileges() {
    	// The two privilege codes are sent together as a JSON list under pCodeList.
    	List<Integer> userOperateCodes = new ArrayList<Integer>();
    	userOperateCodes.add(Privileges.CREATE_ACCOUNT.getCode());
		userOperateCodes.add(Privileges.CREATE_CONTACT.getCode());
		
        RequestParams params = new RequestParams();
        params.put("pCodeList", JsonUtils.toJson(userOperateCodes));
        
        HttpUtils.post("mobileApp/checkPrivileges", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        LogUtils.debug("AsyncHttpClient", content);
                        
                    	if(JsonUtils.hasError(content)) {
        					Toast.makeText(CardcaseListActivity.this, JsonUtils.getMessage(content, ""), Toast.LENGTH_SHORT).show();
        				} else {                        
	                        // The response is read as a map from privilege code to granted flag.
	                        Map<Integer, Boolean> pMap = JsonUtils.fromJson(content,new TypeToken<Map<Integer, Boolean>>() {});
	
	                        canCreateAccount = pMap != null ? pMap.get(101) : false;
		    				canCreateContact = pMap != null ? pMap.get(601) : false;
        				}
                    }
                });
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Doubles single quotes so the value fits inside the quoted like patterns, e.g. O'Neil
		// becomes O''Neil.
		final String searchValue = s.toString().replace("'", "''");
		// Each keystroke cancels the pending search, so typing abc quickly sends one request for
		// abc 400 ms after the last key.
		if(runnable != null && handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler.postDelayed(runnable = new Runnable() {
			@Override
			public void run() {
				boolean isLoadMore = false;
				boolean isLaunch = false;
				boolean isSearch = true;
				firstResult = 0;
				// Matches the text anywhere in the name, mobile phone or account field; empty text
				// gives '%%' patterns, which still count as a search.
				criteria = "(contactName like '%" + searchValue + "%' or mobilePhone like '%" + searchValue + "%' or &accountId like '%" + searchValue + "%')";
				fetchCards(isLoadMore, isLaunch, isSearch);
			}
		}, 400);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}	
}
