/*
 * Role picker fragment for EventShareActivity, built the same way as the business-unit fragment
 * but querying Role records. onCreateView reads criteria, ids to pre-tick and the privilege flag
 * from the arguments, then fetchRoles queries the server asynchronously. The callback builds
 * RoleBeans and hands them to showRoles. showRoles binds SelectRoleToSendAdapter and the
 * alphabetic bar, pre-ticks ids through the adapter's static maps and forwards each toggle to the
 * host through removeRole or addRolesFromJson.
 */
package com.velnorel.android.activity.addressbook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.adapter.crm.account.SelectRoleToSendAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.crm.account.RoleBean;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectRoleFragment extends Fragment {

    /**
     * Assigned in onAttach. A host of any other type fails the cast with ClassCastException.
     */
    private EventShareActivity shareActivity;

    private ListView listView;
    private SelectRoleToSendAdapter adapter;
    private List<RoleBean> roleBeans;
    private TextView fastPositionView;
    private QuickAlphabeticBar alphabeticBar;
    private List<Map<String, String>> dataMaps;

    /**
     * Ids shown ticked on first display. They stay outside selectedItems, so they are never
     * re-sent to the host by this fragment.
     */
    private ArrayList<String> alreadySelectedIds;

    private boolean skipPrivilege;

    /**
     * Roles ticked here, in tap order. The whole list goes to the host as JSON each time a role is
     * added.
     */
    private List<RoleBean> selectedItems = new ArrayList<RoleBean>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        shareActivity = (EventShareActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.select_contacts_to_send_frg, null);
        listView = (ListView) view
                .findViewById(R.id.select_contacts_tosend_activity_listview);
        listView.setEmptyView(view.findViewById(R.id.emptyText));
        fastPositionView = (TextView) view
                .findViewById(R.id.select_contacts_tosend_activity_fast_position);
        alphabeticBar = (QuickAlphabeticBar) view
                .findViewById(R.id.select_contacts_tosend_activity_fast_scroller);
        // getArguments must be non-null here, or reading "criteria" throws.
        Bundle bundle = this.getArguments();
        String criteria = bundle.getString("criteria");
        alreadySelectedIds = bundle.getStringArrayList("alreadySelected");
        skipPrivilege = bundle.getBoolean("isSkipPrivilege", false);
        fetchRoles(criteria);
        return view;
    }

    /**
     * Queries up to 5000 Role rows from offset 0, filtered by the caller's criteria and asking for
     * name and description.
     */
    private void fetchRoles(String criteria) {
        RequestParams p = new RequestParams();
        p.put("firstResult", "0");
        p.put("maxResults", "5000");
        p.put("entityName", "Role");
        p.put("fieldNames", "name@@@description");
        p.put("criteria", criteria);
        // skipPrivilege is included only when true.
        if (skipPrivilege) {
            p.put("skipPrivilege", skipPrivilege);
        }
        HttpUtils.sendRequest("mobileApp/queryListView",p,new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("AsyncHttpClient", response);
                // Skips all UI work if the fragment was detached before the response arrived.
                if (getActivity() == null) {
                    return;
                }
                if (JsonUtils.isError(response)) {
                    Toast.makeText(getActivity(),JsonUtils.getErrorMessage(response,""),Toast.LENGTH_SHORT).show();
                } else {
                    DynamicListViewJsonEntity bus = JsonUtils.parseListView(response);
                    dataMaps = bus.getData();
                    roleBeans = new ArrayList<RoleBean>();
                    for (Map<String, String> dataMap : dataMaps) {
                        RoleBean roleBean = new RoleBean();
                        // Each bean reads its id from the row's "roleId" key and its name from
                        // "name". unitCode is fixed to an empty string since roles carry none.
                        roleBean.setRoleId(dataMap.get("roleId"));
                        roleBean.setName(dataMap.get("name"));
                        roleBean.setUnitCode("");
                        // The sort key is derived from the name by PinyinUtils, so the alphabetic
                        // bar can group rows by it.
                        roleBean.setSortKey(PinyinUtils.getSortKey(dataMap.get("name")));
                        roleBeans.add(roleBean);
                    }
                    // Nothing is bound when no roles come back, leaving the empty view in place.
                    if (roleBeans.size() > 0) {
                        LogUtils.log("list", roleBeans.toString() + "");
                        showRoles(roleBeans);

                    }
                }
            }
        });
    }

    private void showRoles(List<RoleBean> list) {
        adapter = new SelectRoleToSendAdapter(
                getActivity(), list, alphabeticBar);
        listView.setAdapter(adapter);
        alphabeticBar.bindActivity(getActivity());
        alphabeticBar.setListView(listView);
        alphabeticBar.setHight(alphabeticBar.getHeight());
        alphabeticBar.setVisibility(View.VISIBLE);

        // Mark the roles that were already selected before
        if (alreadySelectedIds != null && alreadySelectedIds.size() > 0) {
            for (String selectedId : alreadySelectedIds) {
                if (SelectRoleToSendAdapter.allNameIndex.containsKey(selectedId)) {
                    int position = SelectRoleToSendAdapter.allNameIndex.get(selectedId);
                    SelectRoleToSendAdapter.isSelected.put(position, true);
                }
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RoleBean item = (RoleBean) adapter.getItem(position);
                // A second tap on a ticked row clears it locally and asks the host to remove just
                // that role.
                if (SelectRoleToSendAdapter.isSelected.get(position)) {
                    SelectRoleToSendAdapter.isSelected.put(position, false);
                    selectedItems.remove(item);
                    adapter.notifyDataSetChanged();
                    shareActivity.removeRole(item);
                } else {
                    SelectRoleToSendAdapter.isSelected.put(position, true);
                    selectedItems.add(item);
                    adapter.notifyDataSetChanged();
                    // Sends the complete selectedItems list each time; after ticking X then Y, the
                    // host gets [X] and then [X,Y].
                    Gson gson = new Gson();
                    String json = gson.toJson(selectedItems);
                    shareActivity.addRolesFromJson(json);
                }
            }
        });

    }
}
