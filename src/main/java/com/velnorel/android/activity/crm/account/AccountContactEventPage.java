/*
 * Shows approval records as a paged list with pull-to-refresh and pull-to-load-more, built as a
 * page on top of BaseListAdapter. createView resets or restores a scroll position kept in
 * SharedPreferences, then posts to mobileApp/queryListView for the first page. On success it
 * builds a DynamicListViewAdapter whose row callback fills in the type label, date, time, avatar,
 * rich text and extra fields, and opens ApprovalDetailActivity on tap. The pull gestures reach
 * onRefresh and onLoadMore, which run refreshData or loadMoreData after a delay; both end in
 * onLoadComplete, which settles the list's indicators. The list and adapter must exist before
 * either runs, since both use them.
 */
package com.velnorel.android.activity.crm.account;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.LetterDrawer;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.RichListViews;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.RoundedImageView;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AccountContactEventPage extends BaseListAdapter {
    /**
     * Each instance has its own list view, adapter and loaded rows; the offset below is static,
     * so every instance shares it.
     */
    private static String contactEntityName = "Contact";
    /**
     * Entity name sent as entityName in all three queries (first load, refresh, load more).
     */
    private static String approvalEntityName = "Approval";
    private static int firstResultOffset = 0;
    /**
     * Sent as maxResults, and also used as the page-full test: a reply with fewer rows than this
     * means there is no further page, so load-more is turned off.
     */
    private static int pageSize = 500;
    private DynamicListViewAdapter adapter;
    /**
     * One handler shared by all instances; it only delays the refresh and load-more requests.
     */
    private static Handler handler = new Handler();
    /**
     * Parsed reply of the first load; showExtraFields reads its show-field and field-definition
     * lists for every row.
     */
    private DynamicListViewJsonEntity listData;
    /**
     * Rows of the first load; loadMoreData appends each later page to this list.
     */
    private List<Map<String, String>> dataList;
    private XListView listView;
    private View rootView;
    private static int loadedCount = 0;
    /**
     * Preferences file named after the page URL plus "-firstPosition", so each URL keeps its own
     * saved scroll position.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Index of the first visible row, saved when scrolling stops and restored after the first load
     * when isEnabled() is false.
     */
    private int firstPosition = 0;

    public AccountContactEventPage() {
    }

    public AccountContactEventPage(Context context, String url, String recoder) {
        super(context, url, recoder);
    }

    @Override
    public void onRefresh() {

        // Runs the refresh request 2000 ms after the pull gesture, on the shared handler.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Runs the next-page request 2000 ms after the gesture, the same way onRefresh does.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        }, 2000);
    }

    @Override
    public View createView() {

        //====================================Save firstPosition==============================================
        prefs = getContext().getSharedPreferences(getUrl() + "-firstPosition", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // When isEnabled() is true, the stored position is reset to 0 so the list opens at the
        // top. Otherwise the last saved position is read back, and it is applied once the first
        // page has arrived.
        if (isEnabled()) {
            prefsEditor.putInt("firstPosition", 0);
            // commit() writes synchronously, so a read straight after sees 0.
            prefsEditor.commit();
            firstPosition = 0;
        } else {
            firstPosition = prefs.getInt("firstPosition", 0);
        }

        rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.account_contact_event_list, null);


        listView = (XListView) rootView.findViewById(R.id.account_contact_content_lv);
        listView.setDividerHeight(0);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // This page receives the list's pull callbacks, onRefresh and onLoadMore.
        listView.setXListViewListener(this);
        RequestParams params = new RequestParams();
        // The shared offset is reset so that a later loadMoreData counts its pages from the start
        // of this fresh list.
        firstResultOffset = 0;
        params.put("firstResult", firstResultOffset);
        params.put("maxResults", pageSize);
        params.put("entityName", approvalEntityName);
        // Field names are joined with "@@@" into one parameter; the same four fields are requested
        // by refreshData and loadMoreData.
        params.put("fieldNames", "content@@@owningUser@@@systemTypeCode@@@createdOn");
        params.put("criteria", getKey());
        params.put("isShowField", "true");
        // The request runs asynchronously, so createView returns rootView before any rows exist;
        // everything below runs later, in onSuccess.
        HttpUtils.post("mobileApp/queryListView", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String jsonString) {
                        LogUtils.debug("AsyncHttpClient", jsonString);
                        // An error reply only raises a toast; no adapter is built, so the list
                        // stays empty.
                        if (JsonUtils.isError(jsonString))
                            ToastUtils.showToast(getContext(),
                                    JsonUtils.getErrorMessage(jsonString, ""));
                        else {
                            listData = JsonUtils.parseEntity(jsonString);

                            // Called for each visible row; convertView is the inflated row layout
                            // and row maps field names to the string values from the reply.
                            OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {
                                @Override
                                public void onGetView(int position, View convertView,
                                                      ViewGroup parent, final Map<String, String> row) {
                                    Button approvalType_btn = (Button) convertView.findViewById(R.id.account_contact_list_event_SystemTypeCode);
                                    TextView tv_time = (TextView) convertView.findViewById(R.id.account_contact_list_event_time);
                                    TextView tv_year = (TextView) convertView.findViewById(R.id.account_contact_list_event_date);
                                    AtAndFaceTextView tv_content = (AtAndFaceTextView) convertView.findViewById(R.id.account_contact_list_event_tvContent);
                                    tv_content.setRichText(row.get("content"), row.get("sharingAt"));
                                    RoundedImageView img = (RoundedImageView) convertView.findViewById(R.id.account_contact_list_event_img);
                                    String avatarImgUrl = row.get("myAvatar");
                                    loadAvatar(getContext(), avatarImgUrl, img);
                                    // systemTypeCode must be a decimal integer string; null or any
                                    // other text makes parseInt throw NumberFormatException.
                                    int typeNumber = Integer.parseInt(row.get("systemTypeCode"));
                                    final String createdOn = row.get("createdOn");
                                    final RelativeLayout resultLay = (RelativeLayout) convertView.findViewById(R.id.account_contact_lay);

                                    // The click listener is set again each time the row is bound,
                                    // so a tap always uses the row map from the latest bind.
                                    resultLay.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            Intent intent = new Intent(getContext(), ApprovalDetailActivity.class);
                                            intent.putExtra("approvalId", row.get("approvalId"));
                                            // The type is parsed again from the row at click time
                                            // and passed as an int extra, next to the approval id
                                            // as a string.
                                            intent.putExtra("systemType", Integer.parseInt(row.get("systemTypeCode")));
                                            intent.putExtra("approvalParam", "ApprovalDetailMsgParam");
                                            getContext().startActivity(intent);
                                        }
                                    });

                                    setFormattedDate(tv_year, createdOn);
                                    setApprovalTypeText(approvalType_btn, typeNumber);
                                    // Expects a space between date and time and shows the first
                                    // five characters of the time part, so "HH:mm:ss" becomes
                                    // "HH:mm". Without a space, index 1 is out of range and
                                    // throws.
                                    tv_time.setText(createdOn.split(" ")[1].substring(0, 5));
                                    showExtraFields(convertView, row);
                                }
                            };
                            // Fewer rows than pageSize means this is the only page. For example,
                            // 120 rows is fewer than 500, so load-more is switched off from the
                            // start.
                            if (listData.getData().size() < pageSize) {
                                listView.disableLoadMore();
                            }
                            // Arguments are the context, the parsed reply, the prefix of the row
                            // view ids, the row layout, the createdOn field, the id name of the
                            // date view, and the row callback above.
                            adapter = new DynamicListViewAdapter(getContext(),
                                    listData, "account_contact_list_event_",
                                    R.layout.account_contact_event_list_item,
                                    "createdOn",
                                    "account_contact_list_event_date",
                                    onGetViewListener
                            );
                            adapter.setSortLetterDrawer(new LetterDrawer());
                            adapter.setSortLetterDisplayer(adapter.new LetterDisplayer());

                            // Holds the same list object the adapter was built from, not a copy of
                            // it.
                            dataList = listData.getData();
                            // dataList is the same list that loadMoreData appends to before
                            // handing it back to the adapter.
                            loadedCount = listData.getData().size();
                            listView.setAdapter(adapter);
                            listView.setOnScrollListener(new XListView.ScrollListener() {
                                @Override
                                public void onScrolling(View view) {

                                }

                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                    // The position is saved only when scrolling stops, which
                                    // avoids a disk write on every scroll frame.
                                    if (scrollState == SCROLL_STATE_IDLE) {
                                        firstPosition = listView.getFirstVisiblePosition();
                                        prefsEditor.putInt("firstPosition", firstPosition);
                                        prefsEditor.commit();
                                    }
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem,
                                                     int visibleItemCount, int totalItemCount) {
                                }
                            });
                            // Restores the position read in createView. This happens only after
                            // setAdapter, because the rows must exist before the list can be
                            // scrolled to one.
                            if (isEnabled() == false) {
                                listView.setSelectionFromTop(firstPosition, 0);
                            }


                            // With no rows, the rootView field now points to a new no-data tip
                            // layout showing the translated "temporarilyNoData" text, and
                            // load-more is turned off.
                            if (dataList.size() == 0) {
                                rootView = LayoutInflater.from(getContext()).inflate(R.layout.page_no_data_tips, null);
                                ((TextView) rootView.findViewById(R.id.page_no_data_remind)).setText(LanguageManager.translate("temporarilyNoData"));
                                listView.disableLoadMore();
                            }
                            // Posts the row count together with this page's URL on the default
                            // EventBus, so subscribers can show how many records the page holds.
                            EventBus.getDefault().post(new CustomizableHomeNumber(dataList.size(),getUrl()));
                            rootView.setBackgroundResource(R.drawable.common_content_layout_bg);
                        }
                    }
                });
        return rootView;
    }

    /**
     * For each field name in the show-field list, in order, finds the field definitions with the
     * same name and adds one label/value info view per match. Value codes are translated first,
     * and empty values are skipped.
     */
    private void showExtraFields(View convertView, Map<String, String> row) {
        LinearLayout more_field_value_layout = (LinearLayout) convertView.findViewById(R.id.account_contact_list_event_more_field_value_layout);
        final List<String> showFieldList = listData.getShowFieldList();
        if (showFieldList != null && showFieldList.size() > 0) {
            more_field_value_layout.setVisibility(View.VISIBLE);
            // Clears the views added by an earlier bind of this row layout; without this, the info
            // views would pile up.
            more_field_value_layout.removeAllViews();
            List<ListViewField> fieldViewList = listData.getFieldList();
            for (String showField : showFieldList) {
                for (ListViewField fieldView : fieldViewList) {
                    if (showField.equals(fieldView.getFieldName())) {
                        fieldView.getFieldType();
                        String displayLabel = fieldView.getDisplayLabel();
                        String fieldValue = row.get(showField);
                        // The finished codes are mapped this way: -1 is refused, 1 is agreed, 0 is
                        // to be audited, 2 is cancelled. Any other value is shown as it arrives.
                        if ("finished".equals(showField)) {
                            if (fieldValue.equals("-1")) {
                                fieldValue = LanguageManager.translate("auditRefuse");
                            } else if (fieldValue.equals("1")) {
                                fieldValue = LanguageManager.translate("auditAgree");
                            } else if (fieldValue.equals("0")) {
                                fieldValue = LanguageManager.translate("toBeAudited");
                            } else if (fieldValue.equals("2")) {
                                fieldValue = LanguageManager.translate("auditCancelle");
                            }
                        } else if ("systemTypeCode".equals(showField)) {
                            // The type code is turned into its display name by RichListViews
                            // instead of being shown as a number.
                            int systemType = Integer.parseInt(row.get("systemTypeCode"));
                            fieldValue = RichListViews.approvalTypeName(getContext(), systemType);
                        }
                        // Null or empty values add no view, so a field with no data leaves no
                        // empty label behind.
                        if (fieldValue != null && !"".equals(fieldValue)) {
                            View createInfoView = RichListViews.createInfoView(
                                    getContext(), displayLabel, fieldValue);
                            more_field_value_layout.addView(createInfoView);
                        }
                    }
                }
            }
        } else {
            more_field_value_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses a date format by age. Today's date shows as "today". A date in the current year
     * shows day/month with sized spans. Dates from last year or the year before get a translated
     * prefix. Any older date shows year, month and day.
     */
    private static void setFormattedDate(TextView set_year_gone_text, String get_time) {
        String today = DateUtils.currentDate();
        // Only the part before "T" is compared with DateUtils.currentDate(), so an exact match is
        // needed to show the "today" label.
        if (get_time.split("T")[0].equals(today)) {
            set_year_gone_text.setText(LanguageManager.translate("today"));
        } else if (get_time.substring(0, 4).equals(today.substring(0, 4))) {
            // Built from characters 8-10 (day) and 5-7 (month) of a yyyy-MM-dd value. Characters
            // 0-3 (day and slash) get size 30, and characters 3-6 get size 24.
            String dateString = get_time.substring(8, 10) + "/" + (get_time.substring(5, 7) + LanguageManager.translate("month"));
            Spannable sp = new SpannableString(dateString);
            sp.setSpan(new AbsoluteSizeSpan(30), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(24), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            set_year_gone_text.setText(sp);
        } else if (Integer.parseInt(get_time.substring(0, 4)) == (Integer.parseInt(today.substring(0, 4)) - 1)) {
            String dateFormatString = LanguageManager.translate("lastYear") + get_time.substring(5, 7) + LanguageManager.translate("month") + get_time.substring(8, 10) + LanguageManager.translate("day_");
            setStyledDate(dateFormatString, set_year_gone_text, false);
        } else if (Integer.parseInt(get_time.substring(0, 4)) == (Integer.parseInt(today.substring(0, 4)) - 2)) {
            String dateFormatString = LanguageManager.translate("theYearBeforeLast") + get_time.substring(5, 7) + LanguageManager.translate("month") + get_time.substring(8, 10) + LanguageManager.translate("day_");
            setStyledDate(dateFormatString, set_year_gone_text, false);
        } else {

            String dateFormatString = get_time.substring(0, 4) + LanguageManager.translate("year") + " " + get_time.substring(5, 7) + LanguageManager.translate("month") + get_time.substring(8, 10) + LanguageManager.translate("day_");
            setStyledDate(dateFormatString, set_year_gone_text, true);
        }
    }

    /**
     * Maps type codes 1 to 7 to translated approval names. Any other code leaves the button text
     * as it was.
     */
    private static void setApprovalTypeText(Button approvalType_btn, int typeNumber) {
        switch (typeNumber) {
            case 1:
                approvalType_btn.setText(LanguageManager.translate("generalApproval"));
                break;
            case 2:
                approvalType_btn.setText(LanguageManager.translate("leaveApproval"));
                break;
            case 3:
                approvalType_btn.setText(LanguageManager.translate("overtimeApproval"));
                break;
            case 4:
                approvalType_btn.setText(LanguageManager.translate("businessTravelApproval"));
                break;
            case 5:
                approvalType_btn.setText(LanguageManager.translate("costApproval"));
                break;
            case 6:
                approvalType_btn.setText(LanguageManager.translate("quoteApproval"));
                break;
            case 7:
                approvalType_btn.setText(LanguageManager.translate("contractApproval"));
                break;

            default:
                break;
        }
    }

    /**
     * Gives fixed character ranges alternating sizes 24 and 30. The true branch covers 0-6, 6-8,
     * 8-9, 9-11 and 11-12. The false branch covers 0-3, 3-5, 5-6, 6-8 and 8-9. The string must be
     * at least as long as the last end offset (12 or 9), because the ranges are not checked
     * against its length.
     */
    private static void setStyledDate(String dateFormatString, TextView set_year_gone_text, boolean NFlag) {
        Spannable sp = new SpannableString(dateFormatString);
        if (NFlag) {
            int start = 0;
            // Offsets build on each other: 0+6=6, 6+2=8, 8+1=9, 9+2=11, 11+1=12.
            int end1 = start + 6;
            int end2 = end1 + 2;
            int end3 = end2 + 1;
            int end4 = end3 + 2;
            int end5 = end4 + 1;

            sp.setSpan(new AbsoluteSizeSpan(24), start, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(30), end1, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(24), end2, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(30), end3, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(24), end4, end5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            // Here the base is 3, so the ends come to 5, 6, 8 and 9, with the range 0 to 3 styled
            // first.
            int start = 3;
            int end1 = start + 2;
            int end2 = end1 + 1;
            int end3 = end2 + 2;
            int end4 = end3 + 1;

            sp.setSpan(new AbsoluteSizeSpan(24), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(30), start, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(24), end1, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(30), end2, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(24), end3, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        set_year_gone_text.setText(sp);
    }

    private static void loadAvatar(Context context, String avatarImgUrl, ImageView iv) {
        LogUtils.debug("avatarImgUrl.......", "....." + avatarImgUrl);
        // A null or empty URL loads nothing and leaves the ImageView as it was. Otherwise
        // default_avatar is passed for both drawable arguments.
        if (avatarImgUrl != null && !"".equals(avatarImgUrl))
        ImageLoader.displayImageWithError(context, iv,
                avatarImgUrl, R.drawable.default_avatar,
                R.drawable.default_avatar);
    }

    /**
     * Fetches the first page again and replaces the adapter's rows with it. The loading dialog is
     * dismissed and the list indicators are stopped on both the error and success paths.
     */
    private void refreshData() {
        RequestParams params = new RequestParams();
        // Resetting the offset means the next load-more asks for rows starting at pageSize again,
        // 500 with the current value.
        firstResultOffset = 0;
        params.put("firstResult", firstResultOffset);
        params.put("maxResults", pageSize);
        params.put("entityName", approvalEntityName);
        params.put("fieldNames", "content@@@owningUser@@@systemTypeCode@@@createdOn");
        params.put("criteria", getKey());
        params.put("isShowField", "true");
        HttpUtils.post("mobileApp/queryListView", params,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String jsonString) {
                        DialogUtils.dismissLoading();
                        if (JsonUtils.isError(new String((jsonString)))) {
                            ToastUtils.showToast(getContext(),
                                    JsonUtils.getErrorMessage(jsonString, ""));
                            onLoadComplete();
                        } else {
                            ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));
                            DynamicListViewJsonEntity newData = JsonUtils.parseEntity(new String(jsonString));
                            // An empty reply keeps the rows already shown and only shows "noMore",
                            // after the "isNewest" toast above.
                            if (newData.getData().size() < 1) {
                                ToastUtils.showToast(getContext(), LanguageManager.translate("noMore"));
                            } else {
                                // A short page turns load-more off; a full page of 500 turns it
                                // back on.
                                if (newData.getData().size() < pageSize) {
                                    listView.disableLoadMore();
                                } else {
                                    listView.enableLoadMore();
                                }
                                // The adapter is given the list from the new reply, not dataList.
                                adapter.setNewData(newData.getData());
                            }
                            onLoadComplete();
                            // Checked again after onLoadComplete, so a full first page leaves
                            // load-more on.
                            if (newData.getData().size() == pageSize) {
                                listView.enableLoadMore();
                            }
                        }
                    }
                });
    }

    /**
     * Requests the next page and appends it to the rows already loaded.
     */
    private void loadMoreData() {
        RequestParams params = new RequestParams();
        // The offset advances by pageSize before the request is sent. From a fresh list,
        // successive calls send 500, then 1000, then 1500.
        firstResultOffset = firstResultOffset + pageSize;
        params.put("firstResult", firstResultOffset);
        params.put("maxResults", pageSize);
        params.put("entityName", approvalEntityName);
        params.put("fieldNames", "content@@@owningUser@@@systemTypeCode@@@createdOn");
        params.put("criteria", getKey());
        params.put("isShowField", "true");
        HttpUtils.post("mobileApp/queryListView", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String jsonString) {
                        DialogUtils.dismissLoading();


                        if (JsonUtils.isError(new String((jsonString)))) {
                            ToastUtils.showToast(getContext(),
                                    JsonUtils.getErrorMessage(jsonString, ""));
                            onLoadComplete();
                        } else {
                            DynamicListViewJsonEntity newData = JsonUtils.parseEntity(new String(jsonString));
                            // An empty page adds nothing and only shows the "noMore" toast.
                            if (newData.getData().size() < 1) {
                                ToastUtils.showToast(getContext(), LanguageManager.translate("noMore"));
                            } else {
                                // A partial page is taken to be the last one, so further load-more
                                // is turned off.
                                if (newData.getData().size() < pageSize) {
                                    listView.disableLoadMore();
                                }
                                // New rows are appended to the loaded list, and that whole list is
                                // handed back to the adapter.
                                dataList.addAll(newData.getData());
                                // After the append, the adapter is given the same list that was
                                // extended.
                                adapter.setNewData(dataList);
                            }
                            onLoadComplete();
                        }
                    }
                });
    }

    /**
     * Ends both pull animations and updates the refresh-time label to the current time, formatted
     * by DateUtils2.formatMinute.
     */
    private void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
    }
}
