/*
 * Shows a scrollable, pageable list of activity records, fetched in pages of 500 from the
 * "mobileApp/queryListView" request for the criteria the base class supplies. createView inflates
 * the layout, sends the first-page request and, when the reply arrives, builds the adapter with a
 * row binder that fills each row through setDateText, setTypeText, loadAvatar and showExtraFields.
 * Pull-to-refresh and load-more each wait two seconds, re-query from offset 0 or from the next
 * page, and end in finishLoading. createView must run before either of them, because they use the
 * listView, adapter and dataList it sets up. The first visible row is saved to SharedPreferences
 * and restored when the widget is not enabled.
 */
package com.velnorel.android.activity.crm.account;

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
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.LetterDrawer;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.HomeEventNumber;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.ui.RichListViews;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.RoundedImageView;
import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A list widget that registers itself as the XListView listener, so the list's refresh and
 * load-more callbacks come back to onRefresh and onLoadMore here.
 */
public class AccountEventListWidget extends BaseListAdapter {

    /**
     * Each instance has its own root view, list, adapter and data set; the paging offset is
     * static, so every instance shares it.
     */
    private View rootView;
    private XListView listView;
    private DynamicListViewAdapter adapter;
    private List<Map<String, String>> dataList;
    /**
     * Sent as entityName in every request.
     */
    private static String entityName = "Task";
    /**
     * Offset of the next page to request. createView and refreshData reset it to 0, and
     * loadMoreData raises it by maxResults.
     */
    private static int firstResult = 0;
    /**
     * Page size. A reply shorter than this is taken as the last page and turns load-more off.
     */
    private static int maxResults = 500;
    private DynamicListViewJsonEntity listData;
    /**
     * Created when the class loads, so the delayed refresh and load-more runnables run on the
     * looper of the thread that loaded the class.
     */
    private static Handler handler = new Handler();
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Index of the first visible row; it is mirrored to SharedPreferences whenever scrolling
     * stops.
     */
    private int firstPosition = 0;

    public AccountEventListWidget() {
        super();
    }

    public AccountEventListWidget(Context context, String menuName, String url) {
        super(context, menuName, url);
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms before re-querying from offset 0, so the pull indicator stays visible for
        // at least that long.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Waits 2000 ms, then requests the page after the current offset.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        }, 2000);
    }

    @Override
    public View createView() {
        // The preferences file is named after getUrl(), so each list URL keeps its own saved
        // scroll position.
        prefs = getContext()
                .getSharedPreferences(getUrl() + "-firstPosition",
                        Context.MODE_PRIVATE);
        // 获取Editor
        prefsEditor = prefs.edit();
        // When enabled, the saved position is reset to 0 and the list opens at the top. Otherwise
        // the saved value is read here and applied with setSelectionFromTop once data has arrived.
        if (isEnabled()) {
            // 将firstPosition重置为0并保存到SharedPreferences中
            prefsEditor.putInt("firstPosition", 0);
            // commit writes synchronously, so the reset is on disk before the request below is
            // sent.
            prefsEditor.commit();
            firstPosition = 0;
        } else {
            // 从SharedPreferences中读取firstPosition的值。
            firstPosition = prefs.getInt("firstPosition", 0);
        }
        rootView = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.account_contact_event_list, null);
        listView = (XListView) rootView
                .findViewById(R.id.account_contact_content_lv);
        // The XListView has its own pull header and load-more footer, enabled here, and this
        // widget receives their callbacks.
        listView.setDividerHeight(0);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        // The same parameters are rebuilt in refreshData and loadMoreData; only firstResult
        // differs between the three requests.
        RequestParams params = new RequestParams();
        // Resets the offset that all instances share, so a later load-more starts from the second
        // page.
        firstResult = 0;
        params.put("firstResult", firstResult);
        params.put("maxResults", maxResults);
        params.put("entityName", entityName);
        // The column names are joined with "@@@" into one parameter value.
        params.put("fieldNames",
                "content@@@reminderTime@@@owningUser@@@systemTypeCode@@@createdOn@@@finished@@@likeCount@@@commentCount@@@principalId");
        params.put("criteria", getKey());
        params.put("isShowField", "true");

        HttpUtils.sendRequest(
                "mobileApp/queryListView",
                params, new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {

                        LogUtils.d("AsyncHttpClient", response);
                        // An error reply is only toasted: no adapter is built, and the list stays
                        // empty.
                        if (JsonUtils.isErrorResponse(response)) {
                            ToastUtils.showToast(getContext(),
                                    JsonUtils.getErrorMessage(response, ""));
                        } else {
                            // Kept in the field, which showExtraFields reads for the
                            // visible column list and the field labels.
                            listData = JsonUtils
                                    .parseListViewEntity(response);

                            // Binds one row. The row views come from the item layout given to the
                            // adapter below, and the values come from that row's data map.
                            OnGetViewListener2 onGetViewListener = new OnGetViewListener2() {
                                @Override
                                public void onGetView(int position,
                                                    View view, ViewGroup parent, final Map<String, String> dataRow) {
                                    Button activityType = (Button) view
                                            .findViewById(R.id.account_contact_list_event_SystemTypeCode);
                                    TextView createdOn = (TextView) view
                                            .findViewById(R.id.account_contact_list_event_time);
                                    TextView createdOnDate = (TextView) view
                                            .findViewById(R.id.account_contact_list_event_date);
                                    AtAndFaceTextView atAndFaceTextView = (AtAndFaceTextView) view
                                            .findViewById(R.id.account_contact_list_event_tvContent);
                                    // The content text is drawn together with the row's
                                    // "sharingAt" value.
                                    atAndFaceTextView.setRichText(
                                            dataRow.get("content"),
                                            dataRow.get("sharingAt"));
                                    RoundedImageView rivPhone = (RoundedImageView) view
                                            .findViewById(R.id.account_contact_list_event_img);
                                    String avatarImgUrl = dataRow.get("myAvatar");
                                    loadAvatar(getContext(), avatarImgUrl,
                                            rivPhone);
                                    int systemType;
                                    String createTime;
                                    // parseInt throws on a missing or non-numeric systemTypeCode,
                                    // so every row needs one.
                                    systemType = Integer.parseInt(dataRow
                                            .get("systemTypeCode"));
                                    createTime = dataRow.get("createdOn");
                                    Integer.parseInt(dataRow.get("finished"));

                                    // Tapping the row opens the event detail screen for this row's
                                    // activityId. The type code is parsed again at click time from
                                    // the same map.
                                    RelativeLayout clickLinkLayout = (RelativeLayout) view
                                            .findViewById(R.id.account_contact_lay);
                                    clickLinkLayout
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(
                                                            getContext(),
                                                            EventViewGraphActivity.class);
                                                    intent.putExtra(
                                                            "activityId",
                                                            dataRow.get("activityId"));
                                                    intent.putExtra(
                                                            "systemType",
                                                            Integer.parseInt(dataRow
                                                                    .get("systemTypeCode")));
                                                    intent.putExtra(
                                                            "eventMsgParam",
                                                            "eventCheckParam");
                                                    getContext()
                                                            .startActivity(
                                                                    intent);
                                                }
                                            });
                                    // setDateText expects createdOn in the form "yyyy-MM-dd ..."
                                    // because it reads fixed character positions.
                                    setDateText(createdOnDate, createTime);
                                    setTypeText(activityType, systemType);
                                    // 只显示时:分
                                    createdOn.setText(createTime.split(" ")[1]
                                            .substring(0, 5));
                                    // Reads the listData field, which is set just above before any
                                    // row can be bound.
                                    showExtraFields(view, dataRow);
                                }
                            };

                            // Fewer rows than maxResults means there is no next page, so the
                            // footer is turned off from the start.
                            if (listData.getData().size() < maxResults) {
                                listView.disableLoadMore();
                            }
                            // The item layout, a view-id prefix, the createdOn column and the date
                            // view id are handed to the adapter, together with the row binder
                            // above.
                            adapter = new DynamicListViewAdapter(
                                    getContext(),
                                    listData,
                                    "account_contact_list_event_",
                                    R.layout.account_contact_event_list_item,
                                    "createdOn",
                                    "account_contact_list_event_date",
                                    onGetViewListener);
                            // Letter drawer and displayer are attached to the adapter for its
                            // sort-letter handling. The displayer is an inner class of this
                            // adapter instance.
                            LetterDrawer drawer = new LetterDrawer();
                            adapter.setSortLetterDrawer(drawer);
                            DynamicListViewAdapter.LetterDisplayer sortLetterDisplayer = adapter.new LetterDisplayer();
                            adapter.setSortLetterDisplayer(sortLetterDisplayer);

                            // dataList is the same list object the adapter was built from, and
                            // loadMoreData later appends to it.
                            dataList = listData.getData();
                            listView.setAdapter(adapter);
                            listView
                                    .setOnScrollListener(new XListView.ScrollListener() {
                                        @Override
                                        public void onScrolling(
                                                View view) {
                                        }

                                        @Override
                                        public void onScrollStateChanged(
                                                AbsListView view,
                                                int scrollState) {
                                            // The position is saved only when scrolling stops, not
                                            // on every scroll event, so there is one commit per
                                            // scroll.
                                            if (scrollState == SCROLL_STATE_IDLE) {
                                                // Get the position of the
                                                // first
                                                // visible item.
                                                firstPosition = listView
                                                        .getFirstVisiblePosition();
                                                // Save in SharedPreferences
                                                prefsEditor.putInt(
                                                        "firstPosition",
                                                        firstPosition);
                                                prefsEditor.commit();

                                            }
                                        }

                                        @Override
                                        public void onScroll(
                                                AbsListView view,
                                                int firstVisibleItem,
                                                int visibleItemCount,
                                                int totalItemCount) {
                                        }
                                    });
                            // Restores the saved position only in the not-enabled case. In the
                            // enabled case firstPosition was reset to 0 above.
                            if (!isEnabled()) {
                                listView.setSelectionFromTop(firstPosition, 0);
                            }

                            // An empty result replaces the rootView field with the no-data tips
                            // layout and turns load-more off.
                            if (dataList.size() == 0) {
                                rootView = LayoutInflater.from(getContext())
                                        .inflate(R.layout.page_no_data_tips,
                                                null);
                                TextView tips = (TextView) rootView
                                        .findViewById(R.id.page_no_data_remind);
                                tips.setText(LanguageManager
                                        .translate("forTheTimeBeingTheresNothingDear"));
                                listView.disableLoadMore();
                            }
                            // Publishes the row count on the event bus twice: once with the
                            // constant 1, and once tagged with this list's URL.
                            EventBus.getDefault()
                                    .post(new HomeEventNumber(dataList
                                            .size(), 1));
                            EventBus.getDefault().post(
                                    new CustomizableHomeNumber(
                                            dataList.size(),
                                            getUrl()));

                            // Applied to whichever view rootView holds at this point, the list
                            // layout or the no-data layout.
                            rootView.setBackgroundResource(R.drawable.common_content_layout_bg);
                        }
                    }
                });
        // Returns rootView as it is when this line runs; the request callback above may reassign
        // the field later.
        return rootView;
    }

    /**
     * Fills a row's extra-field area with label/value views for each column in the reply's
     * show-field list. If there is no such list, or it is empty, the area is hidden.
     */
    private void showExtraFields(View view, Map<String, String> dataRow) {
        LinearLayout moreLayout = (LinearLayout) view
                .findViewById(R.id.account_contact_list_event_more_field_value_layout);
        List<String> showFields = listData.getShowFieldList();
        if (showFields != null && showFields.size() > 0) {
            moreLayout.setVisibility(View.VISIBLE);

            // Clears earlier children first, so binding the same row view again does not stack
            // duplicate entries.
            moreLayout.removeAllViews();
            List<ListViewField> allFields = listData
                    .getFieldList();
            // Keeps the show-field order. Each name is matched against every field definition, so
            // a name that appears in two definitions adds two views.
            for (String fieldName : showFields) {
                for (ListViewField field : allFields) {
                    if (fieldName.equals(field.getFieldName())) {
                        field.getFieldType();
                        String fieldLabel = field.getDisplayLabel();
                        String fieldValue = dataRow.get(fieldName);

                        // 根据情况格式化活动状态的显示
                        if ("finished".equals(fieldName)) {
                            // Any value other than "1", including a missing one, becomes the
                            // "unfinished" text, so this column always produces a view.
                            if ("1".equals(fieldValue)) {
                                fieldValue = LanguageManager
                                        .translate("finished");
                            } else {
                                fieldValue = LanguageManager
                                        .translate("unfinished");
                            }
                        }
                        // 根据情况格式化活动类型的显示
                        else if ("systemTypeCode".equals(fieldName)) {
                            // The type column shows the server's "systemTypeCode-label" value
                            // instead of the numeric code.
                            fieldValue = dataRow
                                    .get("systemTypeCode-label");
                        }

                        // Null or empty values add nothing, so a row with no matching values keeps
                        // the area visible but empty.
                        if (fieldValue != null && !"".equals(fieldValue)) {
                            View fieldView = RichListViews
                                    .createInfoView(
                                            getContext(),
                                            fieldLabel,
                                            fieldValue);
                            moreLayout.addView(fieldView);
                        }
                    }
                }
            }
        } else {
            moreLayout.setVisibility(View.GONE);
        }
    }

    // 格式化时间
    private static void setDateText(TextView tv, String createdOn) {
        // Compares against the current date string: the whole date when testing for today, and its
        // first four characters when testing the year.
        String whtoday = DateUtils.currentDate();
        String targetPattern;
        // The part of createdOn before "T" must equal the current date string exactly for the row
        // to show "today".
        if (createdOn.split("T")[0].equals(whtoday)) {
            tv.setText(LanguageManager.translate("today"));
        } else if (createdOn.substring(0, 4).equals(whtoday.substring(0, 4))) {
            targetPattern = createdOn.substring(8, 10) + "/"
                    + createdOn.substring(5, 7)
                    + LanguageManager.translate("month");

            SpannableString ss = new SpannableString(targetPattern);
            // setSpan throws if an end index goes past the text, so these fixed ranges need the
            // text to be at least six characters long.
            ss.setSpan(new AbsoluteSizeSpan(30), 0, 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(24), 3, 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ss);

        } else if (Integer.parseInt(createdOn.substring(0, 4)) == (Integer
                .parseInt(whtoday.substring(0, 4)) - 1)) {
            targetPattern = LanguageManager.translate("lastYear")
                    + createdOn.substring(5, 7)
                    + LanguageManager.translate("month")
                    + createdOn.substring(8, 10)
                    + LanguageManager.translate("day_");

            setDateSpans(targetPattern, tv, false);

        } else if (Integer.parseInt(createdOn.substring(0, 4)) == (Integer
                .parseInt(whtoday.substring(0, 4)) - 2)) {
            targetPattern = LanguageManager
                    .translate("theYearBeforeLast")
                    + createdOn.substring(5, 7)
                    + LanguageManager.translate("month")
                    + createdOn.substring(8, 10)
                    + LanguageManager.translate("day_");
            setDateSpans(targetPattern, tv, false);
        } else {
            // Any other year (older, or later than the current year): "yyyy" plus the year label
            // and a space, then month and day as in the cases above, sized with the year offsets.
            targetPattern = createdOn.substring(0, 4)
                    + LanguageManager.translate("year") + " "
                    + createdOn.substring(5, 7)
                    + LanguageManager.translate("month")
                    + createdOn.substring(8, 10)
                    + LanguageManager.translate("day_");

            setDateSpans(targetPattern, tv, true);

        }
    }

    // 格式化事件类型显示
    private static void setTypeText(Button tv, int systemTypeCode) {

        // Maps a type code to its translated label. Codes without a case here, such as 3 or 5,
        // leave the button's existing text as it is.
        switch (systemTypeCode) {
            case 1:
                tv.setText(LanguageManager.translate("activityTypePhone"));
                break;
            case 9:
                tv.setText(LanguageManager.translate("activityTypeEmail"));
                break;

            case 2:
                tv.setText(LanguageManager.translate("activityTypeVisit"));
                break;
            case 8:
                tv.setText(LanguageManager
                        .translate("activityTypeOnlineCommunication"));
                break;
            case 4:
                tv.setText(LanguageManager.translate("activityTypeTask"));
                break;

            case 6:
                tv.setText(LanguageManager.translate("freshNews"));
                break;
            case 7:
                tv.setText(LanguageManager.translate("activityTypeOther"));
                break;

        }
    }

    // 按年、月、日的位置设置不同的字号
    private static void setDateSpans(String targetPattern, TextView tv,
                                            boolean isShowYear) {
        // The non-year offsets assume a three-character prefix, then two-digit month,
        // one-character month label, two-digit day and one-character day label. Indices 0–3, 3–5,
        // 5–6, 6–8 and 8–9 cover these pieces, sized 24, 30, 24, 30 and 24.
        int dayStartLocation = 3;
        int dayEndLocation = 5;

        SpannableString ss = new SpannableString(targetPattern);

        // The year offsets line up when the year label is one character long: 0–6 covers "yyyy",
        // the label and the space (size 24), then month 6–8, label 8–9, day 9–11 and label 11–12.
        // Digits get size 30 and labels size 24.
        if (isShowYear) {
            ss.setSpan(new AbsoluteSizeSpan(24), 0, 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(30), 6, 8,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(24), 8, 9,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(30), 9, 11,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(24), 11, 12,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(new AbsoluteSizeSpan(24), 0, dayStartLocation,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(30), dayStartLocation,
                    dayEndLocation, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(24), dayEndLocation,
                    dayEndLocation + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(30), dayEndLocation + 1,
                    dayEndLocation + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(24), dayEndLocation + 3,
                    dayEndLocation + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ss);
    }

    /**
     * The default avatar is used both while the image loads and if it fails. A null or empty URL
     * skips loading, so the view keeps whatever image it already had.
     */
    private static void loadAvatar(Context context, String avatarImgUrl,
                                   ImageView rivCheck) {
        LogUtils.d("avatarImgUrl.......", "....." + avatarImgUrl);
        if (avatarImgUrl != null && !"".equals(avatarImgUrl)) {
            ImageLoader.displayImageWithError(context,
                    rivCheck, avatarImgUrl, R.drawable.default_avatar,
                    R.drawable.default_avatar);
        }
    }

    /**
     * Re-queries the first page and replaces the adapter's data. The load-more footer is
     * re-enabled only when a full page comes back.
     */
    private void refreshData() {
        RequestParams params = new RequestParams();
        firstResult = 0;
        params.put("firstResult", firstResult);
        params.put("maxResults", maxResults);
        params.put("entityName", entityName);
        params.put("fieldNames",
                "content@@@reminderTime@@@owningUser@@@systemTypeCode@@@createdOn@@@finished@@@likeCount@@@commentCount@@@principalId");
        params.put("criteria", getKey());
        params.put("isShowField", "true");

        HttpUtils.sendRequest(
                "mobileApp/queryListView",
                params, new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        // Dismisses a loading dialog, whether or not one is showing.
                        DialogUtils.dismissLoading();
                        if (JsonUtils.isErrorResponse(new String(response))) {
                            ToastUtils.showToast(getContext(),
                                    JsonUtils.getErrorMessage(response, ""));

                        } else {
                            // The "isNewest" toast is shown for every non-error reply, before the
                            // row count is checked.
                            ToastUtils.showToast(getContext(),
                                    LanguageManager.translate("isNewest"));
                            DynamicListViewJsonEntity jsonEntity = JsonUtils
                                    .parseListViewEntity(new String(response));
                            // An empty reply leaves the adapter and dataList unchanged and only
                            // shows "noMore".
                            if (jsonEntity.getData().size() < 1) {
                                ToastUtils.showToast(getContext(),
                                        LanguageManager.translate("noMore"));
                            } else {

                                if (jsonEntity.getData().size() < maxResults) {
                                    listView.disableLoadMore();
                                } else {
                                    listView.enableLoadMore();
                                }
                                adapter.setNewData(jsonEntity.getData());
                                // dataList now points at the fresh first page, so the next
                                // load-more appends to it.
                                dataList = jsonEntity.getData();
                            }
                        }
                        // Reached on both the error and success paths, so the pull indicator
                        // always stops.
                        finishLoading();
                    }
                });
    }

    /**
     * Fetches the next page and appends it to the shown list. firstResult is raised before the
     * request, and it stays raised when the reply is empty.
     */
    private void loadMoreData() {
        RequestParams params = new RequestParams();
        // Raised before the request. With pages of 500, the first load-more asks for offset 500.
        firstResult += maxResults;
        params.put("firstResult", firstResult);
        params.put("maxResults", maxResults);
        params.put("entityName", entityName);
        params.put("fieldNames",
                "content@@@reminderTime@@@owningUser@@@systemTypeCode@@@createdOn@@@finished@@@likeCount@@@commentCount@@@principalId");

        params.put("criteria", getKey());
        params.put("isShowField", "true");

        HttpUtils.sendRequest(
                "mobileApp/queryListView",
                params, new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        DialogUtils.dismissLoading();
                        if (JsonUtils.isErrorResponse(new String(response))) {
                            ToastUtils.showToast(getContext(),
                                    JsonUtils.getErrorMessage(response, ""));
                            // An error undoes the raise, so the next attempt asks for the same
                            // page again: for example 500 goes back to 0.
                            firstResult -= maxResults;
                            finishLoading();
                        } else {
                            DynamicListViewJsonEntity jsonEntity = JsonUtils
                                    .parseListViewEntity(new String(response));
                            // An empty reply shows "noMore" but leaves the footer enabled and the
                            // offset raised.
                            if (jsonEntity.getData().size() < 1) {
                                ToastUtils.showToast(getContext(),
                                        LanguageManager.translate("noMore"));
                            } else {

                                // A short page is the last one, so the footer is turned off. A
                                // full page keeps it on for the next request.
                                if (jsonEntity.getData().size() < maxResults) {
                                    listView.disableLoadMore();
                                }

                                // Appending changes dataList, which is the list last given to
                                // the adapter, and the adapter is then given the whole list again.
                                dataList.addAll(jsonEntity.getData());
                                adapter.setNewData(dataList);
                            }

                            // On success finishLoading runs here. On error it runs in the branch
                            // above, so it runs once per reply.
                            finishLoading();
                        }
                    }
                });
    }

    /**
     * Stops both the refresh header and the load-more footer, whichever was running, and stamps
     * the header with the current time to the minute.
     */
    private void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils2.formatMinute(new Date()));

    }

}
