package com.velnorel.crmserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in CRM server: the server paths of the "events" part's jobs. Only the events helper edits this file.
 *
 * To add a path, add a line to register():
 *   routes.add("mobileApp/somePath", request -> { ... return CrmServer.json(answer); });
 * The route reads the form fields with request.param("name"), the logged-in user with request.user(), and
 * the server's records with state.records("Entity") / state.find(...) / state.newId("002-"); it returns
 * JSON text (a String), a Map or List (sent as JSON), or a Response. Errors as the app reads them:
 * CrmServer.error("message"). Seed rows for the part go in stubs/crm-server/seed/events.json
 * ({"records": {"Entity": [ {...} ]}, "otherKey": ...}; other keys are read with state.data("otherKey")).
 *
 * The part's records: Activity (events, id activityId), Fresh (the feed, id activityId, votes in voteOptions, the
 * users a poll asks and those who voted in voteUserAndUnit and voteSuccessUserAndUnit),
 * Approval (id approvalId, approverId the one to decide, finished "0" open / "1" approved / "-1" refused),
 * ApprovalHistory (each decision), Comment and MyLike (each on an objectId), SharingHistory. Lists answer the
 * app's criteria (EventCriteria); rows carry each lookup as "field" (its label) and "field-value" (its id).
 */
final class EventsPaths {

	private static final String[] LIST_ENTITIES = { "Activity", "Fresh", "Approval", "ApprovalHistory", "Comment",
			"MyLike" };
	private static final String[] LOOKUPS = { "accountId", "contactId", "principalId", "owningUser", "createdBy",
			"approverId", "relatedActivityId", "relateId", "voteUserAndUnit", "voteSuccessUserAndUnit", "reportApprover",
			"askRewardUser" };
	private static final String[] TEXT_FIELDS = { "content", "location", "locationData", "tags", "voiceFileUrl",
			"photoFileUrl", "attachmentFileUrl", "attachmentFileSizes", "voiceDurations", "reminderMinutes",
			"reminderTime", "beginTime", "endTime", "relateRecordContent", "sharingAt", "myAvatar", "trackProgress",
			"finished", "systemTypeCode" };

	private EventsPaths() {
	}

	static void register(Routes routes, final CrmState state) {
		final Route otherLists = routes.find("mobileApp/queryListView");
		routes.add("mobileApp/queryListView", request -> {
			String entity = request.param("entityName");
			// a post's id as its detail (FreshDetailActivity) sends it, or in the criteria (activityId='...') as the
			// like and comment notify screens ask for its type and the share screen for the post
			Matcher named = Pattern.compile("\\bactivityId\\s*=\\s*'([^']*)'").matcher(request.param("criteria", ""));
			String id = request.param("entityId", named.find() ? named.group(1) : null);
			if ("Activity".equals(entity) && state.find("Fresh", "activityId", postId(id)) != null) {
				// the feed post is read, by its id or its feed id (a notification's), as an Activity
				request.params().put("criteria", request.param("criteria", "(1=1)").replace(id, postId(id)));
				return listView(state, request, "Fresh");
			} else if (isMine(entity)) {
				return listView(state, request, entity);
			} else if ("Feed".equals(entity)) {
				// the feed list (FeedListFragment) names the feed posts "Feed": they are the Fresh records
				return listView(state, request, "Fresh");
			}
			return delegate(otherLists, request);
		});

		final Route otherPrivileges = routes.find("mobileApp/checkPrivileges");
		routes.add("mobileApp/checkPrivileges", request -> {
			Map<String, Boolean> answer = privileges(state, request.param("pCodeList", "[]"));
			return answer != null ? CrmServer.json(answer) : delegate(otherPrivileges, request);
		});
		final Route otherPrivilegesOn = routes.find("mobileApp/checkPrivilegesOn");
		routes.add("mobileApp/checkPrivilegesOn", request -> {
			Map<String, Boolean> answer = privileges(state, request.param("pCodeList", "[]"));
			return answer != null ? CrmServer.json(answer) : otherPrivilegesOn != null
					? otherPrivilegesOn.answer(request) : CrmServer.json(new LinkedHashMap<String, Boolean>());
		});

		// the events' photos, attachments and voice notes, fetched from the file address of the login
		// (imgBucketDomain, ".../files") and their key ("eventFiles" of the seed: name, type, content)
		Object files = state.data("eventFiles");
		if (files instanceof List) {
			for (Object entry : (List<?>) files) {
				final Map<?, ?> file = (Map<?, ?>) entry;
				routes.add("files/" + file.get("name"), request -> Response.bytes(CrmState.text(file.get("type")),
						CrmState.text(file.get("content")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
			}
		}

		// uploads of the forms' photos, voice notes and attachments (FileTransfer.uploadFile, file field "file"):
		// the server keeps the file, serves it at files/<key> and answers the key as fileId and url
		routes.add("mobileApp/uploadFile", request -> {
			byte[] content = request.file("file");
			if (content == null) {
				return CrmServer.error("no file");
			}
			String key = "upload/" + state.newId("").replaceFirst("^0+", "") + "/" + request.fileName("file");
			String type = java.net.URLConnection.guessContentTypeFromName(key);
			final String contentType = type == null ? "application/octet-stream" : type;
			synchronized (routes) {
				routes.add("files/" + key, fileRequest -> Response.bytes(contentType, content));
			}
			Map<String, String> answer = new LinkedHashMap<String, String>();
			answer.put("fileId", key);
			answer.put("url", key);
			return CrmServer.json(answer);
		});

		routes.add("mobileApp/getEventNavMenu", request -> CrmServer.json(whole(state.data("eventTypes"))));
		routes.add("mobileFresh/getTypeMenus", request -> CrmServer.json(whole(state.data("freshTypes"))));
		routes.add("mobileApproval/getTypeMenus", request -> CrmServer.json(whole(state.data("approvalTypes"))));
		routes.add("mobileApp/getRelateRecordList", request -> CrmServer.json(whole(state.data("relateRecordTypes"))));
		routes.add("mobileApp/getSearchFieldsInMobile", request -> {
			Object fields = state.data("searchFields");
			Object mine = fields instanceof Map ? ((Map<?, ?>) fields).get(request.param("entity")) : null;
			// another entity's search fields are the fields its description (seed key recordsEntities) names
			Object entities = state.data("recordsEntities");
			Object described = entities instanceof Map ? ((Map<?, ?>) entities).get(request.param("entity")) : null;
			if (mine == null && described instanceof Map) {
				mine = ((Map<?, ?>) described).get("fields");
			}
			return CrmServer.json(whole(mine));
		});

		// ---- create, update, delete ----
		final Route otherCreate = routes.find("mobileApp/create");
		final Route otherUpdate = routes.find("mobileApp/update");
		final Route otherDelete = routes.find("mobileApp/delete");
		Route create = request -> isMine(request.param("entityName")) ? create(state, request)
				: delegate(otherCreate, request);
		routes.add("mobileApp/create", create);
		routes.add("mobileApp/createAndShare", create);
		routes.add("mobileApp/createActivity", create);
		routes.add("mobileApp/createActivityAndShare", create);
		routes.add("mobileApp/createRelatedActivity", create);
		routes.add("mobileFresh/create", request -> {
			// NewFreshActivity reads the new post's id under "success"
			request.params().put("entityName", "Fresh");
			// a question's reward is held from the asker's gold; a report keeps the period it is written for
			Object held = OtherPaths.holdAskReward(state, request);
			if (held != null) {
				return held;
			}
			String created = create(state, request);
			keepReportTime(state, request, created);
			return created.contains("entityId") ? created.replace("\"entityId\"", "\"success\"") : created;
		});
		Route update = request -> isMine(request.param("entityName")) ? update(state, request)
				: delegate(otherUpdate, request);
		routes.add("mobileApp/update", update);
		routes.add("mobileApp/updateAndShare", update);
		routes.add("mobileApp/updateActivityAndShare", update);
		routes.add("mobileFresh/update", request -> {
			request.params().put("entityName", "Fresh");
			String updated = update(state, request);
			keepReportTime(state, request, updated);
			return updated;
		});
		Route delete = request -> isMine(request.param("entityName")) ? delete(state, request)
				: delegate(otherDelete, request);
		routes.add("mobileApp/delete", delete);
		routes.add("mobileApp/deleteRelatedActivity", delete);

		// ---- sharing ----
		routes.add("mobileApp/share", request -> share(state, request));
		routes.add("mobileApp/getSharingHistory", request -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : state.records("SharingHistory")) {
				if (eq(row.get("objectId"), request.param("objectId"))) {
					rows.add(row);
				}
			}
			return CrmServer.json(rows);
		});

		// the follow-up progress choices of the event form (PickListEntry rows) and whether one must be picked
		routes.add("mobileApp/getEventScheduleAndIsMust", request -> {
			Object schedule = state.data("eventSchedule");
			Map<?, ?> seed = schedule instanceof Map ? (Map<?, ?>) schedule : new LinkedHashMap<String, Object>();
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("listEntries", whole(seed.get("listEntries")));
			answer.put("must", CrmState.text(seed.get("must") == null ? "false" : seed.get("must")));
			return CrmServer.json(answer);
		});

		// ---- calendar ----
		routes.add("event/calendar", request -> calendar(state, request));

		// ---- feed votes ----
		routes.add("mobileFresh/vote", request -> vote(state, request));

		// ---- approvals: history and the next approver ----
		// ApprovalDetailActivity reads {"ApprovalHistory": {"data": [...]}, "Comment": {"data": [...]}}
		routes.add("mobileApp/queryApprovalHistoryAndComment", request -> {
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			for (String entity : new String[] { "ApprovalHistory", "Comment" }) {
				String key = "Comment".equals(entity) ? "objectId" : "approvalId";
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Map<String, Object> row : state.records(entity)) {
					if (eq(row.get(key), request.param("approvalId"))) {
						rows.add(rowView(state, request, entity, row));
					}
				}
				Map<String, Object> list = new LinkedHashMap<String, Object>();
				list.put("entityName", entity);
				list.put("data", rows);
				answer.put(entity, list);
			}
			return CrmServer.json(answer);
		});
		routes.add("mobileApproval/createApprovalHistory", request -> approvalDecision(state, request));

		// ---- rewards and report statistics of the detail screens ----
		routes.add("mobileApp/getGoldRewardList", request -> {
			Map<String, Object> record = null;
			for (String entity : new String[] { "Activity", "Fresh" }) {
				if (record == null) {
					record = state.find(entity, "activityId", postId(request.param("activityId")));
				}
			}
			if (record == null) {
				return CrmServer.error("recordNotExistOrDelete");
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("activityId", request.param("activityId"));
			answer.put("userGoldPoolLeft", 0);
			answer.put("userGoldValue", 0);
			answer.put("NOT_MAX", false);
			answer.put("owningUser", CrmState.text(record.get("owningUser")));
			answer.put("userGoldPoolId", "");
			answer.put("goldRewardList", new ArrayList<Object>());
			answer.put("userHeadImgs", new LinkedHashMap<String, String>());
			return CrmServer.json(answer);
		});
		routes.add("mobileFresh/loadReportStatisticsItemsByType", request -> {
			// the events of the report's period ("day", "week" or "month" up to now; a saved report's own period,
			// its activityId), of the author when asked
			String period = request.param("type", "day");
			String day = now().substring(0, 10);
			String from = "day".equals(period) ? day : "week".equals(period)
					? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 6L * 86400000L))
					: day.substring(0, 8) + "01";
			String to = null;
			Map<String, Object> report = state.find("Fresh", "activityId", postId(request.param("activityId", "")));
			if (report != null && report.get("reportStartTime") != null) {
				from = CrmState.text(report.get("reportStartTime"));
				to = CrmState.text(report.get("reportEndTime"));
			}
			String owner = request.param("owningUserId");
			int count = 0;
			for (Map<String, Object> row : state.records("Activity")) {
				String created = CrmState.text(row.get("createdOn"));
				if (created != null && created.compareTo(from) >= 0 && (to == null || created.compareTo(to) <= 0)
						&& (owner == null || eq(row.get("owningUser"), owner))) {
					count++;
				}
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("itemLabel", "活动记录");
			item.put("itemValue", String.valueOf(count));
			item.put("entity", "Activity");
			item.put("filter", "(createdOn >= '" + from + "')" + (to == null ? "" : " and (createdOn <= '" + to + "')")
					+ (owner == null ? "" : " and (owningUser='" + owner + "')"));
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			items.add(item);
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("items", items);
			return CrmServer.json(answer);
		});

		// the account and contact of a related record (one of relateRecordTypes), as the event forms fill them in
		routes.add("mobileApp/getRelateRecordContentById", request -> {
			String id = request.param("relateId", "");
			for (Object item : list(state.data("relateRecordTypes"))) {
				Map<?, ?> type = (Map<?, ?>) item;
				String entity = CrmState.text(type.get("entity"));
				Map<String, Object> row = state.find(entity, CrmState.text(type.get("entityId")), id);
				if (row != null) {
					String accountId = "Account".equals(entity) ? id : CrmState.text(row.get("accountId"));
					Map<String, Object> answer = new LinkedHashMap<String, Object>();
					if (accountId != null && !accountId.isEmpty()) {
						answer.put("accountId", accountId);
						answer.put("accountName", label(state, accountId));
					}
					String contactId = CrmState.text(row.get("contactId"));
					if (contactId != null && !contactId.isEmpty()) {
						answer.put("contactId", contactId);
						answer.put("contactName", label(state, contactId));
					}
					return CrmServer.json(answer);
				}
			}
			return CrmServer.error("recordNotExistOrDelete");
		});
		routes.add("mobileApp/getRelateRecordInfo", request -> {
			String id = request.param("relateId", "");
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			for (String entity : LIST_ENTITIES) {
				Map<String, Object> row = state.find(entity, idField(entity), id);
				if (row != null) {
					answer.put("hasRecord", true);
					answer.put("entity", entity);
					answer.put("entityId", id);
					answer.put("systemType", CrmState.text(row.get("systemTypeCode")));
					return CrmServer.json(answer);
				}
			}
			answer.put("hasRecord", false);
			return CrmServer.json(answer);
		});

		registerReportPeriods(routes);
	}

	private static Object delegate(Route route, Request request) throws Exception {
		return route != null ? route.answer(request) : CrmServer.error("unknown path " + request.path);
	}

	static boolean isMine(String entity) {
		for (String mine : LIST_ENTITIES) {
			if (mine.equals(entity)) {
				return true;
			}
		}
		return false;
	}

	static String idField(String entity) {
		if ("Approval".equals(entity)) {
			return "approvalId";
		} else if ("ApprovalHistory".equals(entity)) {
			return "historyId";
		} else if ("Comment".equals(entity)) {
			return "commentId";
		} else if ("MyLike".equals(entity)) {
			return "likeId";
		}
		return "activityId";
	}

	private static String idPrefix(String entity) {
		return "Approval".equals(entity) ? "011-" : "Comment".equals(entity) ? "008-" : "MyLike".equals(entity) ? "009-"
				: "ApprovalHistory".equals(entity) ? "012-" : "004-";
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object value) {
		return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
	}

	/** A seed value with its whole numbers as integers (the seed reader makes all numbers decimals). */
	@SuppressWarnings("unchecked")
	private static Object whole(Object value) {
		if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
			return ((Double) value).longValue();
		} else if (value instanceof List) {
			List<Object> copy = new ArrayList<Object>();
			for (Object item : (List<Object>) value) {
				copy.add(whole(item));
			}
			return copy;
		} else if (value instanceof Map) {
			Map<Object, Object> copy = new LinkedHashMap<Object, Object>();
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
				copy.put(entry.getKey(), whole(entry.getValue()));
			}
			return copy;
		}
		return value == null ? new ArrayList<Object>() : value;
	}

	private static boolean eq(Object a, String b) {
		return b != null && b.equals(CrmState.text(a));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String userId(Request request) {
		Map<String, Object> user = request.user();
		return user == null ? "" : CrmState.text(user.get("userId"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Boolean> privileges(CrmState state, String codeList) {
		List<Object> granted = list(state.data("eventsPrivileges"));
		List<String> grantedCodes = new ArrayList<String>();
		for (Object code : granted) {
			grantedCodes.add(CrmState.text(code));
		}
		Map<String, Boolean> answer = new LinkedHashMap<String, Boolean>();
		boolean mine = false;
		for (String code : codeList.replaceAll("[\\[\\]\\s\"]", "").split(",")) {
			if (code.isEmpty()) {
				continue;
			}
			int number = Integer.parseInt(code);
			if ((number >= 201 && number <= 206) || (number >= 301 && number <= 307) || (number >= 4401 && number <= 4406)) {
				mine = true;
			}
			answer.put(code, grantedCodes.contains(code));
		}
		return mine ? answer : null;
	}

	// ---- lists ----

	private static String listView(CrmState state, Request request, String entity) {
		String criteria = request.param("criteria", "(1=1)");
		EventCriteria query = EventCriteria.parse(criteria);
		String[] fieldNames = request.param("fieldNames", "").split("@@@");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (state.records(entity)) {
			for (Map<String, Object> row : state.records(entity)) {
				Map<String, String> view = rowView(state, request, entity, row);
				if (query.matches(view)) {
					// each field the list asks for is in the row, empty when the record has none
					for (String field : fieldNames) {
						if (!field.isEmpty() && !view.containsKey(field)) {
							view.put(field, "");
						}
					}
					rows.add(view);
				}
			}
		}
		query.sort(rows);
		int first = Integer.parseInt(request.param("firstResult", "0"));
		int max = Integer.parseInt(request.param("maxResults", "20"));
		List<Map<String, String>> page = rows.subList(Math.min(first, rows.size()), Math.min(first + max, rows.size()));

		List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
		for (String field : fieldNames) {
			if (!field.isEmpty()) {
				Map<String, String> column = new LinkedHashMap<String, String>();
				column.put("fieldName", field);
				column.put("displayLabel", field);
				column.put("fieldType", "Text");
				fieldList.add(column);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityName", entity);
		answer.put("entityLabel", entity);
		answer.put("fieldList", fieldList);
		answer.put("showFieldList", new ArrayList<String>());
		answer.put("data", new ArrayList<Map<String, String>>(page));
		return CrmServer.json(answer);
	}

	/** A record as the app's list rows read it: texts, lookups as label and -value, live counts. */
	static Map<String, String> rowView(CrmState state, Request request, String entity, Map<String, Object> row) {
		Map<String, String> view = new LinkedHashMap<String, String>();
		for (String field : TEXT_FIELDS) {
			view.put(field, "");
		}
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			Object value = entry.getValue();
			// a field the record holds as null is left out of the answer, as the server leaves it
			view.put(entry.getKey(), value == null || value instanceof String || value instanceof Number
					|| value instanceof Boolean ? CrmState.text(value) : new Gson().toJson(value));
		}
		if (view.get("finished").isEmpty()) {
			view.put("finished", "0");
		}
		if (view.get("systemTypeCode").isEmpty()) {
			view.put("systemTypeCode", "0");
		}
		for (String lookup : LOOKUPS) {
			String id = view.get(lookup);
			view.put(lookup + "-value", id == null ? "" : id);
			List<String> labels = new ArrayList<String>(); // of each id, as a poll's users are comma-joined
			for (String one : (id == null ? "" : id).split(",")) {
				labels.add(label(state, one));
			}
			view.put(lookup, String.join(",", labels));
		}
		String id = CrmState.text(row.get(idField(entity)));
		if (row.get("relatedActivityId") != null) {
			Map<String, Object> related = state.find("Activity", "activityId", CrmState.text(row.get("relatedActivityId")));
			if (related != null) {
				view.put("relatedActivityId.content", CrmState.text(related.get("content")));
				view.put("relatedActivityId.createdBy", label(state, CrmState.text(related.get("createdBy"))));
				view.put("relatedActivityId.createdOn", CrmState.text(related.get("createdOn")));
				view.put("relatedActivityId.systemTypeCode", CrmState.text(related.get("systemTypeCode")));
			}
		}
		view.put("systemTypeCode-label", typeLabel(state, view.get("systemTypeCode")));
		int comments = 0;
		int likes = 0;
		String myLikeId = "";
		for (Map<String, Object> comment : state.records("Comment")) {
			if (eq(comment.get("objectId"), id)) {
				comments++;
			}
		}
		for (Map<String, Object> like : state.records("MyLike")) {
			if (eq(like.get("objectId"), id)) {
				likes++;
				if (eq(like.get("createdBy"), userId(request))) {
					myLikeId = CrmState.text(like.get("likeId"));
				}
			}
		}
		int shares = 0;
		for (Map<String, Object> share : state.records("SharingHistory")) {
			if (eq(share.get("objectId"), id)) {
				shares++;
			}
		}
		int history = 0;
		for (Map<String, Object> decision : state.records("ApprovalHistory")) {
			if (eq(decision.get("approvalId"), id)) {
				history++;
			}
		}
		view.put("historyCount", String.valueOf(history));
		view.put("commentCount", String.valueOf(comments));
		view.put("likeCount", String.valueOf(likes));
		view.put("sharingCount", String.valueOf(shares));
		view.put("myLikeFlag", myLikeId.isEmpty() ? "0" : "1");
		view.put("myLikeId", myLikeId);
		for (String count : new String[] { "todoCount", "taskCount", "attachmentCount", "goldRewardCount" }) {
			if (!view.containsKey(count)) {
				view.put(count, "0");
			}
		}
		return view;
	}

	/** The name of a user, account or contact by its id; the id itself when none has it. */
	private static String label(CrmState state, String id) {
		if (id == null || id.isEmpty()) {
			return "";
		}
		Map<String, Object> user = state.findUser("userId", id);
		if (user != null) {
			return CrmState.text(user.get("userName"));
		}
		Map<String, Object> account = state.find("Account", "accountId", id);
		if (account != null) {
			return CrmState.text(account.get("accountName"));
		}
		Map<String, Object> contact = state.find("Contact", "contactId", id);
		if (contact != null) {
			return CrmState.text(contact.get("contactName"));
		}
		return id;
	}

	private static String typeLabel(CrmState state, String code) {
		for (Object item : list(state.data("eventTypes"))) {
			Map<?, ?> menu = (Map<?, ?>) item;
			if (code != null && code.equals(CrmState.text(menu.get("menuURL")))) {
				return CrmState.text(menu.get("menuLabel"));
			}
		}
		return "";
	}

	// ---- create, update, delete ----

	private static Map<String, Object> entityData(Request request) {
		String json = request.param("entityData", "{}");
		Map<String, Object> data = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
		}.getType());
		if (data == null) {
			return new LinkedHashMap<String, Object>();
		}
		// the forms send times as epoch milliseconds (DateUtils2.toTimestamp); the server keeps and answers them as text
		for (String field : new String[] { "beginTime", "endTime", "reminderTime", "voteDeadline" }) {
			String value = CrmState.text(data.get(field));
			if (value != null && value.matches("\\d{12,}")) {
				data.put(field, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Long.parseLong(value))));
			}
		}
		return data;
	}

	private static String create(CrmState state, Request request) {
		if (request.user() == null) {
			return CrmServer.error("loginTimeout");
		}
		String entity = request.param("entityName");
		Map<String, Object> row = entityData(request);
		String id = state.newId(idPrefix(entity));
		row.put(idField(entity), id);
		String time = now();
		row.put("createdOn", time);
		row.put("modifiedOn", time);
		row.put("createdBy", userId(request));
		if (!row.containsKey("owningUser") || "".equals(row.get("owningUser"))) {
			row.put("owningUser", userId(request));
		}
		if ("Approval".equals(entity) && !row.containsKey("finished")) {
			row.put("finished", "0");
		}
		state.records(entity).add(row);
		recordSharing(state, request, id);
		if ("Comment".equals(entity)) {
			notifyPostOwner(state, request, row);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityId", id);
		return CrmServer.json(answer);
	}

	private static String update(CrmState state, Request request) {
		String entity = request.param("entityName");
		Map<String, Object> data = entityData(request);
		String id = request.param("entityId", CrmState.text(data.get(idField(entity))));
		Map<String, Object> row = state.find(entity, idField(entity), id);
		if (row == null) {
			return CrmServer.error("recordNotExistOrDelete");
		}
		row.putAll(data);
		row.put("modifiedOn", now());
		recordSharing(state, request, id);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityId", id);
		return CrmServer.json(answer);
	}

	private static String delete(CrmState state, Request request) {
		String entity = request.param("entityName");
		String id = request.param("entityId");
		Map<String, Object> row = state.find(entity, idField(entity), id);
		if (row == null) {
			return CrmServer.error("recordNotExistOrDelete");
		}
		state.records(entity).remove(row);
		return "{\"result\":\"success\"}";
	}

	// ---- sharing ----

	/**
	 * The share fields sent with a create, update or share: each user id shared to gets a history row (sharing type
	 * 1, to the user's name), each work team id one of sharing type 2, to the team's name; the id shared to is kept
	 * in sharingToId.
	 */
	private static void recordSharing(CrmState state, Request request, String objectId) {
		// the create forms send sharedUserIds, the event edit form userIds; the share to work teams
		// (ShareToCircleActivity) sends sharedWorkTeamIds
		String[] shared = { request.param("sharedUserIds", request.param("userIds", "")),
				request.param("sharedWorkTeamIds", "") };
		for (int type = 1; type <= shared.length; type++) {
			String users = shared[type - 1];
			if (users.isEmpty() || "[]".equals(users)) {
				continue;
			}
			List<String> ids = new Gson().fromJson(users, new TypeToken<List<String>>() {
			}.getType());
			for (String user : ids) {
				Map<String, Object> team = type == 2 ? state.find("WorkTeam", "workTeamId", user) : null;
				Map<String, Object> history = new LinkedHashMap<String, Object>();
				history.put("historyId", state.newId("013-"));
				history.put("objectId", objectId);
				history.put("sharingType", type);
				history.put("sharingTo", team == null ? label(state, user) : CrmState.text(team.get("teamName")));
				history.put("sharingToId", user);
				history.put("sharedBy", userId(request));
				history.put("sharedBy_label", label(state, userId(request)));
				history.put("sharedOn", String.valueOf(System.currentTimeMillis())); // read as epoch ms
				// the app reads a sharing history as a Record, whose values are under "columns"
				history.put("columns", new LinkedHashMap<String, Object>(history));
				state.records("SharingHistory").add(history);
			}
		}
	}

	private static String share(CrmState state, Request request) {
		String objectId = request.param("objectId", request.param("entityId"));
		if (objectId == null) {
			return CrmServer.error("noRecord");
		}
		recordSharing(state, request, objectId);
		return "{\"result\":\"success\"}";
	}

	// ---- calendar ----

	private static String calendar(CrmState state, Request request) {
		String start = request.param("start", "");
		String end = request.param("end", "9999");
		EventCriteria filter = EventCriteria.parse(request.param("filter", "(1=1)"));
		List<Map<String, String>> events = new ArrayList<Map<String, String>>();
		for (Map<String, Object> row : state.records("Activity")) {
			Map<String, String> view = rowView(state, request, "Activity", row);
			String begin = view.get("beginTime").isEmpty() ? view.get("createdOn") : view.get("beginTime");
			if (begin.compareTo(start) >= 0 && begin.compareTo(end) <= 0 && filter.matches(view)) {
				Map<String, String> event = new LinkedHashMap<String, String>();
				event.put("id", view.get("activityId"));
				event.put("title", view.get("content"));
				event.put("start", begin);
				event.put("systemTypeCode", view.get("systemTypeCode"));
				event.put("systemTypeLabel", view.get("systemTypeCode-label"));
				event.put("finished", view.get("finished"));
				events.add(event);
			}
		}
		Collections.sort(events, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return a.get("start").compareTo(b.get("start"));
			}
		});
		return CrmServer.json(events);
	}

	// ---- feed votes ----

	/** One vote of the user on a fresh: the option ids chosen ("voteOptions", a JSON array). */
	@SuppressWarnings("unchecked")
	private static String vote(CrmState state, Request request) {
		Map<String, Object> fresh = state.find("Fresh", "activityId", request.param("activityId"));
		if (fresh == null) {
			return CrmServer.error("recordNotExistOrDelete");
		}
		String user = userId(request);
		String voted = CrmState.text(fresh.get("voteSuccessUserAndUnit"));
		if (voted != null && voted.contains(user)) {
			return CrmServer.error("haveVoted");
		}
		Object stored = fresh.get("voteOptions");
		List<Map<String, Object>> options = new Gson().fromJson(
				stored instanceof String ? (String) stored : new Gson().toJson(stored),
				new TypeToken<List<Map<String, Object>>>() {
				}.getType());
		List<String> chosen = new ArrayList<String>();
		for (Object option : list(new Gson().fromJson(request.param("voteOptions", "[]"), List.class))) {
			chosen.add(CrmState.text(option));
		}
		int total = 0;
		for (Map<String, Object> option : options) {
			int count = (int) Double.parseDouble(String.valueOf(option.get("count") == null ? "0" : option.get("count")));
			if (chosen.contains(CrmState.text(option.get("id")))) {
				count++;
			}
			option.put("count", count);
			total += count;
		}
		for (Map<String, Object> option : options) {
			int count = (Integer) option.get("count");
			option.put("percent", total == 0 ? "0" : String.valueOf(count * 100 / total));
		}
		fresh.put("voteOptions", new Gson().toJson(options));
		fresh.put("voteSuccessUserAndUnit", voted == null || voted.isEmpty() ? user : voted + "," + user);
		return "{\"result\":\"success\"}";
	}

	// ---- approvals ----

	/**
	 * A decision on an approval as SendToNextApproverActivity sends it: entityData is the history row
	 * (approvalId, content, approvalType "1" agree / "2" refuse / "3" wait, nextApproverId), approvalData the
	 * approval's new state (finished, and approverId when it goes on to the next approver).
	 */
	private static String approvalDecision(CrmState state, Request request) {
		Map<String, Object> history = entityData(request);
		String approvalId = CrmState.text(history.get("approvalId"));
		Map<String, Object> approval = state.find("Approval", "approvalId", approvalId);
		if (approval == null) {
			return CrmServer.error("recordNotExistOrDelete");
		}
		if (!"0".equals(CrmState.text(approval.get("finished")))) {
			return CrmServer.error("approvalHadBeenCompleted");
		}
		history.put("historyId", state.newId("012-"));
		history.put("createdOn", now());
		history.put("createdBy", userId(request));
		state.records("ApprovalHistory").add(history);
		Map<String, Object> approvalData = new Gson().fromJson(request.param("approvalData", "{}"),
				new TypeToken<LinkedHashMap<String, Object>>() {
				}.getType());
		approvalData.remove("approvalId");
		approval.putAll(approvalData);
		approval.put("modifiedOn", now());
		return "{\"result\":\"success\"}";
	}

	// ---- report periods of the week and month reports ----

	private static final int WEEKS_OFFERED = 4;
	private static final int MONTHS_OFFERED = 3;

	/**
	 * The periods a week or month report can be written for, as NewFreshActivity and FreshEditActivity read them:
	 * a top-level array of {label, value}, the period of the request's date first, then the ones before it. The
	 * value is the period's first day (yyyy-MM-dd), the label its first and last day.
	 */
	private static void registerReportPeriods(Routes routes) {
		routes.add("mobileFresh/getWeekReportDateList", request -> {
			java.time.LocalDate monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY);
			List<Map<String, String>> periods = new ArrayList<Map<String, String>>();
			for (int i = 0; i < WEEKS_OFFERED; i++) {
				periods.add(period(monday.minusWeeks(i), "4"));
			}
			return CrmServer.json(periods);
		});
		routes.add("mobileFresh/getMonthReportDateList", request -> {
			java.time.LocalDate first = java.time.LocalDate.now().withDayOfMonth(1);
			List<Map<String, String>> periods = new ArrayList<Map<String, String>>();
			for (int i = 0; i < MONTHS_OFFERED; i++) {
				periods.add(period(first.minusMonths(i), "5"));
			}
			return CrmServer.json(periods);
		});
	}

	/** The last day of the period of a report type ("4" week, "5" month, else one day) that begins on start. */
	private static java.time.LocalDate periodEnd(java.time.LocalDate start, String freshType) {
		return "4".equals(freshType) ? start.plusDays(6)
				: "5".equals(freshType) ? start.withDayOfMonth(start.lengthOfMonth()) : start;
	}

	private static Map<String, String> period(java.time.LocalDate start, String freshType) {
		Map<String, String> period = new LinkedHashMap<String, String>();
		period.put("label", start + " ~ " + periodEnd(start, freshType));
		period.put("value", start.toString());
		return period;
	}

	/**
	 * The reportTime a report (freshType 4, 5 or 6) is created or updated with (the value of its period, or the day
	 * of a day report): kept as reportTimeSel, which the edit form reads back, and as the period's reportStartTime
	 * and reportEndTime, which the detail and the Fresh list rows show. answer is the create or update answer (the post's id).
	 */
	private static void keepReportTime(CrmState state, Request request, String answer) {
		String time = request.param("reportTime", "");
		Matcher id = Pattern.compile("\"entityId\"\\s*:\\s*\"([^\"]+)\"").matcher(answer);
		Map<String, Object> fresh = id.find() ? state.find("Fresh", "activityId", id.group(1)) : null;
		if (fresh == null || !time.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return;
		}
		java.time.LocalDate start = java.time.LocalDate.parse(time.substring(0, 10));
		fresh.put("reportTimeSel", time);
		fresh.put("reportStartTime", start + " 00:00:00");
		fresh.put("reportEndTime", periodEnd(start, CrmState.text(fresh.get("freshType"))) + " 23:59:59");
	}

	// ---- notifications of the feed ----

	/**
	 * A comment on a feed post (SendCommentActivity's objectId) tells the post's owner, when another user wrote it:
	 * a "comment" MessageNotification naming the post by its feed id ("014-"), which the notify list
	 * (MessageNotifyListFragment) opens in FreshDetailActivity.
	 */
	private static void notifyPostOwner(CrmState state, Request request, Map<String, Object> comment) {
		String postId = postId(CrmState.text(comment.get("objectId")));
		Map<String, Object> post = state.find("Fresh", "activityId", postId);
		if (post == null || eq(post.get("owningUser"), userId(request))) {
			return;
		}
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("msgId", state.newId("301-"));
		notice.put("msgType", "comment");
		notice.put("relatedId", "014-" + postId.substring(4));
		notice.put("entityName", "Fresh");
		notice.put("entityLabel", "动态");
		notice.put("layoutName", "freshId");
		notice.put("content", "评论了你的动态");
		notice.put("recordContent", CrmState.text(post.get("content")));
		notice.put("sender", label(state, userId(request)));
		notice.put("senderHeadImg", "");
		notice.put("time", System.currentTimeMillis());
		notice.put("unRead", true);
		state.records("MessageNotification").add(notice);
	}

	/** The post a feed id ("014-", as notifications name a post) stands for: the same number under "004-". */
	static String postId(String id) {
		return id != null && id.startsWith("014-") ? "004-" + id.substring(4) : id;
	}
}
