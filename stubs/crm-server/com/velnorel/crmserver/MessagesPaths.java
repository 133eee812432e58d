package com.velnorel.crmserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in CRM server: the server paths of the "messages" part's jobs. Only the messages helper edits this file.
 *
 * To add a path, add a line to register():
 *   routes.add("mobileApp/somePath", request -&gt; { ... return CrmServer.json(answer); });
 * The route reads the form fields with request.param("name"), the logged-in user with request.user(), and
 * the server's records with state.records("Entity") / state.find(...) / state.newId("002-"); it returns
 * JSON text (a String), a Map or List (sent as JSON), or a Response. Errors as the app reads them:
 * CrmServer.error("message"). Seed rows for the part go in stubs/crm-server/seed/messages.json
 * ({"records": {"Entity": [ {...} ]}, "otherKey": ...}; other keys are read with state.data("otherKey")).
 *
 * Message notifications are the "MessageNotification" rows (the fields the app's MessageNotifyEntityItem reads,
 * "time" in epoch milliseconds, "unRead" true/false); the type names of the list's menu are "messageTypes".
 */
final class MessagesPaths {

	private MessagesPaths() {
	}

	static void register(Routes routes, CrmState state) {
		registerChat(routes, state);
		registerNotifyItems(routes, state);
		registerGoldExchange(routes, state);
		registerAttendanceAppeal(routes, state);
		routes.add("mobileApp/getMessageTypeList", request -> CrmServer.json(state.data("messageTypes")));
		routes.add("mobileApp/getMessageNotificationsByTypeNew", request -> page(state, request, null));
		// the to-do kinds of messages (the keys of "todoEventTypes") and their names
		routes.add("mobileApp/getToDoEventList", request -> CrmServer.json(state.data("todoEventTypes")));
		routes.add("mobileApp/getAppointNotificationsByTypeNew", request -> page(state, request, todoTypes(state)));
		routes.add("mobileApp/setIsReadById", request -> {
			Map<String, Object> row = state.find("MessageNotification", "msgId", request.param("messageId"));
			if (row == null) {
				return CrmServer.error("no such message");
			}
			row.put("unRead", false);
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("unreadCount", unread(state, null));
			return CrmServer.json(answer);
		});
		routes.add("mobileApp/setAllIsRead", request -> {
			synchronized (state.records("MessageNotification")) {
				for (Map<String, Object> row : state.records("MessageNotification")) {
					row.put("unRead", false);
				}
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("success", true);
			return CrmServer.json(answer);
		});
		routes.add("mobileApp/getUnReadMessageCount", request -> {
			// one {type: count} a type that has unread messages
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			synchronized (state.records("MessageNotification")) {
				for (Map<String, Object> row : state.records("MessageNotification")) {
					if (Boolean.TRUE.equals(row.get("unRead"))) {
						String type = CrmState.text(row.get("msgType"));
						counts.put(type, counts.containsKey(type) ? counts.get(type) + 1 : 1);
					}
				}
			}
			List<Map<String, Integer>> answer = new ArrayList<Map<String, Integer>>();
			for (Map.Entry<String, Integer> entry : counts.entrySet()) {
				answer.add(Collections.singletonMap(entry.getKey(), entry.getValue()));
			}
			return CrmServer.json(answer);
		});
	}

	private static int unread(CrmState state, String type) {
		int count = 0;
		synchronized (state.records("MessageNotification")) {
			for (Map<String, Object> row : state.records("MessageNotification")) {
				if (Boolean.TRUE.equals(row.get("unRead")) && (type == null || type.equals(CrmState.text(row.get("msgType"))))) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * A page of the notifications of the asked type (all types when none; onlyTypes, when given, limits them),
	 * the newest first; "firstResult" of the answer is where the next page starts.
	 */
	@SuppressWarnings("unchecked")
	private static List<String> todoTypes(CrmState state) {
		List<String> types = new ArrayList<String>();
		Object list = state.data("todoEventTypes");
		if (list instanceof List) {
			for (Map<String, Object> type : (List<Map<String, Object>>) list) {
				types.addAll(type.keySet());
			}
		}
		return types;
	}

	private static String page(CrmState state, Request request, List<String> onlyTypes) {
		String type = request.param("messageType", "");
		int first = number(request.param("firstResult"), 0);
		int max = number(request.param("maxResults"), 50);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (state.records("MessageNotification")) {
			for (Map<String, Object> row : state.records("MessageNotification")) {
				String rowType = CrmState.text(row.get("msgType"));
				if ((onlyTypes == null || onlyTypes.contains(rowType)) && (type.isEmpty() || type.equals(rowType))) {
					rows.add(CrmServer.copy(row));
				}
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(((Number) b.get("time")).doubleValue(), ((Number) a.get("time")).doubleValue());
			}
		});
		List<Map<String, Object>> list = rows.subList(Math.min(first, rows.size()), Math.min(first + max, rows.size()));
		for (Map<String, Object> row : list) {
			row.put("time", ((Number) row.get("time")).longValue());
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("firstResult", first + list.size());
		answer.put("messageList", list);
		return CrmServer.json(answer);
	}

	private static int number(String text, int fallback) {
		try {
			return text == null || text.isEmpty() ? fallback : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	// ---- chat: users, tokens of the chat service, discussion groups ----

	@SuppressWarnings("unchecked")
	private static void registerChat(Routes routes, CrmState state) {
		// files shared in chats, downloaded by their address ("chatFiles" of the seed: name, type, content)
		Object files = state.data("chatFiles");
		if (files instanceof List) {
			for (final Map<String, Object> file : (List<Map<String, Object>>) files) {
				routes.add("chatFiles/" + file.get("name"), request -> Response.bytes(CrmState.text(file.get("type")),
						CrmState.text(file.get("content")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
			}
		}
		// a token of the chat service for the user (the CRM server asks the chat server for it)
		routes.add("mobileApp/reacquireToken", request -> {
			String userId = request.param("userId");
			if (userId == null || state.findUser("userId", userId) == null) {
				return CrmServer.error("no such user");
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("token", io.rong.imlib.LocalChatServer.issueToken(userId.replace("027-", "")));
			return CrmServer.json(answer);
		});
		// one user as a list view row: userId ("027-" + the chat id), userName, myAvatar
		routes.add("mobileApp/getUserInfoById", request -> {
			String chatId = request.param("userId", "").replace("027-", "");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> user : state.users()) {
				String userId = CrmState.text(user.get("userId"));
				if (userId != null && userId.replace("027-", "").equals(chatId)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("userId", "027-" + chatId);
					row.put("userName", user.get("userName"));
					row.put("myAvatar", user.get("myAvatarUrl") == null ? "" : user.get("myAvatarUrl"));
					data.add(row);
				}
			}
			return listView("User", data);
		});
		// the users as a list view (the chat's contact list asks for entity "User"), by name; a list of
		// other users' fields (the address book's) is the accounts part's
		final Route listView = routes.find("mobileApp/queryListView");
		routes.add("mobileApp/queryListView", request -> {
			if (!"User".equals(request.param("entityName")) || !java.util.Arrays.asList("userName", "userId", "myAvatar",
					"mobilePhone").containsAll(java.util.Arrays.asList(request.param("fieldNames", "").split("@@@")))) {
				return listView != null ? listView.answer(request) : CrmServer.error("unknown path " + request.path);
			}
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> user : state.users()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("userId", CrmState.text(user.get("userId")));
				row.put("userName", CrmState.text(user.get("userName")));
				row.put("myAvatar", user.get("myAvatarUrl") == null ? "" : CrmState.text(user.get("myAvatarUrl")));
				row.put("mobilePhone", CrmState.text(user.get("mobilePhone")));
				data.add(row);
			}
			Collections.sort(data, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return String.valueOf(a.get("userName")).compareTo(String.valueOf(b.get("userName")));
				}
			});
			return listView("User", data);
		});
		// the users of the given ids ("027-" + chat id, comma separated): userId, userName, userAvatar
		routes.add("mobileApp/queryUsersInfo", request -> {
			List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
			for (String id : request.param("ids", "").split(",")) {
				String chatId = id.trim().replace("027-", "");
				for (Map<String, Object> user : state.users()) {
					String userId = CrmState.text(user.get("userId"));
					if (!chatId.isEmpty() && userId != null && userId.replace("027-", "").equals(chatId)) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("userId", "027-" + chatId);
						row.put("userName", CrmState.text(user.get("userName")));
						row.put("userAvatar", user.get("myAvatarUrl") == null ? "" : CrmState.text(user.get("myAvatarUrl")));
						answer.add(row);
					}
				}
			}
			return CrmServer.json(answer);
		});
		// the discussion groups ("ChatGroup" rows) the user is a member of
		routes.add("mobileApp/queryJoinGroupList", request -> {
			String userId = request.param("userId");
			String type = request.param("groupType", "discussion");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			synchronized (state.records("ChatGroup")) {
				for (Map<String, Object> group : state.records("ChatGroup")) {
					Object members = group.get("memberIds");
					if (type.equals(group.get("groupType")) && members instanceof List && ((List<?>) members).contains(userId)) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("groupId", group.get("groupId"));
						row.put("groupName", group.get("groupName"));
						data.add(row);
					}
				}
			}
			return listView("ChatGroup", data);
		});
	}

	private static String listView(String entityName, List<Map<String, Object>> data) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityName", entityName);
		answer.put("data", data);
		return CrmServer.json(answer);
	}

	// ---- gold exchanges awaiting the user's approval ("GoldExchangeLog" rows; status 0 waiting, 1 agreed, 2 refused) ----

	private static void registerGoldExchange(Routes routes, CrmState state) {
		routes.add("mobileApp/getGoldExchangeApprovalInfo", request -> {
			Map<String, Object> log = state.find("GoldExchangeLog", "logId", request.param("logId"));
			if (log == null) {
				return CrmServer.error("no such exchange");
			}
			Map<String, String> answer = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> entry : log.entrySet()) {
				answer.put(entry.getKey(), CrmState.text(entry.getValue()));
			}
			return CrmServer.json(answer);
		});
		routes.add("mobileApp/approvalGoldExchange", request -> {
			Map<String, Object> log = state.find("GoldExchangeLog", "logId", request.param("logId"));
			if (log == null) {
				return CrmServer.error("no such exchange");
			}
			String status = request.param("status");
			if (!"0".equals(CrmState.text(log.get("status")))) {
				return CrmServer.error("already handled");
			}
			if (!"1".equals(status) && !"2".equals(status)) {
				return CrmServer.error("bad status");
			}
			log.put("status", status);
			log.put("remark", request.param("remark", ""));
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("success", true);
			return CrmServer.json(answer);
		});
	}

	// ---- attendance appeals to audit ("AttendanceAppeal" rows: id and "fields", each field {label, value}) ----

	@SuppressWarnings("unchecked")
	private static void registerAttendanceAppeal(Routes routes, CrmState state) {
		routes.add("mobileAttendance/attendanceAppealView", request -> {
			Map<String, Object> appeal = state.find("AttendanceAppeal", "id", request.param("id"));
			if (appeal == null) {
				return CrmServer.error("no such appeal");
			}
			Map<String, Object> fieldsMap = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> field : ((Map<String, Object>) appeal.get("fields")).entrySet()) {
				Map<String, Object> bean = new LinkedHashMap<String, Object>((Map<String, Object>) field.getValue());
				bean.put("fieldName", field.getKey());
				fieldsMap.put(field.getKey(), bean);
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("entityName", "AttendanceAppeal");
			answer.put("fieldsMap", fieldsMap);
			return CrmServer.json(answer);
		});
		routes.add("mobileAttendance/handle", request -> {
			Map<String, Object> appeal = state.find("AttendanceAppeal", "id", request.param("id"));
			if (appeal == null) {
				return CrmServer.error("no such appeal");
			}
			Map<String, Object> fields = (Map<String, Object>) appeal.get("fields");
			String handleTime = CrmState.text(((Map<String, Object>) fields.get("handleTime")).get("value"));
			if (handleTime != null && !handleTime.isEmpty()) {
				return CrmServer.error("already handled");
			}
			String label = null;
			for (Map<String, Object> entry : (List<Map<String, Object>>) state.data("attendanceAppealResults")) {
				if (CrmState.text(entry.get("_value")).equals(request.param("handleResult"))) {
					label = CrmState.text(entry.get("_label"));
				}
			}
			if (label == null) {
				return CrmServer.error("bad handle result");
			}
			fields.put("handleResult", field(label, request.param("handleResult")));
			fields.put("handleDesc", field(null, request.param("handleDesc", "")));
			fields.put("handleTime", field(null, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("success", true);
			return CrmServer.json(answer);
		});
		final Route pickList = routes.find("mobileApp/getPickListEntry");
		routes.add("mobileApp/getPickListEntry", request -> {
			if (!"AttendanceAppeal".equals(request.param("entity"))) {
				return pickList != null ? pickList.answer(request) : CrmServer.error("unknown path " + request.path);
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("handleResult", state.data("attendanceAppealResults"));
			return CrmServer.json(answer);
		});
	}

	private static Map<String, Object> field(String label, Object value) {
		Map<String, Object> field = new LinkedHashMap<String, Object>();
		field.put("label", label);
		field.put("value", value);
		return field;
	}

	// ---- the comment, like and task notification screens: what others did to the user's records ----

	private static void registerNotifyItems(Routes routes, CrmState state) {
		// comments of others answering a comment of the user or on an activity or post of the user
		routes.add("mobileApp/getReplyToMeComment", request -> {
			String me = CrmState.text(request.user() == null ? null : request.user().get("userId"));
			return notifyList(state, request, "Comment", row -> !me.equals(CrmState.text(row.get("createdBy")))
					&& (me.equals(creator(state, "Comment", "commentId", row.get("parentCommentId")))
							|| me.equals(objectCreator(state, row.get("objectId")))));
		});
		// likes of others on an activity or post of the user
		routes.add("mobileApp/getLikeAtMe", request -> {
			String me = CrmState.text(request.user() == null ? null : request.user().get("userId"));
			return notifyList(state, request, "MyLike", row -> !me.equals(CrmState.text(row.get("createdBy")))
					&& me.equals(objectCreator(state, row.get("objectId"))));
		});
		// the tasks (activities of system type 4) the user is in charge of
		routes.add("mobileApp/getAssignToMeTask", request -> {
			String me = CrmState.text(request.user() == null ? null : request.user().get("userId"));
			return notifyList(state, request, "Activity", row -> "4".equals(CrmState.text(row.get("systemTypeCode")))
					&& me.equals(CrmState.text(row.get("principalId"))));
		});
	}

	private static String creator(CrmState state, String entity, String idField, Object id) {
		Map<String, Object> row = id == null ? null : state.find(entity, idField, CrmState.text(id));
		return row == null ? null : CrmState.text(row.get("createdBy"));
	}

	private static String objectCreator(CrmState state, Object objectId) {
		String creator = creator(state, "Activity", "activityId", objectId);
		return creator != null ? creator : creator(state, "Fresh", "activityId", objectId);
	}

	/** The rows of an entity that pass the test, newest first, in the list answer the app reads. */
	private static String notifyList(CrmState state, Request request, String entity,
			java.util.function.Predicate<Map<String, Object>> test) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		synchronized (state.records(entity)) {
			for (Map<String, Object> row : state.records(entity)) {
				if (test.test(row)) {
					data.add(EventsPaths.rowView(state, request, entity, row));
				}
			}
		}
		Collections.sort(data, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return CrmState.text(b.get("createdOn")).compareTo(CrmState.text(a.get("createdOn")));
			}
		});
		List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
		for (String field : request.param("fieldNames", "").split("@@@")) {
			if (!field.isEmpty()) {
				Map<String, String> column = new LinkedHashMap<String, String>();
				column.put("fieldName", field);
				column.put("displayLabel", field);
				fieldList.add(column);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityName", entity);
		answer.put("fieldList", fieldList);
		answer.put("data", data);
		return CrmServer.json(answer);
	}
}
