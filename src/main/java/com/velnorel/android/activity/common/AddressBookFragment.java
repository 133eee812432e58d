/*
 * Shows an address book in two tabs, users sorted by name and users grouped by business unit, each
 * with its own list, adapter, rows and paging offset. onCreateView binds the header views;
 * onActivityCreated then inflates both pages, wires them into the ViewPager and sends one query
 * per tab. queryContacts posts a paged request, and its callback builds a new adapter, replaces
 * the rows or appends a page, according to its flags. The shared currentPage field decides which
 * tab a search, refresh, load-more or row tap acts on. A row's dial control opens a call and SMS
 * menu built from its phone fields.
 */
package com.velnorel.android.activity.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.AddBookQuickAlphabeticBar;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.LetterDrawer;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.ClearEditText;
import com.velnorel.android.widget.RoundedImageView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddressBookFragment extends Fragment implements TextWatcher,
        AdapterView.OnItemClickListener, XListView.XListViewListener, OnGetViewListener2 {

    /**
     * Both lists are taken from the tab pages inflated in onActivityCreated, not from the
     * fragment's root view.
     */
    private XListView nameListView;
    private XListView departmentListView;
    private ImageView backButton;
    private ImageView refreshButton;
    /**
     * Tapping either tab layout moves the pager, and the pager's listener then moves the
     * underline.
     */
    private RelativeLayout nameTabLayout;
    private RelativeLayout departmentTabLayout;
    private TextView nameUnderline;
    private TextView departmentUnderline;

    /**
     * Both edit boxes share this fragment as their TextWatcher, so a search runs against whichever
     * tab is current when the delayed search fires.
     */
    private ClearEditText nameSearchEdit;
    private ClearEditText departmentFilterEdit;
    private ViewPager viewPager;
    /**
     * Holds the name page at index 0 and the department page at index 1; these indices are the tab
     * numbers used throughout the class.
     */
    private List<View> pages;

    private TextView positionNameView;
    /**
     * Fast-scroll letter bar for the name tab only; it is given positionNameView to show the
     * touched letter.
     */
    private AddBookQuickAlphabeticBar quickAlphabeticBar;

    /**
     * Replaced by a new instance on every rebuilding query; refresh and load-more reuse the
     * current one.
     */
    private DynamicListViewAdapter nameAdapter;
    private DynamicListViewAdapter departmentAdapter;

    /**
     * Labels for the long-press menu, read back by position when an entry is chosen.
     */
    private ArrayList<String> exportOptions;
    /**
     * Labels for the dial menu, rebuilt on each tap; the entries for one number sit next to each
     * other, call before SMS.
     */
    private ArrayList<String> callOptions;

    /**
     * Row offset of the last request for each tab: reset to 0 for a new search or refresh, and
     * raised by 500 for each load-more.
     */
    private int nameFirstResult;
    private int departmentFirstResult;

    /**
     * 0 for the name tab, 1 for the department tab; updated in onPageSelected after the underline
     * switch.
     */
    private int currentPage = 0;
    /**
     * Last debounced search text for each tab, reused by pull-to-refresh and load-more so that
     * paging keeps the same filter.
     */
    private String nameKeyword = "";
    private String departmentKeyword = "";
    private Handler handler;
    /**
     * The pending delayed search, kept so the next keystroke can cancel it.
     */
    private Runnable searchRunnable;
    /**
     * Rows currently shown in each tab; load-more appends to these lists and re-sorts them.
     */
    private List<Map<String, String>> nameData;
    private List<Map<String, String>> departmentData;

    /**
     * Set in onAttach and used as the context for inflation, toasts, intents and image loading.
     */
    private FragmentsStorageActivity activity;
    /**
     * Maps "phoneCall"+i and "phoneSms"+i to the number at index i of the array returned by
     * collectPhoneNumbers.
     */
    private Map<String, String> phoneMap;

    /**
     * 页卡切换监听
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Switches the underline only when the index really changes tab, then records the new tab;
         * currentPage is compared before it is overwritten.
         */
        @Override
        public void onPageSelected(int index) {
            switch (index) {
            case 0:
                if (currentPage == 1)
                    showNameTab();
                break;
            case 1:
                if (currentPage == 0)
                    showDepartmentTab();
                break;
            }
            currentPage = index;
        }
    }

    /**
     * 选项卡点击监听
     */
    public class PageTabClickListener implements View.OnClickListener {
        private int position = 0;

        /**
         * position is the pager page to show: 0 for the name tab, 1 for the department tab.
         */
        public PageTabClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            // Changing the item fires PageChangeListener.onPageSelected, which updates the
            // underline and currentPage.
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with the name tab underlined, to match the pager's initial item 0.
        showNameTab();

        nameTabLayout.setOnClickListener(new PageTabClickListener(0));
        departmentTabLayout.setOnClickListener(new PageTabClickListener(1));

        pages = new ArrayList<View>();
        // The delayed search in onTextChanged is posted to this handler.
        handler = new Handler();

        LayoutInflater inflater = activity.getLayoutInflater();
        // Pages are inflated with no parent; ViewPagerAdapter attaches them when the pager asks
        // for them.
        View namePage = inflater.inflate(R.layout.address_book_byname_activity,
                null);
        nameListView = (XListView) namePage
                .findViewById(R.id.addbScros_activity_list_byname);
        quickAlphabeticBar = (AddBookQuickAlphabeticBar) namePage
                .findViewById(R.id.addbScros_activity_fast_scroller_byname);
        nameSearchEdit = (ClearEditText) namePage
                .findViewById(R.id.addbScros_activity_search_edit_byname);
        nameSearchEdit.setHint(LanguageManager
                .translate("searchAddressBookByNameOrPhoneNumber"));
        nameSearchEdit.addTextChangedListener(this);
        // Pulling down triggers onRefresh and pulling up triggers onLoadMore, and both are routed
        // by currentPage.
        nameListView.setPullLoadEnable(true);
        nameListView.setPullRefreshEnable(true);
        nameListView.setXListViewListener(this);

        View departmentPage = inflater.inflate(
                R.layout.address_book_bydepartment_activity, null);
        departmentListView = (XListView) departmentPage
                .findViewById(R.id.addbScros_activity_list_bydepartment);
        departmentFilterEdit = (ClearEditText) departmentPage
                .findViewById(R.id.addbScros_activity_filter_edit_bydepartment);
        departmentFilterEdit.setHint(LanguageManager
                .translate("searchAddressBookByNameOrPhoneNumber"));
        departmentFilterEdit.addTextChangedListener(this);
        departmentListView.setPullLoadEnable(true);
        departmentListView.setPullRefreshEnable(true);
        departmentListView.setXListViewListener(this);

        pages.add(namePage);
        pages.add(departmentPage);

        viewPager.setAdapter(new ViewPagerAdapter(pages));
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so that initial selection does not run
        // onPageSelected; currentPage already starts at 0.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Loads the first page of both tabs with an empty keyword; rebuildAdapter true makes each
        // response create its tab's adapter.
        queryContacts(true, false, "", 0);
        queryContacts(true, false, "", 1);
    }

    /**
     * 显示第二个选项卡下划线
     */
    private void showDepartmentTab() {
        nameUnderline.setVisibility(View.INVISIBLE);
        departmentUnderline.setVisibility(View.VISIBLE);
    }

    /**
     * 显示第一个选项卡下划线
     */
    private void showNameTab() {
        nameUnderline.setVisibility(View.VISIBLE);
        departmentUnderline.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentsStorageActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = (FragmentsStorageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.address_book_scros_activity, null);

        positionNameView = (TextView) v
                .findViewById(R.id.addbScros_activity_fast_position_name);

        TextView title = (TextView) v.findViewById(R.id.topbar_title);
        backButton = (ImageView) v.findViewById(R.id.addbScros_activity_backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the host activity, then applies the finish transition to it.
                getActivity().finish();
                ActivityTransitions.applyFinishTransition(getActivity());
            }
        });
        refreshButton = (ImageView) v
                .findViewById(R.id.addbScros_activity_btn_refresh);
        refreshButton.setImageDrawable(MaterialIcon.getDrawable(activity,
                "ic_cached", Color.parseColor("#ffffff")));
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        nameTabLayout = (RelativeLayout) v
                .findViewById(R.id.addbScros_activity_tvOnePage_rl);
        departmentTabLayout = (RelativeLayout) v
                .findViewById(R.id.addbScros_activity_tvTwoPage_rl);

        nameUnderline = (TextView) v
                .findViewById(R.id.addbScros_activity_tvOnePage_underline);
        departmentUnderline = (TextView) v
                .findViewById(R.id.addbScros_activity_tvTwoPage_underline);

        viewPager = (ViewPager) v
                .findViewById(R.id.addbScros_activity_view_pager);
        TextView nameLabel = (TextView) v
                .findViewById(R.id.addbScros_activity_tvOnePage);
        TextView departmentLabel = (TextView) v
                .findViewById(R.id.addbScros_activity_tvTwoPage);

        title.setText(LanguageManager.translate("addressBook"));
        nameLabel.setText(LanguageManager.translate("orderByName"));
        departmentLabel.setText(LanguageManager.translate("orderByDepartment"));
        return v;
    }

    /**
     * 为联系人列表项的子控件处理点击事件
     * 
     * @param infoListViewAdapter 联系人列表适配器
     */
    private void setPhoneItemListener(
            final DynamicListViewAdapter infoListViewAdapter) {
        // Keys use the same "AddressBook$" prefix that is passed to both adapters' constructors.
        Map<String, ItemClickListener> onItemControlClickListenerMap = new HashMap<String, ItemClickListener>();

        onItemControlClickListenerMap.put("AddressBook$ivDial",
                new ItemClickListener() {

                    public void onClick(View view,
                            final Map<String, String> data) {
                        // Spaces are stripped before any check, so a field that holds only spaces
                        // counts as empty.
                        String mobilePhone = data.get("mobilePhone") == null ? null
                                : data.get("mobilePhone").replace(" ", "");
                        String workPhone = data.get("workPhone") == null ? null
                                : data.get("workPhone").replace(" ", "");
                        // The menu opens if at least one field is non-empty; otherwise a
                        // noPhoneInfo toast is shown.
                        if ((mobilePhone != null && !"".equals(mobilePhone))
                                || (workPhone != null && !"".equals(workPhone))) {
                            final String[] phones;
                            // A fresh map and list are made on each tap, because
                            // collectPhoneNumbers adds to these fields rather than creating them;
                            // the previous tap's entries are dropped.
                            phoneMap = new HashMap<String, String>();
                            callOptions = new ArrayList<String>();
                            phones = collectPhoneNumbers(mobilePhone, workPhone);

                            showPhoneMenu(callOptions, phones, phoneMap, view);
                        } else {
                            ToastUtils.showToast(view.getContext(),
                                    LanguageManager.translate("noPhoneInfo"));
                        }
                    }

                });

        infoListViewAdapter
                .setOnItemControlClickListenerMap(onItemControlClickListenerMap);
    }

    /**
     * 根据手机号码和工作电话号码生成拨号菜单项
     * 
     * @param mobilePhone 手机号码
     * @param workPhone 工作电话号码
     * @return 去重后的号码数组
     */
    private String[] collectPhoneNumbers(String mobilePhone, String workPhone) {
        // Joins the work numbers and then the mobile numbers into one comma list; a comma is added
        // only when the list already has something in it.
        String phonesString = "";
        String[] phones;
        if (workPhone != null && !"".equals(workPhone)) {
            // Commas, full-width commas, ideographic commas, pipes, backslashes and slashes all
            // become plain commas. Example: "010-1234/13800000000" becomes "010-1234,13800000000".
            workPhone = workPhone.replaceAll("[,|，|、|\\\\|\\/]", ",");
            phonesString += ("" == phonesString ? "" : ",") + workPhone;
        }
        if (mobilePhone != null && !"".equals(mobilePhone)) {
            mobilePhone = mobilePhone.replaceAll("[,|，|、|\\\\|\\/]", ",");
            phonesString += ("" == phonesString ? "" : ",") + mobilePhone;
        }
        phones = phonesString.toString().split(",");
        List<String> phoneArray = Arrays.asList(phones);
        // Passing the numbers through a HashSet drops duplicates, so a number in both fields gets
        // only one set of menu entries; the set's iteration also decides the order of the numbers
        // in the menu.
        Set<String> phoneSet = new HashSet<String>(phoneArray);
        phones = phoneSet.toArray(new String[0]);
        // Example: work "010-1234,13800000000" and mobile "13800000000" leave two numbers. The
        // 11-digit one gets call and SMS labels and both phoneMap keys; the other gets only a call
        // label, so the menu has three entries.
        for (int i = 0; i < phones.length; i++) {
            // Eleven digits with a leading 1 count as a mobile number, which also gets an SMS
            // entry.
            if (phones[i].matches("^(1[0-9])\\d{9}$")) {
                callOptions
                        .add(phones[i]
                                + "  "
                                + LanguageManager
                                        .translate("makeCall"));
                callOptions.add(phones[i]
                        + "  "
                        + LanguageManager
                                .translate("sendMessage"));
                // Each key carries the number's index in the returned array, which showPhoneMenu
                // uses to map a chosen label back to its number.
                phoneMap.put("phoneCall" + i, phones[i]);
                phoneMap.put("phoneSms" + i, phones[i]);
            } else {
                callOptions
                        .add(phones[i]
                                + "  "
                                + LanguageManager
                                        .translate("makeCall"));
                phoneMap.put("phoneCall" + i, phones[i]);
            }
        }
        // The caller must pass this same array to showPhoneMenu so that the indices in phoneMap
        // line up.
        return phones;
    }

    /**
     * Opens the popup of call and SMS options. A chosen label is matched back to the phones entry
     * whose call or SMS label it is, then checked for whether it ends with the translated
     * "sendMessage" or "makeCall" text. This relies on labels being built exactly as in
     * collectPhoneNumbers.
     */
    private void showPhoneMenu(final ArrayList<String> callOptions,
            final String[] phones, final Map<String, String> phoneMap, View view) {
        QuickActionPopup2.show(view.getContext(), view, callOptions, null,
                new com.popup.menu.listener.ItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The label is looked up by the popup's position in the same list that was
                        // shown.
                        String label = callOptions.get(position);

                        if (label.equals("mobilePhoneCall")) {
                            performPhoneAction("call",
                                    phoneMap.get("mobilePhoneCall"));
                        } else if (label.equals("mobilePhoneSms")) {
                            performPhoneAction("smsto",
                                    phoneMap.get("mobilePhoneSms"));
                        } else if (label.equals("phoneCall")) {
                            performPhoneAction("call",
                                    phoneMap.get("phoneCall"));
                        } else if (label.equals("phoneSms")) {
                            performPhoneAction("smsto",
                                    phoneMap.get("phoneSms"));
                        } else {
                            // i is the index into the deduplicated array, matching the suffix of
                            // the phoneMap keys.
                            for (int i = 0; i < phones.length; i++) {
                                if (label.equals(phones[i] + "  " + LanguageManager.translate("makeCall"))
                                        || label.equals(phones[i] + "  " + LanguageManager.translate("sendMessage"))) {
                                    if (label
                                            .endsWith(LanguageManager
                                                    .translate("sendMessage"))) {
                                        performPhoneAction(
                                                "smsto",
                                                phoneMap.get("phoneSms" + i));
                                    } else if (label.endsWith(LanguageManager
                                            .translate("makeCall"))) {
                                        performPhoneAction(
                                                "call",
                                                phoneMap.get("phoneCall" + i));
                                    }
                                    // Stops at the number the label belongs to.
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    private void performPhoneAction(String action, String phoneNumber) {
        // A number containing "****" is masked, so both call and SMS are refused with a toast.
        if( phoneNumber != null && phoneNumber.contains("****")){
            ToastUtils.showToast(activity,LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));
        }else{
            // SMS goes through ACTION_SENDTO with an smsto: URI, and no permission is checked for
            // it here; an action other than "smsto" or "call" does nothing.
            if ("smsto".equals(action)) {
                Intent msg = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("smsto:" + phoneNumber));
                activity.startActivity(msg);
            } else if ("call".equals(action)) {
                // ACTION_CALL dials directly and needs the CALL_PHONE runtime permission; without
                // it a hint toast is shown and no permission request is made.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent call = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + phoneNumber));
                    activity.startActivity(call);
                } else {
                    ToastUtils.showToast(activity,
                            LanguageManager.getCallHint(activity));
                }
            }
        }
    }

    private void loadAvatar(String avatarImgUrl, ImageView myAvatar, String objId) {
        LogUtils.d("avatarImgUrl.......", avatarImgUrl + "");

        // Does nothing for a null or empty URL; onGetView handles that case by setting the default
        // image itself.
        if (avatarImgUrl != null && !"".equals(avatarImgUrl)) {
            // The URL is stored as the view's tag before loading, and the same default avatar
            // resource is passed for both fallback images.
            myAvatar.setTag(avatarImgUrl);
            ImageLoader.displayImageWithError(activity, myAvatar,
                    avatarImgUrl, Integer.valueOf(R.drawable.default_avatar),
                    Integer.valueOf(R.drawable.default_avatar));
        }
    }

    /**
     * Sends one page request for the given tab. With rebuildAdapter true the response builds a new
     * adapter; with isLoadMore true it is appended; with both false it replaces the rows and shows
     * an isNewest toast. The currentPage parameter shadows the field, so the callback updates the
     * tab that made the request even if the user has switched tabs since.
     */
    private void queryContacts(boolean rebuildAdapter, boolean isLoadMore,
            String keyContent, final int currentPage) {

        // 单引号转义，避免关键字破坏查询条件
        String escapedKeyword = keyContent.replace("'", "''");

        RequestParams params = new RequestParams();
        // The page size is 500, and the same number is the offset step below and the full-page
        // test in the callback.
        params.put("maxResults", 500);
        params.put("entityName", "User");
        params.put("phonebook", "true");
        params.put(
                "fieldNames",
                "userName@@@mobilePhone@@@jobTitle@@@businessUnitId@@@workPhone@@@myAvatar@@@email");
        if (currentPage == 0) {
            if (isLoadMore) {
                // Load-more raises the offset before sending, so the second page asks for
                // firstResult 500 and the third for 1000.
                nameFirstResult += 500;
            } else {
                nameFirstResult = 0;
            }
            params.put("firstResult", nameFirstResult);
            // Matches the keyword anywhere in userName or mobilePhone, skips disabled users and
            // orders by userName. Example: a keyword of O'Neil is sent as '%O''Neil%'.
            params.put("criteria", "( userName like '%" + escapedKeyword
                    + "%' or mobilePhone like '%" + escapedKeyword
                    + "%' ) AND isDisabled<>1 order by userName ");

        } else {
            if (isLoadMore) {
                departmentFirstResult += 500;
            } else {
                departmentFirstResult = 0;
            }
            params.put("firstResult", departmentFirstResult);

            // Same filter as the name tab; only the ordering clause differs.
            params.put("criteria", "( userName like '%" + escapedKeyword
                    + "%' or mobilePhone like '%" + escapedKeyword
                    + "%' ) AND isDisabled<>1 order by &businessUnitId ");
        }

        final boolean finalRebuild = rebuildAdapter;
        final boolean finalLoadMore = isLoadMore;

        HttpUtils.request(getActivity(), "mobileApp/queryListView", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.log("AsyncHttpClient", response);

                        // On an error reply the list's spinners stop and the server's message is
                        // shown as a toast; the rows and adapter are left as they were.
                        if (JsonUtils.isError(response)) {
                            stopListLoading(currentPage == 0 ? nameListView
                                    : departmentListView);
                            Toast.makeText(activity,
                                    JsonUtils.getErrorMessage(response, ""),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            DynamicListViewJsonEntity dynamicListViewJsonEntity = JsonUtils
                                    .toDynamicListViewEntity(response);

                            if (currentPage == 0) {
                                stopListLoading(nameListView);

                                // On load-more, an empty page shows a noMore toast and disables
                                // further loading, while any non-empty page keeps loading enabled.
                                // Example: pages of 500 and then 120 leave load-more on; the next
                                // pull, at offset 1000, returns 0 rows and turns it off.
                                if (finalLoadMore) {
                                    if (dynamicListViewJsonEntity.getData()
                                            .size() < 1) {
                                        ToastUtils.showToast(getActivity(),
                                                LanguageManager
                                                        .translate("noMore"));
                                        nameListView.disableLoadMore();
                                    } else {
                                        nameListView.enableLoadMore();
                                    }

                                    nameData.addAll(dynamicListViewJsonEntity
                                            .getData());
                                    // The whole combined list is re-sorted, so appended rows merge
                                    // into name order instead of trailing the earlier page.
                                    Collections.sort(nameData,
                                            new FieldComparator("userName"));
                                    nameAdapter.setNewData(nameData);
                                } else {
                                    // On refresh the rows are replaced in the existing adapter,
                                    // which must already have been built by an earlier rebuilding
                                    // response.
                                    if (!finalRebuild) {
                                        ToastUtils.showToast(
                                                getActivity(),
                                                LanguageManager
                                                        .translate("isNewest"));
                                        nameData = dynamicListViewJsonEntity
                                                .getData();
                                        Collections.sort(nameData,
                                                new FieldComparator("userName"));
                                        nameAdapter.setNewData(nameData);
                                    } else {
                                        showNameResults(dynamicListViewJsonEntity);
                                    }
                                    // After a first page or a refresh, load-more is enabled only
                                    // when a full 500 rows came back; 499 or fewer means there is
                                    // nothing further.
                                    if (dynamicListViewJsonEntity.getData()
                                            .size() == 500) {
                                        nameListView.enableLoadMore();
                                    } else {
                                        nameListView.disableLoadMore();
                                    }
                                }
                            } else {
                                // Mirrors the name branch, using departmentData, departmentAdapter
                                // and the businessUnitId ordering.
                                stopListLoading(departmentListView);
                                if (finalLoadMore) {
                                    if (dynamicListViewJsonEntity.getData()
                                            .size() < 1) {
                                        ToastUtils.showToast(getActivity(),
                                                LanguageManager
                                                        .translate("noMore"));
                                        departmentListView.disableLoadMore();
                                    } else {
                                        departmentListView.enableLoadMore();
                                    }
                                    departmentData
                                            .addAll(dynamicListViewJsonEntity
                                                    .getData());
                                    Collections.sort(departmentData,
                                            new FieldComparator(
                                                    "businessUnitId", true));
                                    departmentAdapter.setNewData(departmentData);
                                } else {
                                    if (!finalRebuild) {
                                        ToastUtils.showToast(
                                                getActivity(),
                                                LanguageManager
                                                        .translate("isNewest"));
                                        departmentData = dynamicListViewJsonEntity
                                                .getData();
                                        Collections
                                                .sort(departmentData,
                                                        new FieldComparator(
                                                                "businessUnitId",
                                                                true));
                                        departmentAdapter
                                                .setNewData(departmentData);
                                    } else {
                                        showDepartmentResults(dynamicListViewJsonEntity);
                                    }
                                    if (dynamicListViewJsonEntity.getData()
                                            .size() == 500) {
                                        departmentListView.enableLoadMore();
                                    } else {
                                        departmentListView.disableLoadMore();
                                    }
                                }
                            }
                        }
                    }

                });
    }

    /**
     * Builds a fresh adapter for the name tab and rewires the letter bar, row taps and the
     * long-press export menu. It runs for every rebuilding query, so each search replaces the
     * adapter and its listeners.
     */
    private void showNameResults(
            DynamicListViewJsonEntity dynamicListViewJsonEntity) {
        List<Map<String, String>> datasource = dynamicListViewJsonEntity.getData();
        // Sorted in place by userName before the adapter is built, and the adapter is given
        // "userName" as its section field.
        Collections.sort(datasource, new FieldComparator("userName"));
        dynamicListViewJsonEntity.setData(datasource);
        nameAdapter = new DynamicListViewAdapter(activity,
                dynamicListViewJsonEntity, "AddressBook$",
                R.layout.address_book_list_item_view, "userName",
               "AddressBookUserName", this);

        nameData = dynamicListViewJsonEntity.getData();


        nameAdapter
                .setSortLetterDisplayer(nameAdapter.new SectionLetterDisplayer());

        setPhoneItemListener(nameAdapter);

        nameListView.setAdapter(nameAdapter);

        quickAlphabeticBar.setVisibility(View.VISIBLE);

        quickAlphabeticBar.setTextView(positionNameView);
        quickAlphabeticBar
                .setOnTouchingEndChangeListener(new AddBookQuickAlphabeticBar.OnTouchingEndChangeListener() {

                    @Override
                    public void onTouchingEndChange(String s) {
                        // Finds the first row for the touched letter; "#" always jumps to the top,
                        // and -1, meaning no row for that letter, leaves the list where it is.
                        int position = nameAdapter.getPositionForSection(s
                                .charAt(0));
                        if (s.equals("#")) {
                            position = 0;
                        }

                        if (position != -1) {
                            nameListView.setSelection(position);
                        }
                    }
                });

        nameListView.setOnItemClickListener(this);

        nameListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {

                        // The list's positions run one ahead of the adapter's indices, so 1 is
                        // subtracted, as in onItemClick.
                        final Map<String, String> keyData = (Map<String, String>) nameAdapter
                                .getItem(position - 1);

                        exportOptions = new ArrayList<String>();
                        exportOptions.add(LanguageManager
                                .translate("exportToPhone"));

                        // A one-entry menu; the chosen label is compared with the translated text
                        // rather than checked by position.
                        QuickActionPopup2.showDropDownMenu(view.getContext(), view,
                                exportOptions, null, new com.popup.menu.listener.ItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                            View viewDropDown, int position,
                                            long id) {
                                        String label = exportOptions
                                                .get(position);

                                        if (label.equals(LanguageManager
                                                .translate("exportToPhone"))) {
                                            // Asks the system contacts app to insert a contact,
                                            // passing the row's name, mobile phone, work phone and
                                            // email as extras.
                                            Intent i = new Intent(
                                                    Intent.ACTION_INSERT,
                                                    Uri.withAppendedPath(
                                                            Uri.parse("content://com.android.contacts"),
                                                            "contacts"));
                                            i.setType("vnd.android.cursor.dir/person");
                                            i.setType("vnd.android.cursor.dir/contact");
                                            i.setType("vnd.android.cursor.dir/raw_contact");
                                            i.putExtra("name",
                                                    keyData.get("userName"));
                                            i.putExtra("phone",
                                                    keyData.get("mobilePhone"));
                                            i.putExtra("secondary_phone", keyData.get("workPhone"));
                                            i.putExtra("email",
                                                    keyData.get("email"));
                                            startActivity(i);
                                        }

                                    }
                                });

                        // Returning true consumes the long press, so onItemClick does not also
                        // fire.
                        return true;
                    }

                });
    }

    /**
     * Department counterpart of showNameResults: sorts by businessUnitId, uses it as the section
     * field and adds a LetterDrawer; it sets up no letter bar and no long-press menu.
     */
    private void showDepartmentResults(
            DynamicListViewJsonEntity dynamicListViewJsonEntity) {
        List<Map<String, String>> datasource = dynamicListViewJsonEntity.getData();
        Collections.sort(datasource, new FieldComparator("businessUnitId", true));
        dynamicListViewJsonEntity.setData(datasource);

        departmentAdapter = new DynamicListViewAdapter(activity,
                dynamicListViewJsonEntity, "AddressBook$",
                R.layout.address_book_list_item_view, "businessUnitId",
                "AddressBook$tvBusinessUnitId", this);

        departmentData = dynamicListViewJsonEntity.getData();

        departmentAdapter.setSortLetterDrawer(new LetterDrawer());

        departmentAdapter
                .setSortLetterDisplayer(departmentAdapter.new SectionLetterDisplayer());

        setPhoneItemListener(departmentAdapter);

        departmentListView.setAdapter(departmentAdapter);
        departmentListView.setOnItemClickListener(this);
    }

    @Override
    public void onGetView(int position, View convertView, ViewGroup parent,
            Map<String, String> data) {
        // Fills the business unit text, separator and avatar of each row, for both adapters.
        RoundedImageView tvUserHead = (RoundedImageView) convertView.findViewById(R.id.address_book_my_avatar);
        TextView tvBusinessUnitId = (TextView) convertView
                .findViewById(R.id.address_book_business_unit);
        TextView tvLine = (TextView) convertView.findViewById(R.id.AddressBook$tvLine);
        TextView tvJobTitle = (TextView) convertView.findViewById(R.id.AddressBook$tvJobTitle);
        String myAvatar = data.get("myAvatar");
        String  userName = data.get("userName");
        String businessUnitId = data.get("businessUnitId");
        String jotTile = data.get("jobTitle");
        tvBusinessUnitId.setText(businessUnitId);
        // The separator between unit and job title shows only when both are non-empty.
        if(!TextUtils.isEmpty(businessUnitId) && !TextUtils.isEmpty(jotTile)){
            tvLine.setVisibility(View.VISIBLE);
        }else{
            tvLine.setVisibility(View.GONE);
        }
        // A blank avatar gets the "NoImage" tag and the default drawable set explicitly, so the
        // row does not keep an earlier image; otherwise the thumbnail URL is loaded.
        if (myAvatar == null || "".equals(myAvatar.trim())) {
            tvUserHead.setTag("NoImage");
            Drawable drawable = getResources().getDrawable(R.drawable.default_avatar);
            tvUserHead.setImageDrawable(drawable);
        } else {
            myAvatar = FileTransfer.getThumbnailUrl(myAvatar);
            loadAvatar(myAvatar, tvUserHead,userName);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        DynamicListViewAdapter adapter;

        // The adapter is chosen by currentPage, because both lists send their taps here.
        if (currentPage == 0)
            adapter = nameAdapter;
        else
            adapter = departmentAdapter;

        // The profile page gets the row's userId and userName.
        Map<String, String> data = (Map<String, String>) adapter.getItem(position - 1);
        Intent intent = new Intent(activity, MyHomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId",data.get("userId"));
        bundle.putString("userName",data.get("userName"));
        intent.putExtras(bundle);
        startActivity(intent);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Debounces typing: each change cancels the pending search and schedules a new one 400 ms
        // later, so typing "ab" quickly sends a single query for "ab".
        final String keyword = s.toString();
        if (searchRunnable != null && handler != null) {
            handler.removeCallbacks(searchRunnable);
        }
        handler.postDelayed(searchRunnable = new Runnable() {
            @Override
            public void run() {
                // The tab is read when the search runs, not when the text changed.
                if (currentPage == 0) {
                    // The offset is reset and the keyword saved so that later refresh and
                    // load-more reuse this filter; rebuildAdapter true rebuilds the tab's adapter
                    // from the result.
                    nameFirstResult = 0;
                    nameKeyword = keyword;
                    queryContacts(true, false, keyword, 0);
                } else {
                    departmentFirstResult = 0;
                    departmentKeyword = keyword;
                    queryContacts(true, false, keyword, 1);
                }
            }
        }, 400);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page of the current tab with its saved keyword and
        // replaces the rows in the existing adapter.
        queryContacts(false, false, currentPage == 0 ? nameKeyword
                : departmentKeyword, currentPage);
    }

    @Override
    public void onLoadMore() {
        // Asks for the next 500 rows of the current tab with its saved keyword.
        queryContacts(false, true, currentPage == 0 ? nameKeyword
                : departmentKeyword, currentPage);
    }

    /**
     * Called on both the success and the error-reply paths, so the pull spinners are stopped; the
     * refresh time shown is the time of that response.
     */
    private void stopListLoading(XListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
    }

    /**
     * Serves the two fixed page views; each view is its own page key, so isViewFromObject is an
     * identity check.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        public List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Removes the page view but keeps it in views, so the same instance is added again later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Adds the page view at child index 0 and returns the view itself as the key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so no adapter state is kept when the pager saves its state.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }
}
