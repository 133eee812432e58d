/*
 * Lets the user pick business units from a server-loaded list and hands the picks back to the
 * caller as JSON. onCreate wires the views and starts fetchBusinessUnits, whose asynchronous
 * callback turns each returned row into a BusinessBean and passes the list to showBusinessUnits.
 * showBusinessUnits binds the adapter and the alphabetic bar, then toggles row selection on click.
 * The toggle updates both the adapter's static isSelected map and the local selectedBusinesses
 * list. The done button serializes that list into the activity result, but only when the starting
 * intent names "EventActivity".
 */
package com.velnorel.android.activity.addressbook;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.adapter.crm.account.SelectBusinessToSendAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.crm.account.BusinessBean;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectBusinessunitActivitiy extends BaseActivity {
    private ImageView returnButton;
    private ListView listView;
    private SelectBusinessToSendAdapter adapter;
    private List<BusinessBean> businessList;
    private TextView fastPositionView;
    private QuickAlphabeticBar alphabeticBar;
    private List<Map<String, String>> businessMaps;
    private ImageView doneButton;
    private Button selectAllButton;
    private Button deselectAllButton;
    private TextView emptyTextView;
    private TextView titleView;

    /**
     * Beans in the order they were ticked; this is the exact list the done button turns into JSON,
     * so it must stay in step with the isSelected flags.
     */
    private List<BusinessBean> selectedBusinesses = new ArrayList<BusinessBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contacts_to_send_activity);
        listView = (ListView) findViewById(R.id.select_contacts_tosend_activity_listview);
        // Until the fetch succeeds with at least one row, no adapter is set, so this empty view is
        // what the user sees.
        listView.setEmptyView(findViewById(R.id.emptyText));
        fastPositionView = (TextView) findViewById(R.id.select_contacts_tosend_activity_fast_position);
        titleView = (TextView) findViewById(R.id.topbar_title);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.select_contacts_tosend_activity_fast_scroller);
        // The request is asynchronous, so the done and return buttons below are wired before any
        // result arrives.
        fetchBusinessUnits();
        doneButton = (ImageView) findViewById(R.id.btn_done);
        returnButton = (ImageView) findViewById(R.id.select_contacts_btn_return);
        doneButton.setImageDrawable(MaterialIcon.getDrawable(this, "ic_done",
                Color.parseColor("#ffffff"), 64));

        selectAllButton = (Button) findViewById(R.id.select_contacts_tosend_activity_select_all);
        deselectAllButton = (Button) findViewById(R.id.select_contacts_tosend_activity_deselect_all);
        emptyTextView = (TextView) findViewById(R.id.empty_text);

        // This layout is shared with other pickers; bulk select controls and the extra empty text
        // are hidden because this screen only supports per-row toggling.
        selectAllButton.setVisibility(View.GONE);
        deselectAllButton.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);

        // The return button routes to this activity's onClick, which finishes the screen.
        returnButton.setOnClickListener(this);
        titleView.setText(LanguageManager.translate("selectUnit"));
        Intent intent = getIntent();
        String activity = intent.getStringExtra("selectBussinessActivity");
        // Without the "selectBussinessActivity" extra, the done button gets no listener and
        // tapping it does nothing.
        if (activity != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = getIntent();
                    String bizActivity = i.getStringExtra("selectBussinessActivity");
                    // Any caller value other than "EventActivity" falls through, and the click is
                    // ignored.
                    if ("EventActivity".equals(bizActivity)) {
                        Gson gson = new Gson();
                        String json = gson.toJson(selectedBusinesses);
                        Intent intent = new Intent();
                        intent.putExtra("list", json);
                        // Result code 1009 carries the JSON array under "list". An empty selection
                        // still returns a valid empty array.
                        SelectBusinessunitActivitiy.this.setResult(1009, intent);
                        finish();
                        return;
                    }
                }
            });
        }

    }

    /**
     * Only the return button registers this listener, so every click here closes the screen with
     * the exit animation.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
        ActivityTransitions.playExitAnimation(this);
    }

    /**
     * Loads every business unit in one request, starting at row 0. The rows are already ordered by
     * name through the criteria string.
     */
    private void fetchBusinessUnits() {
        RequestParams p = new RequestParams();
        p.put("firstResult", "0");
        // The 5000 cap means any units beyond that count are never shown.
        p.put("maxResults", "5000");
        p.put("entityName", "BusinessUnit");
        // Field names are joined with "@@@", and each returned row map is keyed by these same
        // names.
        p.put("fieldNames", "name@@@unitCode@@@businessUnitId");
        p.put("criteria", " (1=1) order by name ");
        HttpUtils.sendRequest("mobileApp/queryListView",p,new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("AsyncHttpClient", response);
                // An error response only shows a toast; the list keeps whatever state it had
                // before.
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(SelectBusinessunitActivitiy.this,JsonUtils.getErrorMessage(response,""));
                } else {
                	DynamicListViewJsonEntity bus = JsonUtils.parseListView(response);
                    businessMaps = bus.getData();
                    businessList = new ArrayList<>();
                    for (Map<String, String> businessMap : businessMaps) {
                        BusinessBean businessBean = new BusinessBean();
                        businessBean.setBusinessUnitId(businessMap.get("businessUnitId"));
                        businessBean.setName(businessMap.get("name"));
                        businessBean.setUnitCode(businessMap.get("unitCode"));
                        // The sort key comes from PinyinUtils applied to the name, giving the
                        // adapter and the alphabetic bar a key to group and jump by.
                        businessBean.setSortKey(PinyinUtils.getSortKey(businessMap
                                .get("name")));
                        businessList.add(businessBean);
                    }
                    // A successful but empty result skips showBusinessUnits, so no adapter or
                    // click handling is ever set up.
                    if (businessList.size() > 0) {
                        LogUtils.log("list", businessList.toString() + "");
                        showBusinessUnits(businessList);
                    }
                }
            }
        });
    }

    private void showBusinessUnits(List<BusinessBean> list) {
        adapter = new SelectBusinessToSendAdapter(this,
                list, alphabeticBar);
        listView.setAdapter(adapter);
        // The bar is bound only after the adapter exists, so jumping by letter always has a
        // populated list to scroll.
        alphabeticBar.bindActivity(SelectBusinessunitActivitiy.this);
        alphabeticBar.setListView(listView);
        // Passes the bar's current measured height back to it; the bar may report 0 if it has not
        // been laid out yet.
        alphabeticBar.setHight(alphabeticBar.getHeight());
        alphabeticBar.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                BusinessBean selectedBusiness = (BusinessBean) adapter
                        .getItem(position);
                // Selection state lives in a static map keyed by row position. A tap flips that
                // flag and adds or removes the bean returned for the same position, so a second
                // tap on the same row undoes the first.
                if (SelectBusinessToSendAdapter.isSelected.get(position)) {
                    SelectBusinessToSendAdapter.isSelected.put(position, false);
                    selectedBusinesses.remove(selectedBusiness);
                } else {
                    SelectBusinessToSendAdapter.isSelected.put(position, true);
                    selectedBusinesses.add(selectedBusiness);
                }
                // Redraws the rows so the changed flag shows at once.
                adapter.notifyDataSetChanged();
            }
        });

    }

}
