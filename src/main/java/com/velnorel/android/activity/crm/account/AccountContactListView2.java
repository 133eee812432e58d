/*
 * Builds the contact list shown on an account home page. createView posts a query for up to 500
 * Contact rows matching the key given to the constructor. When the reply arrives, it sorts the
 * rows by contactName, binds each row through bindContactItem, and wires row taps to the contact
 * page and icon taps to call, map, chat and email actions. The reply also sets fieldList, which
 * bindContactItem and isFieldReadable read to mask or block fields the user may not read, so those
 * can only run after the load. The phone icon goes through buildPhoneNumbers and
 * showPhoneActionMenu, whose call choice ends in dialPhone and showDialError, and the list's first
 * visible position is kept in shared preferences per URL.
 */
package com.velnorel.android.activity.crm.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.map.NewNearbyLocationActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.HomeEventNumber;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List section built on BaseListAdapter; getKey() supplies the query criteria and getUrl() names
 * the preferences file and tags the count event.
 */
public class AccountContactListView2 extends BaseListAdapter {

    private View rootView;

    private DynamicListViewAdapter contactAdapter;

    /**
     * Holds the same list object returned by the entity's getData(), so it reflects the in-place
     * sort done in the response handler; static, so it is shared by every instance.
     */
    private static List<Map<String, String>> contactData;

    private static String entityName = "Contact";

    /**
     * Field names sent as one "@@@"-joined string in the fieldNames parameter; the keys read from
     * each row map (contactName, mobilePhone, QQ, city and so on) are these names.
     */
    private static String contactFieldNames = "contactName@@@accountId@@@jobTitle" + "@@@mobilePhone" + "@@@phone" + "@@@email" + "@@@birthday"
            + "@@@address" + "@@@QQ" + "@@@weibo" + "@@@city";

    private static String activityEntityName = "Activity";

    /**
     * Reset to 0 at the start of each createView, so every load asks for the first page only.
     */
    private static int firstResult = 0;

    /**
     * Page size; with pull-to-load disabled, at most this many contacts are ever shown.
     */
    private static int maxResults = 500;

    /**
     * Row count of the last successful load, used for the empty check and posted to EventBus.
     */
    private static int contactCount = 0;

    private XListView listView;

    /**
     * Maps "phoneCall<i>" and "phoneSms<i>" to the i-th number of the split list; recreated on
     * every phone icon tap before buildPhoneNumbers fills it.
     */
    private static Map<String, String> phoneActions;

    /**
     * Menu labels in display order, filled together with phoneActions by buildPhoneNumbers.
     */
    private static ArrayList<String> phoneActionLabels;

    /**
     * Per-field metadata from the query response; read by bindContactItem and isFieldReadable, so
     * it must be set before either runs.
     */
    private ArrayList<ListViewField> fieldList;

    /**
     * Preferences file named after getUrl(); the editor below is created in createView and reused
     * by the scroll listener to save positions.
     */
    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    // 用来存储ListView第一项的postion
    private int firstPosition = 0;

    /**
     * No-argument form; getContext(), getKey() and getUrl() are then only as set by
     * BaseListAdapter.
     */
    public AccountContactListView2() {

    }

    /**
     * The key becomes the query's criteria parameter, and the url keys both the scroll-position
     * store and the CustomizableHomeNumber event.
     */
    public AccountContactListView2(Context ctx, String key, String url) {
        super(ctx, key, url);
    }

    /**
     * Left empty; pull-to-refresh is switched off in createView.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Left empty; pull-to-load is switched off in createView, since one request fetches up to
     * maxResults rows.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public View createView() {
        // 获取ListView的第一项的位置，默认为0
        prefs = getContext().getSharedPreferences(getUrl() + "-firstPosition", Context.MODE_PRIVATE);
        // An enabled section always opens at the top and overwrites the saved position; otherwise
        // the last saved position is read back so the list can be restored once data arrives.
        prefsEditor = prefs.edit();
        if (this.isEnabled()) {
            prefsEditor.putInt("firstPosition", 0);
            prefsEditor.commit();
            firstPosition = 0;
        } else {
            firstPosition = prefs.getInt("firstPosition", 0);
        }
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.account_home_page_activity_contact_list_layout_view, null);
        listView = (XListView) rootView.findViewById(R.id.account_home_page_activity_contact_listview);
        listView.setDividerHeight(0);
        listView.setPullRefreshEnable(false);

        listView.setPullLoadEnable(false);

        String entityName = AccountContactListView2.entityName;

        RequestParams params = new RequestParams();

        // Reset before building params, so a rebuilt view re-queries from the first row rather
        // than continuing from an earlier offset.
        firstResult = 0;

        params.put("firstResult", firstResult);
        params.put("maxResults", maxResults);
        params.put("entityName", entityName);
        params.put("fieldNames", contactFieldNames);
        params.put("criteria", getKey());

        // Asynchronous: rootView is returned below right away, and the list only gets an adapter
        // when this callback succeeds.
        HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d("AsyncHttpClient", response);

                // Error replies only show a toast; no adapter is set and no count event is posted.
                if (JsonUtils.hasError(response)) {
                    Toast.makeText(getContext(), JsonUtils.getErrorMessage(response, ""),
                            Toast.LENGTH_SHORT).show();
                } else {
                    DynamicListViewJsonEntity contactEntity = JsonUtils.toListViewEntity(response);
                    contactCount = contactEntity.getData().size();
                    contactData = (ArrayList<Map<String, String>>) contactEntity.getData();
                    fieldList = (ArrayList<ListViewField>) contactEntity.getFieldList();
                    // Example: 37 rows against a page size of 500 means the server had no more, so
                    // the footer's load state is closed.
                    if (contactCount < maxResults) {
                        listView.stopLoadMore();
                    }

                    // Each row view produced by the adapter is passed, with its data map, to
                    // bindContactItem.
                    OnGetViewListener2 contactListener = new OnGetViewListener2() {
                        @Override
                        public void onGetView(int i, View v, ViewGroup parent, Map<String, String> data) {
                            bindContactItem(v, data);
                        }
                    };

                    // 使用用户名称进行排序
                    Collections.sort(contactEntity.getData(), new FieldComparator("contactName"));

                    // "AccountHomePageDLV$" is the id prefix shared by the row layout's view names
                    // and the keys in setItemControlListeners.
                    contactAdapter = new DynamicListViewAdapter(getContext(),
                            contactEntity, "AccountHomePageDLV$",
                            R.layout.account_home_page_activity_contact_listview_item_layout, "", "");
                    contactAdapter.setOnGetViewListener(contactListener);

                    // Must follow adapter creation and precede setAdapter so icon clicks are wired
                    // before rows appear.
                    setItemControlListeners(contactAdapter);

                    contactAdapter.setOnItemClickListener(new ItemClickListener() {
                        @Override
                        public void onClick(View view, Map<String, String> data) {
                            String contactId = data.get("contactId");
                            String contactName = data.get("contactName");
                            // In these rows the "accountId" key carries the account's display name
                            // and "accountId-value" carries its id, so the two are read crosswise
                            // into the extras.
                            String accountId = data.get("accountId-value");
                            String accountName = data.get("accountId");
                            Intent i = new Intent(getContext(), ContactHomePageActivity.class);
                            i.putExtra("contactId", contactId);
                            i.putExtra("contactName", contactName);
                            i.putExtra("accountId", accountId);
                            i.putExtra("accountName", accountName);
                            i.putExtra("pageStatus", "READONLYPAGE");
                            getContext().startActivity(i);
                        }
                    });

                    listView.setAdapter(contactAdapter);

                    // Saves the first visible position only when scrolling comes to rest, which
                    // avoids a commit for every scroll frame.
                    listView.setOnScrollListener(new XListView.ScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (SCROLL_STATE_IDLE == scrollState) {
                                firstPosition = listView.getFirstVisiblePosition();
                                prefsEditor.putInt("firstPosition", firstPosition);
                                prefsEditor.commit();
                            }
                        }

                        @Override
                        public void onScrolling(View v) {

                        }

                        @Override
                        public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {

                        }
                    });

                    // 设置ListView的位置
                    if (!isEnabled()) {
                        // Restores the saved position only for a section that is not enabled,
                        // matching the branch in the prefs setup above.
                        listView.setSelectionFromTop(firstPosition, 0);
                    }

                    // An empty result also stops the load footer and inflates the no-data tip
                    // layout, whose text comes from the "temporarilyNoData" translation.
                    if (contactCount == 0) {
                        rootView = LayoutInflater.from(getContext()).inflate(R.layout.page_no_data_tips, null);
                        TextView tv = (TextView) rootView.findViewById(R.id.page_no_data_remind);
                        tv.setText(LanguageManager.translate("temporarilyNoData"));
                        listView.stopLoadMore();
                    }
                    // 发送消息给到主页
                    EventBus.getDefault().post(new HomeEventNumber(contactCount, 3));
                    EventBus.getDefault().post(new CustomizableHomeNumber(contactCount, getUrl()));
                }
            }
        });

        return rootView;
    }

    /**
     * Account联系人ListView的ListItem的数据绑定
     */
    private void bindContactItem(View component, Map<String, String> data) {

        // All lookups use the row layout's "AccountHomePageDLV$" ids; the same views are used
        // below for visibility and for masking text.
        TextView tvMobilePhone = (TextView) component.findViewById(R.id.AccountHomePageDLV$tvMobilePhone);
        TextView tvPhone = (TextView) component.findViewById(R.id.AccountHomePageDLV$tvPhone);
        ImageView ivCallPhone = (ImageView) component.findViewById(R.id.AccountHomePageDLV$ivCallPhone);

        TextView tvAddress = (TextView) component.findViewById(R.id.AccountHomePageDLV$tvAddress);
        ImageView ivEventMap = (ImageView) component.findViewById(R.id.AccountHomePageDLV$ivEventMap);

        TextView tvEmaliName = (TextView) component.findViewById(R.id.AccountHomePageDLV$tvEmail);
        ImageView ivEmailImg = (ImageView) component.findViewById(R.id.AccountHomePageDLV$ivEmaliImg);

        TextView tvQQName = (TextView) component.findViewById(R.id.AccountHomePageDLV$tvQQ);
        ImageView ivQQImg = (ImageView) component.findViewById(R.id.AccountHomePageDLV$ivQQImg);

        TextView tvWeiboName = (TextView) component.findViewById(R.id.AccountHomePageDLV$tvWeibo);

        TextView tvJobTitle = (TextView) component.findViewById(R.id.AccountHomePageDLV$tvJobTitle);

        LinearLayout tvPhoneEvent = (LinearLayout) component.findViewById(R.id.AccountHomePageDLV$tvPhoneEvent);
        LinearLayout tvAddressEvent = (LinearLayout) component.findViewById(R.id.AccountHomePageDLV$tvAddressEvent);
        LinearLayout tvEmailEvent = (LinearLayout) component.findViewById(R.id.AccountHomePageDLV$tvEmailEvent);
        LinearLayout tvQQEvent = (LinearLayout) component.findViewById(R.id.AccountHomePageDLV$tvQQEvent);
        LinearLayout tvWeiboEvent = (LinearLayout) component.findViewById(R.id.AccountHomePageDLV$tvWeiboEvent);

        String mobilePhone = data.get("mobilePhone");
        String phone = data.get("phone");

        String address = data.get("address");
        String email = data.get("email");
        String qq = data.get("QQ");
        String weibo = data.get("weibo");
        String jobTitle = data.get("jobTitle");

        // 如果手机字段为空，电话铭字段不为空，设置电话文本为电话号码
        if ((mobilePhone == null) || "".equals(mobilePhone)) {
            if ((phone != null) && !"".equals(phone)) {
                tvMobilePhone.setText(phone);
                // INVISIBLE, not GONE, so the slot keeps its space.
                tvPhone.setVisibility(View.INVISIBLE);
            } else {
                tvPhoneEvent.setVisibility(View.GONE);
            }
        } else {
            // 如果电话号码为空，不显示
            if ((phone == null) || "".equals(phone)) {
                tvPhone.setVisibility(View.INVISIBLE);
            }
        }
        // Address is the only field whose text is set here; the other shown values are left as the
        // adapter bound them.
        if ((address == null) || "".equals(address)) {
            tvAddressEvent.setVisibility(View.GONE);
        } else {
            tvAddress.setText(address);
        }
        // 如果email为空，不显示
        if ((email == null) || "".equals(email)) {
            tvEmailEvent.setVisibility(View.GONE);
        }
        if ((qq == null) || "".equals(qq)) {
            tvQQEvent.setVisibility(View.GONE);
        }
        if ((weibo == null) || "".equals(weibo)) {
            tvWeiboEvent.setVisibility(View.GONE);
        }
        // For each field the user may not read that has a non-empty value, the visible text is
        // replaced by the "noVisibleWithinThePermission" translation. Fields whose values are
        // empty were already hidden above, so they are left alone.
        for (int i = 0; i < fieldList.size(); i++) {
            if (!fieldList.get(i).isReadable()) {
                String fieldApiName = fieldList.get(i).getFieldName();
                if ("mobilePhone".equals(fieldApiName) && !"".equals(mobilePhone) && mobilePhone != null) {
                    tvMobilePhone.setText(LanguageManager.translate("noVisibleWithinThePermission"));
                } else if ("phone".equals(fieldApiName) && !"".equals(phone) && phone != null) {
                    // Masks whichever slot the phone number was placed in: the mobile slot when it
                    // took over, as in the fallback above, else its own slot.
                    if ((mobilePhone == null) || "".equals(mobilePhone)) {
                        tvMobilePhone.setText(LanguageManager.translate("noVisibleWithinThePermission"));
                    } else {
                        tvPhone.setText(LanguageManager.translate("noVisibleWithinThePermission"));
                    }
                } else if ("address".equals(fieldApiName) && !"".equals(address) && address != null) {
                    tvAddress.setText(LanguageManager.translate("noVisibleWithinThePermission"));
                } else if ("email".equals(fieldApiName) && !"".equals(email) && email != null) {
                    tvEmaliName.setText(LanguageManager.translate("noVisibleWithinThePermission"));
                } else if ("QQ".equals(fieldApiName) && !"".equals(qq) && qq != null) {
                    tvQQName.setText(LanguageManager.translate("noVisibleWithinThePermission"));
                } else if ("weibo".equals(fieldApiName) && !"".equals(weibo) && weibo != null) {
                    tvWeiboName.setText(LanguageManager.translate("noVisibleWithinThePermission"));
                } else if ("jobTitle".equals(fieldApiName) && !"".equals(jobTitle) && jobTitle != null) {
                    tvJobTitle.setText(LanguageManager.translate("noVisibleWithinThePermission"));
                }
            }
        }


    }

    /**
     * 联系人List的ListView的图片点击响应的设置
     */
    private void setItemControlListeners(DynamicListViewAdapter adapter) {

        // Keys name the tappable icon views inside each row; the adapter receives the whole map at
        // the end and routes a tap on a keyed view with that row's data.
        Map<String, ItemClickListener> itemControlListeners = new HashMap<String, ItemClickListener>();

        itemControlListeners.put("AccountHomePageDLV$ivCallPhone", new ItemClickListener() {
            @Override
            public void onClick(View v, Map<String, String> dataItem) {
                // Spaces are removed only from values that exist; an absent value stays null and
                // is handled by the null tests below.
                String mobilePhone = dataItem.get("mobilePhone") == null ? null : dataItem.get("mobilePhone").replace(" ", "");
                String phone = dataItem.get("phone") == null ? null : dataItem.get("phone").replace(" ", "");
                // The menu opens if either number exists, even if both later turn out unreadable.
                if (((mobilePhone != null) && !"".equals(mobilePhone)) || ((phone != null) && !"".equals(phone))) {
                    // Unreadable numbers become empty strings, which buildPhoneNumbers skips; if
                    // both are blanked, splitting "" yields one empty entry, so the menu shows a
                    // single call label with no number.
                    mobilePhone = isFieldReadable("mobilePhone") ? mobilePhone : "";
                    phone = isFieldReadable("phone") ? phone : "";
                    // Fresh shared collections for this tap; buildPhoneNumbers writes into them,
                    // so they must exist before that call.
                    phoneActions = new HashMap<String, String>();
                    phoneActionLabels = new ArrayList<String>();
                    String[] numbers = buildPhoneNumbers(mobilePhone, phone);
                    showPhoneActionMenu(v, phoneActionLabels, phoneActions, numbers);

                } else {
                    ToastUtils.showToast(v.getContext(), LanguageManager.translate("noPhoneInfo"));
                }
            }
        });

        itemControlListeners.put("AccountHomePageDLV$ivEventMap", new ItemClickListener() {
            @Override
            public void onClick(View v, Map<String, String> dataItem) {
                // A tap on the map icon does nothing when address is unreadable or absent from
                // fieldList.
                if (isFieldReadable("address")) {
                    Intent intent = new Intent();
                    String dataCity = dataItem.get("city");
                    String dataAddress = dataItem.get("address");

                    String dataAccount = dataItem.get("accountId");
                    intent.putExtra("city", dataCity);
                    intent.putExtra("address", dataAddress);
                    intent.putExtra("accountName", dataAccount);

                    // Sends one phone to the map screen, preferring the mobile number and falling
                    // back to the landline; with neither, no "phone" extra is set.
                    if ((dataItem.get("mobilePhone") != null) && !"".equals(dataItem.get("mobilePhone"))) {
                        String mobilePhone = dataItem.get("mobilePhone");
                        intent.putExtra("phone", mobilePhone);
                    } else if ((dataItem.get("phone") != null) && !"".equals(dataItem.get("phone"))) {
                        String phone = dataItem.get("phone");
                        intent.putExtra("phone", phone);
                    }
                    intent.setClass(getContext(), NewNearbyLocationActivity.class);
                    v.getContext().startActivity(intent);
                }
            }
        });
        itemControlListeners.put("AccountHomePageDLV$ivQQImg", new ItemClickListener() {
            @Override
            public void onClick(View v, Map<String, String> dataItem) {
                if (isFieldReadable("QQ")) {
                    // Builds a view URI from the row's QQ value; a missing value is appended as
                    // the text "null".
                    String qqData = "mqqwpa://im/chat?chat_type=wpa&uin=" + dataItem.get("QQ");

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqData));
                    PackageManager pm = v.getContext().getPackageManager();

                    // 判断intent是否可以被接收
                    if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        v.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(v.getContext(), LanguageManager.translate("relatedApplicationsAreNotInstalled"),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        itemControlListeners.put("AccountHomePageDLV$ivEmaliImg", new ItemClickListener() {
            @Override
            public void onClick(View v, Map<String, String> dataItem) {
                if (isFieldReadable("email")) {
                    // mailto URI with ACTION_SENDTO, so only apps that handle this scheme are
                    // listed.
                    Uri uri = Uri.parse("mailto:" + dataItem.get("email"));
                    Intent it = new Intent();
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

                    List<ResolveInfo> emailAppList = v.getContext().getPackageManager().queryIntentActivities(intent, 0);
                    // No handler shows a toast, several handlers open a chooser, and exactly one
                    // is launched directly.
                    if (emailAppList.size() < 1) {
                        ToastUtils.showToast(v.getContext(), LanguageManager.translate("relatedApplicationsAreNotInstalled"));
                    } else if (emailAppList.size() > 1) {
                        intent = Intent.createChooser(intent, LanguageManager.translate("selectTheApplication"));
                        v.getContext().startActivity(intent);
                    } else {
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });

        // The map is handed over only after all three entries are in place.
        adapter.setOnItemControlClickListenerMap(itemControlListeners);
    }

    /**
     * 判断字段是否有读取权限
     */
    private boolean isFieldReadable(String fieldApiName) {
        // Defaults to false, so a field missing from fieldList is treated as unreadable; the first
        // entry with a matching name decides.
        boolean isReadable = false;
        for (int i = 0; i < fieldList.size(); i++) {
            if (fieldApiName.equals(fieldList.get(i).getFieldName())) {
                isReadable = fieldList.get(i).isReadable();
                break;
            }
        }

        return isReadable;
    }

    /**
     * Combines landline numbers, then mobile numbers, into one list and fills the shared labels
     * and actions; the returned array's indexes are the suffixes used in phoneActions.
     */
    private String[] buildPhoneNumbers(String mobilePhone, String phone) {
        String numbers = "";

        if ((phone != null) && !"".equals(phone)) {
            String rawPhones = phone;
            // The character class matches comma, fullwidth comma, ideographic comma, backslash,
            // slash and "|", so each becomes a plain comma before splitting.
            rawPhones = rawPhones.replaceAll("[,|，|、|\\\\|\\/]", ",");
            numbers += (numbers == "" ? "" : ",") + rawPhones;
        }

        if ((mobilePhone != null) && !"".equals(mobilePhone)) {
            String rawMobilePhone = mobilePhone;
            rawMobilePhone = rawMobilePhone
                    .replaceAll("[,|，|、|\\\\|\\/]", ",");
            numbers += (numbers == "" ? "" : ",") + rawMobilePhone;
        }

        // Example: phone "010123/020456" and mobile "13800000000" give
        // ["010123","020456","13800000000"], so indexes 0 and 1 map to phoneCall0 and phoneCall1,
        // and index 2 maps to both phoneCall2 and phoneSms2.
        String[] numbersStrings = numbers.toString().split(",");

        for (int b = 0; b < numbersStrings.length; b++) {
            // 验证是否为手机号码
            if (numbersStrings[b]
                    .matches("^(1[0-9])\\d{9}$")) {
                phoneActionLabels.add((numbersStrings[b] + "  ")
                        + (LanguageManager.translate("makeCall")));
                phoneActionLabels.add((numbersStrings[b] + "  ")
                        + LanguageManager.translate("sendMessage"));
                phoneActions.put("phoneCall" + b, numbersStrings[b]);
                phoneActions.put("phoneSms" + b, numbersStrings[b]);

            } else {
                phoneActionLabels.add((numbersStrings[b] + "  ")
                        + (LanguageManager.translate("makeCall")));
                phoneActions.put("phoneCall" + b, numbersStrings[b]);
            }
        }
        return numbersStrings;

    }

    private void showPhoneActionMenu(View control, ArrayList<String> items, final Map<String, String> actions,
                                     final String[] numbers) {
        // Labels are matched back to numbers by text, so the label format here must stay identical
        // to the one built in buildPhoneNumbers.
        final ArrayList<String> labels = items;
        final com.popup.menu.listener.ItemClickListener onItemActionClickListener = new com.popup.menu.listener.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String label = labels.get(position);

                // Takes the first index whose call or SMS label equals the tapped label; a number
                // that appears twice resolves to its earlier index, which holds the same value.
                for (int b = 0; b < numbers.length; b++) {
                    // The number whose call or SMS label the chosen label is.
                    if (label.equals(numbers[b] + "  " + LanguageManager.translate("makeCall"))
                            || label.equals(numbers[b] + "  " + LanguageManager.translate("sendMessage"))) {

                        if (label.endsWith(LanguageManager.translate("sendMessage"))) {
                            // A number containing "****" is a masked value; the user is told it
                            // can't be used, and no intent or request is made.
                            if (actions.get("phoneSms" + b) != null && actions.get("phoneSms" + b).contains("****")) {
                                ToastUtils.showToast(view.getContext(), LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));
                                return;
                            } else {
                                // SMS opens the messaging app through an smsto: URI with
                                // ACTION_SENDTO, with no server request.
                                Intent intent = new Intent(
                                        Intent.ACTION_SENDTO,
                                        Uri.parse("smsto:"
                                                + actions.get("phoneSms" + b)));

                                view.getContext().startActivity(intent);
                            }

                        } else if (label.endsWith(LanguageManager.translate("makeCall"))) {
                            if (actions.get("phoneCall" + b) != null && actions.get("phoneCall" + b).contains("****")) {
                                ToastUtils.showToast(view.getContext(), LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));
                                return;
                            } else {
                                // Calls are not dialed here: dialPhone first asks the server, and
                                // only certain replies place the call.
                                dialPhone(view.getContext(), actions.get("phoneCall" + b), view);
                            }
                        }
                        break;
                    }
                }

                // Dismiss the mask view after click item
                MaskFloatMenuBuilder.hideMaskFloatMenu((ViewGroup) view.getParent());
            }

        };

        // Shows the labels as a popup anchored to the tapped icon; the null argument is passed
        // through as QuickActionPopup2 accepts it.
        QuickActionPopup2.show(control.getContext(), control, items, null, onItemActionClickListener);
    }

    private void dialPhone(final Context context, String phone, final View view) {
        final String phoneNumber = phone;
        RequestParams params = new RequestParams();
        // The number is sent as msgContent to the dial endpoint; the reply decides whether the
        // device itself places the call.
        params.put("msgContent", phone);
        HttpUtils.post("Dial/dialWithMobile", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Reply keys are checked in this order, and the first match wins. Only a
                // "commonUser" reply starts an ACTION_CALL on the device, and a "success" reply
                // leaves the app with nothing further to do.
                if (JsonUtils.hasError(response)) {
                    ToastUtils.showToast(context, JsonUtils.getErrorMessage(response, ""));
                } else if (JsonUtils.containsKey(response, "nulltoken")) {
                    ToastUtils.showToast(context, LanguageManager.translate("get53KFTokenFailed"));
                } else if (JsonUtils.containsKey(response, "nullNumber")) {
                    ToastUtils.showToast(context, LanguageManager.translate("PhomeNumberIsEmpty"));
                } else if (JsonUtils.containsKey(response, "cmdError")) {
                    String cmdError = JsonUtils.getValue(response, "cmdError");
                    showDialError(context, cmdError);
                } else if (JsonUtils.containsKey(response, "dialError")) {
                    String dialError = JsonUtils.getValue(response, "dialError");
                    showDialError(context, dialError);
                } else if (JsonUtils.containsKey(response, "commonUser")) {
                    // ACTION_CALL needs the CALL_PHONE runtime permission; without it, the denial
                    // tip is shown instead of dialing.
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        // 启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                + phoneNumber));
                        view.getContext().startActivity(intent);
                    } else {
                        ToastUtils.showToast(context, LanguageManager.getPermissionDeniedTip(context));
                    }
                } else if (JsonUtils.containsKey(response, "success")) {
                }
            }
        });

    }

    private void showDialError(Context context, String code) {
        // The code string must be an integer, or parseInt throws NumberFormatException. Codes
        // outside these six cases show no message.
        switch (Integer.parseInt(code)) {
            case 413:
                ToastUtils.showToast(context, LanguageManager.translate("interfaceCallTokenFailed"));
                break;
            case 414:
                ToastUtils.showToast(context, LanguageManager.translate("interfaceCallTokenExpires"));
                break;
            case 502:
                ToastUtils.showToast(context, LanguageManager.translate("systemError"));
                break;
            case 1000:
                ToastUtils.showToast(context, LanguageManager.translate("phoneButtonLocked"));
                break;
            case 1001:
                ToastUtils.showToast(context, LanguageManager.translate("phoneNumberNotFouned"));
                break;
            case 1002:
                ToastUtils.showToast(context, LanguageManager.translate("callFailed"));
                break;
        }
    }
}
