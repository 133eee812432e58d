/*
 * Looks up the number of each new phone call on the server and shows overlay windows above the
 * call screen. When a call starts, the stored account and contact fields for that direction are
 * cleared. If a network is present, the number is then sent to the lookup endpoint. The answer
 * fills those fields and, unless the call has already ended or a stored popup setting is "false",
 * builds a draggable overlay with contact, account and activity records. When a call ends or is
 * missed, that overlay is removed; an ended call with a match may open the event screen, and an
 * unmatched incoming call shows a second overlay offering to create an account. All window, view
 * and call state is held in static fields, so later broadcasts and the static hide, restore and
 * back-press helpers act on what earlier calls left there.
 */
package com.velnorel.android.activity.crm.phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.event.EndingCallByMismatchPhoneActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.setting.FlipScreenSettingActivity;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Customized broadcast receiver for getting phone calls information.
 */
public class VelnoRelCallReceiver extends NewPhoneCallReceiver {

    /**
     * Overlay shown during a call. It is kept after removal from the window manager so
     * restoreFloatCallWindow can attach the same view again, and each new build replaces it.
     */
    private static RelativeLayout floatCallView = null;
    /**
     * Prompt overlay shown after an unmatched incoming call ends; it is removed before a new one
     * is built.
     */
    private static RelativeLayout endCallView = null;
    /**
     * Window manager last fetched by either build method; the hide and restore helpers do nothing
     * while it is null.
     */
    private static WindowManager windowManager = null;
    /**
     * Layout of the call overlay. The drag handler moves it, and restoreFloatCallWindow re-adds
     * the view with it, so the overlay returns where it was last dragged.
     */
    private static WindowManager.LayoutParams layoutParams = null;
    /**
     * Whether the activity list of the call overlay is shown; the expand icon flips it and a new
     * build does not reset it.
     */
    private static boolean isFloatCallExpanded = true;
    /**
     * Direction flags. A call start sets one and clears the other, but a call end sets the
     * opposite flag to true, so after any ended call both are true; handleActivityBackPress reads
     * this.
     */
    private static boolean isOutgoingCall = false;
    private static boolean isIncomingCall = false;
    /** Set while a call runs; a lookup answer that comes after the call ended shows no window. */
    private static boolean callInProgress = false;
    /**
     * Set only on incoming calls when this app's task sits just behind the top task as the overlay
     * appears; handleActivityBackPress skips moving the task back once and then clears it.
     */
    private static boolean keepTaskInFront = false;
    /**
     * Lookup result for the latest incoming call, cleared at each incoming start. For a contact
     * match the account name comes from the row's accountId key and the account id from
     * accountId-value.
     */
    private static String incomingAccountId = null;
    private static String incomingAccountName = null;
    private static String incomingContactId = null;
    private static String incomingContactName = null;
    /**
     * Same as the incoming fields, for outgoing calls; a non-null id decides whether ending the
     * call opens the event screen.
     */
    private static String outgoingAccountId = null;
    private static String outgoingAccountName = null;
    private static String outgoingContactId = null;
    private static String outgoingContactName = null;
    /**
     * Views of the current overlay cached for the click listeners; each build or fill replaces
     * them.
     */
    private static ViewPager eventsViewPager;
    private static ImageView expandImg;
    private static ScrollView eventsScrollView;

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        LogUtils.d("onOutgoingCallStarted", number + ", " + start);
        isIncomingCall = false;
        isOutgoingCall = true;
        callInProgress = true;
        // Clearing first means a failed, offline or empty lookup leaves this call unmatched rather
        // than reusing the previous outgoing call's account.
        outgoingAccountId = null;
        outgoingAccountName = null;
        outgoingContactId = null;
        outgoingContactName = null;
        // With no number nothing is looked up, so no overlay appears and the call stays unmatched.
        if (number == null) {
            return;
        } else {
            dispatchCallLookup(ctx, number, false);
        }
    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        LogUtils.d("onIncomingCallStarted", number + ", " + start);
        isOutgoingCall = false;
        isIncomingCall = true;
        callInProgress = true;
        // Only the incoming fields are cleared; the outgoing ones keep the last outgoing result.
        incomingAccountId = null;
        incomingAccountName = null;
        incomingContactId = null;
        incomingContactName = null;
        if (number == null) {
            return;
        } else {
            dispatchCallLookup(ctx, number, true);
        }
    }

    private void dispatchCallLookup(Context ctx, String number, boolean forIncoming) {
        // Offline, only a toast appears and no request is sent, so the stored fields stay null and
        // the call counts as unmatched when it ends.
        boolean isNetOk = isNetworkConnected(ctx);
        if (!isNetOk) {
            ToastUtils.showToast(ctx, ctx
                    .getString(R.string.app_info_of_network_isnot_connected_hint));
        } else {
            queryIncomingNumber(ctx, number, forIncoming);
        }
    }

    /**
     * Sends the number with @@@-separated field lists for the contact, account and activity
     * records the overlay needs; forIncoming picks which static fields the answer fills.
     */
    private void queryIncomingNumber(Context ctx, String number, boolean forIncoming) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("incomingNumber", number);
        requestParams.put("contactFieldNames",
                "contactId@@@contactName@@@accountId@@@jobTitle");
        requestParams.put("accountFieldNames", "accountId@@@accountName");
        requestParams
                .put("activityFieldNames",
                        "activityId@@@accountId@@@content@@@createdOn@@@modifiedOn@@@beginTime@@@endTime@@@finished@@@systemTypeCode@@@owningUser");
        // The byte overload decodes the body and forwards it to the string overload, which does
        // all the work.
        HttpUtils.request("mobileApp/queryIncomingNumber",
                requestParams, new WiseResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        try {
                            // The body is decoded with the handler's charset; an empty body or one
                            // containing a needRelogin key is dropped and no overlay appears.
                            String string = responseBody == null ? null
                                    : new String(responseBody, getCharset());
                            if (!JsonUtils.isEmpty(string) && !JsonUtils.containsKey(string, "needRelogin")) {
                                onSuccess(string);
                            }

                        } catch (UnsupportedEncodingException e) {
                            // A decoding failure is only logged; the call then stays unmatched.
                            LogUtils.d(
                                    "WiseAsyncHttpResponseHandler UnsupportedEncodingException", e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String content) {
                        Map<String, DynamicListViewJsonEntity> dlvjDict = null;
                        DynamicListViewJsonEntity dlvjEntityForContact = null;
                        DynamicListViewJsonEntity dlvjEntityForAccount = null;
                        String accountId = null;
                        String contactId = null;

                        // Content that is not JSON is ignored entirely, leaving the call unmatched
                        // with nothing shown.
                        if (!JsonUtils.isEmpty(content) && JsonUtils.isJson(content)) {
                            dlvjDict = JsonUtils.fromJson(
                                    content,
                                    new TypeToken<Map<String, DynamicListViewJsonEntity>>() {
                                    });
                            dlvjEntityForContact = dlvjDict
                                    .get("contactDlvjEntity");
                            dlvjEntityForAccount = dlvjDict
                                    .get("accountDlvjEntity");
                            // A contact match takes priority over an account match, and only its
                            // first data row is read. In that row, accountId holds the account's
                            // display name and accountId-value holds its id.
                            if (dlvjEntityForContact != null) {
                                Map<String, String> contactDict = dlvjEntityForContact
                                        .getData().get(0);
                                contactId = contactDict.get("contactId");
                                accountId = contactDict.get("accountId-value");
                                if (forIncoming) {
                                    incomingContactId = contactDict.get("contactId");
                                    incomingContactName = contactDict.get("contactName");
                                    incomingAccountId = contactDict.get("accountId-value");
                                    incomingAccountName = contactDict.get("accountId");
                                } else {
                                    outgoingContactId = contactDict.get("contactId");
                                    outgoingContactName = contactDict.get("contactName");
                                    outgoingAccountId = contactDict.get("accountId-value");
                                    outgoingAccountName = contactDict.get("accountId");
                                }
                            } else if (dlvjEntityForAccount != null) {
                                Map<String, String> accountDict = dlvjEntityForAccount
                                        .getData().get(0);
                                accountId = accountDict.get("accountId");
                                if (forIncoming) {
                                    incomingAccountId = accountDict.get("accountId");
                                    incomingAccountName = accountDict.get("accountName");
                                } else {
                                    outgoingAccountId = accountDict.get("accountId");
                                    outgoingAccountName = accountDict.get("accountName");
                                }
                            }
                            // The call has ended before the answer came: no window any more.
                            if (!callInProgress) {
                                return;
                            }
                            // Both null when neither entity came back or their rows had no ids.
                            // Unknown numbers get an overlay only on incoming calls, and only when
                            // popupOnNewNumber is not stored as false.
                            if (contactId == null && accountId == null) {
                                if (!"false".equalsIgnoreCase(getPopupSetting(ctx, "popupOnNewNumber")) && forIncoming) {
                                    // Only the first +86 is removed: "+86123456" becomes "123456",
                                    // and a number without it is unchanged.
                                    String pureNumber = number.replaceFirst("\\+86", "");
                                    // handleActivityBackPress then skips moving the task to the
                                    // back on the next back press.
                                    if (isOwnAppBehindTopTask(ctx))
                                        keepTaskInFront = true;

                                    // Building must come first, because fillFloatCallView looks
                                    // its views up in the newly inflated floatCallView.
                                    buildFloatCallWindow(ctx);
                                    fillFloatCallView(ctx, floatCallView, pureNumber, dlvjDict);
                                }
                            } else {
                                // Known numbers show the overlay in both directions unless
                                // popupOnOldAccount is stored as false; here the number is shown
                                // unstripped.
                                if (!"false".equalsIgnoreCase(getPopupSetting(ctx, "popupOnOldAccount"))) {
                                    if (isOwnAppBehindTopTask(ctx) && forIncoming)
                                        keepTaskInFront = true;

                                    buildFloatCallWindow(ctx);
                                    fillFloatCallView(ctx, floatCallView, number, dlvjDict);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fills the freshly built overlay from the entity map the lookup parsed. Missing contact,
     * account or activity data falls back to fixed placeholder text.
     */
    private void fillFloatCallView(Context ctx, View floatCallView,
                                   String number, Map<String, DynamicListViewJsonEntity> dlvjDict) {
        DynamicListViewJsonEntity contactDlvjEntity = dlvjDict
                .get("contactDlvjEntity");
        DynamicListViewJsonEntity accountDlvjEntity = dlvjDict
                .get("accountDlvjEntity");
        DynamicListViewJsonEntity activityDlvjEntity = dlvjDict
                .get("activityDlvjEntity");
        final TextView contactNameTv = (TextView) floatCallView
                .findViewById(R.id.fcw_contact_name_tv);
        final TextView contactTitleTv = (TextView) floatCallView
                .findViewById(R.id.fcw_contact_title_tv);
        final TextView accountNameTv = (TextView) floatCallView
                .findViewById(R.id.fcw_account_name_tv);
        final TextView phoneNumberTv = (TextView) floatCallView
                .findViewById(R.id.fcw_phone_number_tv);
        phoneNumberTv.setText(number);
        List<Map<String, String>> activityList = new ArrayList<Map<String, String>>();

        /* Fill in contact and account information here */
        if (contactDlvjEntity != null) {
            // Shows the same first row the lookup stored; in it, accountId carries the account's
            // display name.
            Map<String, String> contactDict = contactDlvjEntity.getData().get(0);
            contactNameTv.setText(
                    contactDict.get("contactName") == null ? "" : contactDict.get("contactName"));
            contactTitleTv.setText(
                    contactDict.get("jobTitle") == null ? "" : contactDict.get("jobTitle"));
            // A null or empty account name shows placeholder text.
            if (contactDict.get("accountId") == null || "".equals(contactDict.get("accountId"))) {
                accountNameTv.setText("未知客户名称");
            } else {
                accountNameTv.setText(contactDict.get("accountId"));
            }
        } else {
            if (accountDlvjEntity != null) {
                Map<String, String> accountDict = accountDlvjEntity.getData().get(0);
                // No contact: the contact line gets placeholder text and the title is cleared.
                contactNameTv.setText("未知联系人");
                contactTitleTv.setText("");
                if (accountDict.get("accountName") == null || "".equals(accountDict.get("accountName"))) {
                    accountNameTv.setText("未知客户名称");
                } else {
                    accountNameTv.setText(accountDict.get("accountName"));
                }
            } else {
                contactNameTv.setText("未知联系人");
                contactTitleTv.setText("");
                accountNameTv.setText("未知客户名称");
            }
        }
        /* Data binding for events screen */
        if (activityDlvjEntity != null)
            activityList = activityDlvjEntity.getData();
        // If there's no event record for the account.
        if (activityList.size() <= 0) {
            // Keeps at least one page: when the list is empty, a single placeholder row is shown
            // with finished "0" and no type or creation time.
            activityList = new ArrayList<Map<String, String>>();
            Map<String, String> noEventRecordDict = new HashMap<String, String>();
            noEventRecordDict.put("systemTypeCode", null);
            noEventRecordDict.put("finished", "0");
            noEventRecordDict.put("createdOn", null);
            noEventRecordDict.put("content", "没有相关跟进记录...");
            activityList.add(noEventRecordDict);
        }
        // Looked up through the static floatCallView rather than the parameter; in the shown calls
        // both are the same view.
        eventsViewPager = (ViewPager) VelnoRelCallReceiver.floatCallView
                .findViewById(R.id.fcw_events_viewPager);
        EventPagerAdapter pagerAdapter = new EventPagerAdapter(ctx,
                activityList, eventsViewPager);
        eventsViewPager.setAdapter(pagerAdapter);
    }

    /**
     * Inflates a new call overlay, adds it to the window manager, makes it draggable and wires the
     * close, expand, account and settings buttons.
     */
    private void buildFloatCallWindow(final Context ctx) {
        /* Float call window basic behavior. */
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        // Android O and later reject the older system window types for apps, so the overlay type
        // is used there and the system error type below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the windows behind, such as the call screen;
        // layout-in-screen measures y from the top of the whole screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // A 12 dp x offset and a width of screen width minus 24 dp give equal 12 dp margins; at
        // density 3 on a 1080 px screen that is x 36 px and width 1008 px.
        layoutParams.x = DensityUtils.dp2px(ctx, 12);
        // The saved y is in dp and converted to px here. getSavedYPosition runs while
        // floatCallView still holds the previous overlay, or null on the first build.
        layoutParams.y = DensityUtils.dp2px(ctx, getSavedYPosition(ctx));
        layoutParams.width = DensityUtils.getScreenWidth(ctx)
                - DensityUtils.dp2px(ctx, 24);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        /* Setup the float-window control */
        floatCallView = (RelativeLayout) LayoutInflater.from(ctx).inflate(
                R.layout.float_call_window_layout, null);
        // The view shows at once; the drag handler then works through the layoutParams and
        // windowManager just stored.
        windowManager.addView(floatCallView, layoutParams);
        makeFloatCallDraggable(ctx, floatCallView);

        /* Bind on-click event for elements inside the float-call window. */
        final ImageView closeImg = (ImageView) floatCallView
                .findViewById(R.id.fcw_close_img);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFloatCallWindow();
            }
        });
        eventsScrollView = (ScrollView) floatCallView
                .findViewById(R.id.fcw_events_scrollview);
        // Each new overlay starts with the activity list shown.
        eventsScrollView.setVisibility(View.VISIBLE);
        expandImg = (ImageView) floatCallView.findViewById(R.id.fcw_expand_img);
        expandImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the list's visibility, swaps the icon between expand-more and
                // expand-less, and records the state.
                if (isFloatCallExpanded) {
                    eventsScrollView.setVisibility(View.GONE);
                    expandImg
                            .setImageResource(R.drawable.ic_expand_more_white_24dp);
                    isFloatCallExpanded = false;
                } else {
                    eventsScrollView.setVisibility(View.VISIBLE);
                    expandImg
                            .setImageResource(R.drawable.ic_expand_less_white_24dp);
                    isFloatCallExpanded = true;
                }
            }
        });
        RelativeLayout openVelnoRelRl = (RelativeLayout) floatCallView
                .findViewById(R.id.fcw_openAccountDetail_btn);
        RelativeLayout openIncomingSettingRl = (RelativeLayout) floatCallView
                .findViewById(R.id.fcw_openIncomingCallSetting_btn);
        openVelnoRelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the lookup result of the current call direction.
                String accountId = isOutgoingCall ? outgoingAccountId : incomingAccountId;
                String accountName = isOutgoingCall ? outgoingAccountName : incomingAccountName;
                // With no account id, only a toast shows and the overlay stays. Otherwise the
                // overlay is removed and the account page starts in a new task, which a
                // non-activity context requires.
                if (accountId == null) {
                    ToastUtils.showToast(ctx, "根据号码未查找到匹配客户");
                } else {
                    hideFloatCallWindow();
                    Intent intent = new Intent(ctx, AccountHomePageActivity.class);
                    intent.putExtra("accountId", accountId);
                    intent.putExtra("accountName", accountName);
                    // Every screen opened from these overlays gets onBackKeyDownFlag set to
                    // hideAppWindow.
                    intent.putExtra("onBackKeyDownFlag", "hideAppWindow");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            }
        });
        openIncomingSettingRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is removed first, then the setting screen opens in a new task.
                hideFloatCallWindow();
                Intent intent = new Intent(ctx, FlipScreenSettingActivity.class);
                intent.putExtra("onBackKeyDownFlag", "hideAppWindow");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        });
    }

    /**
     * Makes the window follow the finger vertically on every touch event and stores each new
     * position, so the next call overlay opens at the same height.
     */
    private void makeFloatCallDraggable(final Context ctx, final View floatView) {
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that arrives after the view was removed is consumed and ignored, since
                // updateViewLayout throws for a view that is not attached.
                if (floatView.getParent() == null) {
                    Log.i("TAG", "---setFloatWindowOnTouchListener-------");
                    return true;
                }
                if (layoutParams == null || windowManager == null)
                    return false;
                LogUtils.d("onTouch", (int) event.getY() + "");
                // Centres the view on the finger, raised by a further 25 dp: rawY 800 px, height
                // 300 px and density 3 give 800 - 150 - 75 = 575 px. x never changes, so only
                // vertical moves take effect.
                layoutParams.y = (int) event.getRawY()
                        - floatView.getMeasuredHeight() / 2 - DensityUtils.dp2px(ctx, 25);
                windowManager.updateViewLayout(floatView, layoutParams);
                // Saved in dp so that the next build converts it back to the same place; commit
                // writes synchronously on every move.
                saveYPosition(ctx, DensityUtils.px2dp(ctx, layoutParams.y));
                // Returning false lets the event carry on to the view's own handling.
                return false;
            }
        });
    }

    /**
     * Any exception, a null active network or an unconnected one all give false; callers then skip
     * the server request and show a toast.
     */
    private static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception localException) {
        }
        return false;
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        LogUtils.d("onOutgoingCallEnded", number + ", " + end);
        // Sets the incoming flag rather than clearing it, leaving both flags true after an
        // outgoing call, so handleActivityBackPress will not restore the overlay.
        isIncomingCall = true;
        callInProgress = false;
        // The overlay is removed before the number and network checks, so it disappears even when
        // the follow-up step is skipped.
        hideFloatCallWindow();
        if (number == null)
            return;

        boolean netOk = isNetworkConnected(ctx);
        if (!netOk) {
            ToastUtils.showToast(ctx, ctx
                    .getString(R.string.app_info_of_network_isnot_connected_hint));
        } else {
            // The event form opens only for a matched number, only when online, and only if
            // createOldAccountCallEvent is not stored as false; unmatched outgoing calls get no
            // prompt.
            if (!"false".equalsIgnoreCase(getPopupSetting(ctx, "createOldAccountCallEvent"))
                    && (outgoingAccountId != null || outgoingContactId != null)) {
                openEventForOutgoingCall(ctx, number, start, end);
            }
        }
    }

    /**
     * Opens the event form pre-filled with finished "1", systemTypeCode 1, the call's times, the
     * number and the incoming lookup result, in a new task since the context is not an activity.
     */
    private void openEventForIncomingCall(Context ctx, String number,
                                          Date start, Date end) {
        Intent intent = new Intent(ctx, EventActivity.class);
        intent.putExtra("beginTime", start);
        intent.putExtra("endTime", end);
        intent.putExtra("phoneNumber", number);
        intent.putExtra("contactName", incomingContactName);
        intent.putExtra("accountName", incomingAccountName);
        intent.putExtra("contactId", incomingContactId);
        intent.putExtra("accountId", incomingAccountId);
        intent.putExtra("finished", "1");
        intent.putExtra("systemTypeCode", 1);
        intent.putExtra("pageTransParam", "phoneDroupPage");
        intent.putExtra("onBackKeyDownFlag", "hideAppWindow");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Same as the incoming variant but fed from the outgoing fields, with the times under the keys
     * starttime and endtime instead of beginTime and endTime.
     */
    private void openEventForOutgoingCall(Context ctx, String number,
                                          Date start, Date end) {
        Intent intent = new Intent(ctx, EventActivity.class);
        intent.putExtra("starttime", start);
        intent.putExtra("endtime", end);
        intent.putExtra("phoneNumber", number);
        intent.putExtra("contactName", outgoingContactName);
        intent.putExtra("accountName", outgoingAccountName);
        intent.putExtra("contactId", outgoingContactId);
        intent.putExtra("accountId", outgoingAccountId);
        intent.putExtra("finished", "1");
        intent.putExtra("systemTypeCode", 1);
        intent.putExtra("pageTransParam", "phoneDroupPage");
        intent.putExtra("onBackKeyDownFlag", "hideAppWindow");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        LogUtils.d("onIncomingCallEnded", number + ", " + end);
        // As with outgoing calls, both direction flags end up true after this.
        isOutgoingCall = true;
        callInProgress = false;
        hideFloatCallWindow();
        if (number == null)
            return;

        // No network check here: the choice uses only what the lookup stored, so a call with no
        // lookup answer (offline, error or no match) counts as a new number.
        if (incomingAccountId == null && incomingContactId == null) {
            if (!"false".equalsIgnoreCase(getPopupSetting(ctx, "createNewAccountAndEvent"))) {
                // The prompt shows the number with its first +86 removed, as the call overlay does
                // for unknown numbers.
                String pureNumber = number.replaceFirst("\\+86", "");
                showNewAccountPrompt(ctx, pureNumber, start, end);
            }
        } else if (!"false".equalsIgnoreCase(getPopupSetting(ctx, "createOldAccountCallEvent"))) {
            // Matched incoming calls open the event form directly unless createOldAccountCallEvent
            // is stored as false.
            openEventForIncomingCall(ctx, number, start, end);
        }
    }

    /**
     * The new-account prompt is simply the end-call overlay.
     */
    private void showNewAccountPrompt(Context ctx, String number, Date start, Date end) {
        showEndCallWindow(ctx, number, start, end);
    }

    /**
     * Builds a second overlay, separate from the call overlay, offering to create an account for
     * the number. Its layout params are local, so restoreFloatCallWindow never re-adds it.
     */
    private void showEndCallWindow(final Context ctx, final String number,
                                   final Date start, final Date end) {
        // First hide the previous one, if any.
        hideEndCallWindow();

        /* Float call window basic behavior. */
        WindowManager.LayoutParams endCallLayoutParams = new WindowManager.LayoutParams();
        // Overwrites the shared windowManager field, which the call overlay helpers also use.
        windowManager = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            endCallLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            endCallLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        endCallLayoutParams.format = PixelFormat.RGBA_8888;
        endCallLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        endCallLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        endCallLayoutParams.x = DensityUtils.dp2px(ctx, 12);
        // Centres a window about 140 dp tall, less a 25 dp offset: on a 1920 px screen at density
        // 3, (1920 - 75 - 420) / 2 = 712 px. Unlike the call overlay, it ignores the saved y.
        endCallLayoutParams.y = (DensityUtils.getScreenHeight(ctx) - DensityUtils.dp2px(ctx, 25) - DensityUtils.dp2px(ctx, 140)) / 2;
        endCallLayoutParams.width = DensityUtils.getScreenWidth(ctx)
                - DensityUtils.dp2px(ctx, 24);
        endCallLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        /* Setup the float-window control */
        endCallView = (RelativeLayout) LayoutInflater.from(ctx).inflate(
                R.layout.float_end_call_window_layout, null);
        windowManager.addView(endCallView, endCallLayoutParams);
        // Dragging this prompt also writes the saved y that the next call overlay opens at.
        makeFloatCallDraggable(ctx, endCallView);

        /* Bind on-click event for elements inside the end-call window. */
        TextView numberTv = (TextView) endCallView
                .findViewById(R.id.fecw_incomingNumber_tv);
        TextView createAccountBtn = (TextView) endCallView
                .findViewById(R.id.fecw_createNewAccount_tv);
        TextView skipCreatingAccountBtn = (TextView) endCallView
                .findViewById(R.id.fecw_skipCreateNewAccount_tv);
        numberTv.setText(number);
        // Create removes the prompt and opens the create-from-call screen with the call's times,
        // under beginTime and endTime, and the number under phonenumber.
        createAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEndCallWindow();
                Intent intent = new Intent(ctx, EndingCallByMismatchPhoneActivity.class);
                intent.putExtra("beginTime", start);
                intent.putExtra("endTime", end);
                intent.putExtra("phonenumber", number);
                intent.putExtra("onBackKeyDownFlag", "hideAppWindow");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        });
        // Skip and close both just remove the prompt; nothing is created.
        skipCreatingAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEndCallWindow();
            }
        });
        final ImageView closeImg = (ImageView) endCallView
                .findViewById(R.id.fecw_close_img);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEndCallWindow();
            }
        });
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        LogUtils.d("onMissedCall", number + ", " + start);
        // Unlike the ended handlers, this leaves the direction flags and lookup fields untouched
        // and opens nothing; only the call overlay is removed.
        callInProgress = false;
        hideFloatCallWindow();
    }

    /**
     * Detaches the call overlay but keeps the view and its params for restoreFloatCallWindow.
     * Calling it twice, or before any overlay exists, does nothing; removeView exceptions are
     * printed, not thrown.
     */
    public static void hideFloatCallWindow() {
        if (windowManager != null && floatCallView != null) {
            try {
                if (floatCallView.getParent() != null)
                    windowManager.removeView(floatCallView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Re-adds the last call overlay, with its contents and last position, only while it is
     * detached; handleActivityBackPress calls this.
     */
    public static void restoreFloatCallWindow() {
        if (windowManager != null && floatCallView != null) {
            try {
                if (floatCallView.getParent() == null)
                    windowManager.addView(floatCallView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same guard as hideFloatCallWindow, for the end-call prompt; the view is kept but never
     * re-added, since each prompt is built anew.
     */
    private static void hideEndCallWindow() {
        if (windowManager != null && endCallView != null) {
            try {
                if (endCallView.getParent() != null)
                    windowManager.removeView(endCallView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Moves the activity's task to the back unless it is kept in front,
     * then restores the float call window.
     *
     * @param activity the activity whose task is moved
     */
    public static void handleActivityBackPress(Activity activity) {
        // The flag is cleared after one use, so only the first back press after the overlay
        // appeared keeps the task in front.
        if (!keepTaskInFront)
            activity.moveTaskToBack(true);
        keepTaskInFront = false;
        // True while at most one direction flag is set, that is during a call or after a missed
        // call. Outgoing start gives outgoing true and incoming false, so the overlay is restored;
        // outgoing end sets incoming true, so it is not.
        if (!isOutgoingCall || !isIncomingCall)
            restoreFloatCallWindow();
    }

    /**
     * Returns whether the second task in the stack belongs to this app.
     */
    private static boolean isOwnAppBehindTopTask(Context context) {
        // Asks for at most five running tasks; an empty list or one with a single entry gives
        // false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(5);
        if (!runningTaskInfo.isEmpty()) {
            if (runningTaskInfo.size() > 1) {
                ComponentName secondComponent = runningTaskInfo.get(1).topActivity;
                // getRunningTasks lists the most recent task first, so index 1 is the task just
                // behind the front one; its top activity's package is compared with a fixed name.
                if (secondComponent.getPackageName().equals("com.velnorel.android")) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Settings count only after the saved flag is set; until then every lookup returns an empty
     * string, which callers treat as enabled because they act unless the value is "false" in any
     * case.
     */
    private String getPopupSetting(Context context, String type) {
        SharedPreferences callPreferences = context.getSharedPreferences("popupOnCallSetting", Context.MODE_PRIVATE);
        boolean isSaved = callPreferences.getBoolean("saved", false);
        return isSaved ? callPreferences.getString(type, "") : "";
    }

    /**
     * Called from the drag listener on each move, so this writes on every touch event.
     */
    private void saveYPosition(Context context, int yPos) {
        SharedPreferences.Editor editor = context.getSharedPreferences("floatCallWindow", Context.MODE_PRIVATE).edit();
        editor.putInt("yPos", yPos);
        editor.commit();
    }

    /**
     * Default when nothing is saved: screen height in dp minus the overlay's measured height (100
     * when no overlay exists yet) minus 80; on a 640 dp screen before the first build, 640 - 100 -
     * 80 = 460.
     */
    private Integer getSavedYPosition(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("floatCallWindow", Context.MODE_PRIVATE);
        int floatCallViewHeight = (floatCallView == null) ? 100 : floatCallView.getMeasuredHeight();
        int defaultValue = DensityUtils.px2dp(context, DensityUtils.getScreenHeight(context)) - floatCallViewHeight - 80;
        return sharedPreferences.getInt("yPos", defaultValue);
    }
}
