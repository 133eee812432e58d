/*
 * Shows a screen listing an account's phone numbers and its contacts' phone numbers, each number
 * with buttons to call or text it. onCreate reads the account map, contact list and state flag
 * from the launching Intent, then buildCallList turns them into cards of rows inside
 * layoutContainer. Each row and button gets a PhoneNumberClickListener that places a call, opens
 * an SMS composer, or opens EventActivity with the owner's ids and names. EventActivity is started
 * with request code 1, and onActivityResult passes result 1010 back to this screen's caller before
 * closing it.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectPhoneNumberToCallActivity extends BaseActivity {

    /**
     * Replaced in onCreate by the "accountData" extra, so it is null when the caller sent none.
     * buildCallList reads its "accountName", "phone" and "phone2" keys, and the whole map becomes
     * the event parameters for the account's rows.
     */
    private HashMap<String, String> accountData = new HashMap<String, String>();

    /**
     * Replaced by the "contactData" extra, and null when it is absent. Each map supplies
     * "contactName", "mobilePhone" and "phone", and in the "accountHome" state buildCallList
     * writes the account id and name into these same maps.
     */
    private ArrayList<Map<String, String>> contactData = new ArrayList<Map<String, String>>();

    /**
     * All cards, dividers and the no-data tip are appended here, in the order buildCallList builds
     * them.
     */
    private LinearLayout layoutContainer;

    /**
     * Only the value "accountHome" changes behaviour: it makes onCreate read accountId and
     * accountName, and makes buildCallList copy them into every contact map.
     */
    private String accountState;

    private String accountId;// 从客户页面传过来的客户id。联系人会用到

    private String accountName;// 从客户页面传过来的客户名称。联系人会用到

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing.
        this.setContentView(R.layout.select_phone_number_to_call_activity_layout_view);

        ImageView ok = (ImageView) findViewById(R.id.select_phone_number_to_call_return);
        layoutContainer = (LinearLayout) findViewById(R.id.select_phone_number_to_call_activity_layout_container);

        Intent it = getIntent();
        accountState = it.getStringExtra("accountState");
        // These casts are unchecked. A missing extra gives null, and buildCallList checks for null
        // on both fields.
        accountData = (HashMap<String, String>) it.getSerializableExtra("accountData");
        contactData = (ArrayList<Map<String, String>>) it
                .getSerializableExtra("contactData");

        // In any other state accountId and accountName stay null, and the contact maps are left as
        // they arrived.
        if ("accountHome".equals(accountState)) {
            accountId = it.getStringExtra("accountId");
            accountName = it.getStringExtra("accountName");
        }
        // Runs after every field has been assigned, because the list it builds depends on all of
        // them.
        buildCallList();

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                ActivityTransitions.finishActivity(SelectPhoneNumberToCallActivity.this);
            }
        });
    }

    /**
     * Builds the account card, then one card per contact, then the no-data tip if nothing was
     * usable. A card appears only when at least one of its numbers is non-null and non-empty.
     * Every number becomes a row whose body opens an event and whose buttons call or text.
     */
    private void buildCallList() {

        // Only an account with no numbers sets this to true. A contact that has a number sets it
        // back to false.
        boolean isEmpty = false;

        if (accountData != null) {
            String accountName = accountData.get("accountName");
            String phone = accountData.get("phone");// 电话
            String phone2 = accountData.get("phone2");

            // For example, phone = "" and phone2 = null fail both tests, so no account card is
            // built and the else branch marks the list empty.
            if ((phone != null && !phone.equals("")) || (phone2 != null && !phone2.equals(""))) {
                LinearLayout label = new LinearLayout(this);
                label.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));
                label.setOrientation(LinearLayout.VERTICAL);

                View labelView = getLayoutInflater().inflate(
                        R.layout.select_phone_number_to_call_activity_label_view,
                        null);
                TextView tv_label = (TextView) labelView
                        .findViewById(R.id.select_phone_number_to_call_activity_entity_label);
                TextView tv_name = (TextView) labelView
                        .findViewById(R.id.select_phone_number_to_call_activity_entity_name);
                // The card header shows the translated entity type above the entity's name.
                tv_label.setText(LanguageManager.translate("account"));
                tv_name.setText(accountName);
                label.addView(labelView);
                addDivider(label);

                LinearLayout phonesLayout = new LinearLayout(this);
                phonesLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));
                phonesLayout.setOrientation(LinearLayout.VERTICAL);

                // Each of the two account numbers gets its own row, so an account with both
                // numbers shows two rows under one header.
                if (phone != null && !phone.equals("")) {

                    View phoneView = getLayoutInflater().inflate(
                            R.layout.select_phone_number_to_call_activity_number_view, null);
                    // 实现点击
                    phoneView.setOnClickListener(new PhoneNumberClickListener(
                            phone, accountData, "EVENTPHONE"));

                    TextView tv_phoneLabel = (TextView) phoneView
                            .findViewById(R.id.select_phone_number_to_call_activity_phone_label);
                    TextView tv_phoneNumber = (TextView) phoneView
                            .findViewById(R.id.select_phone_number_to_call_activity_phone_value);
                    Button btn_sendSms = (Button) phoneView
                            .findViewById(R.id.select_phone_number_to_call_activity_send_sms);
                    Button btn_send = (Button) phoneView
                            .findViewById(R.id.select_phone_number_to_call_activity_send_phone);
                    // The SMS button is always shown. The pattern below accepts exactly 11 digits
                    // starting with 1: "13812345678" matches, "0211234567" does not.
                    btn_sendSms.setVisibility(View.VISIBLE);
                    // 判断手机号码
                    if (phone.matches("^(1[0-9])\\d{9}$")) {
                        // 手机号码
                        btn_send.setOnClickListener(new PhoneNumberClickListener(phone,
                                "CALL"));
                        // Only numbers that match the pattern get an SMS listener.
                        btn_sendSms.setOnClickListener(new PhoneNumberClickListener(phone,
                                "SMS"));
                    } else {
                        // 座机
                        btn_send.setOnClickListener(new PhoneNumberClickListener(phone,
                                "CALL"));
                        // For a non-matching number the SMS button is only greyed. It has no
                        // listener of its own, so tapping it does nothing here.
                        btn_sendSms.setTextColor(getResources().getColor(R.color.gainsboro));
                    }

                    tv_phoneLabel.setText(LanguageManager.translate("phone"));
                    tv_phoneNumber.setText(phone);
                    phonesLayout.addView(phoneView);
                    addDivider(phonesLayout);
                }

                // Same row construction as for phone, with phone2 as both the shown number and the
                // number that is dialled.
                if (phone2 != null && !phone2.equals("")) {

                    View phoneView = getLayoutInflater().inflate(
                            R.layout.select_phone_number_to_call_activity_number_view, null);
                    // 实现点击
                    phoneView.setOnClickListener(new PhoneNumberClickListener(
                            phone2, accountData, "EVENTPHONE"));

                    TextView tv_phoneLabel = (TextView) phoneView
                            .findViewById(R.id.select_phone_number_to_call_activity_phone_label);
                    TextView tv_phoneNumber = (TextView) phoneView
                            .findViewById(R.id.select_phone_number_to_call_activity_phone_value);
                    Button btn_sendSms = (Button) phoneView
                            .findViewById(R.id.select_phone_number_to_call_activity_send_sms);
                    Button btn_send = (Button) phoneView
                            .findViewById(R.id.select_phone_number_to_call_activity_send_phone);
                    btn_sendSms.setVisibility(View.VISIBLE);
                    // 判断手机号码
                    if (phone2.matches("^(1[0-9])\\d{9}$")) {
                        // 手机号码
                        btn_send.setOnClickListener(new PhoneNumberClickListener(phone2,
                                "CALL"));
                        btn_sendSms.setOnClickListener(new PhoneNumberClickListener(phone2,
                                "SMS"));
                    } else {
                        // 座机
                        btn_send.setOnClickListener(new PhoneNumberClickListener(phone2,
                                "CALL"));
                        btn_sendSms.setTextColor(getResources().getColor(R.color.gainsboro));
                    }

                    tv_phoneLabel.setText(LanguageManager.translate("phone"));
                    tv_phoneNumber.setText(phone2);
                    phonesLayout.addView(phoneView);
                    addDivider(phonesLayout);
                }

                label.addView(phonesLayout);
                layoutContainer.addView(label);
                // The divider after the account card goes into the container itself. Contact cards
                // get no divider at this level.
                addDivider(layoutContainer);
            } else {
                isEmpty = true;
            }
        }

        // Contacts are handled in list order, and each one can produce one card with up to two
        // rows.
        if (contactData != null) {

            for (Iterator<Map<String, String>> it = contactData.iterator(); it.hasNext(); ) {
                Map<String, String> entity = it.next();
                String contactName = entity.get("contactName");// 联系人的姓名
                String mobilePhone = entity.get("mobilePhone");// 手机号
                String phone = entity.get("phone");// 电话

                // This writes into the map held by contactData. The EVENTPHONE listener for this
                // contact holds the same map, so its EventActivity extras carry the account id and
                // name.
                if ("accountHome".equals(accountState)) {
                    entity.put("accountId", accountId);
                    entity.put("accountName", accountName);
                }
                // A contact with neither number gets no card and only affects isEmpty, in the else
                // branch.
                if ((mobilePhone != null && !mobilePhone.equals("")) || (phone != null && !phone.equals(""))) {
                    LinearLayout label = new LinearLayout(this);
                    label.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    label.setOrientation(LinearLayout.VERTICAL);

                    View labelView = getLayoutInflater()
                            .inflate(R.layout.select_phone_number_to_call_activity_label_view,null);
                    TextView tv_label = (TextView) labelView.findViewById(R.id.select_phone_number_to_call_activity_entity_label);
                    TextView tv_name = (TextView) labelView.findViewById(R.id.select_phone_number_to_call_activity_entity_name);

                    tv_label.setText(LanguageManager.translate("contact"));
                    tv_name.setText(contactName);

                    label.addView(labelView);
                    addDivider(label);

                    LinearLayout phonesLayout = new LinearLayout(this);
                    phonesLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    phonesLayout.setOrientation(LinearLayout.VERTICAL);

                    if (mobilePhone != null && !mobilePhone.equals("")) {
                        View phoneView = getLayoutInflater()
                                .inflate(R.layout.select_phone_number_to_call_activity_number_view,null);
                        // 实现点击
                        phoneView.setOnClickListener(new PhoneNumberClickListener(mobilePhone, entity, "EVENTPHONE"));

                        TextView tv_phoneLabel = (TextView) phoneView
                                .findViewById(R.id.select_phone_number_to_call_activity_phone_label);
                        TextView tv_phoneNumber = (TextView) phoneView
                                .findViewById(R.id.select_phone_number_to_call_activity_phone_value);
                        Button btn_sendSms = (Button) phoneView
                                .findViewById(R.id.select_phone_number_to_call_activity_send_sms);
                        Button btn_send = (Button) phoneView
                                .findViewById(R.id.select_phone_number_to_call_activity_send_phone);
                        btn_sendSms.setVisibility(View.VISIBLE);
                        // 判断手机号码
                        if (mobilePhone.matches("^(1[0-9])\\d{9}$")) {
                            // 手机号码
                            btn_send.setOnClickListener(new PhoneNumberClickListener(mobilePhone,
                                            "CALL"));
                            btn_sendSms.setOnClickListener(new PhoneNumberClickListener(mobilePhone,
                                            "SMS"));
                        } else {
                            // 座机
                            btn_send.setOnClickListener(new PhoneNumberClickListener(mobilePhone,
                                            "CALL"));
                            btn_sendSms.setTextColor(getResources().getColor(R.color.gainsboro));
                        }

                        // The mobile label comes from a string resource, while the other labels go
                        // through LanguageManager.translate.
                        tv_phoneLabel.setText(R.string.mobilePhone);
                        tv_phoneNumber.setText(mobilePhone);
                        phonesLayout.addView(phoneView);
                        addDivider(phonesLayout);
                    }

                    if (phone != null && !phone.equals("")) {
                        View phoneView = getLayoutInflater().inflate(R.layout.select_phone_number_to_call_activity_number_view, null);
                        // 实现点击
                        phoneView.setOnClickListener(new PhoneNumberClickListener(phone, entity, "EVENTPHONE"));

                        TextView tv_phoneLabel = (TextView) phoneView
                                .findViewById(R.id.select_phone_number_to_call_activity_phone_label);
                        TextView tv_phoneNumber = (TextView) phoneView
                                .findViewById(R.id.select_phone_number_to_call_activity_phone_value);
                        Button btn_sendSms = (Button) phoneView
                                .findViewById(R.id.select_phone_number_to_call_activity_send_sms);
                        Button btn_send = (Button) phoneView
                                .findViewById(R.id.select_phone_number_to_call_activity_send_phone);
                        // Unlike the mobilePhone row, this row never sets the SMS button's
                        // visibility. The button keeps whatever the layout gives it.
                        if (phone.matches("^(1[0-9])\\d{9}$")) {
                            // 手机号码
                            btn_send.setOnClickListener(new PhoneNumberClickListener(phone,
                                            "CALL"));
                            btn_sendSms.setOnClickListener(new PhoneNumberClickListener(phone,
                                            "SMS"));
                        } else {
                            // 座机
                            btn_send.setOnClickListener(new PhoneNumberClickListener(phone,
                                            "CALL"));
                            btn_sendSms.setTextColor(getResources().getColor(R.color.gainsboro));
                        }
                        tv_phoneLabel.setText(LanguageManager.translate("phone"));
                        tv_phoneNumber.setText(phone);
                        phonesLayout.addView(phoneView);
                        addDivider(phonesLayout);
                    }
                    label.addView(phonesLayout);
                    layoutContainer.addView(label);
                    // Any contact with a number clears the empty flag, even when the account had
                    // no numbers.
                    isEmpty = false;
                } else {
                    // Both branches leave isEmpty as it was, so a contact with no numbers never
                    // changes the result.
                    if (!isEmpty) {
                        isEmpty = false;
                    } else {
                        isEmpty = true;
                    }
                }
            }
        }

        // Trace: the account has no numbers (true), contact A has none (stays true), contact B has
        // a mobile (false), so no tip appears. With both extras absent, the tip is the only child
        // added.
        if ((accountData == null && contactData == null) || isEmpty == true) {
            View v = getLayoutInflater().inflate(R.layout.page_no_data_tips, null);
            layoutContainer.addView(v);
        }
    }

    /**
     * Appends a full-width line one pixel high in a fixed dark colour, drawn as an empty TextView
     * with a background colour.
     */
    private void addDivider(LinearLayout vg) {
        TextView ruler = new TextView(this);
        ruler.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
        ruler.setBackgroundColor(Color.rgb(0x00, 0x33, 0x66));
        vg.addView(ruler);
    }

    /**
     * Its public (View) signature is the form Android accepts for a handler named in a layout's
     * onClick attribute.
     */
    public void back(View v) {
        finish();
    }

    /**
     * Inner (non-static) class, so it can call the activity's requestCallPermission,
     * startActivityForResult and the EventActivity constructor through
     * SelectPhoneNumberToCallActivity.this.
     */
    class PhoneNumberClickListener implements OnClickListener {
        String phoneNumber;
        String action;// "CALL"：拨号，"SMS"：发短信，"EVENTPHONE"：打开事件页面
        /**
         * Set only by the three-argument constructor, and read only in the EVENTPHONE branch.
         * Every EVENTPHONE listener in buildCallList uses that constructor.
         */
        Map<String, String> eventParams;

        public PhoneNumberClickListener(String phoneNumber,
                                        Map<String, String> eventParams, String action) {
            this.phoneNumber = phoneNumber;
            this.action = action;
            this.eventParams = eventParams;
        }

        /**
         * Leaves eventParams null, so this form suits only "CALL" or "SMS".
         */
        public PhoneNumberClickListener(String phoneNumber, String action) {
            this.phoneNumber = phoneNumber;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // The toast does not stop the method, so the chosen action still runs with the empty
            // or null number.
            if (phoneNumber == null || phoneNumber.equals("")) {
                ToastUtils.showToast(v.getContext(), LanguageManager.translate("PhomeNumberIsEmpty"));
            }

            // A null action counts as "CALL". The dialling goes through requestCallPermission,
            // which is inherited from BaseActivity.
            if (action == null || (action != null && action.equals("CALL"))) {

                requestCallPermission(SelectPhoneNumberToCallActivity.this, phoneNumber);
            } else if (action != null && action.equals("SMS")) {
                // ACTION_SENDTO with an "smsto:" URI opens a messaging app with the number filled
                // in. For example, "13812345678" becomes "smsto:13812345678".
                Intent msgIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                v.getContext().startActivity(msgIntent);
            } else if (action != null && action.equals("EVENTPHONE")) {
                Intent it = new Intent(SelectPhoneNumberToCallActivity.this,
                        EventActivity.class);

                // A missing key in eventParams becomes a null extra. For example, the account map
                // gives contactId and contactName only if it holds those keys.
                it.putExtra("systemTypeCode", 1);
                it.putExtra("pageTransParam", "homePage");
                it.putExtra("accountId", eventParams.get("accountId"));
                it.putExtra("accountName", eventParams.get("accountName"));
                it.putExtra("contactId", eventParams.get("contactId"));
                it.putExtra("contactName", eventParams.get("contactName"));
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(it, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the EventActivity launch, with request code 1, are handled.
        if (requestCode == 1) {
            if (data != null) {
                // A 1010 result carrying data is passed on unchanged to this screen's caller, and
                // this screen closes. Other codes, or a null data Intent, leave it open.
                if (resultCode == 1010) {
                    setResult(1010, data);
                    finish();
                }
            }
        }

    }
}
