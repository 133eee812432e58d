/*
 * Adds action icons beside the fields of a read-only customizable layout so a user can search the
 * web, open a map, jump to a related record, call or text, start a QQ chat or send an email.
 * openFieldLayout passes a renderer that, for each field it is asked to draw, asks the server
 * whether business info is enabled and then calls addFieldIcon, which adds an optional
 * business-info button and a type-specific icon with its click handler. The enabled flag is static
 * and shared, so the last response received applies to the next icon built. Phone handling shares
 * static option, number and map state: showPhoneActions fills it through splitPhoneNumbers before
 * showing the popup, and the popup listener reads it back. All server calls go through HttpUtils
 * and complete asynchronously, so icons and navigation happen in response callbacks.
 */
package com.velnorel.android.activity.crm.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.common.MyMessageWebViewActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AccountFieldHelper {

    /**
     * Written by every response handled in checkBusinessInfoEnabled and read by
     * addBusinessInfoButton. It holds the raw server string, and only the exact text "true"
     * enables the business-info button, so any other value, including null, leaves it off.
     */
    private static String enableBusinessInfo = "false";

    public static void openFieldLayout(final Context context, final String entityName, String entityId, ViewClickListener clickListener,
                                       final CustomizableLayoutActivity.LayoutLoadListener loadListener, CustomizableLayoutActivity.ErrorListener errorListener) {
        // The two empty strings are passed through as given. The anonymous renderer closes over
        // entityName, which later decides how addresses open on the map.
        CustomizableLayoutActivity.loadReadOnlyLayout(context, entityName, entityId, "", "",
                clickListener,
                loadListener,
                new CustomizableLayoutActivity.FieldRenderer() {
                    @Override
                    public void renderField(Context context, final LinearLayout layout, CustomizableLayoutField rawField, Map<String, String> clientData) {
                        // One request is sent per rendered field, so a layout with ten fields
                        // triggers ten enable-checks. Each field's icons are appended to its own
                        // layout only when its response arrives.
                        checkBusinessInfoEnabled(context, layout, rawField.getFieldName(),
                                rawField.getFieldType(), rawField.getLookupEntity(), entityName, clientData);
                    }
                },
                errorListener);
    }

    /**
     * Sends the enable-check without parameters and continues to addFieldIcon from either
     * callback, so the icons always follow the network result rather than the render pass.
     */
    private static void checkBusinessInfoEnabled(final Context context, final LinearLayout layout, final String fieldName,
                                                 final String fieldType, final String lookUpEntity, final String entityName,
                                                 final Map<String, String> clientData) {
        HttpUtils.sendRequest("MobileBusinessCircle/getEnableBusinessInfo", null,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        // On a server-reported error only a toast is shown and addFieldIcon is not
                        // called, so that field gets no icon and no business button at all.
                        if (JsonUtils.hasError(content)) {
                            Toast.makeText(context, JsonUtils.getErrorMessage(content, ""), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            enableBusinessInfo = JsonUtils.getValue(content, "enableBusinessInfo");
                            addFieldIcon(context, layout, fieldName, fieldType, lookUpEntity, entityName, clientData);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] error, Throwable e) {
                        // A transport failure forces the flag off but still adds the normal icon,
                        // so fields keep their actions without the business button.
                        enableBusinessInfo = "false";
                        addFieldIcon(context, layout, fieldName, fieldType, lookUpEntity, entityName, clientData);
                    }

                });
    }

    /**
     * Builds one 40dp square icon whose picture and click action are both chosen from fieldName
     * first and then fieldType. The two if-chains here and in onClick must stay in the same order,
     * or a field could show one icon and perform another field's action.
     */
    private static void addFieldIcon(final Context context, final LinearLayout layout, final String fieldName,
                                     final String fieldType, final String lookUpEntity, final String entityName,
                                     final Map<String, String> clientData) {
        final ImageView imageView = new ImageView(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        imageView.setLayoutParams(new LayoutParams(DensityUtils.dpToPx(
                context, 40.0f), DensityUtils.dpToPx(context,
                40.0f)));
        // Padding is given in raw pixels while the size is converted from dp, so the inset looks
        // different on screens of different density.
        imageView.setPadding(7, 18, 14, 18);
        //客户名称添加查看商业信息功能
        addBusinessInfoButton(context, fieldName, clientData, layout);
        // Name checks come before type checks, so a field named address shows the map icon
        // whatever its type, and accountName and shortName get search icons.
        if (fieldName.equals("accountName")) {
            imageView.setImageResource(R.drawable.account_ccontact_home_baidu);
            layout.addView(imageView);
        } else if (fieldName.equals("shortName")) {
            imageView.setImageResource(R.drawable.account_ccontact_home_basic);
            layout.addView(imageView);
        } else if (fieldName.equals("address")) {
            imageView.setImageResource(R.drawable.account_ccontact_home_address);
            layout.addView(imageView);
        } else if (fieldType.equals("Picture") || fieldType.equals("attachment")) {
            imageView.setVisibility(View.GONE);
        } else if (fieldType.equals("Lookup")) {
            // Lookups to these four entities get a transparent placeholder that keeps the columns
            // aligned, and their click branch below does nothing.
            if ("User".equals(lookUpEntity)
                    || "BusinessUnit".equals(lookUpEntity)
                    || "Subject".equals(lookUpEntity)
                    || "Area".equals(lookUpEntity)) {
                imageView.setImageResource(R.drawable.transparent_bg_50);
                layout.addView(imageView);
            } else {
                imageView.setImageResource(R.drawable.account_home_page_activity_contact_share);
                layout.addView(imageView);
            }
        } else if (fieldType.equals("phone") || "phone".equals(fieldName) || fieldType.equals("mobilephone")) {
            imageView.setImageResource(R.drawable.account_ccontact_home_phone);
            layout.addView(imageView);
        } else if (fieldType.equals("Location")) {
            imageView.setImageResource(R.drawable.account_ccontact_home_address);
            layout.addView(imageView);
        } else if (fieldType.equals("url")) {
            imageView.setImageResource(R.drawable.account_ccontact_home_basic);
            layout.addView(imageView);
        } else if (fieldType.equals("qq")) {
            imageView.setImageResource(R.drawable.account_ccontact_home_qq);
            layout.addView(imageView);
        } else if (fieldType.equals("email")) {
            imageView.setImageResource(R.drawable.account_ccontact_home_email0);
            layout.addView(imageView);
        } else {
            // The fallback narrows the right padding to match the business button and shows a
            // transparent image, so fields without actions still reserve the same width.
            imageView.setPadding(7, 18, 7, 18);
            imageView.setImageResource(R.drawable.transparent_bg_50);
            layout.addView(imageView);
        }

        // 图标点击事件
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fieldName.equals("accountName")) {
                    // The raw field value is substituted with %s and no encoding is applied. A
                    // missing value puts the text null into the search query.
                    String filed = clientData.get(fieldName);
                    String baidu = String.format("http://www.baidu.com/s?wd=%s", filed);

                    Intent intent = new Intent(context,
                            MyMessageWebViewActivity.class);
                    intent.putExtra("loadUrl", baidu);
                    context.startActivity(intent);
                } else if (fieldName.equals("shortName")) {
                    String filed = clientData.get(fieldName);
                    String baidu = String.format("http://www.baidu.com/s?wd=%s", filed);

                    Intent intent = new Intent(context,
                            MyMessageWebViewActivity.class);
                    intent.putExtra("loadUrl", baidu);
                    context.startActivity(intent);
                } else if (fieldName.equals("address")) {
                    // Both the address field and Location-type fields open the map, with
                    // entityName deciding which extras are sent.
                    openAddressOnMap(context, fieldName, entityName, clientData);
                } else if (fieldType.equals("Lookup")) {
                    if ("User".equals(lookUpEntity)
                            || "BusinessUnit".equals(lookUpEntity)
                            || "Subject".equals(lookUpEntity)
                            || "Area".equals(lookUpEntity)) {
                        ;
                    } else {
                        openEntityDetail(context, lookUpEntity, fieldName,
                                entityName, v, clientData);
                    }
                } else if (fieldType.equals("phone") || "phone".equals(fieldName)) {
                    showPhoneActions(context, fieldName, entityName, v, clientData);
                } else if (fieldType.equals("mobilephone")) {
                    showPhoneActions(context, fieldName, entityName, v, clientData);
                } else if (fieldType.equals("Location")) {
                    openAddressOnMap(context, fieldName, entityName, clientData);
                } else if (fieldType.equals("url")) {
                    String websiteUrl = clientData.get(fieldName);
                    if (websiteUrl == null) {
                        return;
                    }
                    if (!websiteUrl.startsWith("http://") && !websiteUrl.startsWith("https://")) {
                        websiteUrl = "http://" + websiteUrl;
                    }
                    Intent intent = new Intent(context, MyMessageWebViewActivity.class);
                    intent.putExtra("loadUrl", websiteUrl);
                    context.startActivity(intent);
                } else if (fieldType.equals("qq")) {
                    Intent intent = new Intent();
                    String qqNmber = clientData.get(fieldName);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNmber));
                    // resolveActivity is checked first so that, when no app handles the QQ chat
                    // scheme, a toast is shown instead of startActivity failing with no matching
                    // activity.
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        context.startActivity(intent); // 启动QQ
                    } else {
                        Toast.makeText(context, LanguageManager.translate("relatedApplicationsAreNotInstalled"), Toast.LENGTH_LONG).show();
                    }
                } else if (fieldType.equals("email")) {
                    // The click's view is passed so sendEmail can use the view's context for the
                    // package query and the launch.
                    sendEmail(v, fieldName, clientData);
                } else if (fieldType.equals("weibo")) {

                } else if (fieldType.equals("wechat")) {

                }
            }
        });

    }

    private static void addBusinessInfoButton(Context context, String fieldName, Map<String, String> clientData, LinearLayout layout) {
        // Runs only when the shared flag holds "true". Every field then gets a second 40dp image,
        // but only accountName gets a real icon and a click action; the rest get a transparent
        // placeholder that keeps rows aligned.
        if ("true".equals(enableBusinessInfo)) {
            ImageView imageBusinessInfoShow = new ImageView(context);
            imageBusinessInfoShow.setLayoutParams(new LayoutParams(DensityUtils.dpToPx(
                    context, 40.0f), DensityUtils.dpToPx(context,
                    40.0f)));
            imageBusinessInfoShow.setPadding(7, 18, 7, 18);
            if (fieldName.equals("accountName")) {
                imageBusinessInfoShow.setImageResource(R.drawable.account_home_page_activity_business_info_show);
                imageBusinessInfoShow.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The account name is read from clientData at click time and used as the
                        // search term for the business lookup.
                        String businessName = clientData.get(fieldName);
                        openBusinessInfoByName(context, businessName);
                    }
                });
            } else {
                imageBusinessInfoShow.setImageResource(R.drawable.transparent_bg_50);
            }
            layout.addView(imageBusinessInfoShow);
        }
    }

    /**
     * Looks up business records by name and opens the detail screen for one. Exactly one result is
     * opened directly. Otherwise the result whose label equals the name is chosen, and a toast
     * reports when none matches.
     */
    private static void openBusinessInfoByName(final Context context, final String businessName) {
        RequestParams params = new RequestParams();
        params.put("term", businessName);
        HttpUtils.sendRequest("MobileBusinessCircle/queryBusinessInfoList", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (JsonUtils.hasError(content)) {
                    ToastUtils.showToast(context, JsonUtils.getErrorMessage(content, ""));
                } else {
                    // Each result is expected as a map with a label (display name) and a value
                    // (business id).
                    List<HashMap<String, String>> gsonList = JsonUtils.fromJson(content, new TypeToken<List<HashMap<String, String>>>() {
                    });
                    // With a single result its value is used even if its label differs from the
                    // searched name; for example, one hit labelled Foo Ltd for the term Foo still
                    // opens that record.
                    if (gsonList != null && gsonList.size() == 1) {
                        String businessId = gsonList.get(0).get("value");
                        Intent intent = new Intent(context, AccountBusinessInfomationActivity.class);
                        intent.putExtra("businessId", businessId);
                        context.startActivity(intent);
                    } else {
                        String businessId = "";
                        boolean accountBusinessFlag = false;
                        // A null list makes the size check fail, so this branch is also reached in
                        // that case and matches nothing.
                        for (HashMap<String, String> map : gsonList != null ? gsonList : new ArrayList<HashMap<String, String>>()) {
                            String accountBusiness = map.get("label");
                            // The loop does not stop at the first hit, so when several results
                            // share the searched label the last one's value is used.
                            if (businessName.equals(accountBusiness)) {
                                businessId = map.get("value");
                                accountBusinessFlag = true;
                            }
                        }
                        // A matching label with a null or empty value counts as no match and shows
                        // the toast.
                        if (accountBusinessFlag && businessId != null && !"".equals(businessId)) {
                            Intent intent = new Intent(context, AccountBusinessInfomationActivity.class);
                            intent.putExtra("businessId", businessId);
                            context.startActivity(intent);
                        } else {
                            ToastUtils.showToast(context, LanguageManager.translate("notMatchedToBusinessInformation"));
                        }
                    }
                }
            }
        });
    }

    /**
     * 打开Lookup关联的实体的详情页
     *
     * @param context
     * @param lookUpEntity
     * @param fieldName
     * @param entityName
     * @param v
     * @param clientData
     */
    protected static void openEntityDetail(Context context,
                                           String lookUpEntity, String fieldName, String entityName, View v,
                                           Map<String, String> clientData) {
        // Lookup values are stored in clientData as a display text under fieldName and an id under
        // fieldName plus -value. Accounts open directly with both; contacts first need a server
        // query.
        if ("Account".equals(lookUpEntity)) {
            Intent intent = new Intent(context, AccountHomePageActivity.class);
            intent.putExtra("accountId", clientData.get(fieldName + "-value"));
            intent.putExtra("accountName", clientData.get(fieldName));
            context.startActivity(intent);
        } else if ("Contact".equals(lookUpEntity)) {
            String contactName = clientData.get(fieldName + "-value");
            // The variable holds the lookup id from the -value key, which openContactDetail uses
            // as the contact id.
            openContactDetail(context, contactName, v);
        } else {
            String entityId = clientData.get(fieldName + "-value");
            // A lookup without an id opens nothing rather than starting a detail screen with an
            // empty id.
            if (entityId == null || "".equals(entityId)) {
                return;
            }
            Intent intent = new Intent();
            // Ids are dispatched on their first four characters. Unknown prefixes, including ids
            // shorter than four characters, fall back to the generic entity page using
            // lookUpEntity.
            if (entityId.startsWith("004-")) {
                intent.setClass(context, EventViewGraphActivity.class);
                intent.putExtra("activityId", entityId);
                intent.putExtra("eventMsgParam", "eventMsgParam");
            } else if (entityId.startsWith("014-")) {
                intent.setClass(context, FreshDetailActivity.class);
                intent.putExtra("activityId", entityId);
                intent.putExtra("eventMsgParam", "eventMsgParam");
            } else if (entityId.startsWith("011-")) {
                intent.setClass(context, ApprovalDetailActivity.class);
                intent.putExtra("approvalId", entityId);
                intent.putExtra("approvalParam", "approvalNOCommentParam");
            } else {
                intent.setClass(context, GenericHomePageActivity.class);
                intent.putExtra("entityName", lookUpEntity);
                intent.putExtra("entityId", entityId);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Queries at most one Contact row for the given id, returning its name and owning account,
     * then opens the contact home page with those values. An empty result shows a no-data toast.
     */
    private static void openContactDetail(final Context context,
                                          final String contactId, final View v) {
        RequestParams params = new RequestParams();
        params.put("firstResult", 0);
        params.put("maxResults", 1);
        params.put("entityName", "Contact");
        // Requested field names are joined with @@@; in the returned row accountId holds the
        // account's display name and accountId-value its id.
        params.put("fieldNames", "contactName@@@accountId"); // 联系人名称，联系人所属客户,
        // 单引号转义，避免拼接进查询条件
        String safeContactId = contactId == null ? null : contactId.replace("'", "''");
        // After doubling quotes an id such as O'Brien becomes O''Brien inside the criteria. A null
        // id is formatted as the text null.
        String criteria = String.format(" (contactId='%s') order by createdOn desc ", safeContactId);
        params.put("criteria", criteria);
        HttpUtils.sendRequest("mobileApp/queryListView", params,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        if (JsonUtils.hasError(content)) {
                            // The view's context is used for toasts and navigation here rather
                            // than the context parameter.
                            Toast.makeText(v.getContext(),
                                    JsonUtils.getErrorMessage(content, ""),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            List<Map<String, String>> listData = JsonUtils.parseGrid(content);
                            if (listData.size() > 0) {
                                Intent intent = new Intent(v.getContext(),
                                        ContactHomePageActivity.class);
                                intent.putExtra("contactId", contactId);
                                intent.putExtra("contactName", listData.get(0)
                                        .get("contactName"));
                                intent.putExtra("accountId", listData.get(0)
                                        .get("accountId-value"));
                                intent.putExtra("accountName", listData.get(0)
                                        .get("accountId"));
                                v.getContext().startActivity(intent);
                            } else {
                                Toast.makeText(v.getContext(), LanguageManager.translate("noData"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }

                });
    }

    /**
     * Shared between showPhoneActions, splitPhoneNumbers and the popup listener. They are replaced
     * on every showPhoneActions call, so a popup still open from an earlier tap would read the
     * newer values.
     */
    private static ArrayList<String> phoneOptions;
    private static String[] phoneNumbers;
    private static Map<String, String> phoneMap;

    /**
     * 点击手机号显示选项的弹出菜单（拨打电话或发送短信）
     *
     * @param context
     * @param fieldName
     * @param entityName
     * @param v
     * @param clientData
     */
    private static void showPhoneActions(final Context context, String fieldName, String entityName, final View v, Map<String, String> clientData) {
        // A missing or empty number stops here with a toast, so splitPhoneNumbers never sees empty
        // input from this path.
        String phoneNumberString = clientData.get(fieldName);
        if (phoneNumberString == null || "".equals(phoneNumberString)) {
            ToastUtils.showToast(context, LanguageManager.translate("noPhoneInfo"));
            return;
        }

        //手机号已加密（带有"*"号），不能操作
        if (phoneNumberString != null && phoneNumberString.contains("****")) {
            ToastUtils.showToast(context, LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));
            return;
        }


        // The map and list must be created before splitPhoneNumbers runs, because it appends to
        // both.
        phoneMap = new HashMap<String, String>();
        phoneOptions = new ArrayList<String>();

        phoneNumbers = splitPhoneNumbers(phoneNumberString);
        QuickActionPopup2.show(v.getContext(), v, phoneOptions, null, new ItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {
                // Matches the chosen option back to the number whose call or SMS option it is. The
                // map keys use the index from splitPhoneNumbers.
                String selectString = phoneOptions.get(position);
                // Each option text is compared with each number followed by two spaces and the
                // translated action label. For example, input 13000000000,0101234 gives options
                // [13000000000 call, 13000000000 SMS, 0101234 call]; position 2 matches i = 1 as a
                // call and dials phoneCall1.
                for (int i = 0; i < phoneNumbers.length; i++) {

                    if (selectString.equals(phoneNumbers[i] + "  " + LanguageManager.translate("makeCall"))
                            || selectString.equals(phoneNumbers[i] + "  " + LanguageManager.translate("sendMessage"))) {
                        // The suffix of the chosen text decides between SMS and call. SMS opens an
                        // smsto: intent for phoneSms plus the index, which exists only for numbers
                        // that passed the mobile pattern.
                        if (selectString.endsWith(LanguageManager.translate("sendMessage"))) {
                            Intent intent = new Intent(
                                    Intent.ACTION_SENDTO,
                                    Uri.parse("smsto:"
                                            + phoneMap.get("phoneSms"
                                            + i)));
                            v.getContext().startActivity(intent);
                        } else if (selectString.endsWith(LanguageManager.translate("makeCall"))) {

                            // Calls go through the server first; dialNumber decides whether to
                            // place the call natively.
                            dialNumber(context, phoneMap.get("phoneCall" + i), v);
                        }
                        return;
                    }
                }
            }
        });

    }

    /**
     * 通过服务端拨号，普通用户则直接拨打电话
     *
     * @param context
     * @param unicId
     */
    private static void dialNumber(final Context context, final String unicId, final View v) {
        // Sends the number to the server dial endpoint and reacts to the first key found in the
        // response, in the order checked: error, nulltoken, nullNumber, cmdError, dialError,
        // commonUser, success.
        RequestParams params = new RequestParams();
        params.put("msgContent", unicId);
        HttpUtils.sendRequest("Dial/dialWithMobile", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (JsonUtils.hasError(content)) {
                    ToastUtils.showToast(context,
                            JsonUtils.getErrorMessage(content, ""));
                } else if (JsonUtils.containsKey(content, "nulltoken")) {
                    ToastUtils.showToast(context, LanguageManager.translate("get53KFTokenFailed"));
                } else if (JsonUtils.containsKey(content, "nullNumber")) {
                    ToastUtils.showToast(context, LanguageManager.translate("PhomeNumberIsEmpty"));
                } else if (JsonUtils.containsKey(content, "cmdError")) {
                    showDialError(context,
                            JsonUtils.getValue(content, "cmdError"));
                } else if (JsonUtils.containsKey(content, "dialError")) {
                    showDialError(context,
                            JsonUtils.getValue(content, "dialError"));
                } else if (JsonUtils.containsKey(content, "commonUser")) {
                    // 原生拨打电话
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + unicId));
                        context.startActivity(intent);
                    } else {
                        ToastUtils.showToast(context, LanguageManager.getCallHint(context));
                    }
                } else if (JsonUtils.containsKey(content, "success")) {

                }
            }

        });
    }

    private static void showDialError(Context context, String code) {
        // The code string must be numeric; Integer.parseInt throws NumberFormatException
        // otherwise. Codes not listed fall to default and show no message.
        switch (Integer.parseInt(code)) {
            case 413:
                ToastUtils.showToast(context, LanguageManager.translate("interfaceCallTokenFailed"));
                break;
            case 414:
                ToastUtils.showToast(context, LanguageManager.translate("interfaceCallTokenExpires"));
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
            case 502:
                ToastUtils.showToast(context, LanguageManager.translate("systemError"));
                break;
            default:
                break;
        }
    }


    /**
     * 将电话号码数组拆分为单个的电话号码
     *
     * @param number
     * @return
     */
    private static String[] splitPhoneNumbers(String number) {
        // Normalises every separator to a comma and fills phoneOptions and phoneMap, then returns
        // the pieces so the popup listener can match them by index.
        String phoneNumbers = "";
        if (number != null && !"".equals(number)) {
            // Inside the character class the | signs are literal, so a vertical bar is treated as
            // a separator along with the ASCII comma, full-width comma, enumeration comma,
            // backslash and slash.
            String pattern = "[,|，|、|\\\\|\\/]";
            number = number.replaceAll(pattern, ",");
            // phoneNumbers is still the empty literal at this point, so the comparison is true and
            // the normalised input is taken unchanged.
            phoneNumbers += phoneNumbers == "" ? number
                    : ("," + number);
        }

        // split keeps empty pieces between or before separators but drops trailing ones: a,,b
        // gives three entries including an empty one, which becomes a call option with no digits.
        String[] numberArray = phoneNumbers.toString().split(",");
        for (int i = 0; i < numberArray.length; i++) {
            // Only an exact 11-digit string starting with 1 counts as a mobile number and gets
            // both call and SMS options; spaces are not trimmed, so a piece with a leading space
            // gets only the call option.
            if (numberArray[i].matches("^(1[0-9])\\d{9}$")) {
                phoneOptions.add(numberArray[i] + "  " + LanguageManager.translate("makeCall"));
                phoneOptions.add(numberArray[i] + "  " + LanguageManager.translate("sendMessage"));
                // Map keys use the same index i as the returned array, which is how the listener
                // finds a number's call and SMS values.
                phoneMap.put("phoneCall" + i, numberArray[i]);
                phoneMap.put("phoneSms" + i, numberArray[i]);
            } else {
                phoneOptions.add(numberArray[i] + "  " + LanguageManager.translate("makeCall"));
                phoneMap.put("phoneCall" + i, numberArray[i]);
            }
        }

        return numberArray;
    }

    /**
     * 在地图中显示点
     *
     * @param context
     * @param fieldName
     * @param entityName
     * @param clientData
     */
    private static void openAddressOnMap(final Context context, String fieldName, String entityName, Map<String, String> clientData) {
        // Starts an address search on the map for the field's value. Any text from $$ onward is
        // dropped, so A$$B searches for A.
        String address = "";
        String city = "";
        String accountName = "";
        String phone = "";

        if (entityName.equals("Account")) {
            city = clientData.get("city");
            address = clientData.get(fieldName);
            if (address != null && address.contains("$$")) {
                address = address.split("\\$\\$")[0];
            }
            // For accounts the accountName extra carries the account's display name from
            // clientData.
            accountName = clientData.get("accountName");
            if (clientData.containsKey("phone")) {
                phone = clientData.get("phone");
            } else if (clientData.containsKey("phone2")) {
                phone = clientData.get("phone2");
            }

            Intent intent = new Intent(context, ShowAddressOnMapActivity.class);
            intent.putExtra("address", address);
            intent.putExtra("accountName", accountName);
            intent.putExtra("searchType", "AddressSearch"); //地图搜索地址使用的模式

            context.startActivity(intent);
        } else {
            city = clientData.get("city");
            address = clientData.get(fieldName);
            if (address != null && address.contains("$$")) {
                address = address.split("\\$\\$")[0];
            }
            String accountId = clientData.get("accountId");

            if (clientData.containsKey("phone")) {
                phone = clientData.get("phone");
            } else if (clientData.containsKey("mobilePhone")) {
                phone = clientData.get("mobilePhone");
            }

            Intent intent = new Intent(context, ShowAddressOnMapActivity.class);
            intent.putExtra("address", address);
            // For other entities the extra named accountName carries the accountId value from
            // clientData rather than a display name.
            intent.putExtra("accountName", accountId);
            intent.putExtra("searchType", "AddressSearch"); //地图搜索地址使用的模式

            context.startActivity(intent);
        }

    }

    /**
     * 发送Email
     *
     * @param view
     * @param fieldName
     * @param clientData
     */
    private static void sendEmail(View view, String fieldName, Map<String, String> clientData) {
        // The field value is appended to mailto: as is; a missing value yields mailto:null.
        Uri uri = Uri.parse("mailto:" + clientData.get(fieldName));
        Intent intent = new Intent();

        intent = new Intent(Intent.ACTION_SENDTO, uri);
        List<ResolveInfo> resInfos = view.getContext().getPackageManager()
                .queryIntentActivities(intent, 0);
        // No handler shows a toast, several handlers open a chooser, and exactly one is launched
        // directly.
        if (resInfos.size() < 1) {
            ToastUtils.showToast(view.getContext(), LanguageManager.translate("relatedApplicationsAreNotInstalled"));
        } else if (resInfos.size() > 1) {
            Intent chooser = Intent.createChooser(intent, LanguageManager.translate("selectTheApplication"));
            view.getContext().startActivity(chooser);
        } else {
            view.getContext().startActivity(intent);
        }
    }
}
