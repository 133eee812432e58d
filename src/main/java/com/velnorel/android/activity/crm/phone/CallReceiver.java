/*
 * Looks up the phone number of each call event that the PhonecallReceiver base reports in the
 * server's Contact list view, then shows a floating overlay or opens an event page depending on
 * the call phase. Every callback sets callInProgress and passes a callType string to
 * lookupContactAndHandle, whose asynchronous success handler fills the contact fields and
 * dispatches on that string. Started calls get an overlay: a history card for incoming calls, a
 * name card for outgoing calls. Ended calls go through handleCallEnded to EventActivity or
 * EndingCallByMismatchPhoneActivity. The window manager, overlay view, call times and progress
 * flag are static, so every instance shares them.
 */
package com.velnorel.android.activity.crm.phone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.event.EndingCallByMismatchPhoneActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallReceiver extends PhonecallReceiver {
    /**
     * Preferences file "currentShow", keyed by phone number; a stored "notShow" suppresses the
     * incoming-call history overlay for that number, and the lookup treats a missing key as
     * "show".
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Rows of the contact lookup; at most one, because the request sets maxResults to 1.
     */
    private List<Map<String, String>> searchResults;
    /**
     * Up to ten Activity rows for the caller, newest first, loaded by showCallHistory; the arrow
     * buttons page through the first three only.
     */
    private List<Map<String, String>> dataList;
    private static WindowManager windowManager;
    private static View floatView;
    /*    拨打起止时间   */
    private static String startTimeText = null;
    /**
     * Set by handleCallEnded and read by openCallEventPage as the "starttime", "endtime" and
     * "airtime" extras.
     */
    private static String endTimeText = null;
    /**
     * Output of formatDuration, or "0:00" when no end date is known; handleCallEnded compares it
     * with "0:00" and "00:00" to decide whether an outgoing call was answered.
     */
    private static String callDuration = null;
    /*    通话是否进行中，结束后不再显示浮动窗   */
    private static boolean callInProgress = false;

    /*    双击变长   */
    private float touchOffsetX;
    /**
     * Position of the finger inside the overlay at ACTION_DOWN; saveFloatPosition subtracts it
     * from the raw screen position so the window's top-left corner moves with the finger instead
     * of jumping under it.
     */
    private float touchOffsetY;
    private float rawTouchX;
    private float rawTouchY;

    /**
     * Times of the last two ACTION_DOWN events; a gap under 500 ms counts as a double tap.
     */
    private long lastClickTime;
    private long previousClickTime;
    /**
     * to save touch down time and event time
     */
    private long downTime;
    /**
     * Time of the first ACTION_MOVE in a gesture; dragging starts only once it is at least 700 ms
     * after downTime.
     */
    private long eventTime;
    /**
     * Latches to true once the hold time is reached, so later moves skip the time check; ACTION_UP
     * resets it.
     */
    private boolean dragging = false;

    /**
     * Built by showFloatingView and changed in place by saveFloatPosition before each
     * updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams;

    /**
     * Index into dataList of the event card shown in the history overlay, kept between 0 and 2 by
     * the arrow handlers.
     */
    private int imageIndex = 0;

    /**
     * Each %% becomes a literal %, so the number is wrapped in wildcards and the same value fills
     * all three %s; for "555" the first clause becomes (phone like '%555%'), and a contact matches
     * if any of its three phone columns contains the number.
     */
    private static String contactSearchFormat = " (phone like '%%%s%%') or (mobilePhone like '%%%s%%')  or (homePhone like '%%%s%%') order by contactName ";

    /**
     * searched contacts info
     */
    private String contactName;
    /**
     * Holds the lookup's "accountId" field, which is the account's display text; it is shown as
     * the company name and sent as the "accountName" extra, while the id itself is kept in
     * lookedUpAccountId.
     */
    private String accountId;
    private String contactId;

    /**
     * account id value and phones of the searched contact
     */
    private String lookedUpAccountId;
    private String phone;
    private String homePhone;

    /**
     * Widgets of the incoming history overlay, looked up again each time showCallHistory inflates
     * a new view.
     */
    private TextView eventContentText;
    private TextView createdOnText;
    private TextView createdByText;
    private TextView companyAndContactText;
    private ImageView systemTypeIcon;
    private TextView notPromptText;
    private TextView toCustomerText;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView closeText;
    private TextView phoneNumberText;
    private TextView summaryText;
    private TextView detailsText;

    /**
     * handle incoming call event
     */
    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {

        // Loaded before the lookup because the inCallStarted branch and the "don't prompt" button
        // both use prefs and prefsEditor.
        prefs = ctx.getSharedPreferences("currentShow", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Set before the asynchronous lookup so showFloatingView accepts the overlay when the
        // response comes back during the call.
        callInProgress = true;
        lookupContactAndHandle(number, ctx, "inCallStarted", null);

    }

    /**
     * handle outgoing call event
     */
    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        prefs = ctx.getSharedPreferences("currentShow", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        callInProgress = true;
        lookupContactAndHandle(number, ctx, "outCallStarted", null);
    }

    /**
     * handle incoming call event
     */
    @Override
    protected void onIncomingCallEnded(Context ctx, String number,
                                       Date start, Date end) {
        prefs = ctx.getSharedPreferences("currentShow", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // An overlay left from the start of the call is closed here; the end-of-call branches
        // never show a new one.
        if (windowManager != null && floatView.isShown() && floatView != null) {
            windowManager.removeView(floatView);
        }

        // pack time information and pass it by lookupContactAndHandle()
        Map<String, Date> times = new HashMap<String, Date>();
        times.put("startDate", start);
        times.put("endDate", end);

        // Cleared before the lookup, so any start-of-call response that arrives after this point
        // makes showFloatingView return without adding a window.
        callInProgress = false;
        lookupContactAndHandle(number, ctx, "inCallEnded", times);


    }

    /**
     * handle outgoing call event
     */
    @Override
    protected void onOutgoingCallEnded(Context ctx, String number,
                                       Date start, Date end) {
        prefs = ctx.getSharedPreferences("currentShow", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        //通话结束时关闭浮动窗
        if (windowManager != null && floatView.isShown() && floatView != null) {
            windowManager.removeView(floatView);
        }

        // pack time information and pass it by lookupContactAndHandle()
        Map<String, Date> times = new HashMap<String, Date>();
        times.put("startDate", start);
        times.put("endDate", end);

        // Logs the current time to the second when the outgoing call ends.
        LogUtils.debug("TimerTask1---", DateUtils2.formatSecond(new Date()));

        callInProgress = false;
        lookupContactAndHandle(number, ctx, "outCallEnded", times);
    }

    /**
     * handle missed call event
     */
    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {

        // No preferences are reloaded here, because the "missedCall" branches of
        // lookupContactAndHandle take no action.
        if (windowManager != null && floatView.isShown() && floatView != null) {
            windowManager.removeView(floatView);
        }

        callInProgress = false;
        lookupContactAndHandle(number, ctx, "missedCall", null);
    }

    // remove the floating view
    private void removeFloatView(final Context ctx, final String phoneDialed,
                                 final Boolean contactFound) {

        // Removes the overlay only when a window manager exists and the view is currently shown.
        if (windowManager != null && floatView.isShown() && floatView != null) {
            windowManager.removeView(floatView);
        }
    }

    // handle the end of a call
    private void handleCallEnded(final Context ctx, String phoneDialed,
                                 Date start, Date end, final String callType,
                                 final Boolean contactFound) {

        // Times are formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startTimeText = sdf.format(start);

        if (end != null) {
            endTimeText = sdf.format(end);
            // Start 10:00:00 and end 10:01:05 give 65 000 ms, which formatDuration renders as
            // "01:05".
            callDuration = formatDuration(start, end);
        } else {
            // With no end date the duration reads "0:00", which the outgoing branch below treats
            // as an unanswered call.
            callDuration = "0:00";
        }

        if (callType.equals("outCallEnded")) {

            // An outgoing call of under one second formats to "00:00", or "0:00" with no end time.
            // It is treated as unanswered: the window is closed and no event page opens.
            if (!callDuration.equals("0:00") && !callDuration.equals("00:00")) {
                //客户接听拨打的电话，打开事件页面。
                openCallEventPage(ctx, phoneDialed, contactFound);

            } else {
                //客户挂断拨打的电话，callduration == 0:00
                if (callType.equals("outCallEnded")) {
                    // An unanswered outgoing call only closes the overlay; no event page opens.
                    removeFloatView(ctx, phoneDialed, contactFound);
                }
            }
        }

        //被呼叫结束后，打开Event
        if (callType.equals("inCallEnded")) {
            // An incoming call opens the event page only when an end date is known; otherwise
            // nothing happens.
            if (end != null) {
                openCallEventPage(ctx, phoneDialed, contactFound);
            } else {
                // do nothing
            }
        }
    }

    // 根据搜索结果，打开呼叫事件页面
    private void openCallEventPage(Context ctx, String phoneDialed,
                                   Boolean contactFound) {

        // A matched contact opens EventActivity prefilled with the call times and contact data;
        // with no match, the mismatch page gets only the start time and the number.
        if (contactFound) {

            Intent i = new Intent(ctx, EventActivity.class);

            i.putExtra("starttime", startTimeText);
            i.putExtra("endtime", endTimeText);
            i.putExtra("airtime", callDuration);

            i.putExtra("phoneNumber", phoneDialed);
            i.putExtra("contactName", contactName);
            // The "accountName" extra carries accountId, which holds the display text from the
            // lookup.
            i.putExtra("accountName", accountId);
            i.putExtra("contactId", contactId);
            // The "accountId" extra carries the real id, read from the "accountId-value" column.
            i.putExtra("accountId", lookedUpAccountId);
            i.putExtra("activityId", (String) null);
            // Type code 1 is the one setSystemTypeIcon maps to the telephone icon.
            i.putExtra("systemTypeCode", 1);
            i.putExtra("pageTransParam", "phoneDroupPage");
            // Required because the activity is started from a receiver context, which is not an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);

        } else {
            /* contact not found */
            Intent i = new Intent(ctx, EndingCallByMismatchPhoneActivity.class);
            i.putExtra("starttime", startTimeText);
            i.putExtra("phonenumber", phoneDialed);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        }
    }

    /**
     * Queries the Contact list view for the first contact whose phone, mobile or home number
     * contains the given number, then dispatches on callType from the response handler; times is
     * non-null only for the two "Ended" types, which are the only ones that read it.
     */
    private void lookupContactAndHandle(final String phoneIncoming,
                                        final Context ctx, final String callType,
                                        final Map<String, Date> times) {

        RequestParams rp = new RequestParams();
        // Only the first matching contact is fetched.
        rp.put("firstResult", "0");
        rp.put("maxResults", "1");
        rp.put("entityName", "Contact");
        // Field names are joined with "@@@", the separator this list view request uses.
        rp.put("fieldNames", "contactId@@@contactName@@@accountId@@@phone@@@homePhone");
        // Doubling backslashes and single quotes keeps the number inside the quoted literals of
        // the criteria.
        String phoneCriteriaValue = escapeCriteriaValue(phoneIncoming);
        rp.put("criteria", String.format(contactSearchFormat, phoneCriteriaValue, phoneCriteriaValue, phoneCriteriaValue));

        // The request is asynchronous: the contact fields are filled only when onSuccess runs, and
        // every later step for this call happens inside that handler.
        HttpUtils.request("mobileApp/queryListView", rp, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("AsyncHttpCallClient", response);
                // An error response only shows a toast, so no overlay and no event page follow for
                // this call event.
                if (JsonUtils.isErrorResponse(response)) {
                    ToastUtils.showToast(ctx, JsonUtils.getErrorMessage(response, ""));
                } else {
                    DynamicListViewJsonEntity dlvje = parseListViewJson(response);
                    searchResults = dlvje.getData();
                    if (searchResults.size() > 0) {
                        Map<String, String> info = searchResults.get(0);
                        // 取得contact信息
                        contactName = info.get("contactName");
                        accountId = info.get("accountId");

                        // Columns ending in "-value" hold ids and the plain column holds display
                        // text; showCallHistory uses this id together with contactId in its
                        // criteria.
                        lookedUpAccountId = info.get("accountId-value");
                        contactId = info.get("contactId");

                        phone = info.get("phone");
                        homePhone = info.get("homePhone");


                        // 拨打结束后，查询到号码
                        if (callType.equals("outCallEnded")) {
                            // Both ended-call types reach handleCallEnded with contactFound true;
                            // the callType is passed on because that method treats outgoing and
                            // incoming calls differently.
                            handleCallEnded(ctx,
                                    phoneIncoming,
                                    times.get("startDate"),
                                    times.get("endDate"),
                                    callType,
                                    true);
                        }

                        // 接电话结束后，打开呼叫事件页面
                        else if (callType.equals("inCallEnded")) {

                            handleCallEnded(ctx,
                                    phoneIncoming,
                                    times.get("startDate"),
                                    times.get("endDate"),
                                    callType,
                                    true);
                        }

                        // 来电时弹出历史记录
                        else if (callType.equals("inCallStarted")) {
                            // Numbers never dismissed fall back to "show"; a number saved as
                            // "notShow" by the history overlay's button gets no overlay.
                            if ("show".equals(prefs.getString(phoneIncoming, "show"))) {
                                showCallHistory(ctx, phoneIncoming);
                            }
                        }

                        // 显示拨打电话中
                        else if (callType.equals("outCallStarted")) {

                            // The outgoing name card shows the account display text and the
                            // contact name.
                            showOutgoingCallView(ctx, accountId, contactName);
                        }

                        //未接来电，不处理。
                        else if (callType.equals("missedCall")) {
                        }
                    }
                    //未查询到数据
                    else {
                        // 拨打结束后
                        if (callType.equals("outCallEnded")) {

                            // Ended calls with no matching contact still reach handleCallEnded,
                            // now with contactFound false, so they lead to the mismatch page.
                            handleCallEnded(ctx,
                                    phoneIncoming,
                                    times.get("startDate"),
                                    times.get("endDate"),
                                    callType,
                                    false);
                        }
                        // 接电话结束后，打开呼叫事件页面
                        else if (callType.equals("inCallEnded")) {
                            handleCallEnded(ctx,
                                    phoneIncoming,
                                    times.get("startDate"),
                                    times.get("endDate"),
                                    callType,
                                    false);
                        }

                        //未接来电，未查询到，不处理。
                        else if (callType.equals("missedCall")) {
                        }

                        // "outCall" 或者 "inCall" 未查询到数据，不处理。
                    }
                }
            }
        });
    }

    /**
     * Null passes through unchanged; in String.format it then prints as the text "null".
     */
    private static String escapeCriteriaValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the quote replacement adds no backslashes that would
        // be doubled again; "O'Brien" becomes "O''Brien".
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Parses the whole response body with Gson into a single DynamicListViewJsonEntity.
     */
    private DynamicListViewJsonEntity parseListViewJson(String response) {
        Type listType = new TypeToken<DynamicListViewJsonEntity>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(response, listType);

    }

    // 呼叫记录
    private void showCallHistory(final Context ctx, final String phoneNumber) {
        RequestParams rp = new RequestParams();
        rp.put("firstResult", "0");
        // Fetches up to ten activities, newest first according to the order clause.
        rp.put("maxResults", "10");
        rp.put("entityName", "Activity");

        rp.put("fieldNames", "contactId@@@accountId@@@content@@@createdOn@@@createdBy@@@systemTypeCode@@@phoneNumber");
        // An activity matches when it has the same phone number or belongs to the same account and
        // contact pair found by the lookup, so it depends on lookedUpAccountId and contactId
        // having been set before this call.
        rp.put("criteria",
                String.format(" (phoneNumber='%s') or (accountId='%s' and contactId='%s') " +
                                "order by createdOn desc ",
                        escapeCriteriaValue(phoneNumber), escapeCriteriaValue(lookedUpAccountId),
                        escapeCriteriaValue(contactId)));

        HttpUtils.request("mobileApp/queryListView", rp, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (JsonUtils.isErrorResponse(response)) {
                    ToastUtils.showToast(ctx, JsonUtils.getErrorMessage(response, ""));
                } else {
                    LogUtils.debug("response..", "response...." + response);

                    // Each response inflates a new view and replaces the static floatView
                    // reference that the remove calls use.
                    floatView = LayoutInflater.from(ctx).inflate(R.layout.incoming_call_show_view, null);

                    companyAndContactText = (TextView) floatView.findViewById(R.id.call_listener_show_view_company_and_contact_name);
                    phoneNumberText = (TextView) floatView.findViewById(R.id.call_listener_show_view_phoneNumber);

                    createdOnText = (TextView) floatView.findViewById(R.id.call_listener_show_view_event_createdOn);
                    createdByText = (TextView) floatView.findViewById(R.id.call_listener_show_view_event_createdBy);
                    eventContentText = (TextView) floatView.findViewById(R.id.call_listener_show_view_event_content);
                    systemTypeIcon = (ImageView) floatView.findViewById(R.id.call_listener_show_view_event_systemTypeCode);
                    notPromptText = (TextView) floatView.findViewById(R.id.call_listener_show_view_bottom_not_prompt);
                    toCustomerText = (TextView) floatView.findViewById(R.id.call_listener_show_view_bottom_to_customer);

                    leftImage = (ImageView) floatView.findViewById(R.id.call_listener_show_view_event_left_img);
                    rightImage = (ImageView) floatView.findViewById(R.id.call_listener_show_view_event_right_img);

                    closeText = (TextView) floatView.findViewById(R.id.call_listener_show_view_bottom_close);

                    DynamicListViewJsonEntity dlvje = JsonUtils.parseDynamicListViewJson(response);
                    dataList = dlvje.getData();
                    // With no history, the plain name card from the contact lookup is shown
                    // instead of the event card.
                    if (dataList.size() > 0) {
                        Map<String, String> map = dataList.get(0);

                        // The card starts with the newest activity, the first row.
                        bindEventData(map);

                        // With type "inCallStarted", showFloatingView attaches no touch listener,
                        // so this overlay stays where the saved position puts it.
                        showFloatingView(ctx, floatView, "inCallStarted");


                    } else {
                        showOutgoingCallView(ctx, accountId, contactName);
                    }
                    // Steps the card back one row: index 2 goes to 1, 1 goes to 0, and 0 stays.
                    leftImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (imageIndex == 1) {
                                if (dataList.get(0) != null && !"".equals(dataList.get(0))) {
                                    imageIndex = 0;
                                    Map<String, String> map = dataList.get(0);
                                    bindEventData(map);
                                }
                            } else if (imageIndex == 2) {
                                if (dataList.get(1) != null && !"".equals(dataList.get(1))) {
                                    imageIndex = 1;
                                    Map<String, String> map = dataList.get(1);
                                    bindEventData(map);
                                }
                            } else if (imageIndex == 0) {
                                //	do nothing
                            }
                        }

                    });
                    // Steps forward one row but never past index 2 or the list size; with two
                    // rows, index 0 moves to 1 and then stays there.
                    rightImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (imageIndex == 1) {
                                // The size check keeps get(2) from going past the end of a shorter
                                // list.
                                if (dataList.size() >= 3) {
                                    if (dataList.get(2) != null && !"".equals(dataList.get(2))) {
                                        imageIndex = 2;
                                        Map<String, String> map = dataList.get(2);
                                        bindEventData(map);
                                    }
                                }
                            } else if (imageIndex == 2) {
                                //	do nothing
                            } else if (imageIndex == 0) {
                                if (dataList.size() >= 2) {
                                    if (dataList.get(1) != null && !"".equals(dataList.get(1))) {
                                        imageIndex = 1;
                                        Map<String, String> map = dataList.get(1);
                                        bindEventData(map);
                                    }
                                }
                            }
                        }
                    });
                    toCustomerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Uses the values of the card currently shown: a card with a contact
                            // name opens the contact page, otherwise the account page.
                            if (contactNameValue != null && !"".equals(contactNameValue)) {
                                Intent intent = new Intent(ctx, ContactHomePageActivity.class);
                                intent.putExtra("contactId", contactIdValue);
                                intent.putExtra("contactName", contactNameValue);
                                intent.putExtra("accountId", accountIdValue);
                                intent.putExtra("accountName", accountNameValue);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            } else {
                                Intent intent = new Intent(ctx, AccountHomePageActivity.class);
                                intent.putExtra("accountId", accountIdValue);
                                intent.putExtra("accountName", accountNameValue);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            }
                            // The overlay closes after the page is opened.
                            if (windowManager != null && floatView.isShown() && floatView != null) {
                                windowManager.removeView(floatView);
                            }

                        }
                    });
                    notPromptText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saved under the caller's number, so the lookup of the next incoming
                            // call from this number skips the overlay.
                            prefsEditor.putString(phoneNumber, "notShow");
                            prefsEditor.commit();
                            //	关闭浮动窗
                            if (windowManager != null && floatView.isShown() && floatView != null) {
                                windowManager.removeView(floatView);
                            }
                        }
                    });
                    // Close only removes the window; no preference is stored.
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (windowManager != null && floatView.isShown() && floatView != null) {
                                windowManager.removeView(floatView);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Values of the card currently shown, set by bindEventData and read by the "to customer"
     * button.
     */
    private String accountIdValue;
    private String contactIdValue;
    private String accountNameValue;
    private String contactNameValue;

    /**
     * Fills the history card from one Activity row; ids come from the "-value" columns and display
     * text from the plain columns.
     */
    private void bindEventData(Map<String, String> map) {
        accountIdValue = map.get("accountId-value");
        contactIdValue = map.get("contactId-value");
        accountNameValue = map.get("accountId");
        contactNameValue = map.get("contactId");
        companyAndContactText.setText(accountNameValue + "-" + contactNameValue);

        eventContentText.setText(map.get("content"));
        String time = map.get("createdOn");
        bindDateText(createdOnText, time);

        createdByText.setText(map.get("createdBy"));

        phoneNumberText.setText(map.get("phoneNumber"));

        // Requires a numeric systemTypeCode; a missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        int systemTypeCode = Integer.parseInt(map.get("systemTypeCode"));

        // 根据systemTypeCode，设置系统默认图片
        setSystemTypeIcon(systemTypeIcon, systemTypeCode);


    }

    // 拨打电话中...
    private void showOutgoingCallView(Context ctx, String companyName, String contactName) {

        // Inflates the simpler name-card layout for outgoing calls and for incoming calls without
        // history.
        floatView = LayoutInflater.from(ctx).inflate(R.layout.call_listener_show_view, null);

        TextView accountName = (TextView) floatView.findViewById(R.id.call_listener_show_view_company_name);
        TextView accountContact = (TextView) floatView.findViewById(R.id.call_listener_show_view_contact_name);
        accountName.setText(companyName);
        accountContact.setText(contactName);

        // Text is set to white in code rather than left to the layout.
        accountName.setTextColor(Color.WHITE);
        accountContact.setTextColor(Color.WHITE);

        showFloatingView(ctx, floatView, "outCallStarted");
    }

    /**
     * Adds the view as a system overlay at the saved position; only the outgoing name card gets a
     * drag listener.
     */
    private void showFloatingView(final Context ctx, final View v, final String callType) {

        // 通话已结束，不再显示浮动窗
        if (!callInProgress) {
            // Stops a lookup response that arrives after the call ended from adding an overlay.
            return;
        }

        // 获取WindowManager
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // New parameters are built on every call and kept in the field for later position updates.
        layoutParams = new WindowManager.LayoutParams();

        // 设置LayoutParams(全局变量）相关参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, apps may only add overlays of type TYPE_APPLICATION_OVERLAY; older
            // versions use TYPE_SYSTEM_ERROR.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // NOT_TOUCH_MODAL passes touches outside the overlay to the windows behind it, and
        // NOT_FOCUSABLE leaves key input with the other windows, so the call screen stays usable.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Restores the last dragged position, defaulting to x 20 and y 5 from the top-left corner
        // when nothing is saved.
        SharedPreferences pref = ctx.getSharedPreferences("paramsxy", Context.MODE_PRIVATE);
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        layoutParams.x = pref.getInt("paramsX", 20);
        layoutParams.y = pref.getInt("paramsY", 5);


        // 设置悬浮窗口长宽数据
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // A 32-bit format with alpha lets transparent parts of the layout show through.
        layoutParams.format = PixelFormat.RGBA_8888;


        windowManager.addView(v, layoutParams);

        // Only the outgoing name card can be dragged.
        if ("outCallStarted".equals(callType)) {

            // 设置监听浮动窗口的触摸移动
            floatView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // rawX是屏幕绝对坐标
                    rawTouchX = event.getRawX();
                    // 25是系统状态栏的高度
                    rawTouchY = event.getRawY() - 25;

                    // ACTION_DOWN records offsets, a hold of 700 ms turns moves into drags, and
                    // ACTION_UP ends the gesture.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Start of the gesture, compared against later move events in
                            // isHoldElapsed.
                            downTime = event.getDownTime();
                            if (callType.equals("inCallStarted")) {
                                previousClickTime = lastClickTime;
                                lastClickTime = System.currentTimeMillis();
                                if (lastClickTime - previousClickTime < 500) {
                                    touchOffsetX = event.getX();
                                    touchOffsetY = event.getY();
                                    eventContentText.setVisibility(View.VISIBLE);
                                    createdOnText.setVisibility(View.VISIBLE);
                                    detailsText.setVisibility(View.VISIBLE);
                                    summaryText.setVisibility(View.GONE);

                                    //更新view
                                    windowManager.updateViewLayout(floatView, layoutParams);

                                } else {
                                    touchOffsetX = event.getX();
                                    touchOffsetY = event.getY();
                                }
                            } else if (callType.equals("outCallStarted")) {
                                // For the outgoing card, a touch only records where inside the
                                // view the finger landed.
                                touchOffsetX = event.getX();
                                touchOffsetY = event.getY();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Offsets and dragging are reset so the next gesture needs a new hold
                            // before it moves the window.
                            dragging = false;
                            touchOffsetX = touchOffsetY = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // With the finger down at 1000 ms, a move at 1650 ms does not drag,
                            // while a move at 1720 ms starts dragging and repositions the window
                            // on every later move.
                            if (!dragging) {
                                eventTime = event.getEventTime();
                                dragging = isHoldElapsed(downTime, eventTime, 700);
                            }
                            if (dragging) {
                                saveFloatPosition(ctx);
                            }
                            break;
                        default:
                            //	do nothing
                            break;
                    }

                    // Every event is consumed, so the overlay's child views don't receive these
                    // touches.
                    return true;
                }
            });
        }

    }

    /**
     * The check is inclusive: exactly the timeout counts as elapsed.
     */
    private boolean isHoldElapsed(long downTime, long eventTime, long timeout) {
        return (eventTime - downTime) >= timeout;
    }

    private void saveFloatPosition(Context ctx) {
        // A raw position of (300, 425) gives rawTouchY 400; with an offset of (40, 30) the window
        // moves to x 260, y 370.
        layoutParams.x = (int) (rawTouchX - touchOffsetX);
        layoutParams.y = (int) (rawTouchY - touchOffsetY);

        // Saved on every drag move under the same keys that showFloatingView reads, so the next
        // overlay opens where this one was left.
        SharedPreferences share = ctx.getSharedPreferences("paramsxy", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        int paramsX = layoutParams.x;
        int paramsY = layoutParams.y;
        edit.putInt("paramsX", paramsX);
        edit.putInt("paramsY", paramsY);
        edit.commit();

        // Applies the new x and y to the window that is already shown.
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    /**
     * Breaks the gap between the dates into days, hours, minutes and seconds; seconds are
     * truncated, not rounded.
     */
    private String formatDuration(Date startDate, Date endDate) {

        long durationMs = endDate.getTime() - startDate.getTime();

        // 90 061 000 ms is 1 day, 1 hour, 1 minute and 1 second, so it renders as "1:01:01:01";
        // the day count is not padded.
        long durationDay = durationMs / (1000 * 60 * 60 * 24);
        long durationHour = durationMs % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        long durationMin = durationMs % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60);
        long durationSec = (durationMs % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60)) / 1000;

        if (durationDay > 0) {
            return durationDay + ":" + (durationHour > 9 ? durationHour : ("0" + durationHour)) + ":"
                    + (durationMin > 9 ? durationMin : ("0" + durationMin)) + ":"
                    + (durationSec > 9 ? durationSec : ("0" + durationSec));
        }

        else if (durationHour > 0) {
            // Under a day with at least an hour, 3 725 000 ms renders as "01:02:05".
            return (durationHour > 9 ? durationHour : ("0" + durationHour)) + ":"
                    + (durationMin > 9 ? durationMin : ("0" + durationMin)) + ":"
                    + (durationSec > 9 ? durationSec : ("0" + durationSec));
        }

        else {
            // Under an hour, minutes always have two digits, so a call shorter than one second
            // renders as "00:00", not "0:00".
            return (durationMin > 9 ? durationMin : ("0" + durationMin)) +
                    ":" + (durationSec > 9 ? durationSec : ("0" + durationSec));
        }
    }

    /**
     * Expects a time in the form date "T" time, where the date has the same year-month-day layout
     * as DateUtils.currentDate; a non-empty value without "T" makes the split index throw.
     */
    private void bindDateText(final TextView dateTextBox, final String time) {
        if (time != null && !"".equals(time)) {
            //今天日期
            String todayDate = DateUtils.currentDate();
            String _dateText = time.split("T")[0];
            String _timeText = time.split("T")[1];
            // A date equal to today shows the translated word "today" followed by the time.
            if (_dateText.equals(todayDate)) {
                dateTextBox.setText(LanguageManager.translate("today") + " " + _timeText);
            } else {
                // Within the current year, the first four characters match, so only the month and
                // day (characters 5 to 9) are shown; other years show the full date.
                if (time.substring(0, 4).equals(todayDate.substring(0, 4))) {
                    dateTextBox.setText(time.substring(5, 10) + " " + _timeText);
                } else {
                    dateTextBox.setText(_dateText + " " + _timeText);
                }
            }
        } else {
            // A missing or empty time clears the field and hides it.
            dateTextBox.setText("");
            dateTextBox.setVisibility(View.GONE);
        }
    }

    /**
     * Codes 1, 2, 4, 6 and 7 each set an icon; any other code leaves the view's background as it
     * was, which may be the previous card's icon.
     */
    private void setSystemTypeIcon(ImageView imgv, int systemTypeCode) {
        switch (systemTypeCode) {
            case 1:
                // Tel
                imgv.setBackgroundResource(R.drawable.event_tel);
                break;
            case 2:
                imgv.setBackgroundResource(R.drawable.event_visit);
                break;
            case 4:
                // Task
                imgv.setBackgroundResource(R.drawable.event_task);
                break;
            case 6:
                imgv.setBackgroundResource(R.drawable.event_fresh_news);
                break;
            case 7:
                // Other
                imgv.setBackgroundResource(R.drawable.event_other);
                break;

        }

    }
}
