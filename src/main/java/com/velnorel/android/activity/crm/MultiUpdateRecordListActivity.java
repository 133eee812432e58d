/*
 * Lets the user pick one record from a list and returns its objectId to the calling activity. The
 * launching intent supplies flow context and a JSON response, whose title map and record list feed
 * an adapter that tracks a single checked row. Tapping a row moves the check. Save returns
 * RESULT_OK with the objectId plus the echoed flow context, and back closes without setting a
 * result. initView must run before initData, because initData attaches the adapter to listView.
 */
package com.velnorel.android.activity.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.crm.MultiUpdateRecordListAdapter;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists records for selection; the chosen record's objectId is returned as the activity result.
 */
public class MultiUpdateRecordListActivity extends BaseActivity {

    private Button saveButton;

    private ImageView backImageView;

    private ListView listView;

    private MultiUpdateRecordListAdapter adapter;

    private String flowEntityName;

    private String flowStepId;

    private String layoutType;

    private String historyId;

    /**
     * Starts both collections empty, so the adapter still gets them when the response lacks the
     * title or records key.
     */
    public MultiUpdateRecordListActivity() {
        titleMap = new HashMap<String, String>();
        records = new ArrayList<HashMap<String, String>>();
    }

    private Map<String, String> titleMap;

    private List<HashMap<String, String>> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_update_record_list_activity);
        initView();
        initData();
    }

    private void initView() {
        listView = (ListView) this.findViewById(R.id.multi_update_record_list_activity_listview);

        saveButton = (Button) this.findViewById(R.id.multi_update_record_list_activity_save_btn);

        backImageView = (ImageView) this.findViewById(R.id.multi_update_record_list_activity_back_img);

        // The activity is the listener for both views, and onClick tells them apart by view id.
        saveButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }

    private void initData() {
        final Intent dataIntent = getIntent();
        flowEntityName = dataIntent.getStringExtra("flowEntityName");
        flowStepId = dataIntent.getStringExtra("flowStepId");
        // These four extras are only stored so they can be echoed back in the result intent on
        // save.
        historyId = getIntent().getStringExtra("historyId");
        layoutType = getIntent().getStringExtra("layoutType");
        final String responseData = dataIntent.getStringExtra("responseData");
        // Both keys must be present. If either is missing, the empty defaults from the constructor
        // stay and the list shows no rows.
        if (JsonUtils.hasKey(responseData, "title") && JsonUtils.hasKey(responseData, "records")) {
            final String titleJSONObject = JsonUtils.getString(responseData, "title");
            final String recordsJSONArray = JsonUtils.getString(responseData, "records");
            titleMap = JsonUtils.parseMap(titleJSONObject);
            records = JsonUtils.parseList(recordsJSONArray, new TypeToken<List<HashMap<String, String>>>(){});
            for(int i = 0; i< records.size(); i++){

            }
        }
        adapter = new MultiUpdateRecordListAdapter(this, records, titleMap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
                // Selection state lives only in the adapter. notifyDataSetChanged redraws the rows
                // so the check mark moves, and save later reads the choice through getCheckedData.
                adapter.setCheckedPosition(position);
                adapter.notifyDataSetChanged();
                final HashMap<String, String> selectedItem = (HashMap<String, String>) adapter.getItem(position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.multi_update_record_list_activity_back_img:
                // No setResult is called here, so the caller receives the default cancelled
                // result.
                finish();
                ActivityTransitions.applyExitTransition(this);
                break;
            case R.id.multi_update_record_list_activity_save_btn:
                final HashMap<String, String> selectedItem = adapter.getCheckedData();
                // A null or empty map means no row is checked. In that case a toast is shown and
                // the activity stays open.
                if(null != selectedItem && selectedItem.size() > 0) {
                    final Intent intent = new Intent();
                    // objectId comes from the checked record's own fields. The remaining extras
                    // are passed through unchanged and are null if the launching intent did not
                    // supply them.
                    intent.putExtra("objectId", selectedItem.get("objectId"));
                    intent.putExtra("flowEntityName", flowEntityName);
                    intent.putExtra("flowStepId", flowStepId);
                    intent.putExtra("historyId", historyId);
                    intent.putExtra("layoutType", layoutType);
                    // The result is set before finish so that it is delivered to the caller.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    ActivityTransitions.applyExitTransition(this);
                }else{
                    Toast.makeText(this, LanguageManager.translate("atLeastSelectedOneRecord"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
