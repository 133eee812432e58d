/*
 * Adds a tappable action icon beside each field of a read-only customizable detail layout and runs
 * the matching action when it is tapped. renderFieldIcons gives the layout loader a renderer that
 * calls addFieldIcon for every field. addFieldIcon picks an icon by field type and attaches a
 * click listener that branches on the same type. Lookups open a detail screen chosen by entity or
 * by id prefix, with contacts first fetched from the server; phones show a call/SMS popup;
 * locations open a map; email, url and qq values start other apps through intents. The phone popup
 * reads three static fields that showPhoneActions fills just before it shows the popup.
 */
package com.velnorel.android.activity.customizable;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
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

/**
 * Class containing static utility methods for rendering field action icons in customizable detail layouts.
 */
public class CustomizableFieldActions {
    /**
     * Numbers split from the most recent phone value; the popup listener maps a chosen label back
     * to its index here, so each showPhoneActions call replaces what an earlier popup would read.
     */
    private static String[] phoneNumbers;
    /**
     * Maps the keys "phoneCall"+index and "phoneSms"+index to the number that action dials or
     * texts, where index is the number's position in phoneNumbers.
     */
    private static Map<String, String> phoneActionTargets;
    /**
     * Popup item labels in display order, each the number followed by two spaces and the
     * translated action name; the position clicked in the popup indexes this list.
     */
    private static ArrayList<String> actionLabels;

    /**
     * Loads the read-only layout for the record and supplies a renderer that adds one action icon
     * per field; the view, load and error listeners are passed through unchanged.
     */
    public static void renderFieldIcons(final Context context,
                                       final String recordId,
                                       String entityName,
                                       ViewClickListener viewClickListener,
                                       final CustomizableLayoutActivity.LayoutLoadListener layoutLoadListener,
                                       CustomizableLayoutActivity.ErrorListener errorListener) {
        // The two empty strings go to loadReadOnlyLayout as they are; recordId is captured so
        // every icon's click handler receives the record id.
        CustomizableLayoutActivity.loadReadOnlyLayout(context, recordId, entityName,
                "", "", viewClickListener,
                layoutLoadListener,
                new CustomizableLayoutActivity.FieldRenderer() {

                    @Override
                    public void renderField(Context context,
                                            LinearLayout lastRowLinearLayout,
                                            CustomizableLayoutField field,
                                            Map<String, String> fieldEntityValues) {
                        // The values map uses the field name for display text and
                        // fieldName+"-value" for a lookup's id, as openEntityDetail reads it.
                        addFieldIcon(context, lastRowLinearLayout,
                                field.getFieldName(), field.getFieldType(),
                                field.getLookupEntity(), recordId,
                                fieldEntityValues);
                    }
                }, errorListener);

    }

    /**
     * Builds a 38dp square icon for one field and appends it to the row unless the field is a
     * picture or attachment, then attaches a click handler that repeats the type checks to pick
     * the action. Type names are compared case-sensitively, so a type written differently falls to
     * the placeholder branch.
     */
    private static void addFieldIcon(final Context context, LinearLayout lastRowLinearLayout,
                                     final String fieldName, final String fieldType,
                                     final String lookupEntity, final String recordId,
                                     final Map<String, String> fieldValues) {
        final String entityType = lookupEntity;
        // 展示图标数量与布局字段List集合元素个数同步
        ImageView fieldIcon = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 38.0F), DensityUtils.dpToPx(context, 38.0F));
        fieldIcon.setLayoutParams(layoutParams);
        // Padding is in raw pixels, not dp, and is wider on the right than the 7/18/7/18
        // placeholder padding used below.
        fieldIcon.setPadding(7, 18, 14, 18);

        if (fieldType.equals("Lookup")) { // Lookup
            // These lookup entities get an invisible image, and the click handler does nothing for
            // them, so the row keeps its icon slot without an action.
            if ("User".equals(lookupEntity)
                    || "BusinessUnit".equals(lookupEntity)
                    || "Subject".equals(lookupEntity)
                    || "Area".equals(lookupEntity)
                    || "AuditFlowStep".equals(lookupEntity)) {
                fieldIcon.setImageResource(R.drawable.transparent_bg_50);
                lastRowLinearLayout.addView(fieldIcon);
            } else {
                // Every other lookup entity, Account and Contact included, gets the share icon and
                // opens a detail screen on tap.
                fieldIcon.setImageResource(R.drawable.account_home_page_activity_contact_share);
                lastRowLinearLayout.addView(fieldIcon);
            }
        } else if (fieldType.equals("phone") || fieldType.equals("mobilephone")) { // Phone
            fieldIcon.setImageResource(R.drawable.account_ccontact_home_phone);
            lastRowLinearLayout.addView(fieldIcon);

        } else if (fieldType.equals("Location")) { // Location
            fieldIcon.setImageResource(R.drawable.account_ccontact_home_address);
            lastRowLinearLayout.addView(fieldIcon);

        } else if (fieldType.equals("url")) { // Url
            fieldIcon.setImageResource(R.drawable.account_ccontact_home_basic);
            lastRowLinearLayout.addView(fieldIcon);
        } else if (fieldType.equals("qq")) { // QQ
            fieldIcon.setImageResource(R.drawable.account_ccontact_home_qq);
            lastRowLinearLayout.addView(fieldIcon);
        } else if (fieldType.equals("email")) { // Email
            fieldIcon.setImageResource(R.drawable.account_ccontact_home_email0);
            lastRowLinearLayout.addView(fieldIcon);
        } else if (fieldType.equals("Picture") || fieldType.equals("attachment")) {
            // Picture and attachment fields get a hidden icon that is never added to the row, so
            // those rows have no icon slot.
            fieldIcon.setVisibility(View.GONE);
        } else { // 占位
            // Fallback for every other type, weibo and wechat included: a transparent placeholder
            // in the same 38dp slot with symmetric padding.
            fieldIcon.setPadding(7, 18, 7, 18);
            fieldIcon.setImageResource(R.drawable.transparent_bg_50);
            lastRowLinearLayout.addView(fieldIcon);
        }

        // Branches on the same fieldType and lookupEntity captured from the enclosing call, so the
        // action always matches the icon chosen above.
        fieldIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (fieldType.equals("Lookup")) { // Lookup
                    if ("User".equals(lookupEntity)
                            || "BusinessUnit".equals(lookupEntity)
                            || "Subject".equals(lookupEntity)
                            || "Area".equals(lookupEntity)
                            || "AuditFlowStep".equals(lookupEntity)) {
                        // do nothing

                    } else {
                        openEntityDetail(context, entityType, fieldName, recordId, view, fieldValues);
                    }

                } else if (fieldType.equals("phone") || fieldType.equals("mobilephone")) { // Phone
                    showPhoneActions(context, fieldName, recordId, view, fieldValues);

                } else if (fieldType.equals("Location")) { // Location
                    showAddressOnMap(context, fieldName, recordId, fieldValues);

                } else if (fieldType.equals("url")) { // Url
                    String urlStr = fieldValues.get(fieldName);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The field value is appended unchanged after a fixed web search prefix, so
                    // the browser opens a search for the value rather than the value as an
                    // address.
                    Uri content_url = Uri.parse("http://www.baidu.com/s?wd="
                            + urlStr);
                    intent.setData(content_url);
                    context.startActivity(intent);
                } else if (fieldType.equals("qq")) { // QQ
                    String myqq = fieldValues.get(fieldName);
                    // Builds a chat link from the field value with the mqqwpa scheme;
                    // startActivity throws ActivityNotFoundException if no installed app handles
                    // it.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + myqq;
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (fieldType.equals("email")) {
                    sendEmail(view, fieldName, fieldValues);

                } else if (fieldType.equals("weibo")) {
                    // no action for weibo
                } else if (fieldType.equals("wechat")) {
                    // no action for wechat
                }

            }

        });
    }

    /**
     * Opens a detail screen for a lookup value, taking the id from fieldName+"-value" and the
     * display name from fieldName. Account opens its home page with both values; Contact first
     * queries the server for its account; any other entity is routed by id prefix. The view is
     * used only on the Contact path.
     */
    protected static void openEntityDetail(Context context, String entityType, final String fieldName, final String recordId, View view, Map<String, String> fieldValues) {
        if ("Account".equals(entityType)) {
            Intent intent = new Intent(context,
                    AccountHomePageActivity.class);
            intent.putExtra("accountId", fieldValues.get(fieldName + "-value"));
            intent.putExtra("accountName", fieldValues.get(fieldName));
            context.startActivity(intent);


        } else if ("Contact".equals(entityType)) { // contact
            // Contact navigation waits for the server lookup below, which supplies the contact
            // name and the linked account.
            String contactId = fieldValues.get(fieldName + "-value");
            openContactDetail(context, contactId, view);


        } else {// generic entity
            final String entityId = fieldValues.get(fieldName + "-value");
            Intent intent = new Intent();
            // The first four characters of the id ("004-", "014-", "011-") choose the detail
            // screen. Any other prefix opens the generic page with the entity name. A missing id
            // or one shorter than four characters is ignored.
            if (entityId == null || entityId.length() < 4) {
                return;
            }
            if ("004-".equals(entityId.substring(0, 4))) { //event
                intent.setClass(context, EventViewGraphActivity.class);
                intent.putExtra("activityId", entityId);
                intent.putExtra("eventMsgParam", "eventMsgParam");


            } else if ("014-".equals(entityId.substring(0, 4))) { //fresh
                intent.setClass(context, FreshDetailActivity.class);
                intent.putExtra("activityId", entityId);
                intent.putExtra("eventMsgParam", "eventMsgParam");


            } else if ("011-".equals(entityId.substring(0, 4))) { //approval
                intent.setClass(context, ApprovalDetailActivity.class);
                intent.putExtra("approvalId", entityId);
                intent.putExtra("approvalParam", "approvalNOCommentParam");

            } else { //generic
                // Example: a "Product" lookup whose id is "abc-1" reaches this branch and sends
                // entityName "Product" and entityId "abc-1".
                intent.setClass(context, GenericHomePageActivity.class);
                intent.putExtra("entityName", entityType);
                intent.putExtra("entityId", entityId);

            }
            context.startActivity(intent);
        }
    }

    /**
     * 获取联系人信息，从而获取关联客户名字
     */
    private static void openContactDetail(Context context, final String contactId, final View view) {
        // Requests at most one Contact row with contactName and accountId for the id. The reply is
        // handled asynchronously, so the contact screen opens only after it arrives.
        final RequestParams params = new RequestParams();
        params.put("firstResult", 0);
        params.put("maxResults", 1);
        params.put("entityName", "Contact");
        params.put("fieldNames", "contactName@@@accountId");
        // quoteLiteral doubles single quotes, so an id such as O'Neil becomes O''Neil and stays a
        // single literal inside the quoted criteria.
        params.put("criteria", String.format(" (contactId='%s') order by createdOn desc ", quoteLiteral(contactId)));
        HttpUtils.sendRequest(
                "mobileApp/queryListView",
                params, new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        // An error reply shows its message as a toast and opens nothing.
                        if (JsonUtils.hasError(response)) {
                            Toast.makeText(
                                    view.getContext(),
                                    JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT)
                                    .show();

                        } else {

                            List<Map<String, String>> data = JsonUtils
                                    .parseEntityData(response)
                                    .getData();
                            // Only the first row is read; an empty result shows the translated
                            // no-data toast instead.
                            if (data.size() > 0) {

                                Intent intent = new Intent(view.getContext(),
                                        ContactHomePageActivity.class);
                                intent.putExtra("contactId", contactId);
                                intent.putExtra("contactName", data.get(0).get("contactName"));
                                // In the returned row, accountId-value carries the account id and
                                // accountId its display name, the same pattern the field value
                                // maps use.
                                intent.putExtra("accountId", data.get(0).get("accountId-value"));
                                intent.putExtra("accountName", data.get(0).get("accountId"));
                                view.getContext().startActivity(intent);
                            } else {
                                Toast.makeText(view.getContext(),
                                        LanguageManager.translate("temporarilyNoData"), Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }
                    }
                });
    }

    private static String quoteLiteral(String value) {
        // Returns null for null, otherwise the value with every single quote doubled;
        // String.format then prints a null id as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 展示可进行的phone操作
     *
     * @param view 操作所属的视图
     */
    private static void showPhoneActions(final Context context, String fieldName, String recordId, View view, Map<String, String> fieldValues) {
        // A missing or empty value, or a masked value containing ****, ends with a toast and no
        // popup.
        String phoneValue = fieldValues.get(fieldName);
        if (null == phoneValue || "".equals(phoneValue)) {
            //没有可用电话信息
            ToastUtils.showToast(context, LanguageManager.translate("noPhoneInfo"));

        } else {
            if (null != phoneValue && phoneValue.contains("****")) {
                //加密电话信息不可以进行展示操作
                ToastUtils.showToast(context, LanguageManager.translate("phoneNumberEncryptedUnableToOperate"));

            } else {
                // Both collections are recreated before parsePhoneNumbers runs, because it appends
                // to them and would hit null on the first call; new instances also drop the
                // previous popup's labels.
                phoneActionTargets = new HashMap<String, String>();
                actionLabels = new ArrayList<String>();
                phoneNumbers = parsePhoneNumbers(phoneValue);
                // The popup lists actionLabels in order; the listener below turns a clicked
                // position back into a label and then into a number.
                QuickActionPopup2.show(view.getContext(), view, actionLabels, null,
                        new ItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String actionStr = actionLabels.get(position);
                                String target = "";
                                // Finds the number whose call or SMS label equals the chosen
                                // label, and stops at the first match.
                                for (int i = 0; i < phoneNumbers.length; i++) {
                                    // Example: for numbers [010-1234, 13912345678] the labels are
                                    // call 010-1234, call 13912345678 and SMS 13912345678, so
                                    // picking the third matches at i = 1 and texts the "phoneSms1"
                                    // target.
                                    if (actionStr.equals(phoneNumbers[i] + "  " + LanguageManager.translate("makeCall"))
                                            || actionStr.equals(phoneNumbers[i] + "  " + LanguageManager.translate("sendMessage"))) {
                                        if (actionStr.endsWith(LanguageManager.translate("sendMessage"))) {
                                            target = phoneActionTargets.get("phoneSms" + i);
                                            Intent intent = new Intent(
                                                    Intent.ACTION_SENDTO, Uri.parse("smsto:" + target));
                                            view.getContext().startActivity(intent);

                                        } else if (actionStr.endsWith(LanguageManager.translate("makeCall"))) {
                                            // ACTION_CALL dials directly and needs the CALL_PHONE
                                            // runtime permission; without it only a hint toast
                                            // appears and no call starts.
                                            int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                                            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                                                target = phoneActionTargets.get("phoneCall" + i);
                                                Intent intent = new Intent(
                                                        Intent.ACTION_CALL, Uri.parse("tel:" + target));
                                                view.getContext().startActivity(intent);
                                            } else {
                                                ToastUtils.showToast(context, LanguageManager.getCallHint(context));
                                            }
                                        }
                                        // Stopping at the first match means a number listed twice
                                        // uses its first index, whose targets hold the same
                                        // number.
                                        break;
                                    }
                                }
                            }
                        });

            }
        }

    }

    /**
     * 从字符串中解析并提取出号码
     *
     * @return 分割出的号码
     */
    private static String[] parsePhoneNumbers(String phoneValue) {
        String[] phoneNumbers;
        String result = "";
        if (null != phoneValue && !"".equals(phoneValue)) {
            // Turns commas, full-width and enumeration commas, backslashes, slashes and also the
            // pipe (taken literally inside the character class) into plain commas before
            // splitting.
            String replaced = phoneValue.replaceAll("[,|\\，|\\、|\\\\|\\/]", ",");
            result = result + (result != "" ? "," + replaced : replaced);
        }
        // split drops trailing empty pieces but keeps inner ones, so "a,,b" yields an empty entry
        // that still gets a call label.
        phoneNumbers = result.toString().split(",");
        for (int i = 0; i < phoneNumbers.length; i++) {
            String phone = phoneNumbers[i];
            // Eleven digits starting with 1, such as 13912345678, count as mobile and get both
            // call and SMS labels; anything else, such as 010-1234, gets only a call label and no
            // phoneSms key.
            if (phone.matches("^(1[0-9])\\d{9}$")) {
                actionLabels.add(phone + "  " + LanguageManager.translate("makeCall"));
                actionLabels.add(phone + "  " + LanguageManager.translate("sendMessage"));
                //加入actions
                phoneActionTargets.put("phoneCall" + i, phone);
                phoneActionTargets.put("phoneSms" + i, phone);

            } else {
                actionLabels.add(phone + "  " + LanguageManager.translate("makeCall"));
                phoneActionTargets.put("phoneCall" + i, phone);
            }

        }
        return phoneNumbers;

    }


    /**
     * 显示地址信息
     *
     * @param fieldName 位置类型字段名
     */
    private static void showAddressOnMap(Context context, String fieldName, String recordId, Map<String, String> fieldValues) {
        // A value containing $$ holds display text before it and "longitude,latitude" after it;
        // without $$ the whole value is sent for an address search.
        String addressValue = fieldValues.get(fieldName);
        if (addressValue.indexOf("$$") > -1) {
            // "$$"为关键点标识
            String[] address = addressValue.split("\\$\\$");
            // Example: "Main St$$116.40,39.90" gives address Main St, longitude 116.40 and
            // latitude 39.90; "Main St$$" splits to one piece because trailing empties are
            // dropped, so the not-found toast shows.
            if (address.length > 1) {
                String[] longitudeAndLatitude = address[1].split(",");
                // The first number after $$ is always read as longitude and the second as
                // latitude; both must parse as floats.
                float longitude = Float.parseFloat(longitudeAndLatitude[0]);
                float latitude = Float.parseFloat(longitudeAndLatitude[1]);
                Intent mapIntent = new Intent();
                mapIntent.putExtra("longitude", longitude);
                mapIntent.putExtra("latitude", latitude);
                mapIntent.putExtra("address", address[0]);
                mapIntent.putExtra("searchType", "CoordinateSearch");
                mapIntent.setClass(
                        context,
                        ShowAddressOnMapActivity.class);

                context.startActivity(mapIntent);
            } else {
                Toast.makeText(context, "未找到该地址", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Intent mapIntent = new Intent(
                    context, ShowAddressOnMapActivity.class);
            mapIntent.putExtra("address", addressValue);
            mapIntent.putExtra("searchType", "AddressSearch");
            context.startActivity(mapIntent);
        }

    }

    /**
     * 发邮件
     *
     * @param fieldName 字段名
     */
    private static void sendEmail(View view, String fieldName, Map<String, String> fieldValues) {
        String email = fieldValues.get(fieldName);
        Uri uri = Uri.parse("mailto:" + email);
        Intent it = new Intent();
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        // Counts the apps that accept a mailto SENDTO intent: none gives a toast, exactly one is
        // started directly, and more than one go through a chooser titled with the translated
        // prompt.
        List<ResolveInfo> activities = view.getContext().getPackageManager().queryIntentActivities(i, 0);
        if (activities.size() < 1) {
            ToastUtils.showToast(view.getContext(), LanguageManager.translate("relatedApplicationsAreNotInstalled"));
        } else if (activities.size() > 1) {
            Intent in = Intent.createChooser(i, LanguageManager.translate("selectTheApplication"));
            view.getContext().startActivity(in);
        } else {
            view.getContext().startActivity(i);
        }
    }


}
