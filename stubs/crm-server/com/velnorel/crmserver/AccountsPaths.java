package com.velnorel.crmserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in CRM server: the server paths of the "accounts" part's jobs. Only the accounts helper edits this file.
 *
 * To add a path, add a line to register():
 *   routes.add("mobileApp/somePath", request -> { ... return CrmServer.json(answer); });
 * The route reads the form fields with request.param("name"), the logged-in user with request.user(), and
 * the server's records with state.records("Entity") / state.find(...) / state.newId("002-"); it returns
 * JSON text (a String), a Map or List (sent as JSON), or a Response. Errors as the app reads them:
 * CrmServer.error("message"). Seed rows for the part go in stubs/crm-server/seed/accounts.json
 * ({"records": {"Entity": [ {...} ]}, "otherKey": ...}; other keys are read with state.data("otherKey")).
 *
 * The accounts part keeps Account and Contact rows (an account in the pool has isHighSea "1"; its
 * applyStatus is "1" once a user claimed it, empty while nobody has), the company's users (the address
 * book), the work teams (entity WorkTeam, each with its members' user ids in "members") and the sharing
 * history (entity SharingHistory). A list criteria is read as the app writes it (see matches()); "order
 * by field" sorts by it. Account and Contact rows without a quickCode (the name's letters, upper case,
 * which the letter bar looks up) get one from their name.
 *
 * The business card recognition (mobileApp/discernBusinessCard) reads the card picture the app sends:
 * the card's text is printed on it as a grid of 8x8-pixel cells from the top-left corner, a dark cell a
 * 1 bit, eight cells a byte of UTF-8 text, a zero byte ending it. The text's lines are sorted into the
 * card's fields: an e-mail, a web address, phone numbers by their label (mobile, fax, tel), a company by
 * its legal form, an address by its label, a title by common title words, the first other line the
 * person's name.
 */
final class AccountsPaths {

	private AccountsPaths() {
	}

	@SuppressWarnings("unchecked")
	static void register(Routes routes, final CrmState state) {
		// Account and Contact are customizable entities too: their layouts (seed key "accountEntities")
		// join the records part's entity descriptions, which its generic paths serve.
		Object accountEntities = state.data("accountEntities");
		if (accountEntities instanceof Map) {
			Object entities = state.data("recordsEntities");
			if (entities instanceof Map) {
				((Map<String, Object>) entities).putAll((Map<String, Object>) accountEntities);
			} else {
				state.putData("recordsEntities", new LinkedHashMap<String, Object>((Map<String, Object>) accountEntities));
			}
		}
		final Route otherLists = routes.find("mobileApp/queryListView");
		routes.add("mobileApp/queryListView", request -> {
			String entityName = request.param("entityName");
			if ("Account".equals(entityName) || "Contact".equals(entityName) || "User".equals(entityName)) {
				return listView(state, request, entityName);
			}
			return otherLists == null ? CrmServer.error("no entity " + entityName) : otherLists.answer(request);
		});

		// the saved filters of the lists, for each entity named in entityNames (seed key "listFilters": entity to
		// filters {name, criteria, isSystemFilter, isDefaultFilter})
		routes.add("mobileApp/queryMobileListFilter", request -> {
			Object saved = state.data("listFilters");
			Map<String, Object> filters = new LinkedHashMap<String, Object>();
			for (String entity : request.param("entityNames", "").split(",")) {
				Object ofEntity = saved instanceof Map ? ((Map<String, Object>) saved).get(entity) : null;
				filters.put(entity, ofEntity == null ? new ArrayList<Object>() : ofEntity);
			}
			return CrmServer.json(filters);
		});

		// what the logged-in user may do with one record (objectId), by code (pCodeList): as the privileges in
		// general, all but the seed's "deniedPrivileges"
		routes.add("mobileApp/checkPrivilegesOn", routes.find("mobileApp/checkPrivileges"));

		// an account's or contact's home page: the records part's answer with its tabs (seed keys
		// "accountPageMenus", "contactPageMenus": menus and their criteria, %s the record's id) and its name as the
		// page's label
		final Route otherCustomMenu = routes.find("mobileApp/getCustomMenu");
		routes.add("mobileApp/getCustomMenu", request -> {
			Object answer = otherCustomMenu == null ? null : otherCustomMenu.answer(request);
			String entity = request.param("entityName", "");
			String field = "Account".equals(entity) ? "account" : "Contact".equals(entity) ? "contact" : null;
			Object tabs = field == null ? null : state.data(field + "PageMenus");
			Map<String, Object> record = field == null ? null : state.find(entity, field + "Id", request.param("entityId"));
			if (record == null || !(tabs instanceof Map) || !(answer instanceof String)) {
				return answer;
			}
			Map<String, Object> menu = new com.google.gson.Gson().fromJson((String) answer,
					new com.google.gson.reflect.TypeToken<LinkedHashMap<String, Object>>() {
					}.getType());
			menu.putAll((Map<String, Object>) tabs);
			menu.put("showLabel", CrmState.text(record.get(field + "Name")));
			return CrmServer.json(menu);
		});

		// the numbers on a home page's tabs: for each entity named in recordCounts, its records with a field
		// holding the account's or contact's id, or whose id (field entityId) the account or contact holds
		routes.add("mobileApp/queryRecordCount", request -> {
			String id = request.param("id");
			Map<String, Object> self = state.find("Contact", "contactId", id);
			self = self == null ? state.find("Account", "accountId", id) : self;
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (String entity : request.param("recordCounts", "").split(",")) {
				String idField = entity.isEmpty() ? "" : Character.toLowerCase(entity.charAt(0)) + entity.substring(1) + "Id";
				int count = 0;
				for (Map<String, Object> row : state.records(entity)) {
					Object rowId = row.get(idField);
					count += row.containsValue(id) || self != null && rowId != null && self.containsValue(rowId) ? 1 : 0;
				}
				counts.put(entity, count);
			}
			return CrmServer.json(counts);
		});

		// the organization of an account: the tree of accounts under the topmost parent (parentAccountId) of
		// the account, each node {id, name, children}
		routes.add("mobileApp/getAccountMap", request -> {
			Map<String, Object> top = state.find("Account", "accountId", request.param("accountId"));
			if (top == null) {
				return CrmServer.error("no account " + request.param("accountId"));
			}
			java.util.Set<Object> seen = new java.util.HashSet<Object>();
			Map<String, Object> parent;
			while (seen.add(top.get("accountId"))
					&& (parent = state.find("Account", "accountId", CrmState.text(top.get("parentAccountId")))) != null) {
				top = parent;
			}
			return CrmServer.json(accountNode(state, top, new java.util.HashSet<Object>()));
		});

		// an account or contact saved from its edit page (entityData: its fields, with its id)
		final Route otherUpdate = routes.find("mobileApp/update");
		routes.add("mobileApp/update", request -> {
			String entityName = request.param("entityName", "");
			if (!"Account".equals(entityName) && !"Contact".equals(entityName)) {
				return otherUpdate == null ? CrmServer.error("no entity " + entityName) : otherUpdate.answer(request);
			}
			Map<String, Object> values = new com.google.gson.Gson().fromJson(request.param("entityData", "{}"),
					new com.google.gson.reflect.TypeToken<LinkedHashMap<String, Object>>() {
					}.getType());
			String id = request.param("entityId", CrmState.text(values.get(idField(entityName))));
			Map<String, Object> row = state.find(entityName, idField(entityName), id);
			if (row == null) {
				return CrmServer.error("no record " + id);
			}
			row.putAll(values);
			row.put("modifiedOn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			return CrmServer.json(Collections.singletonMap("entityId", id));
		});

		// a call to a number through the company's call centre: the stand-in's users have no seat there, so the
		// answer tells the app to dial it on the phone itself ("commonUser"); no number answers "nullNumber"
		routes.add("Dial/dialWithMobile", request -> CrmServer.json(Collections.singletonMap(
				request.param("msgContent", "").trim().isEmpty() ? "nullNumber" : "commonUser", "true")));

		// ---- the account pool ----
		// the pool's accounts (entity "AccountPool": the Account rows with isHighSea "1") in the Account list layout
		final Route otherCustomizableLists = routes.find("mobileApp/queryCustomizableListView");
		routes.add("mobileApp/queryCustomizableListView", request -> {
			if (!"AccountPool".equals(request.param("entityName"))) {
				return otherCustomizableLists == null ? CrmServer.error("no entity " + request.param("entityName"))
						: otherCustomizableLists.answer(request);
			}
			String criteria = "(" + request.param("criteria", "(1=1)").replaceAll("(?is)order\\s+by.*$", "") + ") and isHighSea = '1'";
			List<Map<String, String>> page = new ArrayList<Map<String, String>>();
			int first = Integer.parseInt(request.param("firstResult", "0"));
			int max = Integer.parseInt(request.param("maxResults", "20"));
			int index = 0;
			for (Map<String, Object> row : state.records("Account")) {
				if (matches(row, criteria) && index++ >= first && page.size() < max) {
					page.add(textRow(row));
				}
			}
			Object entities = state.data("recordsEntities");
			Object account = entities instanceof Map ? ((Map<String, Object>) entities).get("Account") : null;
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("entityName", "AccountPool");
			answer.put("entityLabel", "AccountPool");
			answer.put("idFieldName", "accountId");
			answer.put("section", account instanceof Map ? ((Map<String, Object>) account).get("listSection") : null);
			answer.put("dataList", page);
			answer.put("filters", new ArrayList<Object>());
			return CrmServer.json(answer);
		});
		routes.add("mobileAccountPool/getOwnHighSeas", request -> {
			Object pools = state.data("highSeas");
			return CrmServer.json(pools == null ? new ArrayList<Object>() : pools);
		});
		routes.add("mobileAccountPool/pickup", request -> poolAction(state, request, "pickup"));
		routes.add("mobileAccountPool/release", request -> poolAction(state, request, "release"));
		routes.add("mobileAccountPool/retweet", request -> poolAction(state, request, "retweet"));
		registerPoolPage(routes, state);

		// ---- work teams ----
		routes.add("mobileCS/getWorkTeamsOfUser", request -> {
			String userId = userId(request);
			List<Map<String, Object>> teams = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> team : state.records("WorkTeam")) {
				if (members(team).contains(userId)) {
					teams.add(teamRow(team, userId));
				}
			}
			return data(teams);
		});
		routes.add("mobileCS/searchWorkTeam", request -> {
			String keyword = request.param("keyword", "");
			List<Map<String, Object>> teams = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> team : state.records("WorkTeam")) {
				if (CrmState.text(team.get("teamName")).contains(keyword)) {
					teams.add(teamRow(team, userId(request)));
				}
			}
			return data(teams);
		});
		routes.add("mobileCS/createWorkTeam", request -> {
			String teamName = request.param("teamName", "");
			if (teamName.isEmpty()) {
				return CrmServer.error("teamName is empty");
			}
			Map<String, Object> user = request.user();
			Map<String, Object> team = new LinkedHashMap<String, Object>();
			team.put("workTeamId", state.newId("031-"));
			team.put("teamName", teamName);
			team.put("createdBy", userId(request));
			team.put("createdBy_label", user == null ? "" : user.get("userName"));
			team.put("createdOn", String.valueOf(System.currentTimeMillis()));
			List<Object> members = new ArrayList<Object>();
			members.add(userId(request));
			team.put("members", members);
			team.put("invited", phones(request.param("contactNumbers")));
			state.records("WorkTeam").add(team);
			return CrmServer.json(teamRow(team, userId(request)));
		});
		routes.add("mobileCS/inviteToWorkTeam", request -> {
			Map<String, Object> team = state.find("WorkTeam", "workTeamId", request.param("workTeamId"));
			if (team == null) {
				return CrmServer.error("no work team " + request.param("workTeamId"));
			}
			List<String> invited = phones(request.param("contactNumbers"));
			if (invited.isEmpty()) {
				return CrmServer.error("nobody to invite");
			}
			List<Object> all = new ArrayList<Object>(list(team.get("invited")));
			all.addAll(invited);
			team.put("invited", all);
			return CrmServer.json(Collections.singletonMap("invited", invited.size()));
		});
		routes.add("mobileCS/joinWorkTeam", request -> {
			Map<String, Object> team = state.find("WorkTeam", "workTeamId", request.param("workTeamId"));
			if (team == null) {
				return CrmServer.error("no work team " + request.param("workTeamId"));
			}
			List<Object> members = members(team);
			if (!members.contains(userId(request))) {
				members.add(userId(request));
			}
			team.put("members", members);
			return CrmServer.json(teamRow(team, userId(request)));
		});
		routes.add("mobileCS/getUsersOfWorkTeam", request -> {
			Map<String, Object> team = state.find("WorkTeam", "workTeamId", request.param("workTeamId"));
			return team == null ? CrmServer.error("no work team " + request.param("workTeamId")) : teamUsers(state, team);
		});
		routes.add("mobileCS/removeUserFromWorkTeam", request -> {
			Map<String, Object> team = state.find("WorkTeam", "workTeamId", request.param("workTeamId"));
			if (team == null) {
				return CrmServer.error("no work team " + request.param("workTeamId"));
			}
			if (!userId(request).equals(CrmState.text(team.get("createdBy")))) {
				return CrmServer.error("only the creator removes members");
			}
			List<Object> members = members(team);
			members.remove(request.param("userId"));
			team.put("members", members);
			return teamUsers(state, team);
		});
		routes.add("mobileCS/renameWorkTeam", request -> teamChange(state, request, "rename"));
		routes.add("mobileCS/deleteWorkTeam", request -> teamChange(state, request, "delete"));
		routes.add("mobileCS/quitFromWorkTeam", request -> teamChange(state, request, "quit"));
		routes.add("mobileCS/setPrimaryWorkTeam", request -> teamChange(state, request, "primary"));
		routes.add("mobileApp/getMySharingHistory", request -> {
			String userId = userId(request);
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : state.records("SharingHistory")) {
				if (userId.equals(CrmState.text(row.get("sharedBy"))) || userId.equals(CrmState.text(row.get("sharingToId")))) {
					mine.add(row);
				}
			}
			int first = Integer.parseInt(request.param("firstResult", "0"));
			int max = Integer.parseInt(request.param("maxResults", "20"));
			return data(mine.subList(Math.min(first, mine.size()), Math.min(first + max, mine.size())));
		});

		// ---- an account created with its contact (entityData keys "Account.x" and "Contact.y") ----
		routes.add("mobileApp/newCreateAccountAndContact", request -> {
			Map<String, Map<String, String>> parts = splitEntityData(request.param("entityData", "{}"));
			Map<String, String> account = parts.get("Account");
			if (account.get("accountName") == null || account.get("accountName").trim().isEmpty()) {
				return CrmServer.error("accountName is empty");
			}
			if ("check".equals(request.param("repeatType"))) {
				Map<String, Object> repeat = duplicates(state, account, parts.get("Contact"));
				if (repeat != null) {
					return CrmServer.json(Collections.singletonMap("repeat", repeat));
				}
			}
			Map<String, Object> created = new LinkedHashMap<String, Object>();
			created.put("accountId", state.newId("001-"));
			saveAccountAndContact(state, request, created, parts);
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("entityId", created.get("accountId"));
			answer.put("accountName", created.get("accountName"));
			return CrmServer.json(answer);
		});
		// contacts imported from the phone (entityDataList: each contactName, phoneNumber and entityData, the JSON
		// text of its email, address, description, postalCode): one Contact each; those without a name are refused
		routes.add("mobileApp/createContacts", request -> {
			List<Map<String, String>> entries = new com.google.gson.Gson().fromJson(request.param("entityDataList", "[]"),
					new com.google.gson.reflect.TypeToken<List<Map<String, String>>>() {
					}.getType());
			List<String> refused = new ArrayList<String>();
			for (Map<String, String> entry : entries) {
				if (entry.get("contactName") == null || entry.get("contactName").trim().isEmpty()) {
					refused.add(entry.get("phoneNumber"));
					continue;
				}
				Map<String, Object> contact = new com.google.gson.Gson().fromJson(entry.get("entityData") == null ? "{}"
						: entry.get("entityData"), new com.google.gson.reflect.TypeToken<LinkedHashMap<String, Object>>() {
						}.getType());
				contact.put("contactId", state.newId("002-"));
				contact.put("contactName", entry.get("contactName").trim());
				contact.put("mobilePhone", entry.get("phoneNumber"));
				contact.put("createdBy", userId(request));
				contact.put("modifiedOn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
				state.records("Contact").add(contact);
			}
			Map<String, String> answer = new LinkedHashMap<String, String>();
			answer.put("successCreateCount", String.valueOf(entries.size() - refused.size()));
			answer.put("errorList", String.join(",", refused));
			return CrmServer.json(answer);
		});
		// the duplicates chosen to be overwritten (coverIds) take the new values
		routes.add("mobileApp/coverRecord", request -> {
			Map<String, Map<String, String>> parts = splitEntityData(request.param("entityData", "{}"));
			String first = null;
			for (String id : request.param("coverIds", "").split(",")) {
				Map<String, Object> account = state.find("Account", "accountId", id.trim());
				if (account != null) {
					saveAccountAndContact(state, request, account, parts);
					first = first == null ? id.trim() : first;
				}
			}
			return first == null ? CrmServer.error("no account to cover") : CrmServer.json(Collections.singletonMap("entityId", first));
		});
		// the entities whose records go along with a record (seed key "relatedEntities": entity name to label)
		routes.add("mobileApp/queryAllEntityies", request -> {
			Object related = state.data("relatedEntities");
			return CrmServer.json(related == null ? new LinkedHashMap<String, String>() : related);
		});

		// ---- the fields a layout may show, for the layout editor: field name to its description ----
		routes.add("mobileApp/queryLayoutFields", request -> {
			Object entities = state.data("recordsEntities");
			Object meta = entities instanceof Map ? ((Map<String, Object>) entities).get(request.param("entityName")) : null;
			if (!(meta instanceof Map)) {
				return CrmServer.error("no entity " + request.param("entityName"));
			}
			Map<String, Object> fields = new LinkedHashMap<String, Object>();
			for (Object field : list(((Map<String, Object>) meta).get("fields"))) {
				Map<String, Object> description = new LinkedHashMap<String, Object>();
				// what the layout components are built with (EditableLayoutActivity.createComponent and the editor's)
				for (String key : new String[] { "fieldName", "fieldType", "displayLabel", "dateType", "rows", "options",
						"lookupEntity", "lookupShowFields" }) {
					if (((Map<String, Object>) field).get(key) != null) {
						description.put(key, ((Map<String, Object>) field).get(key));
					}
				}
				// a pick list's choices (its listEntries) as the PickListComponent reads them: value to label
				Map<String, String> options = new LinkedHashMap<String, String>();
				for (Object entry : list(((Map<String, Object>) field).get("listEntries"))) {
					options.put(CrmState.text(((Map<String, Object>) entry).get("_value")),
							CrmState.text(((Map<String, Object>) entry).get("_label")));
				}
				if (!options.isEmpty()) {
					description.put("options", options);
				}
				fields.put(String.valueOf(description.get("fieldName")), description);
			}
			return CrmServer.json(fields);
		});

		// ---- tags of an entity's records (seed key "tags": entity name to its tag names) ----
		routes.add("mobileApp/tagOperate", request -> {
			String entityName = request.param("entityName", "");
			List<Object> tags = tagsOf(state, entityName);
			String action = request.param("action", "");
			if ("queryTag".equals(action)) {
				List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
				for (Object tag : tags) {
					Map<String, Object> field = new LinkedHashMap<String, Object>();
					field.put("fieldName", "tagName");
					field.put("value", tag);
					Map<String, Object> record = new LinkedHashMap<String, Object>();
					record.put("entityName", "Tag");
					record.put("fields", Collections.singletonList(field));
					records.add(record);
				}
				return CrmServer.json(records);
			} else if ("createTag".equals(action)) {
				for (String tag : request.param("tags", "").split(",")) {
					if (!tag.trim().isEmpty() && !tags.contains(tag.trim())) {
						tags.add(tag.trim());
					}
				}
				return CrmServer.json(Collections.singletonMap("success", "createTag"));
			} else if ("isCanDeleteTag".equals(action) || "deleteTag".equals(action)) {
				String tag = request.param("tag", "");
				for (Map<String, Object> row : state.records(entityName)) {
					String rowTags = CrmState.text(row.get("tags"));
					if (rowTags != null && java.util.Arrays.asList(rowTags.split(",")).contains(tag)) {
						return CrmServer.error("the tag " + tag + " is in use");
					}
				}
				if ("deleteTag".equals(action)) {
					tags.remove(tag);
				}
				return CrmServer.json(Collections.singletonMap("success", action));
			}
			return CrmServer.error("tagOperate::action error");
		});

		// ---- business information of companies (seed key "businessInfo") ----
		// whether the company's business information may be looked up (seed key "enableBusinessInfo")
		routes.add("MobileBusinessCircle/getEnableBusinessInfo", request -> CrmServer.json(Collections.singletonMap(
				"enableBusinessInfo", CrmState.text(state.data("enableBusinessInfo")))));
		routes.add("MobileBusinessCircle/queryBusinessInfoList", request -> {
			String term = request.param("term", "");
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, Object> company : companies(state)) {
				String name = CrmState.text(company.get("name"));
				if (!term.isEmpty() && name.contains(term)) {
					Map<String, String> item = new LinkedHashMap<String, String>();
					item.put("label", name);
					item.put("value", CrmState.text(company.get("id")));
					found.add(item);
				}
			}
			return CrmServer.json(found);
		});
		routes.add("MobileBusinessCircle/queryBusinessInfo", request -> {
			Map<String, Object> company = null;
			for (Map<String, Object> candidate : companies(state)) {
				if (CrmState.text(candidate.get("id")).equals(request.param("id"))) {
					company = candidate;
				}
			}
			if (company == null) {
				return CrmServer.json(Collections.singletonMap("error_msg", "no business information " + request.param("id")));
			}
			List<Map<String, String>> layout = new ArrayList<Map<String, String>>();
			Map<String, String> data = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> entry : company.entrySet()) {
				if (!"id".equals(entry.getKey())) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("label", entry.getKey());
					row.put("value", CrmState.text(entry.getValue()));
					layout.add(row);
					data.put(entry.getKey(), CrmState.text(entry.getValue()));
				}
			}
			data.put("accountName", CrmState.text(company.get("name")));
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("id", company.get("id"));
			answer.put("layout", layout);
			answer.put("data", data);
			return CrmServer.json(answer);
		});

		// ---- business card recognition ----
		routes.add("mobileApp/discernBusinessCard", request -> {
			byte[] picture = request.file("file");
			if (picture == null) {
				return CrmServer.error("no card picture");
			}
			String text = readCardText(picture);
			if (text == null || text.trim().isEmpty()) {
				return CrmServer.error("no text found on the card");
			}
			return CrmServer.json(Collections.singletonMap("data", cardFields(text)));
		});

		// ---- an account's or contact's new related records and its move to a pool ----
		// (whether a record may be related to it: RecordsPaths' mobileCheck/createRelate)
		// the user's (userId) latest unfinished event, not a task (type 4), of the account or contact whose id
		// comes as accountId: its activityId, none when there is no such event
		routes.add("mobileApp/queryToDoEvent", request -> {
			String id = request.param("accountId", "");
			Map<String, String> answer = new LinkedHashMap<String, String>();
			for (Map<String, Object> event : state.records("Activity")) {
				if ((id.equals(CrmState.text(event.get("accountId"))) || id.equals(CrmState.text(event.get("contactId"))))
						&& "0".equals(CrmState.text(event.get("finished")))
						&& !"4".equals(CrmState.text(event.get("systemTypeCode")))
						&& request.param("userId", "").equals(CrmState.text(event.get("owningUser")))) {
					answer.put("activityId", CrmState.text(event.get("activityId")));
				}
			}
			return CrmServer.json(answer);
		});
		// the account (id) moves into one of the pools (highSea, an id of the seed's "highSeas")
		routes.add("mobileAccountPool/transAccoutPool", request -> {
			Map<String, Object> account = state.find("Account", "accountId", request.param("id"));
			if (account == null) {
				return CrmServer.error("recordNotExistOrDelete");
			}
			Map<String, Object> pool = pool(state, request.param("highSea"));
			if (pool == null) {
				return CrmServer.error("no account pool " + request.param("highSea"));
			}
			if ("1".equals(CrmState.text(account.get("isHighSea")))) {
				return CrmServer.error(CrmState.text(account.get("accountName")) + " is in an account pool already");
			}
			return moveIntoPool(account, pool);
		});
	}

	@SuppressWarnings("unchecked")
	private static synchronized List<Object> tagsOf(CrmState state, String entityName) {
		Map<String, Object> all = (Map<String, Object>) state.data("tags");
		if (all == null) {
			all = new java.util.concurrent.ConcurrentHashMap<String, Object>();
			state.putData("tags", all);
		}
		List<Object> tags = (List<Object>) all.get(entityName);
		if (tags == null) {
			tags = new java.util.concurrent.CopyOnWriteArrayList<Object>();
			all.put(entityName, tags);
		}
		return tags;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> companies(CrmState state) {
		Object companies = state.data("businessInfo");
		return companies instanceof List ? (List<Map<String, Object>>) companies : new ArrayList<Map<String, Object>>();
	}

	// ---- accounts with their contacts ----

	private static Map<String, Map<String, String>> splitEntityData(String json) {
		Map<String, String> data = new com.google.gson.Gson().fromJson(json,
				new com.google.gson.reflect.TypeToken<LinkedHashMap<String, String>>() {
				}.getType());
		Map<String, Map<String, String>> parts = new LinkedHashMap<String, Map<String, String>>();
		parts.put("Account", new LinkedHashMap<String, String>());
		parts.put("Contact", new LinkedHashMap<String, String>());
		for (Map.Entry<String, String> entry : data.entrySet()) {
			int dot = entry.getKey().indexOf('.');
			String entity = dot < 0 ? "Account" : entry.getKey().substring(0, dot);
			if (parts.containsKey(entity) && entry.getValue() != null) {
				parts.get(entity).put(entry.getKey().substring(dot + 1), entry.getValue());
			}
		}
		return parts;
	}

	/** Letters and digits only, lower case: "ACME Trading " and "acme-trading" are the same name. */
	static String sameness(String value) {
		return value == null ? "" : value.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase();
	}

	/**
	 * The accounts a new account would repeat: the same name (by sameness), or the same phone number,
	 * or whose contact has the new contact's mobile number; null when there is none.
	 */
	static Map<String, Object> duplicates(CrmState state, Map<String, String> account, Map<String, String> contact) {
		String name = sameness(account.get("accountName"));
		String phone = sameness(account.get("phone"));
		String mobile = sameness(contact.get("mobilePhone"));
		Map<String, String> title = new LinkedHashMap<String, String>();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : state.records("Account")) {
			List<String> same = new ArrayList<String>();
			if (!name.isEmpty() && name.equals(sameness(CrmState.text(row.get("accountName"))))) {
				same.add("accountName");
			}
			if (!phone.isEmpty() && phone.equals(sameness(CrmState.text(row.get("phone"))))) {
				same.add("phone");
			}
			if (!mobile.isEmpty()) {
				for (Map<String, Object> other : state.records("Contact")) {
					if (CrmState.text(row.get("accountId")).equals(CrmState.text(other.get("accountId")))
							&& mobile.equals(sameness(CrmState.text(other.get("mobilePhone"))))) {
						same.add("mobilePhone");
						break;
					}
				}
			}
			if (same.isEmpty()) {
				continue;
			}
			List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
			for (String fieldName : new String[] { "accountId", "accountName", "phone" }) {
				String label = RecordsPaths.label(RecordsPaths.entity(state, "Account"), fieldName);
				Map<String, Object> field = new LinkedHashMap<String, Object>();
				field.put("fieldName", fieldName);
				field.put("fieldLabel", label);
				field.put("value", CrmState.text(row.get(fieldName)));
				fields.add(field);
				if (!"accountId".equals(fieldName)) {
					title.put(fieldName, label);
				}
			}
			items.add(RecordsPaths.repeatItem("Account", fields, same));
		}
		if (items.isEmpty()) {
			return null;
		}
		return RecordsPaths.repeatAnswer(title, items);
	}

	/** Writes the account's values on the row (added when new) and adds the contact, if named, to it. */
	private static void saveAccountAndContact(CrmState state, Request request, Map<String, Object> row,
			Map<String, Map<String, String>> parts) {
		Map<String, Object> user = request.user();
		boolean isNew = !state.records("Account").contains(row);
		row.putAll(parts.get("Account"));
		if (isNew) {
			row.put("owningUser", user == null ? "" : user.get("userName"));
			row.put("owningUserId", userId(request));
			row.put("isHighSea", "0");
			row.put("applyStatus", "0");
			row.put("modifiedOn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			state.records("Account").add(0, row);
		}
		Map<String, String> contact = parts.get("Contact");
		if (contact.get("contactName") != null && !contact.get("contactName").trim().isEmpty()) {
			Map<String, Object> contactRow = new LinkedHashMap<String, Object>(contact);
			contactRow.put("contactId", state.newId("002-"));
			contactRow.put("accountId", row.get("accountId"));
			contactRow.put("accountName", row.get("accountName"));
			state.records("Contact").add(0, contactRow);
		}
	}

	// ---- lists ----

	private static String listView(CrmState state, Request request, String entityName) {
		List<Map<String, Object>> rows = "User".equals(entityName) ? state.users() : state.records(entityName);
		String criteria = request.param("criteria", "(1=1)");
		List<Map<String, Object>> matching = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Object name = row.get(Character.toLowerCase(entityName.charAt(0)) + entityName.substring(1) + "Name");
			if (!"User".equals(entityName) && row.get("quickCode") == null && name != null) {
				row.put("quickCode", String.valueOf(name).replaceAll("[^\\p{L}\\p{N}]", "").toUpperCase());
			}
			if (matches(row, criteria)) {
				matching.add(row);
			}
		}
		Matcher order = Pattern.compile("order by\\s+&?(\\w+)(\\s+desc)?", Pattern.CASE_INSENSITIVE).matcher(criteria);
		if (order.find()) {
			final String field = order.group(1);
			Comparator<Map<String, Object>> byField = Comparator.comparing(row -> String.valueOf(CrmState.text(row.get(field))));
			matching.sort(order.group(2) != null ? byField.reversed() : byField);
		}
		int first = Integer.parseInt(request.param("firstResult", "0"));
		int max = Integer.parseInt(request.param("maxResults", "20"));
		String idField = idField(entityName);
		String[] fieldNames = request.param("fieldNames", "").split("@@@");
		List<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
		for (String fieldName : fieldNames) {
			if (!fieldName.isEmpty()) {
				Map<String, String> field = new LinkedHashMap<String, String>();
				field.put("fieldName", fieldName);
				field.put("displayLabel", fieldName);
				field.put("fieldType", "Text");
				fieldList.add(field);
			}
		}
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, List<Map<String, String>>> contacts = new LinkedHashMap<String, List<Map<String, String>>>();
		for (int i = first; i < matching.size() && data.size() < max; i++) {
			Map<String, Object> row = matching.get(i);
			Map<String, String> text = textRow(row);
			text.remove("password");
			if ("User".equals(entityName)) {
				text.put("myAvatar", text.get("myAvatarUrl") == null ? "" : text.get("myAvatarUrl"));
			}
			if ("Contact".equals(entityName) && text.get("accountId") != null) {
				// the account's name, also of a contact whose form kept the account's id alone
				Map<String, Object> account = state.find("Account", "accountId", text.get("accountId"));
				text.put("accountId-value", text.get("accountId"));
				text.put("accountId", account == null ? text.get("accountName") : CrmState.text(account.get("accountName")));
			}
			data.add(text);
			if ("Account".equals(entityName)) {
				String accountId = CrmState.text(row.get("accountId"));
				List<Map<String, String>> ofAccount = new ArrayList<Map<String, String>>();
				for (Map<String, Object> contact : state.records("Contact")) {
					if (accountId.equals(CrmState.text(contact.get("accountId")))) {
						ofAccount.add(textRow(contact));
					}
				}
				contacts.put(accountId, ofAccount);
				text.put("contactNum", String.valueOf(ofAccount.size()));
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityName", entityName);
		answer.put("entityLabel", entityName);
		answer.put("idFieldName", idField);
		answer.put("fieldList", fieldList);
		answer.put("data", data);
		if ("Account".equals(entityName)) {
			answer.put("contacts", contacts);
		}
		return CrmServer.json(answer);
	}

	static String idField(String entityName) {
		return Character.toLowerCase(entityName.charAt(0)) + entityName.substring(1) + "Id";
	}

	/**
	 * The criteria's condition (before "order by") holds for the row: "field like 'pattern'" (% any text,
	 * no case), "field = 'text'" (or a whole number, as in "1=0"), "field { is null }", "field { is not null }",
	 * joined by and / or with parentheses; any other comparison holds.
	 */
	static boolean matches(Map<String, Object> row, String criteria) {
		String condition = criteria.replaceAll("(?is)order\\s+by.*$", "");
		List<String> tokens = new ArrayList<String>();
		Matcher token = Pattern.compile("'(?:[^']|'')*'|[(){}]|<>|!=|>=|<=|[=<>]|[^\\s(){}'<>=!]+").matcher(condition);
		while (token.find()) {
			tokens.add(token.group());
		}
		return new Condition(tokens, row).or();
	}

	/** Reads a criteria's tokens and tests them on one row. */
	private static final class Condition {
		private final List<String> tokens;
		private final Map<String, Object> row;
		private int at;

		Condition(List<String> tokens, Map<String, Object> row) {
			this.tokens = tokens;
			this.row = row;
		}

		private String peek() {
			return at < tokens.size() ? tokens.get(at) : "";
		}

		boolean or() {
			boolean result = and();
			while ("or".equalsIgnoreCase(peek())) {
				at++;
				result = and() | result;
			}
			return result;
		}

		private boolean and() {
			boolean result = primary();
			while ("and".equalsIgnoreCase(peek())) {
				at++;
				result = primary() & result;
			}
			return result;
		}

		private boolean primary() {
			if ("(".equals(peek())) {
				at++;
				boolean inner = or();
				if (")".equals(peek())) {
					at++;
				}
				return inner;
			}
			if (at >= tokens.size() || ")".equals(peek())) {
				return true;
			}
			String field = tokens.get(at++).replaceFirst("^&", "");
			String operator = peek();
			at++;
			String value = row.containsKey(field) ? CrmState.text(row.get(field)) : field.matches("-?\\d+") ? field : null;
			if ("{".equals(operator)) {
				StringBuilder words = new StringBuilder();
				while (at < tokens.size() && !"}".equals(peek())) {
					words.append(tokens.get(at++).toLowerCase()).append(' ');
				}
				at++;
				boolean empty = value == null || value.isEmpty();
				String test = words.toString().trim();
				return "is null".equals(test) ? empty : !"is not null".equals(test) || !empty;
			}
			String operand = at < tokens.size() ? tokens.get(at++) : "";
			if (!operand.startsWith("'") && !operand.matches("-?\\d+")) {
				return true;
			}
			String text = operand.matches("-?\\d+") ? operand : operand.substring(1, operand.length() - 1).replace("''", "'");
			if ("like".equalsIgnoreCase(operator)) {
				String regex = "\\Q" + text.toLowerCase().replace("%", "\\E.*\\Q") + "\\E";
				return value != null && value.toLowerCase().matches(regex);
			}
			return !"=".equals(operator) || text.equals(value);
		}
	}

	static Map<String, String> textRow(Map<String, Object> row) {
		Map<String, String> text = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			if (!(entry.getValue() instanceof List) && !(entry.getValue() instanceof Map)) {
				text.put(entry.getKey(), CrmState.text(entry.getValue()));
			}
		}
		return text;
	}

	/** An account and the accounts under it (parentAccountId), as the organization chart reads them. */
	private static Map<String, Object> accountNode(CrmState state, Map<String, Object> account, java.util.Set<Object> seen) {
		seen.add(account.get("accountId"));
		List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : state.records("Account")) {
			if (CrmState.text(account.get("accountId")).equals(CrmState.text(row.get("parentAccountId")))
					&& !seen.contains(row.get("accountId"))) {
				children.add(accountNode(state, row, seen));
			}
		}
		Map<String, Object> node = new LinkedHashMap<String, Object>();
		node.put("id", account.get("accountId"));
		node.put("name", account.get("accountName"));
		node.put("children", children);
		return node;
	}

	// ---- the account pool ----

	/**
	 * pickup: a pool account not yet claimed becomes the user's (applyStatus "1", owningUser the user);
	 * release: the user's claimed account goes back to the pool; retweet: the account leaves the pool
	 * as the user's customer.
	 */
	private static String poolAction(CrmState state, Request request, String action) {
		Map<String, Object> account = state.find("Account", "accountId", request.param("id"));
		if (account == null || !"1".equals(CrmState.text(account.get("isHighSea")))) {
			return CrmServer.error("no pool account " + request.param("id"));
		}
		String userId = userId(request);
		Map<String, Object> user = request.user();
		boolean claimed = "1".equals(CrmState.text(account.get("applyStatus")));
		if ("pickup".equals(action)) {
			if (claimed) {
				return CrmServer.error("already claimed");
			}
			account.put("applyStatus", "1");
			account.put("applyStatus-value", "1");
			account.put("owningUser", user == null ? userId : user.get("userName"));
			account.put("owningUserId", userId);
		} else if ("release".equals(action)) {
			if (!claimed || !userId.equals(CrmState.text(account.get("owningUserId")))) {
				return CrmServer.error("not claimed by you");
			}
			account.put("applyStatus", "");
			account.put("applyStatus-value", "");
			account.put("owningUser", "");
			account.put("owningUserId", "");
		} else {
			Map<String, Object> owner = state.findUser("userId", request.param("changeUser"));
			if (owner == null) {
				owner = user;
			}
			account.put("isHighSea", "0");
			account.remove("owningHighSea");
			account.put("applyStatus", "0");
			account.put("applyStatus-value", "0");
			account.put("owningUser", owner == null ? userId : owner.get("userName"));
			account.put("owningUserId", owner == null ? userId : CrmState.text(owner.get("userId")));
		}
		return CrmServer.json(Collections.singletonMap("success", action + " " + CrmState.text(account.get("accountName"))));
	}

	// ---- work teams ----

	private static String userId(Request request) {
		Map<String, Object> user = request.user();
		return user == null ? "" : CrmState.text(user.get("userId"));
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object value) {
		return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
	}

	private static List<Object> members(Map<String, Object> team) {
		return new ArrayList<Object>(list(team.get("members")));
	}

	private static List<String> phones(String joined) {
		List<String> phones = new ArrayList<String>();
		if (joined != null) {
			for (String phone : joined.split(",")) {
				if (!phone.trim().isEmpty()) {
					phones.add(phone.trim());
				}
			}
		}
		return phones;
	}

	private static Map<String, Object> teamRow(Map<String, Object> team, String userId) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(textRow(team));
		row.put("userCount", (double) members(team).size());
		row.put("isPrimary", userId.equals(CrmState.text(team.get("primaryOf"))) ? 1.0 : 0.0);
		return row;
	}

	private static String teamUsers(CrmState state, Map<String, Object> team) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Object member : members(team)) {
			Map<String, Object> user = state.findUser("userId", String.valueOf(member));
			if (user != null) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("workTeamId", team.get("workTeamId"));
				row.put("userId", user.get("userId"));
				row.put("nickName", user.get("userName"));
				row.put("mobilePhone", user.get("mobilePhone"));
				users.add(row);
			}
		}
		return data(users);
	}

	private static String teamChange(CrmState state, Request request, String change) {
		Map<String, Object> team = state.find("WorkTeam", "workTeamId", request.param("workTeamId"));
		if (team == null) {
			return CrmServer.error("no work team " + request.param("workTeamId"));
		}
		String userId = userId(request);
		boolean creator = userId.equals(CrmState.text(team.get("createdBy")));
		List<Object> members = members(team);
		if ("rename".equals(change) || "delete".equals(change)) {
			if (!creator) {
				return CrmServer.error("only the creator may " + change + " the team");
			}
			if ("rename".equals(change)) {
				team.put("teamName", request.param("teamName", CrmState.text(team.get("teamName"))));
			} else {
				state.records("WorkTeam").remove(team);
			}
		} else if (!members.contains(userId)) {
			return CrmServer.error("not a member of the team");
		} else if ("quit".equals(change)) {
			members.remove(userId);
			team.put("members", members);
		} else {
			for (Map<String, Object> other : state.records("WorkTeam")) {
				if (userId.equals(CrmState.text(other.get("primaryOf")))) {
					other.remove("primaryOf");
				}
			}
			team.put("primaryOf", userId);
		}
		return CrmServer.json(Collections.singletonMap("success", change));
	}

	private static String data(List<Map<String, Object>> rows) {
		return CrmServer.json(Collections.singletonMap("data", rows));
	}

	// ---- business card recognition ----

	/** The text printed on the card as cells: 8x8 pixels each, dark = 1, eight a byte, zero ends it. */
	static String readCardText(byte[] picture) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
		if (image == null) {
			return null;
		}
		int columns = image.getWidth() / 8;
		int rows = image.getHeight() / 8;
		java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
		int value = 0;
		int bits = 0;
		for (int cell = 0; cell < columns * rows; cell++) {
			int x0 = (cell % columns) * 8;
			int y0 = (cell / columns) * 8;
			long sum = 0;
			for (int y = y0 + 2; y < y0 + 6; y++) {
				for (int x = x0 + 2; x < x0 + 6; x++) {
					int rgb = image.getRGB(x, y);
					sum += ((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff);
				}
			}
			value = (value << 1) | (sum / (16 * 3) < 128 ? 1 : 0);
			if (++bits == 8) {
				if (value == 0) {
					break;
				}
				text.write(value);
				value = 0;
				bits = 0;
			}
		}
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The card's lines sorted into the fields the app reads (NAME, TITLE, COMPANY, MOBILE, ...). */
	static Map<String, String> cardFields(String text) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Pattern email = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
		Pattern url = Pattern.compile("(https?://|www\\.)\\S+", Pattern.CASE_INSENSITIVE);
		Pattern phone = Pattern.compile("\\+?[\\d][\\d -]{5,}\\d");
		Pattern qq = Pattern.compile("^qq\\s*[:：]?\\s*(\\d{5,})", Pattern.CASE_INSENSITIVE);
		Pattern company = Pattern.compile("(公司|集团|Co\\.|Ltd|Inc\\.?|GmbH|Corp)", Pattern.CASE_INSENSITIVE);
		Pattern address = Pattern.compile("^(地址|Add(ress|r)?)\\s*[:：]?\\s*", Pattern.CASE_INSENSITIVE);
		Pattern title = Pattern.compile("(经理|总监|主管|工程师|总裁|董事|Manager|Director|Engineer|President|Sales|Officer)",
				Pattern.CASE_INSENSITIVE);
		for (String raw : text.split("\\r?\\n")) {
			String line = raw.trim();
			if (line.isEmpty()) {
				continue;
			}
			Matcher m;
			if ((m = email.matcher(line)).find()) {
				fields.put("EMAIL", m.group());
			} else if ((m = url.matcher(line)).find()) {
				fields.put("URL", m.group());
			} else if ((m = qq.matcher(line)).find()) {
				fields.put("QQ", m.group(1));
			} else if ((m = address.matcher(line)).find()) {
				fields.put("ADDR", line.substring(m.end()));
			} else if ((m = phone.matcher(line)).find()) {
				String number = m.group().replaceAll("[ -]", "");
				String label = line.substring(0, m.start()).toLowerCase();
				if (label.contains("fax") || label.contains("传真")) {
					fields.put("FAX", number);
				} else if (label.contains("mob") || label.contains("手机") || label.contains("cell")
						|| (label.isEmpty() && number.matches("1\\d{10}"))) {
					fields.put("MOBILE", number);
				} else if (!fields.containsKey("TEL")) {
					fields.put("TEL", number);
				} else {
					fields.put("TEL2", number);
				}
			} else if (company.matcher(line).find()) {
				fields.put("COMPANY", line);
			} else if (title.matcher(line).find()) {
				fields.put("TITLE", line);
			} else if (!fields.containsKey("NAME")) {
				fields.put("NAME", line);
			}
		}
		return fields;
	}

	// ---- the page of a pool account (entity "AccountPool", opened from the pool's list) ----

	/** The paths of a pool account's page: its menus, layout and edit save as the account's, and 转入公海. */
	@SuppressWarnings("unchecked")
	private static void registerPoolPage(Routes routes, final CrmState state) {
		// its menus and layout: those of the account, while the account is in the pool (else those of no record)
		final Route otherMenus = routes.find("mobileApp/getCustomMenu");
		routes.add("mobileApp/getCustomMenu", request -> poolPage(state, request, otherMenus));
		final Route otherLayouts = routes.find("mobileApp/queryCustomizableLayout");
		routes.add("mobileApp/queryCustomizableLayout", request -> poolPage(state, request, otherLayouts));
		// its edit form's save (recordId, and the id in entityData): as the account's
		final Route otherUpdates = routes.find("mobileApp/updateWithDetail");
		routes.add("mobileApp/updateWithDetail", request -> "AccountPool".equals(request.param("entityName"))
				&& poolAccount(state, request.param("recordId")) == null ? CrmServer.error("no pool account " + request.param("recordId"))
						: poolPage(state, request, otherUpdates));

		// 转入公海: the pool account (id) moves to another pool (highSea, the pool's id), unclaimed there
		routes.add("mobileAccountPool/transAccoutPoolFromAccountPool", request -> {
			Map<String, Object> account = poolAccount(state, request.param("id"));
			Map<String, Object> pool = pool(state, request.param("highSea"));
			if (account == null) {
				return CrmServer.error("no pool account " + request.param("id"));
			}
			if (pool == null) {
				return CrmServer.error("no pool " + request.param("highSea"));
			}
			if (CrmState.text(pool.get("highSeaId")).equals(CrmState.text(account.get("owningHighSea")))) {
				return CrmServer.error(CrmState.text(account.get("accountName")) + " is in " + pool.get("highSeaName"));
			}
			return moveIntoPool(account, pool);
		});
	}

	/** The pool of the id (an entry of the seed's "highSeas"); null when there is none. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> pool(CrmState state, String highSeaId) {
		for (Object candidate : list(state.data("highSeas"))) {
			if (CrmState.text(((Map<String, Object>) candidate).get("highSeaId")).equals(highSeaId)) {
				return (Map<String, Object>) candidate;
			}
		}
		return null;
	}

	/**
	 * The account goes into the pool: it leaves its owner, unclaimed, and names the pool in owningHighSea, which
	 * the pool list's filter of a pool compares. The answer names both.
	 */
	private static String moveIntoPool(Map<String, Object> account, Map<String, Object> pool) {
		account.put("isHighSea", "1");
		account.put("owningHighSea", pool.get("highSeaId"));
		account.put("applyStatus", "");
		account.put("applyStatus-value", "");
		account.put("owningUser", "");
		account.put("owningUserId", "");
		account.put("modifiedOn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		return CrmServer.json(Collections.singletonMap("success",
				CrmState.text(account.get("accountName")) + " -> " + CrmState.text(pool.get("highSeaName"))));
	}

	/** The account of the id while it is in the pool (isHighSea "1"); null otherwise. */
	private static Map<String, Object> poolAccount(CrmState state, String id) {
		Map<String, Object> account = state.find("Account", "accountId", id);
		return account != null && "1".equals(CrmState.text(account.get("isHighSea"))) ? account : null;
	}

	/**
	 * A pool account's page asked of the account's page (the route given): the same request about the Account,
	 * naming no record (entityId) when the account is not in the pool; a layout answered names the entity AccountPool.
	 */
	private static Object poolPage(CrmState state, Request request, Route accountPage) throws Exception {
		if (!"AccountPool".equals(request.param("entityName"))) {
			return accountPage == null ? CrmServer.error("no entity " + request.param("entityName")) : accountPage.answer(request);
		}
		Request asAccount = new Request(request.method, request.path, request.headers, state, request.sessionToken);
		asAccount.params.putAll(request.params);
		asAccount.params.put("entityName", "Account");
		if (request.param("entityId") != null) {
			asAccount.params.put("entityId", poolAccount(state, request.param("entityId")) == null ? "" : request.param("entityId"));
		}
		Object answer = accountPage.answer(asAccount);
		com.google.gson.JsonElement page = answer instanceof String ? com.google.gson.JsonParser.parseString((String) answer) : null;
		if (page == null || !page.isJsonObject() || !page.getAsJsonObject().has("entityName")) {
			return answer;
		}
		page.getAsJsonObject().addProperty("entityName", "AccountPool");
		return page.toString();
	}
}
