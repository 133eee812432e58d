package com.velnorel.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.crm.map.EnvironmentChecker;
import com.velnorel.android.model.crm.map.FullUser;
import com.velnorel.android.model.crm.map.YinYanTrackRule;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.Date;
import java.util.List;

/**
 * Fetches the tracking rules from the server, keeps the one that applies to the user in
 * "track_conf" (the settings YinYanTrackService reads) with whether one applies, and starts the
 * track service, which tracks within the rule's hours and days.
 */
public class YinYanTrackRules {

	public static void refresh(final Context context) {
		HttpUtils.post("mobileApp/getYinYanRule", null, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (!JsonUtils.isValidJson(response) || JsonUtils.isErrorResponse(response)) {
					return;
				}
				List<YinYanTrackRule> rules = JsonUtils.fromJson(response, new TypeToken<List<YinYanTrackRule>>() {
				});
				apply(context, rules);
			}
		});
	}

	static void apply(Context context, List<YinYanTrackRule> rules) {
		YinYanTrackRule rule = null;
		String userIds = "";
		if (rules != null) {
			for (YinYanTrackRule candidate : rules) {
				FullUser users = candidate.getFullUser();
				if (users == null) {
					continue;
				}
				String applyUsers = users.getApplyUsers() == null ? "" : users.getApplyUsers();
				if (users.getIsAll() || (WiseApplication.getUserId() != null
						&& EnvironmentChecker.containsId(applyUsers, WiseApplication.getUserId()))) {
					rule = candidate;
					userIds = users.getIsAll() ? String.valueOf(WiseApplication.getUserId()) : applyUsers;
					break;
				}
			}
		}
		SharedPreferences.Editor conf = context.getSharedPreferences("track_conf", Context.MODE_PRIVATE).edit();
		if (rule == null) {
			conf.putBoolean("canStartYinYan", false);
		} else {
			conf.putInt("locateCycle", rule.getLocateCycle());
			conf.putString("applyUsers", userIds);
			conf.putString("startTime", rule.getStartTime());
			conf.putString("endTime", rule.getEndTime());
			conf.putString("locationDays", rule.getLocationDays());
			conf.putBoolean("canStartYinYan", true);
		}
		conf.commit();
		LogUtils.log("YinYanTrackService", "rule applied " + new Date().toString());

		Intent service = new Intent(context, YinYanTrackService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(service);
		} else {
			context.startService(service);
		}
	}
}
