package com.velnorel.crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in CRM server: the server paths of the "other" part's jobs. Only the other helper edits this file.
 *
 * To add a path, add a line to register():
 *   routes.add("mobileApp/somePath", request -> { ... return CrmServer.json(answer); });
 * The route reads the form fields with request.param("name"), the logged-in user with request.user(), and
 * the server's records with state.records("Entity") / state.find(...) / state.newId("002-"); it returns
 * JSON text (a String), a Map or List (sent as JSON), or a Response. Errors as the app reads them:
 * CrmServer.error("message"). Seed rows for the part go in stubs/crm-server/seed/other.json
 * ({"records": {"Entity": [ {...} ]}, "otherKey": ...}; other keys are read with state.data("otherKey")).
 *
 * Statistics: the analyses (seed "analyses": id, catalogId, name, type, sName, entity, field, valueField)
 * are computed from the entity's records: one point a distinct value of the field, its value the count
 * of records (or the sum of valueField).
 */
final class OtherPaths {

	private OtherPaths() {
	}

	/** The entities whose generic create/update/list paths this part answers (others go to the earlier route). */
	static final java.util.Set<String> ENTITIES = new java.util.HashSet<String>(java.util.Arrays.asList(
			"CallRecord", "User", "Folder", "Document", "Attachment"));

	static void register(Routes routes, CrmState state) {
		// ---- generic record paths, for this part's entities ----
		final Route create = routes.find("mobileApp/create");
		routes.add("mobileApp/create", request -> ENTITIES.contains(request.param("entityName"))
				? create(state, request) : delegate(create, request));
		final Route update = routes.find("mobileApp/update");
		routes.add("mobileApp/update", request -> ENTITIES.contains(request.param("entityName"))
				? update(state, request) : delegate(update, request));
		final Route listView = routes.find("mobileApp/queryListView");
		// Users are listed by an earlier part's route, but for one user by id (the personal information).
		routes.add("mobileApp/queryListView", request -> ENTITIES.contains(request.param("entityName"))
				&& (!"User".equals(request.param("entityName")) || request.param("criteria", "").trim().startsWith("userId ="))
						? listView(state, serveFiles(routes, state, request)) : delegate(listView, request));
		// ---- phone: the contact or account whose phone numbers match a call's number ----
		routes.add("mobileApp/queryIncomingNumber", request -> incomingNumber(state, request));

		// ---- registration and passwords: a check code is sent to the account (kept in the state's
		// "securityCodes", account -> code), then checked, then the new user or password is saved ----
		routes.add("mobileApp/register", request -> sendCode(state, "mobilePhone", request.param("mobilePhone"), false));
		routes.add("mobileApp/registerByEmail", request -> sendCode(state, "emailAddress", request.param("emailAddress"), false));
		routes.add("mobileApp/findPassword", request -> sendCode(state, "mobilePhone", request.param("mobilePhone"), true));
		routes.add("mobileApp/findPasswordByEmail", request -> sendCode(state, "emailAddress", request.param("emailAddress"), true));
		routes.add("mobileApp/verifySecurityCode", request -> checkCode(state, request.param("mobilePhone"), request.param("securityCode")));
		routes.add("mobileApp/verifySecurityCodeByEmail", request -> checkCode(state, request.param("emailAddress"), request.param("securityCode")));
		routes.add("mobileApp/findPasswordVerifySecurityCode", request -> checkCode(state, request.param("mobilePhone"), request.param("securityCode")));
		routes.add("mobileApp/findPasswordVerifySecurityCodeByEmail", request -> checkCode(state, request.param("emailAddress"), request.param("securityCode")));
		routes.add("mobileApp/updateNewUserProfile", request -> newUser(state, request, "mobilePhone", request.param("mobilePhone")));
		routes.add("mobileApp/updateNewUserProfileByEmail", request -> newUser(state, request, "emailAddress", request.param("emailAddress")));
		routes.add("mobileApp/updateUserPassword", request -> newPassword(state, request, "mobilePhone", request.param("mobilePhone")));
		routes.add("mobileApp/updateUserPasswordByEmail", request -> newPassword(state, request, "emailAddress", request.param("emailAddress")));

		// ---- gold: each user's gold (seed "gold": userId -> {value, pool}); rewards move gold from the
		// giver's pool and/or account to the receiver; an exchange asks an approver for goods ----
		routes.add("mobileApp/getUserGoldValue", request -> {
			Map<String, Object> gold = gold(state, userId(request));
			return "{\"userGoldValue\":\"" + CrmState.text(gold.get("value")) + "\"}";
		});
		routes.add("mobileApp/getUserGoldPool", request -> {
			Map<String, Object> gold = gold(state, userId(request));
			return "{\"userGoldPool\":\"" + (gold.get("pool") == null ? "" : CrmState.text(gold.get("pool"))) + "\"}";
		});
		routes.add("mobileApp/createGoldReward", request -> reward(state, request));
		routes.add("mobileGold/createGoldReward", request -> reward(state, request));
		routes.add("mobileFresh/createGoldRewardForAsk", request -> rewardAnswer(state, request));
		routes.add("mobileGold/getGoodsList", request -> success(list(state.data("goldGoods"))));
		routes.add("mobileGold/getUserList", request -> {
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> user : state.users()) {
				Map<String, Object> line = new LinkedHashMap<String, Object>();
				line.put("userId", user.get("userId"));
				line.put("userName", user.get("userName"));
				users.add(line);
			}
			return success(users);
		});
		routes.add("mobileGold/goldExchange", request -> {
			String approver = request.param("toUser");
			if (approver == null || state.findUser("userId", approver) == null) {
				return CrmServer.error("请选择审批人");
			}
			int value = (int) Double.parseDouble(request.param("goldValue", "0"));
			Map<String, Object> gold = gold(state, userId(request));
			if (value <= 0 || value > number(gold.get("value"))) {
				return CrmServer.error("金币余额不足");
			}
			Map<String, Object> exchange = new LinkedHashMap<String, Object>();
			exchange.put("goldExchangeId", state.newId("031-"));
			exchange.put("goodsId", request.param("exchangeContent"));
			exchange.put("goldValue", value);
			exchange.put("createdBy", userId(request));
			exchange.put("approver", approver);
			exchange.put("approvalStatus", "pending");
			state.records("GoldExchange").add(exchange);
			return "{\"success\":\"true\"}";
		});

		// ---- statistics ----
		routes.add("mobileAnalysis/getCatalogs", request -> list(state.data("analysisCatalogs")));
		routes.add("mobileAnalysis/getAnalysisByCatalogId", request -> {
			List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> analysis : list(state.data("analyses"))) {
				if (String.valueOf(analysis.get("catalogId")).equals(request.param("catalogId"))) {
					Map<String, Object> line = new LinkedHashMap<String, Object>();
					line.put("id", analysis.get("id"));
					line.put("name", analysis.get("name"));
					answer.add(line);
				}
			}
			return answer;
		});
		routes.add("mobileAnalysis/execute", request -> {
			Map<String, Object> analysis = analysis(state, request.param("analysisId"));
			if (analysis == null) {
				return CrmServer.error("没有此分析");
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("type", analysis.get("type"));
			answer.put("sName", analysis.get("sName"));
			answer.put("result", points(state, analysis));
			return answer;
		});
		routes.add("mobileHome/getChartFilter", request -> {
			Map<String, Object> analysis = analysis(state, request.param("id"));
			if (analysis == null) {
				return CrmServer.error("没有此分析");
			}
			// The touched point's category (name) becomes the filter of the analysis' entity.
			String value = request.param("name", "").replace("'", "''");
			Map<String, Object> filter = new LinkedHashMap<String, Object>();
			filter.put("entity", analysis.get("entity"));
			filter.put("filter", analysis.get("field") + " = '" + value + "'");
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("success", filter);
			return answer;
		});
		registerHomePage(routes, state);
	}

	static Object delegate(Route route, Request request) throws Exception {
		return route != null ? route.answer(request) : CrmServer.error("unknown path " + request.path);
	}

	/** The id field of an entity's rows: "callRecordId" for CallRecord. */
	static String idField(String entityName) {
		return Character.toLowerCase(entityName.charAt(0)) + entityName.substring(1) + "Id";
	}

	/** Stores entityData as a new row of entityName, with a new id, createdOn and createdBy. */
	static Object create(CrmState state, Request request) {
		String entityName = request.param("entityName");
		Map<String, Object> row = new LinkedHashMap<String, Object>(
				new com.google.gson.Gson().<Map<String, Object>>fromJson(request.param("entityData", "{}"),
						new com.google.gson.reflect.TypeToken<Map<String, Object>>() {
						}.getType()));
		String id = state.newId("030-");
		row.put(idField(entityName), id);
		row.put("createdOn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
		Map<String, Object> user = request.user();
		if (user != null && !row.containsKey("createdBy")) {
			row.put("createdBy", user.get("userId"));
		}
		state.records(entityName).add(row);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityId", id);
		return answer;
	}

	// ---- phone ----

	/** The digits of a number as compared: separators and a leading 0086 / 86 (before 11 digits) dropped. */
	static String digits(String number) {
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		if (digits.startsWith("0086") && digits.length() > 4) {
			digits = digits.substring(4);
		} else if (digits.startsWith("86") && digits.length() == 13) {
			digits = digits.substring(2);
		}
		return digits;
	}

	static boolean phoneMatches(Map<String, Object> row, String number) {
		String wanted = digits(number);
		for (String field : new String[] {"phone", "mobilePhone", "homePhone", "workPhone"}) {
			if (!wanted.isEmpty() && wanted.equals(digits(CrmState.text(row.get(field))))) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> entity(String name, List<Map<String, String>> data) {
		Map<String, Object> entity = new LinkedHashMap<String, Object>();
		entity.put("entityName", name);
		entity.put("data", data);
		return entity;
	}

	/**
	 * The contact (with its account) or else the account whose phone numbers match incomingNumber,
	 * and the account's activity records, as the call screens read them.
	 */
	static Object incomingNumber(CrmState state, Request request) {
		String number = request.param("incomingNumber");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		String accountId = null;
		for (Map<String, Object> contact : state.records("Contact")) {
			if (phoneMatches(contact, number)) {
				accountId = CrmState.text(contact.get("accountId"));
				Map<String, Object> account = accountId == null ? null : state.find("Account", "accountId", accountId);
				Map<String, String> line = new LinkedHashMap<String, String>();
				line.put("contactId", CrmState.text(contact.get("contactId")));
				line.put("contactName", CrmState.text(contact.get("contactName")));
				line.put("accountId", account == null ? "" : CrmState.text(account.get("accountName")));
				line.put("accountId-value", accountId == null ? "" : accountId);
				line.put("jobTitle", contact.get("jobTitle") == null ? "" : CrmState.text(contact.get("jobTitle")));
				List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				data.add(line);
				answer.put("contactDlvjEntity", entity("Contact", data));
				break;
			}
		}
		if (accountId == null) {
			for (Map<String, Object> account : state.records("Account")) {
				if (phoneMatches(account, number)) {
					accountId = CrmState.text(account.get("accountId"));
					Map<String, String> line = new LinkedHashMap<String, String>();
					line.put("accountId", accountId);
					line.put("accountName", CrmState.text(account.get("accountName")));
					List<Map<String, String>> data = new ArrayList<Map<String, String>>();
					data.add(line);
					answer.put("accountDlvjEntity", entity("Account", data));
					break;
				}
			}
		}
		if (accountId != null) {
			List<Map<String, String>> activities = new ArrayList<Map<String, String>>();
			for (Map<String, Object> activity : state.records("Activity")) {
				if (accountId.equals(CrmState.text(activity.get("accountId")))) {
					Map<String, String> line = new LinkedHashMap<String, String>();
					for (String field : request.param("activityFieldNames", "").split("@@@")) {
						if (!field.isEmpty()) {
							line.put(field, activity.get(field) == null ? "" : CrmState.text(activity.get(field)));
						}
					}
					activities.add(line);
				}
			}
			answer.put("activityDlvjEntity", entity("Activity", activities));
		}
		return answer;
	}

	// ---- gold ----

	static String userId(Request request) {
		Map<String, Object> user = request.user();
		return user == null ? null : CrmState.text(user.get("userId"));
	}

	static int number(Object value) {
		return value == null ? 0 : (int) Double.parseDouble(CrmState.text(value));
	}

	static Map<String, Object> success(Object value) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", CrmServer.json(value));
		return answer;
	}

	/** The gold of a user (created empty: no gold, no pool). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> gold(CrmState state, String userId) {
		Object all = state.data("gold");
		if (!(all instanceof Map)) {
			all = new java.util.concurrent.ConcurrentHashMap<String, Object>();
			state.putData("gold", all);
		}
		Map<String, Object> users = (Map<String, Object>) all;
		Object gold = users.get(String.valueOf(userId));
		if (!(gold instanceof Map)) {
			gold = new LinkedHashMap<String, Object>();
			((Map<String, Object>) gold).put("value", 0);
			users.put(String.valueOf(userId), gold);
		}
		return (Map<String, Object>) gold;
	}

	/** A reward: goldValue paid with costPoolValue from the pool and costUserValue from the account. */
	static Object reward(CrmState state, Request request) {
		Map<String, Object> giver = gold(state, userId(request));
		int fromPool = number(request.param("costPoolValue"));
		int fromAccount = number(request.param("costUserValue"));
		int value = number(request.param("goldValue"));
		if (value <= 0 || fromPool + fromAccount != value) {
			return CrmServer.error("打赏金币数不正确");
		}
		int pool = giver.get("pool") == null ? 0 : number(giver.get("pool"));
		if (fromPool > pool || fromAccount > number(giver.get("value"))) {
			return CrmServer.error("金币不足");
		}
		String receiver = request.param("toUser");
		if (receiver == null && request.param("activityId") != null) {
			for (Map<String, Object> row : state.records("Activity")) {
				if (request.param("activityId").equals(CrmState.text(row.get("activityId")))) {
					receiver = CrmState.text(row.get("createdBy"));
				}
			}
		}
		if (receiver == null) {
			return CrmServer.error("没有打赏对象");
		}
		if (fromPool > 0) {
			giver.put("pool", pool - fromPool);
		}
		giver.put("value", number(giver.get("value")) - fromAccount);
		Map<String, Object> taker = gold(state, receiver);
		taker.put("value", number(taker.get("value")) + value);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("goldRewardId", state.newId("032-"));
		row.put("fromUser", userId(request));
		row.put("toUser", receiver);
		row.put("activityId", request.param("activityId"));
		row.put("goldValue", value);
		row.put("content", request.param("content"));
		state.records("GoldReward").add(row);
		return "{\"success\":\"打赏成功\"}";
	}

	// ---- the reward of a question (a feed post of freshType 1): held from the asker's gold when the question
	// is posted, given to the author of the answer (a comment) the asker picks ----

	/**
	 * The reward a new question (mobileFresh/create, freshType 1) offers: goldValue, paid as a reward is, with
	 * costPoolValue from the asker's pool and costUserValue from the account, and held until the asker gives it
	 * to an answer. Null when there is nothing to hold or it is held; else the error answer.
	 */
	static Object holdAskReward(CrmState state, Request request) {
		int value = number(request.param("goldValue"));
		if (value <= 0) {
			return null;
		}
		Map<String, Object> asker = gold(state, userId(request));
		int fromPool = number(request.param("costPoolValue"));
		int fromAccount = number(request.param("costUserValue"));
		int pool = asker.get("pool") == null ? 0 : number(asker.get("pool"));
		if (fromPool + fromAccount != value) {
			return CrmServer.error("打赏金币数不正确");
		}
		if (fromPool > pool || fromAccount > number(asker.get("value"))) {
			return CrmServer.error("金币不足");
		}
		if (fromPool > 0) {
			asker.put("pool", pool - fromPool);
		}
		asker.put("value", number(asker.get("value")) - fromAccount);
		return null;
	}

	/**
	 * The asker gives the question's held reward (askRewardValue) to toUser, the author of an answer
	 * (FreshDetailActivity's 打赏效果 on a comment): the gold goes to that user, a GoldReward row records it, and the
	 * question keeps the user as askRewardUser (once given, it is not given again).
	 */
	static Object rewardAnswer(CrmState state, Request request) {
		Map<String, Object> ask = state.find("Fresh", "activityId", EventsPaths.postId(request.param("activityId")));
		if (ask == null || !"1".equals(CrmState.text(ask.get("freshType")))) {
			return CrmServer.error("recordNotExistOrDelete");
		}
		String asker = userId(request);
		String receiver = request.param("toUser");
		if (asker == null || !asker.equals(CrmState.text(ask.get("owningUser")))) {
			return CrmServer.error("noPrivilegeOperation");
		}
		if (receiver == null || receiver.equals(asker) || state.findUser("userId", receiver) == null) {
			return CrmServer.error("没有打赏对象");
		}
		if (ask.get("askRewardUser") != null && !"".equals(ask.get("askRewardUser"))) {
			return CrmServer.error("已打赏");
		}
		String reward = CrmState.text(ask.get("askRewardValue"));
		int value = reward == null || reward.isEmpty() ? 0 : number(reward);
		Map<String, Object> taker = gold(state, receiver);
		taker.put("value", number(taker.get("value")) + value);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("goldRewardId", state.newId("032-"));
		row.put("fromUser", asker);
		row.put("toUser", receiver);
		row.put("activityId", request.param("activityId"));
		row.put("goldValue", value);
		state.records("GoldReward").add(row);
		ask.put("askRewardUser", receiver);
		return "{\"success\":\"打赏成功\"}";
	}

	// ---- registration and passwords ----

	@SuppressWarnings("unchecked")
	static Map<String, Object> codes(CrmState state) {
		Object codes = state.data("securityCodes");
		if (!(codes instanceof Map)) {
			codes = new java.util.concurrent.ConcurrentHashMap<String, Object>();
			state.putData("securityCodes", codes);
		}
		return (Map<String, Object>) codes;
	}

	/** A new check code for the account: a new account must be free, a password's account must exist. */
	static Object sendCode(CrmState state, String field, String account, boolean existing) {
		if (account == null || account.isEmpty()) {
			return CrmServer.error("账号不能为空");
		}
		boolean known = state.findUser(field, account) != null;
		if (existing && !known) {
			return CrmServer.error("该用户不存在");
		}
		if (!existing && known) {
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("error", "已注册");
			answer.put("mobilePhone".equals(field) ? "duplicateMobilePhone" : "duplicateEmailAddress", true);
			return answer;
		}
		String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
		codes(state).put(account, code);
		return "{\"success\":\"true\"}";
	}

	static Object checkCode(CrmState state, String account, String code) {
		if (account == null || code == null || !code.equals(codes(state).get(account))) {
			return CrmServer.error("验证码错误");
		}
		return "{\"success\":\"true\"}";
	}

	/** The new user of a checked account: company, name, phone, password. */
	static Object newUser(CrmState state, Request request, String field, String account) {
		Object checked = checkCode(state, account, request.param("securityCode"));
		if (checked instanceof String && ((String) checked).contains("error")) {
			return checked;
		}
		String organization = request.param("organizationName");
		for (Map<String, Object> user : state.users()) {
			if (organization != null && organization.equals(user.get("businessUnitName"))) {
				return "{\"error\":\"公司已存在\",\"duplicateOrgName\":true}";
			}
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userId", state.newId("023-"));
		user.put(field, account);
		if (request.param("phoneNumber") != null) {
			user.put("mobilePhone", request.param("phoneNumber"));
		}
		user.put("password", request.param("loginPassword"));
		user.put("userName", request.param("userName"));
		user.put("businessUnitName", organization);
		user.put("organizationId", state.newId("000-"));
		user.put("roleId", "024-000000000000000000000000000000000001");
		user.put("myAvatarUrl", "");
		state.users().add(user);
		codes(state).remove(account);
		return "{\"success\":\"true\"}";
	}

	static Object newPassword(CrmState state, Request request, String field, String account) {
		Object checked = checkCode(state, account, request.param("securityCode"));
		if (checked instanceof String && ((String) checked).contains("error")) {
			return checked;
		}
		Map<String, Object> user = state.findUser(field, account);
		if (user == null) {
			return CrmServer.error("该用户不存在");
		}
		user.put("password", request.param("loginPassword"));
		codes(state).remove(account);
		return "{\"success\":\"true\"}";
	}

	// ---- the file tab ----

	/**
	 * The file tab's documents and attachments hold their file in "content": each is served at files/&lt;its
	 * documentFileUrl or attachmentFileUrl&gt; (the file address of the login), as uploads are.
	 */
	static Request serveFiles(Routes routes, CrmState state, Request request) {
		synchronized (rows(state, request.param("entityName"))) {
			for (Map<String, Object> row : rows(state, request.param("entityName"))) {
				Object url = row.containsKey("documentFileUrl") ? row.get("documentFileUrl") : row.get("attachmentFileUrl");
				String content = CrmState.text(row.get("content"));
				String type = url == null ? null : java.net.URLConnection.guessContentTypeFromName(String.valueOf(url));
				if (url != null && content != null) {
					synchronized (routes) {
						routes.add("files/" + url, fileRequest -> Response.bytes(type == null ? "application/octet-stream" : type,
								content.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
					}
				}
			}
		}
		return request;
	}

	// ---- statistics ----

	/** The rows of an entity: the server's users for "User", else its records. */
	static List<Map<String, Object>> rows(CrmState state, String entityName) {
		return "User".equals(entityName) ? state.users() : state.records(entityName);
	}

	/** Sets the fields of entityData on the row whose id field entityData names. */
	static Object update(CrmState state, Request request) {
		String entityName = request.param("entityName");
		Map<String, Object> data = new com.google.gson.Gson().fromJson(request.param("entityData", "{}"),
				new com.google.gson.reflect.TypeToken<Map<String, Object>>() {
				}.getType());
		String id = data == null ? null : CrmState.text(data.get(idField(entityName)));
		for (Map<String, Object> row : rows(state, entityName)) {
			if (id != null && id.equals(CrmState.text(row.get(idField(entityName))))) {
				for (Map.Entry<String, Object> field : data.entrySet()) {
					if (!"password".equals(field.getKey())) {
						row.put(field.getKey(), field.getValue());
					}
				}
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("entityId", id);
				return answer;
			}
		}
		return CrmServer.error("记录不存在");
	}

	private static final java.util.regex.Pattern CLAUSE = java.util.regex.Pattern
			.compile("\\(?\\s*(\\w+)\\s*=\\s*'?([^')]*)'?\\s*\\)?");
	/** "field like '%text%'": the field holds the text, in any case. */
	private static final java.util.regex.Pattern LIKE = java.util.regex.Pattern
			.compile("(?i)\\(?\\s*(\\w+)\\s+like\\s+'%?([^'%]*)%?'\\s*\\)?");

	/**
	 * A page (firstResult, maxResults) of the rows matching the criteria: "field = 'value'",
	 * "(field=value)" or "field like '%text%'" clauses joined by "and", then "order by field [desc]".
	 */
	static Object listView(CrmState state, Request request) {
		String entityName = request.param("entityName");
		String[] criteria = request.param("criteria", "").split("(?i)\\s+order\\s+by\\s+");
		List<String[]> clauses = new ArrayList<String[]>();
		for (String part : criteria[0].split("(?i)\\s+and\\s+")) {
			java.util.regex.Matcher m = CLAUSE.matcher(part.trim());
			java.util.regex.Matcher like = LIKE.matcher(part.trim());
			if (like.matches()) {
				clauses.add(new String[] {like.group(1), like.group(2).toLowerCase(), "like"});
			} else if (m.matches() && m.group(1).matches("\\d+")) {
				// "(1=1)" matches every row, "(1=0)" none.
				if (!m.group(1).equals(m.group(2))) {
					clauses.add(new String[] {"", "never"});
				}
			} else if (m.matches()) {
				clauses.add(new String[] {m.group(1), m.group(2)});
			}
		}
		List<Map<String, Object>> matched = new ArrayList<Map<String, Object>>();
		synchronized (rows(state, entityName)) {
			for (Map<String, Object> row : rows(state, entityName)) {
				boolean ok = true;
				for (String[] clause : clauses) {
					String value = CrmState.text(row.get(clause[0]));
					ok &= clause.length > 2 ? value != null && value.toLowerCase().contains(clause[1])
							: clause[1].equals(value);
				}
				if (ok) {
					matched.add(row);
				}
			}
		}
		if (criteria.length > 1) {
			final String[] order = criteria[1].trim().split("\\s+");
			final boolean desc = order.length > 1 && "desc".equalsIgnoreCase(order[1]);
			matched.sort((a, b) -> {
				String x = String.valueOf(CrmState.text(a.get(order[0])));
				String y = String.valueOf(CrmState.text(b.get(order[0])));
				return desc ? y.compareTo(x) : x.compareTo(y);
			});
		}
		int first = Integer.parseInt(request.param("firstResult", "0"));
		int max = Integer.parseInt(request.param("maxResults", "20"));
		String[] fieldNames = request.param("fieldNames", "").split("@@@");
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = first; i < matched.size() && data.size() < max; i++) {
			Map<String, String> line = new LinkedHashMap<String, String>();
			line.put(idField(entityName), CrmState.text(matched.get(i).get(idField(entityName))));
			for (String field : fieldNames) {
				if (!field.isEmpty() && !"password".equals(field)) {
					Object value = matched.get(i).get(field);
					line.put(field, value == null ? "" : CrmState.text(value));
					// Pick list and lookup fields also come with their stored value under "-value".
					line.put(field + "-value", value == null ? "" : CrmState.text(value));
				}
			}
			data.add(line);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityName", entityName);
		answer.put("data", data);
		return answer;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Object value) {
		return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
	}

	static Map<String, Object> analysis(CrmState state, String id) {
		for (Map<String, Object> analysis : list(state.data("analyses"))) {
			if (String.valueOf(analysis.get("id")).equals(id)) {
				return analysis;
			}
		}
		return null;
	}

	/** One {name, value} point a distinct value of the analysis' field, in first-seen order. */
	static List<Map<String, Object>> points(CrmState state, Map<String, Object> analysis) {
		String field = String.valueOf(analysis.get("field"));
		Object valueField = analysis.get("valueField");
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		synchronized (state.records(String.valueOf(analysis.get("entity")))) {
			for (Map<String, Object> row : state.records(String.valueOf(analysis.get("entity")))) {
				String name = CrmState.text(row.get(field));
				if (name == null) {
					continue;
				}
				double add = 1;
				if (valueField != null && row.get(valueField) != null) {
					add = Double.parseDouble(CrmState.text(row.get(valueField)));
				}
				sums.put(name, (sums.containsKey(name) ? sums.get(name) : 0) + add);
			}
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Double> sum : sums.entrySet()) {
			Map<String, Object> point = new LinkedHashMap<String, Object>();
			point.put("name", sum.getKey());
			point.put("value", sum.getValue());
			result.add(point);
		}
		return result;
	}

	// ---- home page (new layout): the panels of seed "homePanels" (id, name, layout: the components, each
	// {layout: {top, left, width, height}, content: {componentId, type, key, name, icon, entityName,
	// filterSql, ...}}); a user whose seed has "useNewLayout" gets it and the panels with the login ----

	static void registerHomePage(Routes routes, CrmState state) {
		final Route plainLogin = routes.find("mobileApp/login");
		routes.add("mobileApp/login", request -> withHomeLayout(state, delegate(plainLogin, request)));
		routes.add("mobileHome/getPanelList", request -> {
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("success", panelMenus(state));
			return answer;
		});
		routes.add("mobileHome/getLayoutInfo", request -> {
			for (Map<String, Object> panel : list(state.data("homePanels"))) {
				if (String.valueOf(panel.get("id")).equals(request.param("id"))) {
					Map<String, Object> answer = new LinkedHashMap<String, Object>();
					answer.put("data", list(panel.get("layout")));
					return answer;
				}
			}
			return CrmServer.error("没有此面板");
		});
		routes.add("mobileHome/getNumberCompData", request -> componentCounts(state, request.param("ids", "")));
		routes.add("mobileHome/getAllNotificationNumById", request -> componentCounts(state, request.param("ids", "")));
		registerHomeChartsAndNotices(routes, state);

		// ---- web login by QR code ("wisecrm://login/..."): scanned by a user, then confirmed by the same user
		// (seed-free: the state's "scanLogins", code -> {userId, status}) ----
		routes.add("mobileApp/scanLoginScanSuccess", request -> {
			String code = request.param("qrCodeStr", "");
			if (userId(request) == null) {
				return CrmServer.error("请先登录");
			}
			Map<String, Object> login = scanLogins(state).get(code);
			if (!code.startsWith("wisecrm://login/") || login != null && "confirmed".equals(login.get("status"))) {
				return CrmServer.error("二维码已失效");
			}
			Map<String, Object> scan = new LinkedHashMap<String, Object>();
			scan.put("userId", userId(request));
			scan.put("status", "scanned");
			scanLogins(state).put(code, scan);
			return "{\"success\":\"true\"}";
		});
		routes.add("mobileApp/scanLoginConfirm", request -> {
			Map<String, Object> login = scanLogins(state).get(request.param("qrCodeStr", ""));
			if (login == null || !"scanned".equals(login.get("status")) || !login.get("userId").equals(userId(request))) {
				return CrmServer.error("请重新扫码");
			}
			login.put("status", "confirmed");
			return "{\"success\":\"true\"}";
		});
	}

	@SuppressWarnings("unchecked")
	static Object withHomeLayout(CrmState state, Object answer) {
		if (answer instanceof Map) {
			Map<String, Object> user = state.findUser("userId", CrmState.text(((Map<String, Object>) answer).get("userId")));
			if (user != null && user.get("useNewLayout") != null) {
				((Map<String, Object>) answer).put("useNewLayout", number(user.get("useNewLayout")));
				((Map<String, Object>) answer).put("panelList", panelMenus(state));
			}
		}
		return answer;
	}

	static List<Map<String, Object>> panelMenus(CrmState state) {
		List<Map<String, Object>> panels = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> panel : list(state.data("homePanels"))) {
			Map<String, Object> line = new LinkedHashMap<String, Object>();
			line.put("id", panel.get("id"));
			line.put("name", panel.get("name"));
			panels.add(line);
		}
		return panels;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Map<String, Object>> scanLogins(CrmState state) {
		Object logins = state.data("scanLogins");
		if (!(logins instanceof Map)) {
			logins = new java.util.concurrent.ConcurrentHashMap<String, Object>();
			state.putData("scanLogins", logins);
		}
		return (Map<String, Map<String, Object>>) logins;
	}

	/**
	 * {"success": {componentId: count}} for the asked components (ids, comma separated): a NUMBER counts the
	 * records of its entityName that its filterSql matches; a todoEvent the unread notifications of the
	 * to-do types, a workingNotiece the other unread notifications.
	 */
	@SuppressWarnings("unchecked")
	static Object componentCounts(CrmState state, String ids) {
		List<String> wanted = java.util.Arrays.asList(ids.split(","));
		Map<String, String> counts = new LinkedHashMap<String, String>();
		for (Map<String, Object> panel : list(state.data("homePanels"))) {
			for (Map<String, Object> component : list(panel.get("layout"))) {
				Map<String, Object> content = (Map<String, Object>) component.get("content");
				String id = CrmState.text(content.get("componentId"));
				if (!wanted.contains(id)) {
					continue;
				}
				if ("NUMBER".equals(content.get("type"))) {
					EventCriteria filter = EventCriteria.parse(CrmState.text(content.get("filterSql")));
					int count = 0;
					synchronized (state.records(CrmState.text(content.get("entityName")))) {
						for (Map<String, Object> row : state.records(CrmState.text(content.get("entityName")))) {
							Map<String, String> text = new LinkedHashMap<String, String>();
							for (Map.Entry<String, Object> field : row.entrySet()) {
								text.put(field.getKey(), CrmState.text(field.getValue()));
							}
							count += filter.matches(text) ? 1 : 0;
						}
					}
					counts.put(id, String.valueOf(count));
				} else if ("todoEvent".equals(content.get("key")) || "workingNotiece".equals(content.get("key"))) {
					List<String> todoTypes = new ArrayList<String>();
					for (Map<String, Object> type : list(state.data("todoEventTypes"))) {
						todoTypes.addAll(type.keySet());
					}
					int count = 0;
					synchronized (state.records("MessageNotification")) {
						for (Map<String, Object> row : state.records("MessageNotification")) {
							boolean todo = todoTypes.contains(CrmState.text(row.get("msgType")));
							if (Boolean.TRUE.equals(row.get("unRead")) && todo == "todoEvent".equals(content.get("key"))) {
								count++;
							}
						}
					}
					counts.put(id, String.valueOf(count));
				}
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", counts);
		return answer;
	}

	// ---- home page: chart and notice components. A CHART component stands for an analysis of seed "analyses":
	// its componentId is the analysis' id (as mobileHome/getChartFilter reads it); a SPECIAL "freshTypeNotice"
	// component shows the feed's notices (Fresh records of freshType 3) ----

	static void registerHomeChartsAndNotices(Routes routes, CrmState state) {
		routes.add("mobileHome/getChartCompData", request -> chartComponents(state, request.param("ids", "")));
		routes.add("mobileHome/getNoticeCompData", request -> notices(state));
	}

	/**
	 * {"success": [{id, value: {type, result, sName, fieldType}}]}: for each asked chart component (ids, comma
	 * separated) its analysis computed from the records now, as mobileAnalysis/execute computes it.
	 */
	static Object chartComponents(CrmState state, String ids) {
		List<Map<String, Object>> charts = new ArrayList<Map<String, Object>>();
		for (String id : ids.split(",")) {
			Map<String, Object> analysis = analysis(state, id.trim());
			if (analysis == null) {
				continue;
			}
			Map<String, Object> value = new LinkedHashMap<String, Object>();
			value.put("type", analysis.get("type"));
			value.put("result", points(state, analysis));
			value.put("sName", analysis.get("sName"));
			value.put("fieldType", analysis.get("fieldType") == null ? "" : analysis.get("fieldType"));
			Map<String, Object> chart = new LinkedHashMap<String, Object>();
			chart.put("id", id.trim());
			chart.put("value", value);
			charts.add(chart);
		}
		if (charts.isEmpty()) {
			return CrmServer.error("没有此分析");
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", charts);
		return answer;
	}

	/**
	 * {"success": [notice]}: the feed's notices (Fresh, freshType 3), newest first, each with its post's id and type,
	 * its owner's name, id and avatar, content, last change and deadline (a date; the new-post form sends it as
	 * epoch milliseconds).
	 */
	@SuppressWarnings("unchecked")
	static Object notices(CrmState state) {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
		synchronized (state.records("Fresh")) {
			for (Map<String, Object> post : state.records("Fresh")) {
				if ("3".equals(CrmState.text(post.get("freshType")))) {
					posts.add(post);
				}
			}
		}
		posts.sort((a, b) -> String.valueOf(CrmState.text(b.get("modifiedOn")))
				.compareTo(String.valueOf(CrmState.text(a.get("modifiedOn")))));
		Object language = state.data("language");
		Object label = language instanceof Map ? ((Map<String, Object>) language).get("freshTypeNotice") : null;
		List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : posts) {
			String owner = CrmState.text(post.get("owningUser"));
			Map<String, Object> user = state.findUser("userId", owner);
			String deadline = CrmState.text(post.get("noticeDeadline"));
			if (deadline != null && deadline.matches("\\d{12,}")) {
				deadline = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
						.format(new java.util.Date(Long.parseLong(deadline)));
			}
			Map<String, Object> notice = new LinkedHashMap<String, Object>();
			notice.put("activityId", post.get("activityId"));
			notice.put("systemCode", number(post.get("systemTypeCode")));
			notice.put("systemLabel", label == null ? "" : label);
			notice.put("owningUser", user == null ? owner : user.get("userName"));
			notice.put("owningUserId", owner);
			notice.put("myAvatar", user == null || user.get("myAvatarUrl") == null ? "" : user.get("myAvatarUrl"));
			notice.put("content", post.get("content"));
			notice.put("modifiedOn", post.get("modifiedOn"));
			notice.put("noticeDeadline", deadline == null ? "" : deadline);
			notices.add(notice);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", notices);
		return answer;
	}
}
