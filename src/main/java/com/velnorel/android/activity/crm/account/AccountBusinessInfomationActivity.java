/*
 * Shows one business registration record as read-only label and value rows, which it fetches from
 * the server by id. onCreate reads "businessId" and "isForResult" from the intent, shows the save
 * button only in result mode, posts the query and binds the click handlers. A successful response
 * is kept whole in businessResponse, and its "layout" array rebuilds the rows. Save hands that raw
 * JSON back with result code 10002, the value the list screen checks for.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.HashMap;
import java.util.List;

/**
 * 工商信息详情界面
 *
 */
public class AccountBusinessInfomationActivity extends BaseActivity {

    private TextView titleTv;

    private ImageView returnButton;

    private Button saveButton;

    private LinearLayout contentLayout;

    private String businessId;

    /**
     * When true, the screen was opened to pick a record, and the save button becomes visible.
     */
    private boolean isForResult = false;

    /**
     * Stays empty until a successful response arrives, so pressing save earlier returns "".
     */
    private String businessResponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_business_infomation_activity);

        returnButton = (ImageView) findViewById(R.id.account_business_infomation_activity_return);
        saveButton = (Button) findViewById(R.id.account_business_infomation_activity_save);

        contentLayout = (LinearLayout) findViewById(R.id.account_business_infomation_activity_content);

        titleTv = (TextView) findViewById(R.id.custom_add_filter_items_activity_type_title_tv);
        titleTv.setText(LanguageManager.translateWithFallback("businessInfo", "particulars"));

        businessId = getIntent().getStringExtra("businessId");
        isForResult = getIntent().getBooleanExtra("isForResult", false);

        if (isForResult) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }

        loadBusinessInfo(businessId);

        bindListeners();
    }

    private void loadBusinessInfo(String businessId) {
        final String targetMethod = "MobileBusinessCircle/queryBusinessInfo";

        RequestParams params = new RequestParams();
        params.put("id", businessId);
        params.put("type", "update");

        HttpUtils.postRequest(targetMethod, params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String json) {
                // There are three outcomes: an empty body or an "error_msg" key each show a toast,
                // and anything else is stored and rendered.
                if (JsonUtils.isEmpty(json)) {
                    ToastUtils.showToast(AccountBusinessInfomationActivity.this, JsonUtils.optString(json, ""));
                } else if (JsonUtils.hasKey(json, "error_msg")) {
                    ToastUtils.showToast(AccountBusinessInfomationActivity.this,
                            JsonUtils.getString(json, "error_msg"));
                } else {
                    businessResponse = json;
                    String layoutStr = JsonUtils.getString(json, "layout");
                    List<HashMap<String, String>> businessLayoutList = JsonUtils.parseList(layoutStr,
                            new TypeToken<List<HashMap<String, String>>>() {}
                    );
                    // Old rows are cleared only when the new layout has entries, so an empty or
                    // unparsable layout leaves the current rows in place.
                    if (businessLayoutList != null && businessLayoutList.size() > 0) {
                        contentLayout.removeAllViews();
                        for (HashMap<String, String> item : businessLayoutList) {
                            addInfoRow(item);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each map supplies "label" and "value"; a missing key gives null, which the TextView shows as
     * empty text.
     */
    private void addInfoRow(HashMap<String, String> item) {
        View convertView = LayoutInflater.from(AccountBusinessInfomationActivity.this).
                inflate(R.layout.account_business_infomation_activity_text_build_layout, null);

        TextView labelTv = (TextView) convertView.
                findViewById(R.id.account_business_infomation_activity_text_build_label_tv);
        TextView valueTv = (TextView) convertView.
                findViewById(R.id.account_business_infomation_activity_text_build_value_et);

        labelTv.setText(item.get("label"));
        valueTv.setText(item.get("value"));

        // Disabled so the value is display-only.
        valueTv.setEnabled(false);
        contentLayout.addView(convertView);
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs before the id switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.account_business_infomation_activity_return:
                AccountBusinessInfomationActivity.this.finish();
                break;
            case R.id.account_business_infomation_activity_save:
                Intent intent = new Intent();
                intent.putExtra("businessResponse", businessResponse);
                // Uses a custom result code instead of RESULT_OK; the list screen matches this
                // exact value, so the two must change together.
                setResult(10002, intent);
                AccountBusinessInfomationActivity.this.finish();
                break;
        }
    }
}
