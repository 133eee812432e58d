package com.velnorel.android.activity.workteam;

import android.widget.SimpleAdapter;

import com.velnorel.android.model.workteam.WorkTeamUser;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The members of the team ("data": one row a member): fills the screen's name, id and phone lists
 * and shows name and phone of each member.
 */
class LoadMembersCallback extends WiseResponseHandler {

	private final ManageWorkTeamActivity activity;

	LoadMembersCallback(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONArray data = new JSONObject(response).optJSONArray("data");
			List<WorkTeamUser> users = JsonUtils.parseRecords(data == null ? "[]" : data.toString(), WorkTeamUser.class);
			activity.memberNames = new ArrayList<String>();
			activity.memberIds = new ArrayList<String>();
			activity.memberPhones = new ArrayList<String>();
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (WorkTeamUser user : users) {
				String name = user.getNickName();
				String phone = user.get("mobilePhone");
				activity.memberNames.add(name);
				activity.memberIds.add(user.getUserId());
				activity.memberPhones.add(phone);
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", name);
				row.put("phone", phone);
				rows.add(row);
			}
			activity.memberAdapter = new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
					new String[] { "name", "phone" }, new int[] { android.R.id.text1, android.R.id.text2 });
			activity.memberListView.setAdapter(activity.memberAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
