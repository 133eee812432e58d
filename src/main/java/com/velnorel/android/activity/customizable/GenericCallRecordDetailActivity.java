/*
 * Shows the details of one call record. On creation it finds its views, reads the record id,
 * entity name and label from the launching intent, sets the title and posts a list-view query for
 * at most one row matching that id. When the reply arrives, each returned field except the primary
 * key becomes a row holding a grey label and a right-aligned value, followed by a thin divider.
 * The rows are stacked in a vertical layout that replaces the scroll view's content. The back
 * image closes the screen.
 */
package com.velnorel.android.activity.customizable;

import com.velnorel.android.utils.ui.IdGenerator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;

import java.util.List;
import java.util.Map;

import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;

import com.velnorel.android.utils.http.WiseResponseHandler;

import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * 记录详情
 * 
 */
public class GenericCallRecordDetailActivity extends BaseActivity {
    public ImageView backButton;
    public Button actionButton;
    public RelativeLayout titleLayout;
    public ScrollView scrollView;
    public TextView titleView;
    /**
     * Set from intent extras in loadIntentData; entityName is sent with the query and recordId
     * goes into its criteria.
     */
    public String entityName;
    public String recordId;
    public String entityLabel;
    public boolean fromListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customizable_call_record_detail);
        // findViews must run first, because loadIntentData writes to titleView and
        // setClickListeners uses backButton, and both stay null until they are found.
        findViews();
        loadIntentData();
        setClickListeners();
    }

    /**
     * 设置各View点击事件
     */
    public final void setClickListeners() {
        backButton.setOnClickListener(this);
    }

    public final void findViews() {
        backButton = (ImageView) findViewById(R.id.call_record_detail_back_layout);
        actionButton = (Button) findViewById(R.id.call_record_detail_action_button);
        titleLayout = (RelativeLayout) findViewById(R.id.about_activity_titleLayout);
        scrollView = (ScrollView) findViewById(R.id.call_record_field_list_view);
        titleView = (TextView) findViewById(R.id.about_activit_title);

        // 隐藏按钮
        actionButton.setVisibility(View.GONE);

    }

    public final void loadIntentData() {
        Intent intent = getIntent();
        recordId = intent.getStringExtra("entityId");
        entityName = intent.getStringExtra("entityName");
        entityLabel = intent.getStringExtra("entityLabel");
        fromListFragment = intent.getBooleanExtra("isFromListFragment", false);
        titleView.setText(entityLabel + LanguageManager.get("particulars"));

        // The post is asynchronous, so this returns before any rows exist; the scroll view keeps
        // the layout's own content until the callback replaces it.
        queryRecordDetails();
    }

    public final void queryRecordDetails() {
        RequestParams recordParams = new RequestParams();
        // Starts at offset 0 and asks for one result, since only records.get(0) is ever displayed.
        recordParams.put("firstResult", "0");
        recordParams.put("maxResults", "1");
        recordParams.put("entityName", entityName);
        // The requested columns are joined by "@@@"; the rows built below follow the field list in
        // the response, not the order of this string.
        String fieldsName = "type@@@cpn@@@cdpn@@@startTime@@@endTime@@@duration@@@routeType@@@state";
        recordParams.put("fieldNames", fieldsName);

        String jobContactRelCriteria = " callRecordId = '" + recordId + "' ";
        recordParams.put("criteria", jobContactRelCriteria);        
        ApiClient.post("mobileApp/queryListView", recordParams,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        LogUtils.debug("AsyncHttpClient", content);

                        // On an error reply a toast shows the server message, with an empty
                        // fallback, and the current content is left as it is.
                        if (JsonUtils.isError(content)) {
                            ToastUtils.show(GenericCallRecordDetailActivity.this,
                                    JsonUtils.getErrorMessage(content, ""));
                            return;
                        }

                        DynamicListViewJsonEntity listViewEntity = JsonUtils
                                .parseListView(content);
                        List<ListViewField> fields = listViewEntity
                                .getFieldList();
                        List<Map<String, String>> records = listViewEntity
                                .getData();
                        // If the field list or the data is missing or empty, nothing is drawn, so
                        // an id that matches no record leaves the screen unchanged.
                        if (fields != null && records != null && !records.isEmpty()) {
                            // One dip in pixels, used as the unit for every margin and for the
                            // divider height in the builders below.
                            final int oneDipPx = DensityUtils.dipToPx(
                                    GenericCallRecordDetailActivity.this, 1.0F);
                            // A ScrollView can hold only one direct child, so its old content is
                            // cleared before detailsLayout is added at the end.
                            scrollView.removeAllViews();
                            LinearLayout detailsLayout = new LinearLayout(
                                    GenericCallRecordDetailActivity.this);
                            detailsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            detailsLayout.setOrientation(LinearLayout.VERTICAL);

                            for (ListViewField field : fields) {
                                String fieldType = field.getFieldType();

                                // skip the primary key field
                                if ("primarykey".equals(fieldType)) {
                                    continue;
                                }

                                String valName = field.getFieldName();
                                String valLabel = field.getDisplayLabel();
                                // Values come only from the first row; a field whose name has no
                                // key in that map gets null from Map.get.
                                String valContent = records.get(0).get(valName);

                                // row: label + value
                                RelativeLayout addressLayout = new RelativeLayout(
                                        GenericCallRecordDetailActivity.this);
                                addressLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                                final TextView nameView = buildLabelView(
                                        oneDipPx, valLabel);
                                addressLayout.addView(nameView);

                                // The value view is placed using nameView's id, so the label has
                                // to be built first and passed in.
                                final TextView valueView = buildValueView(
                                        oneDipPx, valContent, nameView);
                                addressLayout.addView(valueView);
                                detailsLayout.addView(addressLayout);
                                detailsLayout
                                        .addView(buildDivider(
                                                oneDipPx,
                                                LinearLayout.LayoutParams.MATCH_PARENT));
                            }

                            scrollView.addView(detailsLayout);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, then the screen closes only when the back image was
        // clicked.
        super.onClick(v);
        if (v.getId() == R.id.call_record_detail_back_layout) {
            finish();
            return;
        }
    }

    public final TextView buildLabelView(final int density, String label) {
        // nameView
        final TextView nameView = new TextView(
                GenericCallRecordDetailActivity.this);
        // A generated id is needed because the value view's RIGHT_OF and ALIGN_BOTTOM rules refer
        // to this view by id.
        nameView.setId(IdGenerator.nextId());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setTextColor(Color.parseColor("#7A666666"));// 半透明灰色文字
        nameView.setText(label);
        // The size is a fixed 220 by 100 raw pixels and does not scale with density. The margins
        // do scale: with oneDipPx of 2 they become 12, 4, 4 and 4 px for left, top, right and
        // bottom.
        RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(220,
                100);
        nameViewParams.setMargins(density * 6, density * 2, density * 2,
                density * 2);
        nameView.setLayoutParams(nameViewParams);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        return nameView;
    }

    public final TextView buildValueView(final int density, String value,
            TextView nameView) {
        // valueView
        final TextView valueView = new TextView(
                GenericCallRecordDetailActivity.this);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueView.setTextColor(getResources().getColor(R.color.blue_dark));
        valueView.setText(value);
        RelativeLayout.LayoutParams valueViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 100);
        // The value fills the space to the right of the label and shares its bottom edge. Both
        // views are 100 px tall, so each label and value line up in one row.
        valueViewParams.addRule(RelativeLayout.RIGHT_OF, nameView.getId());
        valueViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, nameView.getId());
        // With oneDipPx of 2 these margins become 12, 4, 16 and 4 px; the larger right margin
        // keeps right-aligned text off the screen edge.
        valueViewParams.setMargins(density * 6, density * 2, density * 8,
                density * 2);
        valueView.setLayoutParams(valueViewParams);
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        return valueView;
    }

    public final TextView buildDivider(final int density, int width) {
        // dividerView
        TextView dividerView = new TextView(
                GenericCallRecordDetailActivity.this);
        // Builds a strip one dip high that shows only its grey background. It has 4-dip margins on
        // the left and top and 2-dip margins on the right and bottom.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, density * 1);
        dividerParams.setMargins(density * 4, density * 4, density * 2,
                density * 2);
        dividerView.setLayoutParams(dividerParams);
        dividerView.setBackgroundColor(0xFFD1D2D3);
        return dividerView;
    }
}
