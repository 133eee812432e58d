/*
 * Drives a search screen that toggles between contacts and accounts, querying a server list
 * endpoint with SQL-like criteria strings and otherwise showing the user's recently opened items
 * from local history tables. onCreate picks the starting entity from the "entity" intent extra and
 * calls loadContacts with a criteria that matches nothing. When that succeeds, it chains to
 * loadAccounts, which builds the account adapter and switches into the chosen mode; that mode
 * loads the search hint and fills the visible list from history. Typing is debounced by 400 ms,
 * then the server is asked to build criteria from the keyword, with a local LIKE clause as the
 * fallback, and refreshContacts or refreshAccounts replaces the adapter data. Tapping a row
 * records it in a per-user history table capped at ten rows and opens its read-only home page,
 * while a contact row's dial icon opens a call/SMS menu built from its phone fields.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.listview.SideBar;
import com.velnorel.android.activity.crm.listview.XExpandableListView;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.adapter.crm.account.AccountExpandableAdapter;
import com.velnorel.android.database.AccountSearchHistoryDao;
import com.velnorel.android.database.ContactSearchHistoryDao;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.DynamicAccountExpandableListViewJsonEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountContactSearchActivity extends BaseActivity {
    //联系人、客户的展示字段和锁序字段
    private static String accountFields   = "accountName";
    /**
     * Field names joined by "@@@" and sent as fieldNames. The contact click handler later reads
     * the account name from the "accountId" key and the account id from "accountId-value", so each
     * returned row carries both keys for this reference field.
     */
    private static String contactFields   = "contactName@@@accountId@@@mobilePhone@@@phone";
    private static String accountSortField = "accountName";
    private static String contactSortField = "contactName";
    /**
     * A condition that is false for every row, so a query sent with it returns an empty result; it
     * is used to build the adapters empty at start-up and to blank the list when the search text
     * is cleared.
     */
    private static String emptyCriteria   = "1=0";

    /**
     * 业务对象表后缀，为用户Id去掉-,表示对象归属用户
     */
    private String tableSuffix;



    /**
     * Both history stores write to tables whose names end with tableSuffix, so the suffix must be
     * set before any click handler or clearHistory runs.
     */
    private AccountSearchHistoryDao accountHistoryStore;
    private ContactSearchHistoryDao contactHistoryStore;
    private LinearLayout entitySelector; //前端实体对象（客户或联系人）切换组件
    private TextView entitySelectorName; //前端实体对象（客户或联系人）切换文本
    private String entityName;           //前端实体对象（客户或联系人）名称
    private FrameLayout contactContainer;
    private FrameLayout accountContainer;
    private XListView contactListView;
    private XExpandableListView accountListView;
    private DynamicListViewAdapter contactAdapter;
    private AccountExpandableAdapter accountAdapter;
    private ArrayList<String> phoneMenuItems;
    private Map<String, String> phoneMap;
    private ClearEditText searchBox; //实体查询输入框
    private View contactFooterView; //联系人搜索历史
    private View accountFooterView; //客户搜索历史
    private TextView contactFooterText; //联系人搜索历史描述
    private TextView accountFooterText; //客户搜索历史描述
    /**
     * These parameter objects are reused by the load and refresh calls for each entity; every call
     * overwrites all five keys before posting, so no stale criteria is left behind.
     */
    private RequestParams contactParams = new RequestParams();
    private RequestParams accountParams = new RequestParams();
    /**
     * The paging values are only read in this class, so every query asks for the first 50 rows
     * starting at offset 0.
     */
    private int contactFirstResult = 0;
    private int contactPageSize = 50;
    private int accountFirstResult = 0;
    private int accountPageSize = 50;
    /**
     * Mirrors the data last handed to the account adapter; AccountGroupToggleListener looks up
     * group positions by indexOf in this list, so it has to stay in the adapter's group order.
     */
    private List<Map<String, String>> accountList =  new ArrayList<>();
    /**
     * Contacts for each account, keyed by account id; onGetView and the toggle listener read it to
     * decide whether an account has contacts.
     */
    private Map<String,List<Map<String,String>>> accountContactMap = new HashMap<>();
    private List<Map<String, String>> contactList = new ArrayList<>();
    //搜索延时
    private Handler searchHandler = new Handler();
    /**
     * The one pending debounced search; it is replaced on each keystroke after the previous one is
     * cancelled.
     */
    private Runnable searchRunnable;

    private List<Map<String, String>> contactHistoryBuffer = new ArrayList<>();
    private List<Map<String, String>> accountHistoryBuffer = new ArrayList<>();
    private Map<String,List<Map<String,String>>> accountContactsBuffer = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_contact_search_activity_layout);

        // Drops every dash from the user id, for example "ab-12-cd" becomes "ab12cd", and the
        // result is appended to the history table names so each user reads and writes separate
        // tables.
        tableSuffix = WiseApplication.getUserId().replace("-", "");

        //初始化搜索历史存储对象
        initHistoryStores();
        //初始化搜索历史列表
        initViews();
        //初始化实体类型切换器(客户或联系人):联系人=》客户=》联系人
        initEntitySelector();
        //初始化搜索框，动态监听输入数据
        initSearchBox();

        //前一个Activity通过这个参数指定当前搜索历史所属实体名称
        String activityParam = getIntent().getStringExtra("entity");
        // A missing or empty extra falls back to "Contact"; any value other than "Contact" or
        // "Account" matches none of the mode branches here or later.
        if (activityParam == null || activityParam.equals("")) {
            entityName = "Contact";
        } else {
            entityName = activityParam;
        }
        // Sets the visible container early so the right list shows while the chained contact and
        // account queries are still running.
        if(entityName.equals("Contact")){
            entitySelectorName.setText(LanguageManager.translate("contact"));
            contactContainer.setVisibility(View.VISIBLE);
            accountContainer.setVisibility(View.INVISIBLE);
        }else if(entityName.equals("Account")){
            entitySelectorName.setText(LanguageManager.translate("account"));
            accountContainer.setVisibility(View.VISIBLE);
            contactContainer.setVisibility(View.INVISIBLE);
        }
        //不加载初始数据
        loadContacts(emptyCriteria);
        // Runs alongside the chained loads; loadAccounts later calls a switch method that fetches
        // the hint again for the same entity.
        loadDefaultSearchFields();
    }


    /**
     * 加载默认搜索字段
     */
    private void loadDefaultSearchFields() {
        // Builds the search-box hint from the server's default search fields. With labels "Name"
        // and "Phone", the hint becomes the translated "search" word, a space, then "Name/Phone".
        // A failure response shows a toast, and an empty or null list leaves the current hint
        // unchanged.
        RequestParams params = new RequestParams();
        params.put("entityName", entityName);
        HttpUtils.post("mobileApp/getDefaultSearchFields",
                params, new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        if (JsonUtils.isFailure(response)) {
                            String failure = JsonUtils.getFailure(response);
                            ToastUtils.showToast(AccountContactSearchActivity.this, failure);
                        } else {
                            List<Map<String, String>> fieldsMapList = JsonUtils.fromJson(response, new TypeToken<List<Map<String, String>>>() {
                            });
                            if (fieldsMapList != null && fieldsMapList.size() > 0) {
                                String searchHint = LanguageManager.translate("search") + " ";

                                // Counts the labels so that the "/" separator is only written
                                // before the second label and each one after it.
                                int index = 0;
                                for (Map<String, String> fieldsMap : fieldsMapList) {
                                    //如果是第一个字段，则拼写不包者“/”符号
                                    if (index != 0) {
                                        searchHint = searchHint + "/" + fieldsMap.get("label");
                                    } else {
                                        searchHint = searchHint + fieldsMap.get("label");
                                    }
                                    index++;
                                }
                                searchBox.setHint(searchHint);
                            }
                        }
                    }
                });
    }

    /**
     * Looks up both result containers and their lists, removes the alphabet sidebars, disables
     * pull-to-refresh and load-more, and inflates one history footer per list; a footer is only
     * attached later, when history is shown.
     */
    private void initViews() {
        searchBox = (ClearEditText) findViewById(R.id.account_contact_search_activity_layout_searchbox);
        //返回按钮
        ((ImageView) findViewById(R.id.account_contact_search_activity_back_img))
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes before applying the exit transition, the same order used by
                        // back().
                        AccountContactSearchActivity.this.finish();
                        ActivityTransitions.applyExitTransition(AccountContactSearchActivity.this);
                    }
                });
        //初始化联系人列表
        contactContainer = (FrameLayout) findViewById(R.id.account_contact_search_activity_contact_search_list);
        //初始化客户列表
        accountContainer = (FrameLayout) findViewById(R.id.account_contact_search_activity_account_search_list);
        //初始化联系人和客户界面的xsidebar
        SideBar contactSideBar = (SideBar) contactContainer.findViewById(R.id.account_contact_list_activity_contact_list_sidebar);
        SideBar accountSideBar = (SideBar) accountContainer.findViewById(R.id.account_contact_list_activity_account_list_sidebar);
        //移除联系人和客户界面的sidebar
        contactContainer.removeView(contactSideBar);
        // The sidebars are removed from their containers, so no letter index appears on the search
        // screen.
        accountContainer.removeView(accountSideBar);

        //联系人列表
        contactListView = (XListView) contactContainer.findViewById(R.id.account_contact_list_activity_contact_listview);
        //上下拉刷新禁止掉
        contactListView.setPullRefreshEnable(false);
        // With load-more disabled, a search shows at most one page of 50 rows.
        contactListView.setPullLoadEnable(false);
        //客户列表
        accountListView = (XExpandableListView) accountContainer
                .findViewById(R.id.account_contact_list_activity_account_expandablelistview);
        // A null indicator hides the default expand arrow; groups are opened only through the
        // contacts icon handled by AccountGroupToggleListener.
        accountListView.setGroupIndicator(null);
        accountListView.setPullRefreshEnable(false);
        accountListView.setPullLoadEnable(false);
        //加载客户搜索历史footerview
        accountFooterView = getLayoutInflater().inflate(R.layout.event_search_listview_footerview, null);
        accountFooterText = (TextView) accountFooterView.findViewById(R.id.event_search_listview_footer_view);
        // Both the footer and its text carry the listener, so the history is cleared wherever in
        // the footer the user taps.
        accountFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory(true);
            }
        });
        accountFooterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory(true);
            }
        });
        //加载联系人搜索历史footerview
        contactFooterView = getLayoutInflater().inflate(R.layout.event_search_listview_footerview, null);
        contactFooterText = (TextView) contactFooterView.findViewById(R.id.event_search_listview_footer_view);
        contactFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory(false);
            }
        });
        contactFooterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory(false);
            }
        });
    }


    //清空搜索历史,变量用来辨别是清空客户搜索字还是联系人搜索字
    private void clearHistory(boolean clearAccount) {
        // Deletes every row in this user's history table, then assigns fresh empty containers and
        // pushes them to the adapter (when it exists) so the list empties at once, and finally
        // detaches the footer that offered the clear action.
        if (clearAccount) {
            accountHistoryStore.execute("delete from AccountSearchHistory" + tableSuffix);
            accountList = new ArrayList<>();
            accountContactMap = new HashMap<>();
            if (accountAdapter != null) {
                accountAdapter.setNewData(accountList,accountContactMap);
            }
            accountListView.removeFooterView(accountFooterView);
        } else {
            contactHistoryStore.execute("delete from ContactSearchHistory" + tableSuffix);
            contactList = new ArrayList<>();
            if (contactAdapter != null) {
                contactAdapter.setNewData(contactList);
            }
            contactListView.removeFooterView(contactFooterView);
        }
    }


    /**
     * 初始化客户搜索历史，联系人搜索历史存储对象
     */
    private void initHistoryStores() {
        // Both stores are built with this activity as the context, before any view listener that
        // writes history can fire.
        accountHistoryStore = new AccountSearchHistoryDao(this);
        contactHistoryStore = new ContactSearchHistoryDao(this);
    }


    /**
     * 初始化实体类型切换器
     */
    private void initEntitySelector() {
        entitySelector = (LinearLayout) findViewById(R.id.account_contact_search_activity_entity_selector);
        entitySelectorName = (TextView) findViewById(R.id.account_contact_search_activity_entity_selector_name);
        // Each tap flips between the two modes; see EntitySwitchListener.
        entitySelector.setOnClickListener(new EntitySwitchListener());
    }


    /**
     * 加载联系人列表
     *
     * @param criteria 查询字符串
     */
    private void loadContacts(String criteria) {
        // Creates the contact adapter, its row click handler and its dial handler from the server
        // response, then chains to loadAccounts. If this request fails, the account adapter is
        // never built and the screen stays in its onCreate state.
        contactParams.put("firstResult", String.valueOf(contactFirstResult));
        contactParams.put("maxResults", String.valueOf(contactPageSize));
        contactParams.put("entityName", "Contact");
        contactParams.put("fieldNames", contactFields);
        contactParams.put("criteria", criteria);
        HttpUtils.post("mobileApp/queryListView", contactParams,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        if (JsonUtils.isFailure(response)) {
                            String failure = JsonUtils.getFailureMessage(response, "");
                            ToastUtils.showToast(AccountContactSearchActivity.this, failure);
                        } else {
                            DynamicListViewJsonEntity jsonEntity = JsonUtils
                                    .toDynamicListViewEntity(response);
                            // Rows are sorted by contactName with FieldComparator before they
                            // reach the adapter, giving the same ordering used for history and
                            // refreshed results.
                            Collections.sort(jsonEntity.getData(), new FieldComparator(
                                    contactSortField));
                            contactAdapter = new DynamicListViewAdapter(AccountContactSearchActivity.this,
                                    jsonEntity,
                                    "ContactDLV$",
                                    R.layout.account_contact_list_activity_contact_listview_item_view,
                                    null,
                                    "ContactDLV$tvSortLetter");
                            // 为contactAdapter设置电话图标的点击事件
                            setDialClickListener(contactAdapter);
                            contactAdapter
                                    .setOnItemClickListener(new ItemClickListener() {
                                        @Override
                                        public void onClick(View v, final Map<String, String> map) {
                                            // Keys come from the row map; the account id and name
                                            // are read from the two forms of the accountId field
                                            // requested in contactFields.
                                            String contactId = map.get("contactId");
                                            String contactName = map.get("contactName");
                                            String accountId = map.get("accountId-value");
                                            String accountName = map.get("accountId");

                                            //如果联系人历史缓存表中存在当前对象，则删除联系人历史缓存表当前对象
                                            String serializePara = contactHistoryStore.getHistory(contactId);
                                            // A stored value that is empty or the literal text
                                            // "null" counts as no existing entry; otherwise the
                                            // existing history entry is deleted before the contact
                                            // is added again.
                                            if (!TextUtils.isEmpty(serializePara) && !"null".equals(serializePara)) {
                                                contactHistoryStore.deleteHistory(serializePara);
                                            }
                                            //如果联系人历史表中对象个数大于等于10，则删除最小id的联系人对象
                                            if (contactHistoryStore.count() >= 10) { //1-9，调用insert 10 添加到history中
                                                // When the table already holds 10 or more rows, the
                                                // row with the smallest id is deleted first. With 10
                                                // stored rows this drops to 9, and the insert below
                                                // brings it back to 10.
                                                contactHistoryStore.execute("delete from ContactSearchHistory" + tableSuffix + " where id = (select min(id) from " + "ContactSearchHistory" + tableSuffix + ")");
                                            }
                                            // The whole row map is stored as JSON so
                                            // loadContactHistory can rebuild the row without a
                                            // server call.
                                            contactHistoryStore.addHistory(contactId, JsonUtils.mapToJson(map));
                                            // Opens the contact page in read-only mode with the
                                            // ids and names taken from the tapped row.
                                            Intent intent = new Intent(AccountContactSearchActivity.this, ContactHomePageActivity.class);
                                            intent.putExtra("contactId", contactId);
                                            intent.putExtra("contactName", contactName);
                                            intent.putExtra("accountId", accountId);
                                            intent.putExtra("accountName", accountName);
                                            intent.putExtra("pageStatus", "READONLYPAGE");
                                            startActivity(intent);
                                        }
                                    });
                            // Setting the adapter here is the only place contactAdapter gets
                            // attached; refreshContacts and loadContactHistory only swap its data.
                            contactListView.setAdapter(contactAdapter);
                            //联系人加载完成后再加载客户列表
                            loadAccounts(emptyCriteria);
                        }
                    }
                });
    }


    /**
     * 加载客户列表
     *
     * @param criteria 查询条件
     */
    private void loadAccounts(String criteria) {
        // Mirrors loadContacts for accounts and also stores the per-account contact map. It runs
        // only after the contact load has succeeded, and on success it enters the start-up mode,
        // which loads history into both lists' visible one.
        accountParams.put("firstResult", String.valueOf(accountFirstResult));
        accountParams.put("maxResults", String.valueOf(accountPageSize));
        accountParams.put("entityName", "Account");
        accountParams.put("fieldNames", accountFields);
        accountParams.put("criteria", criteria);
        HttpUtils.post("mobileApp/queryListView", accountParams,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        if (JsonUtils.isFailure(response)) {
                            String failure = JsonUtils.getFailureMessage(response, "");
                            ToastUtils.showToast(AccountContactSearchActivity.this, failure);
                        } else {
                            LogUtils.log("response", response);
                            DynamicAccountExpandableListViewJsonEntity jsonEntity = JsonUtils.toAccountExpandableListViewEntity(response);
                            // accountList is assigned before the sort; if getData returns the same
                            // list each time, the in-place sort keeps accountList in the adapter's
                            // order.
                            accountList = jsonEntity.getData();
                            accountContactMap = jsonEntity.getContacts();
                            Collections.sort(jsonEntity.getData(), new FieldComparator(accountSortField));
                            OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {
                                @Override
                                public void onGetView(int position, View view, ViewGroup parent, Map<String, String> map) {
                                    // Runs as each account row is drawn, showing or hiding the
                                    // contacts icon and count for that account.
                                    GoogleIconTextView contactIcon = (GoogleIconTextView) view.findViewById(R.id.AccountDLV$account_contact_list_activity_account_list_contacts);

                                    TextView contactNum = (TextView) view.findViewById(R.id.AccountDLV$tvContactNum);

                                    List<Map<String, String>> relatedContacts = new ArrayList<>();
                                    //相关联系人数量,找出对应客户关联字典表对应的客户数量
                                    relatedContacts = accountContactMap.get(map.get("accountId"));

                                    //联系人数量为0默认是隐藏的
                                    if (relatedContacts != null && relatedContacts.size() <= 0) {
                                        contactIcon.setVisibility(View.INVISIBLE);
                                        contactNum.setVisibility(View.INVISIBLE);
                                    } else {
                                        contactIcon.setVisibility(View.VISIBLE);
                                        contactNum.setVisibility(View.VISIBLE);
                                    }
                                }
                            };
                            // The "AccountDLV$" prefix and sort-letter id follow the same naming
                            // scheme as the contact adapter's "ContactDLV$" arguments.
                            accountAdapter = new AccountExpandableAdapter(AccountContactSearchActivity.this, jsonEntity, "AccountDLV$",
                                    R.layout.account_contact_list_activity_account_listview_item_view,
                                    null,
                                    "AccountDLV$tvSortLetter");
                            Map<String, ItemClickListener> controlClicks = new HashMap<String, ItemClickListener>();
                            // Clicks on the contacts icon inside a row are routed by control id to
                            // the group toggle rather than to the row click handler.
                            controlClicks.put("AccountDLV$account_contact_list_activity_account_list_contacts", new AccountGroupToggleListener());
                            accountAdapter.setOnGetViewListener(onGetViewListener);
                            accountAdapter.setChildClickListeners(controlClicks);
                            accountAdapter.setOnItemClickListener(new ItemClickListener() {
                                @Override
                                public void onClick(View v, Map<String, String> map) {
                                    String accountId = map.get("accountId");
                                    String accountName = map.get("accountName");
                                    //如果客户搜索历史缓存表中存在当前对象，则删除客户搜索历史缓存表中对象
                                    String serializePara = accountHistoryStore.getHistory(accountId);

                                    // Any non-null stored value counts as an existing entry, and
                                    // that entry is deleted by account id before the new one is
                                    // added.
                                    if (serializePara != null) {
                                        accountHistoryStore.deleteHistory(accountId);

                                    }
                                    //如果缓存数量已经大于等于10个，则在移除id最小的对象
                                    if (accountHistoryStore.count() >= 10) {
                                        // Same ten-row cap as the contact history: the row with
                                        // the smallest id is removed before inserting.
                                        accountHistoryStore.execute("delete from AccountSearchHistory" + tableSuffix + " where id = (select min(id) from AccountSearchHistory" + tableSuffix + ")");
                                    }
                                    // Stores the row JSON and, alongside it, the JSON of that
                                    // account's contacts, so that loadAccountHistory can rebuild
                                    // expandable groups from history alone.
                                    accountHistoryStore.addHistory(accountId, JsonUtils.mapToJson(map), JsonUtils.toJson(accountContactMap.get(accountId)));

                                    //跳转界面
                                    Intent intent = new Intent(AccountContactSearchActivity.this,
                                            AccountHomePageActivity.class);
                                    intent.putExtra("accountId", map.get("accountId"));
                                    intent.putExtra("accountName", accountName);
                                    intent.putExtra("pageStatus", "READONLYPAGE");
                                    startActivity(intent);
                                }
                            });
                            accountListView.setAdapter(accountAdapter);
                            // The adapters now exist, so switching into the requested mode can put
                            // history into the visible list and fetch the hint.
                            if (entityName.equals("Contact")) {
                                switchToContactMode();

                            } else if (entityName.equals("Account")) {
                                switchToAccountMode();
                            }
                        }
                    }
                });
    }


    /**
     * 初始化搜索框
     */
    private void initSearchBox() {
        // 绑定搜索关键词
        searchBox = (ClearEditText) this.findViewById(R.id.account_contact_search_activity_layout_searchbox);
        // Focuses the box and asks for the soft keyboard as the screen opens, so typing can start
        // immediately.
        searchBox.setFocusableInTouchMode(true);
        searchBox.requestFocus();//主要确保是在首次时，将焦点转移给editText
        InputMethodManager inputManager = (InputMethodManager) searchBox
                .getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchBox, 0);
        // Returning false lets the box keep its normal touch handling after focus is requested.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchBox.setFocusable(true);
                searchBox.setFocusableInTouchMode(true);
                searchBox.requestFocus();//主要确保是在首次时，将焦点转移给editText
                return false;
            }
        });
        //实时监听输入的文字用来搜索。
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                                      int count) {
                // Debounce: each change cancels the pending search and schedules a new one 400 ms
                // later. Typing "a", "ab", "abc" within that window therefore runs a single search
                // for "abc".
                if (searchRunnable != null && searchHandler != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }
                searchHandler.postDelayed(searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onSearchTextChanged(s.toString());
                    }
                }, 400L);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
    }

    // 搜索框文本输入变化后
    private void onSearchTextChanged(String keyword) {
        //每次在查询前都移除对应的footerview,查询后如果查询字符为空则显示对应的footerview
        contactListView.removeFooterView(contactFooterView);
        accountListView.removeFooterView(accountFooterView);

        // An empty keyword sends the always-false criteria, which empties the current list instead
        // of showing every row.
        if (TextUtils.isEmpty(keyword)) {
            if(entityName.equals("Contact")){
                refreshContacts(emptyCriteria);
            }else if(entityName.equals("Account")){
                refreshAccounts(emptyCriteria);
            }
        } else {
            //在此处，我们增加异步调用服务端服务搜索的功能
            if(entityName.equals("Contact")){
                // Doubling single quotes keeps the keyword inside the quoted literal, so "O'Neil"
                // becomes "O''Neil". In the format string "%%" yields a literal "%", so "ab" gives
                // "contactName like '%ab%'" plus the same match on quickCode, mobilePhone and
                // phone.
                String q = keyword.replace("'", "''");
                q = String.format("contactName like '%%%s%%' or quickCode like '%%%s%%' or mobilePhone like '%%%s%%' or phone like '%%%s%%'", q, q, q, q);
                buildAndRunSearch(keyword, q);
            }
            else if(entityName.equals("Account")) {
                // Same quoting as the contact branch; the fallback matches on name, quick code,
                // short name and phone, and keeps only accounts whose owningHighSea is null.
                String q = keyword.replace("'", "''");
                //公海客户排除
                q = String.format("(accountName like '%%%s%%' or quickCode like '%%%s%%' or shortName like '%%%s%%' or phone like '%%%s%%') and owningHighSea { is null }", q, q, q, q);
                buildAndRunSearch(keyword, q);
            }
        }
    }

    /**
     * Asks the server to build criteria for the raw keyword. defaultSearch is kept when the
     * response is not JSON, is a failure, or has an empty "success" value. The result is routed by
     * whichever mode is current when the response arrives.
     */
    private void buildAndRunSearch(final String keyword, final String defaultSearch){
        //开始异步调用服务端搜索服务
        RequestParams buildParam = new RequestParams();
        buildParam.put("entityName", entityName);
        buildParam.put("q", keyword);
        HttpUtils.post("mobileApp/buildDefaultSearchCriteria", buildParam,new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                String searchCriteria = defaultSearch;
                if (JsonUtils.isJson(response)){
                    if (JsonUtils.isFailure(response)) {
                        //搜索失败, 启用默认搜索字
                    } else {
                        // A successful response is read as a string map, and its "success" entry
                        // is the criteria text.
                        searchCriteria = JsonUtils.fromJson(response, new TypeToken<Map<String, String>>() {
                        }).get("success");
                        if (TextUtils.isEmpty(searchCriteria)) {
                            //搜索字为空, 启用默认搜索字
                            searchCriteria = defaultSearch;
                        }
                    }
                }
                if(entityName.equals("Contact")){
                    refreshContacts(searchCriteria);
                }else if(entityName.equals("Account")){
                    // The parentheses keep any "or" clauses in the criteria grouped before the
                    // high-sea filter is ANDed on; "a or b" becomes "(a or b) and owningHighSea {
                    // is null }".
                    String accountCriteria = "("+searchCriteria+") and owningHighSea { is null }";
                    refreshAccounts(accountCriteria);
                }

            }
        });
        //结束异步调用服务端搜索服务
    }

    /**
     * 从服务端刷新联系人
     */
    private void refreshContacts(String searchCriteria){
        // Replaces only the contact adapter's data, sorted by contactName; if loadContacts has not
        // yet built the adapter, the results are dropped.
        contactParams.put("firstResult", String.valueOf(contactFirstResult));
        contactParams.put("maxResults", String.valueOf(contactPageSize));
        contactParams.put("entityName", "Contact");
        contactParams.put("fieldNames", contactFields);
        contactParams.put("criteria", searchCriteria);
        HttpUtils.post("mobileApp/queryListView", contactParams,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        if (JsonUtils.isFailure(response)) {
                            String failure = JsonUtils.getFailureMessage(response, "");
                            ToastUtils.showToast(AccountContactSearchActivity.this, failure);
                        } else {
                            DynamicListViewJsonEntity entity =
                                    JsonUtils.toDynamicListViewEntity(response);
                            Collections.sort(entity.getData(), new FieldComparator(contactSortField));
                            if(contactAdapter!=null){
                                contactAdapter.setNewData(entity.getData());
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the account rows and contact map, collapses every group index within the new row
     * count so no group stays open from earlier results, and shows a toast when nothing matched. A
     * null entity from the parser is ignored.
     */
    private void refreshAccounts(String searchCriteria){
        accountParams.put("firstResult", String.valueOf(accountFirstResult));
        accountParams.put("maxResults", String.valueOf(accountPageSize));
        accountParams.put("entityName", "Account");
        accountParams.put("fieldNames", accountFields);
        accountParams.put("criteria", searchCriteria);
        HttpUtils.post("mobileApp/queryListView", accountParams,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        if (JsonUtils.isFailure(response)) {
                            String failure = JsonUtils.getFailureMessage(response, "");
                            ToastUtils.showToast(AccountContactSearchActivity.this, failure);
                        } else {
                            LogUtils.log("response", response);
                            DynamicAccountExpandableListViewJsonEntity jsonEntity = JsonUtils
                                    .toAccountExpandableListViewEntity(response);
                            if(jsonEntity != null) {
                                // The fields are updated before the adapter so that the toggle
                                // listener and onGetView see the new rows and contacts.
                                accountList = jsonEntity.getData();
                                accountContactMap = jsonEntity.getContacts();
                                Collections.sort(jsonEntity.getData(), new FieldComparator(accountSortField));
                                if (accountAdapter != null) {
                                    accountAdapter.setNewData(jsonEntity.getData(), jsonEntity.getContacts());
                                    for (int i = 0; i < jsonEntity.getData().size(); i++) {
                                        accountListView.collapseGroup(i);
                                    }
                                }
                                if (jsonEntity.getData().size() == 0) {
                                    ToastUtils.showToast(AccountContactSearchActivity.this, LanguageManager.translate("noRelatedCustomer"));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 切换成联系人搜索模式
     */
    private void switchToContactMode() {
        // Sets the mode, shows the contact container, reloads the hint for contacts and puts
        // contact history into the list. The text in the search box is left as it is and is not
        // searched again.
        entityName = "Contact";
        entitySelectorName.setText(LanguageManager.translate("contact"));
        contactContainer.setVisibility(View.VISIBLE);
        accountContainer.setVisibility(View.INVISIBLE);
        loadDefaultSearchFields();
        loadContactHistory();
    }

    /**
     * Account counterpart of switchToContactMode: it sets the mode, swaps container visibility,
     * reloads the hint and fills the list from account history.
     */
    private void switchToAccountMode() {
        entityName = "Account";
        entitySelectorName.setText(LanguageManager.translate("account"));
        accountContainer.setVisibility(View.VISIBLE);
        contactContainer.setVisibility(View.INVISIBLE);
        loadDefaultSearchFields();
        loadAccountHistory();
    }

    /**
     * 加载历史联系人搜索纪录列表
     */
    private void loadContactHistory() {
        // Each stored string is the JSON of a row map saved by the contact click handler; the rows
        // are rebuilt, sorted by contactName, and shown with the clear-history footer. With no
        // history, the adapter keeps its current data and no footer is added.
        List<String> serializePara = contactHistoryStore.loadHistories();
        //将每个序列化的contactMap对象还原到对象中
        List<Map<String,String>> contactMapList = new ArrayList<>();
        for(int i=0;i<serializePara.size();i++){
            contactMapList.add(JsonUtils.jsonToMap(serializePara.get(i)));
        }

        if (serializePara != null && serializePara.size() > 0) {
            // The footer is added as selectable, so its tap reaches the listener that clears
            // contact history.
            contactListView.addFooterView(contactFooterView,null,true);
            Collections.sort(contactMapList,new FieldComparator(contactSortField));
            // 设置数据
            if(contactAdapter!=null){
                contactAdapter.setNewData(contactMapList);
            }
        }
    }

    /**
     * 加载历史客户搜索记录
     */
    private void loadAccountHistory() {
        // loadHistories returns parallel lists: index 0 holds row JSON, index 1 the contacts JSON,
        // and index 2 the account ids. The contacts at position i are keyed under the id at
        // position i.
        List<List<String>> serializePara = accountHistoryStore.loadHistories();
        List<Map<String,String>> accountHistory = new ArrayList<>();
        //客户id对应其相关联系人列表
        Map<String,List<Map<String,String>>> accountHistoryMap = new HashMap<>();
        for(String s:serializePara.get(0)){
            accountHistory.add(JsonUtils.jsonToMap(s));
        }
        int index = 0;
        for(String contactsJson:serializePara.get(1)){
            List<Map<String, String>> accountContacts = parseAccountContacts(contactsJson);
            accountHistoryMap.put(serializePara.get(2).get(index),accountContacts);
            index++;
        }
        // History replaces both accountList and accountContactMap, so the toggle listener and the
        // icon visibility work on history rows exactly as they do on search results.
        if(accountHistory!=null && accountHistory.size() > 0) {
            accountListView.addFooterView(accountFooterView, null, true);
            //数据设置给adapter
            accountList = accountHistory;
            accountContactMap = accountHistoryMap;
            Collections.sort(accountList, new FieldComparator(accountSortField));
            // 设置数据
            if (accountList != null && accountContactMap != null && accountAdapter != null) {
                accountAdapter.setNewData(accountList, accountContactMap);
            }
        }
    }

    /**
     * Parses a stored contacts JSON array into row maps with Gson, using a TypeToken to keep the
     * generic element type.
     */
    private List<Map<String,String>> parseAccountContacts(String contactsJson) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Map<String,String>>>(){}.getType();
        return gson.fromJson(contactsJson, listType);
    }

    /**
     * Performs the same steps as the back image's listener: finish, then the exit transition.
     */
    public void back(View view) {
        finish();
        ActivityTransitions.applyExitTransition(this);
    }

    /**
     * Registers the dial icon handler under the control id "ContactDLV$ivDial". Spaces are
     * stripped from each phone field that the row contains. When at least one number remains,
     * fresh menu and number containers are created and filled by splitPhoneNumbers; otherwise a
     * no-phone toast is shown.
     */
    private void setDialClickListener(final DynamicListViewAdapter dynamicAdapter) {
        Map<String, ItemClickListener> itemClickListenerMap = new HashMap<String, ItemClickListener>();
        itemClickListenerMap.put("ContactDLV$ivDial", // 图标id
                new ItemClickListener() {
                    public void onClick(final View v, final Map<String, String> map) {
                        String mobilePhone = "";
                        String phone = "";
                        String homePhone = "";
                        if (map.containsKey("mobilePhone")) {
                            mobilePhone = map.get("mobilePhone").replace(" ", "");
                        }
                        if (map.containsKey("phone")) {
                            phone = map.get("phone").replace(" ", "");
                        }
                        if (map.containsKey("homePhone")) {
                            homePhone = map.get("homePhone").replace(" ", "");
                        }
                        LogUtils.log("phone", mobilePhone + "=>" + phone + "=>" + homePhone);

                        if ((mobilePhone != null && !"".equals(mobilePhone)) || (homePhone != null && !"".equals(homePhone))
                                || (phone != null && !"".equals(phone))) {
                            // splitPhoneNumbers writes into these two fields, so they must be
                            // replaced before it runs; this also keeps entries from an earlier tap
                            // out of the menu.
                            phoneMap = new HashMap<String, String>();
                            phoneMenuItems = new ArrayList<String>();
                            String[] phoneNumbers = splitPhoneNumbers(mobilePhone, phone, homePhone);
                            showPhoneActionMenu(phoneMenuItems, phoneNumbers, phoneMap, v);
                        } else {
                            ToastUtils.showToast(v.getContext(), LanguageManager.translate("noPhoneInfo"));
                        }
                    }
                });

        dynamicAdapter
                .setOnItemControlClickListenerMap(itemClickListenerMap);

    }
    /**
     * 根据活动字段拆解字段中的电话
     * @param mobilePhone 手机号
     * @param phone 固定电话号
     * @param homePhone 家庭电话号
     * @return 从字段中解析出的电话号数据
     */
    private String[] splitPhoneNumbers(String mobilePhone, String phone, String homePhone) {
        // Joins home, work and mobile numbers in that order into one comma-separated string. Each
        // of ",", "，", "、", "\", "/" and "|" is treated as a separator. Every split entry adds a
        // call item; an entry that is 11 digits starting with 1 also adds an SMS item.
        StringBuilder phoneNumberSB = new StringBuilder();
        String homePhones = "";
        String phones = "";
        String mobilePhones = "";
        if (homePhone != null && !"".equals(homePhone)) {
            homePhones = homePhone.replaceAll("[,|，|、|\\\\|\\/]", ",");
            // A comma is only put in front when something has already been appended, so no empty
            // entry appears at the front.
            homePhones = phoneNumberSB.length() == 0 ? homePhones : "," + homePhones;
            phoneNumberSB.append(homePhones);
        }
        if (phone != null && !"".equals(phone)) {
            phones = phone.replaceAll("[,|，|、|\\\\|\\/]", ",");
            phones = phoneNumberSB.length() == 0 ? phones : "," + phones;
            phoneNumberSB.append(phones);
        }
        if (mobilePhone != null && !"".equals(mobilePhone)) {
            mobilePhones = mobilePhone.replaceAll("[,|，|、|\\\\|\\/]", ",");
            mobilePhones = phoneNumberSB.length() == 0 ? mobilePhones : "," + mobilePhones;
            phoneNumberSB.append(mobilePhones);
        }
        // Example: phone "010-1234/010-5678" and mobile "13800000000" become
        // "010-1234,010-5678,13800000000", which splits into three entries with indexes 0, 1 and
        // 2.
        String[] phoneNumbers = phoneNumberSB.toString().split(",");
        for (int i = 0; i < phoneNumbers.length; i++) {
            // 11位手机号既可拨打也可发短信
            if (phoneNumbers[i].matches("^(1[0-9])\\d{9}$")) {
                phoneMenuItems.add(phoneNumbers[i] + "  "+ LanguageManager.translate("makeCall"));
                phoneMenuItems.add(phoneNumbers[i] + "  "
                        + LanguageManager.translate("sendMessage"));
                // Keys carry the entry's index, so in the example above 13800000000 is stored
                // under "phoneCall2" and "phoneSms2", and the menu handler rebuilds these keys
                // from the same index.
                phoneMap.put("phoneCall" + i, phoneNumbers[i]);
                phoneMap.put("phoneSms" + i, phoneNumbers[i]);
            } else { // 其他号码只能拨打
                phoneMenuItems.add(phoneNumbers[i] + "  "+ LanguageManager.translate("makeCall"));
                phoneMap.put("phoneCall" + i, phoneNumbers[i]);
            }
        }
        return phoneNumbers;
    }


    /**
     * 弹出电话或短信菜单
     * @param data 选项数据
     * @param phoneNumbers 电话数据
     * @param phoneMap 电话选项对应的电话号码
     * @param v 显示位置
     */
    private void showPhoneActionMenu(final ArrayList<String> data, final String[] phoneNumbers,
                                     final Map<String, String> phoneMap, final View v) {
        // Shows the items at the tapped view and maps the clicked text back to an action and a
        // number.
        QuickActionPopup2.show(v.getContext(), v, data, null, new com.popup.menu.listener.ItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int i, long arg3) {
                String text = data.get(i);
                if (text.equals("mobilePhoneCall")) { // 拨打手机号码
                    performPhoneAction("call", phoneMap.get("mobilePhoneCall"));
                } else if (text.equals("mobilePhoneSms")) { // 发送手机短信
                    performPhoneAction("smsto", phoneMap.get("mobilePhoneSms"));
                } else if (text.equals("homePhoneCall")) { // 拨打家庭号码
                    performPhoneAction("call", phoneMap.get("homePhoneCall"));
                } else if (text.equals("homePhoneSms")) { // 发送家庭号码短信
                    performPhoneAction("smsto", phoneMap.get("homePhoneSms"));
                } else if (text.equals("phoneCall")) { // 拨打工作电话
                    performPhoneAction("call", phoneMap.get("phoneCall"));
                } else if (text.equals("phoneSms")) { // 发送工作电话短信
                    performPhoneAction("smsto", phoneMap.get("phoneSms"));
                } else {
                    // Finds the first index whose number plus two spaces plus the translated label
                    // equals the clicked text, picks SMS or call from the label at the end, and
                    // looks up the number under the key with that index.
                    for (int j = 0; j < phoneNumbers.length; j++) {
                        if (text.equals(phoneNumbers[j] + "  " + LanguageManager.translate("makeCall"))
                                || text.equals(phoneNumbers[j] + "  " + LanguageManager.translate("sendMessage"))) {
                            if (text.endsWith(LanguageManager.translate("sendMessage"))) { // 发送短信
                                performPhoneAction("smsto", phoneMap.get("phoneSms" + j));
                            } else if (text.endsWith(LanguageManager.translate("makeCall"))) { // 拨打电话
                                performPhoneAction("call", phoneMap.get("phoneCall" + j));
                            }
                            break;
                        }
                    }
                }
            }

        });
    }

    /**
     * 执行电话动作
     * @param action 动作(call or smsto)
     * @param phoneNumber 电话号码
     */
    private void performPhoneAction(String action, String phoneNumber) {
        // A number containing "****" is treated as masked, so only a toast is shown and no intent
        // is started.
        if (phoneNumber != null && phoneNumber.contains("****")) {
            ToastUtils.showToast(this, LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));
        } else {
            if ("smsto".equals(action)) {
                // SMS opens a compose screen through ACTION_SENDTO with an "smsto:" URI; calls are
                // passed to requestCallPermission with this activity.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("smsto:" + phoneNumber));
                startActivity(intent);
            } else if ("call".equals(action)) {
                requestCallPermission(this, phoneNumber);
            }
        }
    }

    /**
     * Toggles an account's contact group from its row's contacts icon. The group position is the
     * row map's index in accountList, which depends on that list matching the adapter's order.
     * Accounts with no contact list, or an empty one, get a toast instead.
     */
    class AccountGroupToggleListener implements ItemClickListener {
        public void onClick(View v, Map<String, String> data) {
            int groupPosition = accountList.indexOf(data);
            List<Map<String, String>>  accountContacts = accountContactMap.get(data.get("accountId"));
            if(accountContacts != null && accountContacts.size()>0){
                if(accountListView.isGroupExpanded(groupPosition)){
                    accountListView.collapseGroup(groupPosition);
                }else{
                    accountListView.expandGroup(groupPosition);
                }
            }else{
                ToastUtils.showToast(v.getContext(),LanguageManager.translate("noRelatedContact"));
            }
        }
    }

    /**
     * 实体切换组件监听器。
     * 按：顺序
     * 联系人=》客户=》联系人=》客户
     */
    class EntitySwitchListener implements android.view.View.OnClickListener {

        /**
         * Toggles between the two modes and shows a toast naming the new one; each switch fills
         * the list from that entity's history, not from the current search text.
         */
        @Override
        public void onClick(View v) {
            //联系人=》客户
            if (entityName.equals("Contact")) {
                switchToAccountMode();
                ToastUtils.showToast(AccountContactSearchActivity.this, LanguageManager.translate("switchToAccountSearch"));
            } else if (entityName.equals("Account")) {//客户=>联系人
                switchToContactMode();
                ToastUtils.showToast(AccountContactSearchActivity.this, LanguageManager.translate("switchToContactSearch"));
            }
        }
    }

}
