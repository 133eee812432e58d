/*
 * Lists businesses passed in as JSON and lets the user open one in the detail screen to select it.
 * onCreate parses the "businessResponse" extra into label and value maps and builds one row for
 * each entry, coloring the first match of the "searchVal" extra in red. Tapping a row opens
 * AccountBusinessInfomationActivity in result mode with request code 10001. When that screen
 * returns 10002, its JSON is forwarded to this screen's caller with result code 10004, and the
 * list closes.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 工商信息列表界面
 *
 */
public class AccountBusinessInfomationListActivity extends BaseActivity {

    private TextView titleTv;

    private ImageView returnButton;

    private Button saveButton;

    private LinearLayout contentLayout;

    /**
     * Replaced in onCreate by the parsed extra; "label" is the row text and "value" is the
     * business id sent to the detail screen.
     */
    private List<HashMap<String, String>> businessList = new ArrayList<HashMap<String, String>>();

    /**
     * Null or empty turns highlighting off.
     */
    private String searchVal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_business_infomation_list_activity);

        returnButton = (ImageView) findViewById(R.id.account_business_infomation_list_activity_return);
        saveButton = (Button) findViewById(R.id.account_business_infomation_list_activity_save);

        contentLayout = (LinearLayout) findViewById(R.id.account_business_infomation_list_activity_content);

        titleTv = (TextView) findViewById(R.id.custom_add_filter_items_list_activity_type_title_tv);
        titleTv.setText(LanguageManager.translateWithFallback("businessInfo", "listing"));

        String businessListValue;

        businessListValue = getIntent().getStringExtra("businessResponse");
        searchVal = getIntent().getStringExtra("searchVal");

        businessList = JsonUtils.parseList(businessListValue,
                new TypeToken<List<HashMap<String, String>>>() {}
        );

        fillBusinessList();
        bindListeners();
    }

    private void fillBusinessList() {
        // Clears the container first, so calling this again rebuilds the list instead of appending
        // duplicates.
        contentLayout.removeAllViews();

        for (final HashMap<String, String> item : businessList) {
            addBusinessItem(item);
        }

    }

    private void addBusinessItem(final HashMap<String, String> item) {
        View convertView = LayoutInflater.from(AccountBusinessInfomationListActivity.this).
                inflate(R.layout.account_business_infomation_activity_text_build_layout, null);

        TextView labelTv = (TextView) convertView
                .findViewById(R.id.account_business_infomation_activity_text_build_label_tv);

        TextView valueTv = (TextView) convertView
                .findViewById(R.id.account_business_infomation_activity_text_build_value_et);

        // The label view is hidden, and the business label is shown in the value view instead.
        labelTv.setVisibility(View.GONE);

        // 高亮显示搜索关键字
        if (searchVal != null && !"".equals(searchVal)) {
            String labelText = item.get("label");

            // The match is case-sensitive, and only the first match is colored; for example, the
            // label "ABCDE" with searchVal "CD" gives start 2 and end 4, so "C" and "D" turn red.
            int start = labelText.indexOf(searchVal);

            if (start >= 0) {

                int end = labelText.indexOf(searchVal) + searchVal.length();

                SpannableStringBuilder style = new SpannableStringBuilder(labelText);

                style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                valueTv.setText(style);
            } else {
                valueTv.setText(item.get("label"));
            }

        } else {
            valueTv.setText(item.get("label"));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry's "value" is sent as the id the detail screen queries.
                String businessId = item.get("value");

                Intent intent = new Intent(AccountBusinessInfomationListActivity.this, AccountBusinessInfomationActivity.class);
                intent.putExtra("businessId", businessId);
                // Result mode makes the detail screen show its save button, which returns code
                // 10002.
                intent.putExtra("isForResult", true);
                AccountBusinessInfomationListActivity.this.startActivityForResult(intent, 10001);
            }
        });

        contentLayout.addView(convertView);
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the return button is matched here.
        switch (v.getId()) {
            case R.id.account_business_infomation_list_activity_return:
                AccountBusinessInfomationListActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or result code, such as leaving the detail screen without saving, does
        // nothing and keeps the list open.
        switch (requestCode) {
            case 10001:
                switch (resultCode) {
                    case 10002:
                        // The detail screen always attaches an intent with this extra when it
                        // sends 10002, so data is present here.
                        String businessResponse = data.getStringExtra("businessResponse");

                        Intent intent = new Intent();

                        intent.putExtra("businessResponse", businessResponse);
                        // Passes the chosen record up one more level under the same extra key,
                        // using its own result code 10004.
                        setResult(10004, intent);
                        AccountBusinessInfomationListActivity.this.finish();
                        break;
                }
                break;
        }
    }
}
