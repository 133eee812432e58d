package com.velnorel.crmserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in CRM server: the paths of the start (login, the texts of the app, the server address check, the
 * main screen). Only the start helper edits this file.
 */
final class StartPaths {

	private StartPaths() {
	}

	static void register(Routes routes, final CrmState state) {
		routes.add("mobileApp/login", StartPaths::login);
		routes.add("mobileApp/checkPrivateCloudUrl", request -> "{\"result\":\"true\"}");
		routes.add("language/getLanguage", request -> CrmServer.json(state.data("language")));
		routes.add("pushChat/bindUserId", request -> bindPushUser(request, request.param("jpushUserId")));
		routes.add("pushChat/unbindUserId", request -> bindPushUser(request, null));
		routes.add("mobileApp/getHomeData", StartPaths::homeData);
	}

	/**
	 * The home page's counts: accounts created this week and accounts changed this week, the week starting
	 * on Monday when mondayIsStart is "monday", else on Sunday.
	 */
	static Object homeData(Request request) {
		java.time.LocalDate today = java.time.LocalDate.now();
		java.time.DayOfWeek first = "monday".equals(request.param("mondayIsStart")) ? java.time.DayOfWeek.MONDAY
				: java.time.DayOfWeek.SUNDAY;
		String weekStart = today.with(java.time.temporal.TemporalAdjusters.previousOrSame(first)).toString();
		int created = 0;
		int changed = 0;
		for (Map<String, Object> account : request.state().records("Account")) {
			if (account.get("createdOn") != null && CrmState.text(account.get("createdOn")).compareTo(weekStart) >= 0) {
				created++;
			}
			if (account.get("modifiedOn") != null && CrmState.text(account.get("modifiedOn")).compareTo(weekStart) >= 0) {
				changed++;
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("newAccountWeek", String.valueOf(created));
		answer.put("activeAccountWeek", String.valueOf(changed));
		return CrmServer.json(answer);
	}

	/** Binds the push id of the device to the logged-in user (null unbinds it). */
	static Object bindPushUser(Request request, String pushUserId) {
		java.util.Map<String, Object> user = request.user();
		if (user == null) {
			return CrmServer.error("请先登录");
		}
		if (pushUserId == null) {
			user.remove("jpushUserId");
		} else {
			user.put("jpushUserId", pushUserId);
		}
		return "{\"success\":true}";
	}

	/**
	 * The login: the account (emailAddress or mobilePhone) and password of a seeded user. The answer holds the
	 * user and session fields and the menus that BaseLoginActivity.handleLoginSuccess reads.
	 */
	@SuppressWarnings("unchecked")
	static Object login(Request request) {
		CrmState state = request.state();
		Map<String, Object> user = state.findUser("emailAddress", request.param("emailAddress"));
		if (user == null) {
			user = state.findUser("mobilePhone", request.param("mobilePhone"));
		}
		if (user == null || !CrmState.text(user.get("password")).equals(request.param("password"))) {
			return CrmServer.error("账号或密码错误");
		}
		request.startSession(user);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("userId", user.get("userId"));
		answer.put("userName", user.get("userName"));
		answer.put("businessUnitName", user.get("businessUnitName"));
		answer.put("organizationId", user.get("organizationId"));
		answer.put("roleId", user.get("roleId"));
		answer.put("myAvatarUrl", user.get("myAvatarUrl"));
		answer.put("imgBucketDomain", "http://" + request.header("Host") + "/files");
		answer.put("mobileToken", request.newSessionToken);
		answer.put("sessionId", request.newSessionToken);
		Map<String, Object> menus = (Map<String, Object>) state.data("menus");
		answer.put("allMenu", menus.get("allMenu"));
		answer.put("navMenu3.1", menus.get("navMenu3.1"));
		return answer;
	}
}
