/*
 * Lets the user pick users from a server-loaded list and, when launched with "selectfromActivity"
 * set to "ApprovalActivity", hands the picked contacts back as JSON. Creation triggers a silent
 * load from mobileGold/getUserList. Each reply replaces userList and is rebuilt into ContactBean
 * rows for SelectContactsToSendAdapter, keeping beans already in selectedContacts so picks survive
 * a reload. Pull-to-refresh and load-more both call loadUsers again through the XListView
 * callbacks. A row tap toggles both selectedContacts and the adapter's static isSelected map by
 * adapter index, then may return the selection as the activity result.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.crm.account.SelectContactsToSendAdapter;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Registering itself as the XListView listener routes pull-down to onRefresh and pull-up to
 * onLoadMore.
 */
public class GoldExchangeApproverActivity extends BaseActivity implements XListView.XListViewListener{

    /**
     * This view displays the users to choose from
     */
    private XListView listView;

    private TextView emptyText;//空白提示语

    /**
     * This adapter used for connect data with listview
     */
    private SelectContactsToSendAdapter adapter;

    /**
     * TextView object which display Character user pressed
     */
    private TextView positionText;

    private TextView titleText;//标题

    private ImageView backButton;//返回按钮

    private ImageView doneButton;//确定完成按钮

    private Button selectAllButton;//全选按钮

    private Button deselectAllButton;//取消全选按钮

    /**
     * QuickAlphabeticBar created for fast filter contacts
     */
    private QuickAlphabeticBar alphabeticBar;

    private int pageOffset;//开始读取的记录数

    /**
     * A List which used for store all of the contacts user selected
     */
    private List<ContactBean> selectedContacts = new ArrayList<ContactBean>();

    private String selectParam;// 用于识别选择联系人之后为哪个操作选择反馈

    private String searchText = "";//搜索内容

    /**
     * 过滤查询
     */
    private ClearEditText filterEdit;

    /** 员工信息 */
    private ArrayList<HashMap<String,String>> userList;
    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contacts_to_send_activity);
        listView = (XListView) findViewById(R.id.select_contacts_tosend_activity_listview);
        titleText = (TextView)findViewById(R.id.topbar_title);
        listView.setEmptyView(findViewById(R.id.emptyText));//空布局
        positionText = (TextView) findViewById(R.id.select_contacts_tosend_activity_fast_position);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.select_contacts_tosend_activity_fast_scroller);
        doneButton = (ImageView)findViewById(R.id.btn_done);
        backButton = (ImageView)findViewById(R.id.select_contacts_btn_return);
        selectAllButton = (Button)findViewById(R.id.select_contacts_tosend_activity_select_all);
        deselectAllButton = (Button)findViewById(R.id.select_contacts_tosend_activity_deselect_all);
        emptyText = (TextView)findViewById(R.id.empty_text);
        listView.setPullRefreshEnable(true);//开启刷新
        listView.setPullLoadEnable(true);//开启加载更多
        listView.setXListViewListener(this);
        // Bulk select buttons, the done button, the empty hint and the filter box are all hidden,
        // so a row tap is the only way to pick.
        selectAllButton.setVisibility(View.GONE);
        deselectAllButton.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);//空白提示语
        doneButton.setVisibility(View.GONE);
        titleText.setText(LanguageManager.translate("selectUsers"));
        // Decides what a row tap does: "ApprovalSelect" rejects the current user, "SignSelect"
        // toggles freely, and any other value toggles nothing.
        selectParam = getIntent().getStringExtra("selectParam");
        doneButton.setImageDrawable(MaterialIcon.getDrawable(this, "ic_done", Color.parseColor("#ffffff"), 64));//确认完成按钮图标
        // First load passes silent=true, so no "isNewest" toast appears on opening; a manual
        // refresh passes false.
        loadUsers(false,true);
        backButton.setOnClickListener(new View.OnClickListener() {
            // 返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        filterEdit = (ClearEditText) findViewById(R.id.select_contacts_tosend_activity_filter_edit_bydepartment);
        filterEdit.setHint(LanguageManager.translate("enterSearchText"));
        filterEdit.setVisibility(View.GONE);//隐藏
    }

    /**
     * 获取员工数据流程
     * @param isLoadMore 是否为加载更多
     * @param silent 刷新时是否不提示
     */
    private void loadUsers(final boolean isLoadMore,final boolean silent){
        // The request sends no paging parameters, so pageOffset never reaches the server. A
        // load-more request fetches the same list again, and it replaces userList.
        HttpUtils.sendRequest("mobileGold/getUserList", null, new WiseResponseHandler() {
            @Override
            public void onSuccess(String data) {
                LogUtils.debug("AsyncHttpClient", data);
                // An error reply only shows its message and stops the spinners; userList and the
                // rows stay as they were.
                if (JsonUtils.hasError(data)) {
                    ToastUtils.showToast(GoldExchangeApproverActivity.this,
                            JsonUtils.getErrorMessage(data, ""));
                    stopListLoading();
                } else if (JsonUtils.containsKey(data, "success")) {
                    // The "success" value is parsed as a list of string maps; buildContactList
                    // reads the "userId" and "userName" keys from each.
                    ArrayList<HashMap<String, String>> newData = JsonUtils
                            .fromJson(
                                    JsonUtils.getValue(data, "success"),
                                    new TypeToken<ArrayList<HashMap<String, String>>>() {
                                    });
                    // Stops both the refresh and load-more spinners, whichever one started the
                    // request; an error reply and a failed request stop them too.
                    stopListLoading();

                    if (isLoadMore) {

                        // An empty load-more reply shows "noMore" and hides the footer, so further
                        // pull-up loading is no longer offered.
                        if (newData.size() < 1) {
                            ToastUtils.showToast(GoldExchangeApproverActivity.this,
                                    LanguageManager.translate("noMore"));
                            listView.hideFooter();

                        } else {
                            listView.showFooter();

                        }

                        // userList can still be null here if no earlier load succeeded, hence the
                        // lazy creation before clear.
                        if (null == userList) {
                            userList = new ArrayList<HashMap<String, String>>();
                        }

                        userList.clear();
                        userList.addAll(newData);
                    } else {

                        if (!silent) {
                            ToastUtils.showToast(GoldExchangeApproverActivity.this,
                                    LanguageManager.translate("isNewest"));
                        }

                        // A full page of exactly 100 rows suggests more may follow, so the footer
                        // stays; 99 or 101 rows hide it.
                        if (newData.size() == 100) { // page size
                            listView.showFooter();
                        } else {
                            listView.hideFooter();
                        }

                        userList = newData;
                    }
                    // Both branches end with userList holding exactly the latest reply, and the
                    // whole list is rebuilt from it.
                    buildContactList(userList);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                stopListLoading();
            }
        });
    }


    /**
     * Method used for build a contactBean List for send to adapter
     *
     * @param userList : users loaded from the server
     */
    private void buildContactList(ArrayList<HashMap<String, String>> userList) {

        // A fresh list is built on each call and handed to the adapter, which then replaces its
        // rows with it.
        List<ContactBean> newContactBeanList = new ArrayList<ContactBean>();

        Long photoId;

        ContactBean tempContactBean = null;

        boolean found = false;

        for (Map<String, String> eachContact : userList) {

            photoId = (long) 0;

            // Linear search per user, so the cost is users times selected contacts; a match reuses
            // the existing bean object, which keeps selectedContacts.remove working on it later.
            for (ContactBean eachSelectedContacts : selectedContacts) {
                if (eachSelectedContacts.getUserId().equals(
                        eachContact.get("userId"))) {
                    eachSelectedContacts.setSelected(1);
                    newContactBeanList.add(eachSelectedContacts);
                    found = true;
                    break;
                }
            }

            // found is set only by the inner loop and cleared after each user, so it covers one
            // user at a time.
            if (!found) {
                tempContactBean = new ContactBean();
                tempContactBean.setDisplayName(eachContact.get("userName"));
                tempContactBean.setUserId(eachContact.get("userId"));
                tempContactBean.setPhotoId(photoId);
                // The sort key is the uppercased pinyin of the display name, which the alphabetic
                // bar uses for its letter jumps.
                tempContactBean.setSortKey(PinyinUtils.getPinyin(
                        eachContact.get("userName")).toUpperCase());

                newContactBeanList.add(tempContactBean);
            }

            // Reset for next loop
            found = false;
        }

        // An empty result also reaches an existing adapter, so the previous rows are cleared.
        if (newContactBeanList.size() > 0 || adapter != null) {

            // The adapter is created on the first non-empty result; later results, empty ones
            // included, go through notifyDataChanged.
            if (adapter == null) {
                initAdapter(newContactBeanList);
            } else {

                adapter.notifyDataChanged(newContactBeanList);
            }
        }

    }

    /**
     * Method used for initialize adapter for select contacts view
     *
     * @param newContactBeanList : A contacts List
     */
    private void initAdapter(List<ContactBean> newContactBeanList) {

        // The adapter gets the alphabetic bar so it can tie rows to the bar's letters.
        adapter = new SelectContactsToSendAdapter(
                GoldExchangeApproverActivity.this, newContactBeanList, alphabeticBar);
        listView.setAdapter(adapter);

        alphabeticBar.bindActivity(this);
        alphabeticBar.setListView(listView);
        // Passes the bar's current measured height back to it; if layout has not run yet this
        // reads 0.
        alphabeticBar.setHight(alphabeticBar.getHeight());
        alphabeticBar.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                // Click positions run one ahead of adapter indexes, so position 3 reads item 2 and
                // isSelected entry 2; the same i - 1 goes to toggleContact.
                ContactBean contactBean = (ContactBean) adapter.getItem(i - 1);

                boolean currentlyIsSelect = false;

                // isSelected is a static map on the adapter class, shared by every instance and
                // read here by index.
                currentlyIsSelect = SelectContactsToSendAdapter.isSelected.get(i - 1);


                // Tapping yourself in approver mode shows a toast and returns before toggling or
                // finishing, so the picker stays open.
                if ("ApprovalSelect".equals(selectParam)) { // 添加审批人
                    if(contactBean.getUserId().equals(WiseApplication.getUserId())){
                        ToastUtils.showToast(GoldExchangeApproverActivity.this, LanguageManager.translate("counldnotSelectSelfAsApprover"));
                        return;
                    }

                    toggleContact(currentlyIsSelect, contactBean, i - 1);

                } else if ("SignSelect".equals(selectParam)) { // 添加签收人
                    toggleContact(currentlyIsSelect, contactBean, i - 1);
                }

                // Redraws rows so the check marks follow the updated isSelected flags.
                adapter.notifyDataSetChanged();

                // In this mode the first accepted tap ends the picker, so the result usually holds
                // the one contact just added; if the tap deselected, the list can be empty.
                if ("ApprovalActivity".equals(getIntent().getStringExtra("selectfromActivity"))) { // 审批流程中选择审批人

                    // Gson serialises the ContactBean list; the receiving screen parses it back
                    // with a TypeToken of List<ContactBean>.
                    String userJson = new Gson().toJson(selectedContacts);

                    Intent intent = new Intent();

                    intent.putExtra("list", userJson);

                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

    }

    /**
     * Method used for implement toggle effect when user selected/deselected a
     * contact
     *
     * @param currentlyIsSelect: boolean value indicate currently state of entry
     * @param contactBean        : contact person be selected or deselected
     * @param i:                 the position of adapter which selected or unselected
     */
    private void toggleContact(boolean currentlyIsSelect,
                               ContactBean contactBean, int i) {
        // The list and the flag map are changed together so that they agree for index i; a second
        // tap on the same row undoes the first.
        if (currentlyIsSelect == true) {
            SelectContactsToSendAdapter.isSelected.put(i, false);
            selectedContacts.remove(contactBean);
        } else {
            SelectContactsToSendAdapter.isSelected.put(i, true);
            selectedContacts.add(contactBean);
        }
    }

    /**
     *  下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resetting pageOffset pairs with onLoadMore's step of 100, the same page size loadUsers
        // tests against.
        pageOffset=0;
        loadUsers(false,false);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Steps by the page size of 100: after two load-mores pageOffset is 200.
        pageOffset+=100;
        loadUsers(true,false);
    }

    /**
     * Only ends the pull animations and stamps the refresh time.
     */
    private void stopListLoading(){
        // Both stops are called whichever load is running, since the caller does not track which
        // gesture began it.
        listView.stopRefresh();
        listView.stopLoadMore();// 停止更新
        /** 记录当前刷新时间  **/
        listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
    }
}
