package com.velnorel.crmserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in CRM server: the server paths of the "records" part's jobs. Only the records helper edits this file.
 *
 * To add a path, add a line to register():
 *   routes.add("mobileApp/somePath", request -> { ... return CrmServer.json(answer); });
 * The route reads the form fields with request.param("name"), the logged-in user with request.user(), and
 * the server's records with state.records("Entity") / state.find(...) / state.newId("002-"); it returns
 * JSON text (a String), a Map or List (sent as JSON), or a Response. Errors as the app reads them:
 * CrmServer.error("message"). Seed rows for the part go in stubs/crm-server/seed/records.json
 * ({"records": {"Entity": [ {...} ]}, "otherKey": ...}; other keys are read with state.data("otherKey")).
 *
 * The customizable entities are described under the seed key "recordsEntities": per entity its label, id
 * field, id prefix, field definitions, layout (sections of rows of cells), required and computed fields
 * (a computed field is the product of the fields it names, "amount*quantity"), the fields its search box and
 * duplicate check look at ("defaultSearchFields", "repeatFields"; else "name"), and for a detail entity the
 * field naming its master record ("masterIdFieldName"). The seed key "auditFlows" holds per entity its audit
 * flows (steps with their auditers); a record's audit is kept as an "AuditRecord" row. Records are kept as rows of
 * text values keyed by field name. A list criteria is read as the app writes it: "(1=0)" matches nothing;
 * "field like '%text%'" and "field = 'text'" parts joined by "and" must all match (a part of alternatives joined
 * by "or" matches when one does); anything else matches; "order by field [desc]" sorts. Date fields are kept as text
 * ("yyyy-MM-dd", with the time unless the field's dateType is "date"); a record's layout answers each lookup and pick
 * list as "field" (the label) and "field-value" (the id or value kept).
 */
final class RecordsPaths {

	private RecordsPaths() {
	}

	static void register(Routes routes, CrmState state) {
		routes.add("mobileApp/queryCustomizableListView", request -> {
			String entityName = request.param("entityName");
			Map<String, Object> meta = entity(state, entityName);
			if (meta == null) {
				return CrmServer.error("no entity " + entityName);
			}
			// a detail entity's lines of one master record: "$masterDetailId$='id'" names its master id field
			String criteria = request.param("criteria", "(1=1)").replace("$masterDetailId$",
					String.valueOf(meta.get("masterIdFieldName")));
			List<Map<String, Object>> rows = match(state.records(entityName), criteria);
			sort(rows, criteria);
			int first = Integer.parseInt(request.param("firstResult", "0"));
			int max = Integer.parseInt(request.param("maxResults", "20"));
			List<Map<String, String>> page = new ArrayList<Map<String, String>>();
			for (int i = first; i < rows.size() && page.size() < max; i++) {
				page.add(textRow(rows.get(i)));
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("entityName", entityName);
			answer.put("entityLabel", meta.get("entityLabel"));
			answer.put("idFieldName", meta.get("idFieldName"));
			answer.put("section", meta.get("listSection"));
			answer.put("dataList", page);
			answer.put("filters", meta.get("filters") == null ? new ArrayList<Object>() : meta.get("filters"));
			answer.put("useAuditFlow", meta.get("useAuditFlow"));
			return CrmServer.json(answer);
		});

		// what the logged-in user may do with an entity's records (the stand-in's users may do all)
		routes.add("mobileApp/checkEntityPrivileges", request -> {
			if (request.user() == null) {
				return CrmServer.error("noLogin");
			}
			Map<String, Boolean> answer = new LinkedHashMap<String, Boolean>();
			for (String action : new String[] { "create", "read", "update", "delete", "assign", "share" }) {
				answer.put(action, true);
			}
			return CrmServer.json(answer);
		});

		// the fields a customizable list's search box searches (the entity's "defaultSearchFields", else its
		// name), and the criteria finding the text q in any of them; other entities are not described here
		routes.add("mobileApp/getDefaultSearchFields", request -> {
			Map<String, Object> meta = entity(state, request.param("entityName"));
			if (meta == null) {
				return notDescribed(request);
			}
			List<Map<String, String>> answer = new ArrayList<Map<String, String>>();
			for (String name : searchFields(meta)) {
				Map<String, String> field = new LinkedHashMap<String, String>();
				field.put("name", name);
				field.put("label", label(meta, name));
				answer.add(field);
			}
			return CrmServer.json(answer);
		});
		routes.add("mobileApp/buildDefaultSearchCriteria", request -> {
			String q = request.param("q", "").trim().replace("'", "''");
			if (entity(state, request.param("entityName")) == null) {
				return notDescribed(request);
			}
			if (q.isEmpty()) {
				return CrmServer.json(java.util.Collections.singletonMap("success", "(1=1)"));
			}
			List<String> parts = new ArrayList<String>();
			for (String name : searchFields(entity(state, request.param("entityName")))) {
				parts.add(name + " like '%" + q + "%'");
			}
			return CrmServer.json(java.util.Collections.singletonMap("success", "(" + String.join(" or ", parts) + ")"));
		});

		// the record home page: its menus (the detail page "info" alone), what 新增相关 creates for the record (its
		// entity's "recordMenu" in the seed: group heads with isParent, items naming their group by parentId), its label
		routes.add("mobileApp/getCustomMenu", request -> {
			String entityName = request.param("entityName");
			Map<String, Object> meta = entity(state, entityName);
			if (meta == null) {
				return CrmServer.error("no entity " + entityName);
			}
			Map<String, Object> row = state.find(entityName, (String) meta.get("idFieldName"), request.param("entityId"));
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("isDeleted", row == null);
			answer.put("entityLabel", meta.get("entityLabel"));
			answer.put("entityIdName", meta.get("idFieldName"));
			// a master entity's lines (its layout's detailEntityName): the page's 查看详情 scrolls to them
			Object layout = meta.get("layout");
			answer.put("detailEntityName", layout instanceof Map ? ((Map<?, ?>) layout).get("detailEntityName") : null);
			answer.put("showLabel", row == null ? "" : CrmState.text(row.get("name")));
			Map<String, String> info = new LinkedHashMap<String, String>();
			info.put("menuName", "info");
			info.put("menuLabel", "详情");
			answer.put("showMenu", java.util.Collections.singletonList(info));
			answer.put("recordMenu", meta.get("recordMenu") == null ? new ArrayList<Object>() : meta.get("recordMenu"));
			answer.put("relateItemsMap", new LinkedHashMap<String, String>());
			answer.put("showMenuCriteria", new LinkedHashMap<String, String>());
			answer.put("referenceFieldNameMap", new LinkedHashMap<String, Object>());
			// the record's fields that name it on what 新增相关 opens (per created entity, comma-joined)
			answer.put("recordMenuShowFields", meta.get("recordMenuShowFields") == null ? new LinkedHashMap<String, String>()
					: meta.get("recordMenuShowFields"));
			return CrmServer.json(answer);
		});
		// whether a record may be related to the record (id) from its home page's 新增相关: yes while it exists
		routes.add("mobileCheck/createRelate", request -> entityOf(state, request.param("id")) == null
				? CrmServer.error("recordNotExistOrDelete")
				: CrmServer.json(java.util.Collections.singletonMap("success", request.param("relateEntity", "Activity"))));
		// what the user may do with one record, by privilege code (its last digit: 1 view, 2 export, 3 edit,
		// 4 delete, 5 and 6 assign and share); the stand-in's users may do all
		routes.add("mobileApp/checkGenericEntityPrivilegeOn", request -> {
			if (request.user() == null) {
				return CrmServer.error("noLogin");
			}
			Map<String, Boolean> answer = new LinkedHashMap<String, Boolean>();
			for (int code = 1; code <= 6; code++) {
				answer.put(String.valueOf(code), true);
			}
			return CrmServer.json(answer);
		});
		// a record has no progress axis here (its work flow steps: registerWorkFlow)
		routes.add("mobileProgressAxis/getProgressAxis",
				request -> CrmServer.json(java.util.Collections.singletonMap("points", new ArrayList<Object>())));

		// ---- audit flow: the seed's "auditFlows" (per entity: flows of steps, each with its auditers); a
		// record's audit ("AuditRecord": its flow, step, state and histories) starts on submit; state 4 is
		// "not submitted", 0 "being audited", 1 "agreed", -1 "refused" ----
		routes.add("mobileAudit/getAuditFlowsWithTips", request -> {
			Map<String, String> flows = new LinkedHashMap<String, String>();
			for (Map<String, Object> flow : auditFlows(state, request.param("entity"))) {
				flows.put(CrmState.text(flow.get("flowId")), CrmState.text(flow.get("name")));
			}
			return CrmServer.json(java.util.Collections.singletonMap("success", flows));
		});
		routes.add("mobileAudit/submit", request -> {
			String recordId = request.param("recordId");
			String entityName = entityOf(state, recordId);
			Map<String, Object> flow = null;
			for (Map<String, Object> candidate : auditFlows(state, entityName)) {
				if (CrmState.text(candidate.get("flowId")).equals(request.param("flowId"))) {
					flow = candidate;
				}
			}
			if (flow == null) {
				return CrmServer.error("notSetFlow");
			}
			Map<String, Object> audit = state.find("AuditRecord", "recordId", recordId);
			if (audit != null && "0".equals(CrmState.text(audit.get("state")))) {
				return CrmServer.error("the record is being audited");
			}
			if (audit == null) {
				audit = new LinkedHashMap<String, Object>();
				audit.put("recordId", recordId);
				audit.put("histories", new ArrayList<Map<String, Object>>());
				state.records("AuditRecord").add(audit);
			}
			Map<String, Object> first = steps(flow).get(0);
			audit.put("flowId", flow.get("flowId"));
			audit.put("step", 0);
			audit.put("state", 0);
			audit.put("auditers", first.get("auditers"));
			history(state, audit, request.user(), 0, "已提交", "", CrmState.text(first.get("name")), stepAuditers(state, first));
			return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
		});
		routes.add("mobileAudit/getAuditHistories", request -> {
			String recordId = request.param("id");
			Map<String, Object> audit = state.find("AuditRecord", "recordId", recordId);
			Map<String, Object> user = request.user();
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("caller", user == null ? "" : user.get("userId"));
			if (audit == null) {
				answer.put("histories", new ArrayList<Object>());
				answer.put("recordCurrState", 4);
				return CrmServer.json(answer);
			}
			answer.put("histories", audit.get("histories"));
			answer.put("recordCurrState", ((Number) audit.get("state")).intValue());
			@SuppressWarnings("unchecked")
			List<String> auditers = (List<String>) audit.get("auditers");
			if (((Number) audit.get("state")).intValue() == 0 && user != null && auditers.contains(user.get("userId"))) {
				// the caller audits the current step: the step after it and its auditers (chosen anew)
				List<Map<String, Object>> steps = steps(flow(state, audit));
				int step = ((Number) audit.get("step")).intValue();
				answer.put("recordCurrStep", steps.get(step).get("name"));
				answer.put("canRefuse", true);
				if (step + 1 < steps.size()) {
					Map<String, Object> next = steps.get(step + 1);
					answer.put("recordNextStep", next.get("name"));
					answer.put("recordNextStep_id", next.get("stepId"));
					answer.put("recordNextStep_canSelect", true);
					answer.put("nextAuditers", stepAuditers(state, next));
				}
			}
			return CrmServer.json(answer);
		});
		// an auditer's answer (state 1 agree, -1 refuse) with a remark; agreeing moves the record to the next
		// step (nextStepId) with the chosen auditers (nextAuditers, comma-joined ids), or ends the audit
		routes.add("mobileAudit/audit", request -> {
			Map<String, Object> audit = state.find("AuditRecord", "recordId", request.param("id"));
			Map<String, Object> user = request.user();
			@SuppressWarnings("unchecked")
			List<String> auditers = audit == null ? null : (List<String>) audit.get("auditers");
			if (audit == null || ((Number) audit.get("state")).intValue() != 0 || user == null
					|| !auditers.contains(user.get("userId"))) {
				return CrmServer.error("noPrivilegeOperation");
			}
			int answerState = Integer.parseInt(request.param("state", "-99"));
			String remark = request.param("remark", "");
			if (answerState == 1) {
				List<Map<String, Object>> steps = steps(flow(state, audit));
				String nextStepId = request.param("nextStepId", "");
				int next = -1;
				for (int i = 0; i < steps.size(); i++) {
					if (CrmState.text(steps.get(i).get("stepId")).equals(nextStepId)) {
						next = i;
					}
				}
				if (next < 0) {
					audit.put("state", 1);
					audit.put("auditers", new ArrayList<String>());
					history(state, audit, user, 1, "同意", remark, null, null);
				} else {
					List<String> chosen = new ArrayList<String>();
					List<Map<String, Object>> chosenUsers = new ArrayList<Map<String, Object>>();
					for (String id : request.param("nextAuditers", "").split(",")) {
						Map<String, Object> auditer = state.findUser("userId", id.trim());
						if (auditer != null) {
							chosen.add(id.trim());
							chosenUsers.add(auditerOf(auditer));
						}
					}
					if (chosen.isEmpty()) {
						return CrmServer.error("approverCannotEmpty");
					}
					audit.put("step", next);
					audit.put("auditers", chosen);
					history(state, audit, user, 1, "同意", remark, CrmState.text(steps.get(next).get("name")), chosenUsers);
				}
			} else if (answerState == -1) {
				audit.put("state", -1);
				audit.put("auditers", new ArrayList<String>());
				history(state, audit, user, -1, "拒绝", remark, null, null);
			} else {
				return CrmServer.error("pleaseSelectAuditStatusFirst");
			}
			return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
		});
		// revoking and recalling an audit, and the subject lookups: registered as their own group
		registerRevokeAndSubjects(routes, state);

		routes.add("mobileApp/queryCustomizableLayout", request -> {
			String entityName = request.param("entityName");
			Map<String, Object> meta = entity(state, entityName);
			if (meta == null) {
				return CrmServer.error("no entity " + entityName);
			}
			Map<String, Object> answer = layoutAnswer(entityName, meta);
			answer.put("useAuditFlow", meta.get("useAuditFlow"));
			answer.put("useComment", meta.get("useComment"));
			String entityId = request.param("entityId");
			Map<String, Object> row = entityId == null ? null
					: state.find(entityName, (String) meta.get("idFieldName"), entityId);
			answer.put("data", row == null ? new LinkedHashMap<String, String>() : formRow(state, meta, row));
			return CrmServer.json(answer);
		});

		// the cascades of a lookup field (fieldName) of an entity, from the entity's seeded "cascade" relations
		// (mainField, associateField, relationField: the associate field's records name their main record in
		// relationField): as main, the associate fields it narrows; as associate, the main record of the chosen one (id)
		routes.add("mobileApp/getCascade", request -> {
			Map<String, Object> meta = entity(state, request.param("entity"));
			String fieldName = request.param("fieldName", "");
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> relations = meta == null ? null : (List<Map<String, Object>>) meta.get("cascade");
			for (Map<String, Object> relation : relations == null ? new ArrayList<Map<String, Object>>() : relations) {
				Map<String, Object> item = new LinkedHashMap<String, Object>(relation);
				boolean main = fieldName.equals(relation.get("mainField"));
				boolean associate = fieldName.equals(relation.get("associateField"));
				if (!main && !associate) {
					continue;
				}
				item.put("main", main);
				item.put("associate", associate);
				List<Map<String, String>> result = new ArrayList<Map<String, String>>();
				if (associate) {
					Map<String, Object> chosen = lookupRecord(state, meta, fieldName, request.param("id"));
					String mainId = chosen == null ? null : CrmState.text(chosen.get(relation.get("relationField")));
					Map<String, Object> mainRecord = lookupRecord(state, meta, (String) relation.get("mainField"), mainId);
					if (mainRecord != null) {
						Map<String, String> found = new LinkedHashMap<String, String>();
						found.put("id", mainId);
						found.put("name", CrmState.text(mainRecord.get(fieldMeta(meta, (String) relation.get("mainField"))
								.get("lookupShowFields"))));
						result.add(found);
					}
				}
				item.put("result", result);
				items.add(item);
			}
			return CrmServer.json(java.util.Collections.singletonMap("cascade", items));
		});

		// the values a chosen lookup record (id) brings into the form (action backFillField): the entity's seeded
		// "fieldMappings" of the lookup field (field), each a field of the chosen record to a field of the form
		routes.add("customizedSystemCtrl/fieldMappingManager", request -> {
			Map<String, Object> meta = entity(state, request.param("entity"));
			String field = request.param("field", "");
			@SuppressWarnings("unchecked")
			Map<String, Map<String, String>> mappings = meta == null ? null
					: (Map<String, Map<String, String>>) meta.get("fieldMappings");
			List<Map<String, String>> answer = new ArrayList<Map<String, String>>();
			Map<String, Object> chosen = lookupRecord(state, meta, field, request.param("id"));
			if (mappings != null && mappings.get(field) != null && chosen != null) {
				for (Map.Entry<String, String> mapping : mappings.get(field).entrySet()) {
					Map<String, String> data = new LinkedHashMap<String, String>();
					data.put("destName", mapping.getValue());
					data.put("destValue", CrmState.text(chosen.get(mapping.getKey())));
					answer.add(data);
				}
			}
			return CrmServer.json(answer);
		});

		routes.add("mobileApp/createWithDetail", request -> save(state, request, null));
		routes.add("mobileApp/updateWithDetail", request -> save(state, request, request.param("entityId")));

		routes.add("mobileApp/delete", request -> {
			String entityId = request.param("entityId");
			for (String entityName : entities(state).keySet()) {
				Map<String, Object> meta = entity(state, entityName);
				Map<String, Object> row = state.find(entityName, (String) meta.get("idFieldName"), entityId);
				if (row != null) {
					state.records(entityName).remove(row);
					return CrmServer.json(java.util.Collections.singletonMap("entityId", entityId));
				}
			}
			return CrmServer.error("no record " + entityId);
		});

		// a plain list of any entity's rows (fieldNames: the columns to show), filtered by the criteria
		routes.add("mobileApp/queryListView", request -> {
			String entityName = request.param("entityName");
			List<Map<String, Object>> rows = match(state.records(entityName), request.param("criteria", "(1=1)"));
			int first = Integer.parseInt(request.param("firstResult", "0"));
			int max = Integer.parseInt(request.param("maxResults", "20"));
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			for (int i = first; i < rows.size() && data.size() < max; i++) {
				data.add(textRow(rows.get(i)));
			}
			Map<String, Object> meta = entity(state, entityName);
			List<String> shown = new ArrayList<String>();
			List<Map<String, Object>> fieldList = new ArrayList<Map<String, Object>>();
			for (String name : request.param("fieldNames", "").split("@@@|,")) {
				if (!name.trim().isEmpty()) {
					shown.add(name.trim());
					Map<String, Object> field = new LinkedHashMap<String, Object>();
					field.put("fieldName", name.trim());
					field.put("displayLabel", label(meta, name.trim()));
					field.put("fieldType", "Text");
					fieldList.add(field);
				}
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("entityName", entityName);
			answer.put("entityLabel", meta == null ? entityName : meta.get("entityLabel"));
			answer.put("fieldList", fieldList);
			answer.put("showFieldList", shown);
			answer.put("data", data);
			return CrmServer.json(answer);
		});

		// a new row of any entity from entityData; the creator and time are kept as createdBy/createdOn
		routes.add("mobileApp/create", request -> {
			String entityName = request.param("entityName");
			Map<String, Object> row = new Gson().fromJson(request.param("entityData", "{}"),
					new TypeToken<LinkedHashMap<String, Object>>() {
					}.getType());
			Map<String, Object> meta = entity(state, entityName);
			String idField = idField(meta, entityName);
			String id = state.newId(meta != null ? (String) meta.get("idPrefix") : "0zz-");
			row.put(idField, id);
			Map<String, Object> user = request.user();
			row.put("createdBy", user == null ? "" : user.get("userId"));
			row.put("createdOn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			state.records(entityName).add(0, row);
			return CrmServer.json(java.util.Collections.singletonMap("entityId", id));
		});

		// quick words: rename one (oldContent to content) or delete those whose content is among "a@@@b"
		routes.add("mobileApp/quickWordOperate", request -> {
			String entityName = request.param("entityName");
			List<String> contents = java.util.Arrays.asList(request.param("content", "").split("@@@"));
			int changed = 0;
			synchronized (state.records("QuickWord")) {
				java.util.Iterator<Map<String, Object>> rows = state.records("QuickWord").iterator();
				while (rows.hasNext()) {
					Map<String, Object> row = rows.next();
					if (!String.valueOf(entityName).equals(CrmState.text(row.get("entityName")))) {
						continue;
					}
					String content = CrmState.text(row.get("content"));
					if ("deleteQuickWord".equals(request.param("action")) && contents.contains(content)) {
						rows.remove();
						changed++;
					} else if ("updataQuickWord".equals(request.param("action"))
							&& content != null && content.equals(request.param("oldContent"))) {
						row.put("content", request.param("content"));
						changed++;
					}
				}
			}
			if (changed == 0) {
				return CrmServer.error("no quick word " + request.param("content"));
			}
			return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
		});

		// sharing records (ids) with users (owningUser, comma-joined): one sharing history row each, as the
		// shared members screen lists them (mobileApp/getSharingHistory by objectId)
		routes.add("mobileApp/shareRecord", request -> {
			String entityName = request.param("entity");
			Map<String, Object> meta = entity(state, entityName);
			String users = request.param("owningUser", "");
			if (users.trim().isEmpty()) {
				return CrmServer.error("no user to share with");
			}
			for (String id : request.param("ids", "").split(",")) {
				if (meta != null && state.find(entityName, (String) meta.get("idFieldName"), id) == null) {
					return CrmServer.error("no record " + id);
				}
				for (String user : users.split(",")) {
					Map<String, Object> history = new LinkedHashMap<String, Object>();
					history.put("historyId", state.newId("013-"));
					history.put("objectId", id);
					history.put("sharingType", 1);
					history.put("sharingTo", userName(state, user));
					history.put("sharingToId", user);
					history.put("sharedBy", request.user() == null ? "" : request.user().get("userId"));
					history.put("sharedBy_label", request.user() == null ? "" : request.user().get("userName"));
					history.put("sharedOn", String.valueOf(System.currentTimeMillis())); // read as epoch ms
					// the app reads a sharing history as a Record, whose values are under "columns"
					history.put("columns", new LinkedHashMap<String, Object>(history));
					state.records("SharingHistory").add(history);
				}
			}
			return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
		});

		// assigning records (ids) to another owner (owningUser)
		routes.add("mobileApp/assign", request -> {
			String entityName = request.param("entity", request.param("entityName"));
			Map<String, Object> meta = entity(state, entityName);
			String owner = request.param("owningUser");
			if (meta == null || owner == null || state.findUser("userId", owner) == null) {
				return CrmServer.error("cannot assign to " + owner);
			}
			for (String id : request.param("ids", "").split(",")) {
				Map<String, Object> row = state.find(entityName, (String) meta.get("idFieldName"), id);
				if (row == null) {
					return CrmServer.error("no record " + id);
				}
				row.put("ownerId", owner);
			}
			return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
		});

		// waybills: placing the order marks the waybill ordered (status "1"), cancelling marks it open ("0")
		routes.add("mobileWaybill/placeOrder", request -> waybillStatus(state, request.param("id"), "0", "1"));
		routes.add("mobileWaybill/cancelOrder", request -> waybillStatus(state, request.param("id"), "1", "0"));

		// the multi-level area lookup: the areas under a parent (none: the top level), each with its path as label
		routes.add("mobileSubject/queryAreaRoot", request -> CrmServer.json(children(state, "Area", "areaId", "name", "")));
		routes.add("mobileSubject/queryAreaChildren",
				request -> CrmServer.json(children(state, "Area", "areaId", "name", request.param("id", ""))));

		// privileges by code (pCodeList): a logged-in user holds those of the seed's "deniedPrivileges" list not
		// naming them (the stand-in's users administer the server)
		routes.add("mobileApp/checkPrivileges", request -> {
			if (request.user() == null) {
				return CrmServer.error("noLogin");
			}
			List<Double> codes = new Gson().fromJson(request.param("pCodeList", "[]"),
					new TypeToken<List<Double>>() {
					}.getType());
			@SuppressWarnings("unchecked")
			List<Object> denied = (List<Object>) state.data("deniedPrivileges");
			Map<String, Boolean> answer = new LinkedHashMap<String, Boolean>();
			for (Double code : codes) {
				answer.put(String.valueOf(code.intValue()), denied == null || !denied.contains(code));
			}
			return CrmServer.json(answer);
		});

		// the required check before a save: the first of the named fields (R_FIELD_NAMES, comma-joined) that the
		// record (R_ENTITY_DATA) or detail line (R_DETAIL_DATA) leaves empty, as "required_field"
		routes.add("fieldRequiredCondition/required", request -> {
			String json = request.param("R_DETAIL_DATA", request.param("R_ENTITY_DATA", "{}"));
			Map<String, String> data = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
			}.getType());
			for (String name : request.param("R_FIELD_NAMES", "").split(",")) {
				String value = data.get(name.trim());
				if (!name.trim().isEmpty() && (value == null || value.trim().isEmpty())) {
					return CrmServer.json(java.util.Collections.singletonMap("required_field", name.trim()));
				}
			}
			return CrmServer.json(java.util.Collections.singletonMap("result", "pass"));
		});

		// the records a lookup field can choose (lookupEntity), shown by their lookupShowFields and found by
		// searchText in any of them, a page at a time: each a list of fields, the entity's id first
		routes.add("mobileApp/lookupShowListSearch", request -> {
			String lookupEntity = request.param("lookupEntity");
			Map<String, Object> meta = entity(state, lookupEntity);
			String idField = idField(meta, lookupEntity);
			String[] showFields = request.param("lookupShowFields", "name").split(",");
			String searchText = request.param("searchText", "").trim();
			int first = Integer.parseInt(request.param("firstResult", "0"));
			int max = Integer.parseInt(request.param("maxResults", "20"));
			List<List<Map<String, Object>>> found = new ArrayList<List<Map<String, Object>>>();
			synchronized (state.records(lookupEntity)) {
				for (Map<String, Object> row : state.records(lookupEntity)) {
					boolean matches = searchText.isEmpty();
					List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
					String id = CrmState.text(row.get(idField));
					Map<String, Object> key = new LinkedHashMap<String, Object>();
					key.put("_fieldName", idField);
					key.put("_fieldValue", id);
					key.put("_idValue", id);
					key.put("_isEntityPrimaryKey", true);
					fields.add(key);
					for (String name : showFields) {
						String value = CrmState.text(row.get(name.trim()));
						matches |= value != null && value.contains(searchText);
						Map<String, Object> field = new LinkedHashMap<String, Object>();
						field.put("_fieldName", name.trim());
						field.put("_displayLabel", label(meta, name.trim()));
						field.put("_fieldValue", value == null ? "" : value);
						field.put("_idValue", id);
						field.put("_isShowField", true);
						field.put("_isSearchShowField", true);
						fields.add(field);
					}
					if (matches) {
						found.add(fields);
					}
				}
			}
			List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
			for (int i = first; i < found.size() && page.size() < max; i++) {
				page.add(java.util.Collections.<String, Object>singletonMap("_fields", found.get(i)));
			}
			return CrmServer.json(page);
		});

		// drafts: a form kept as it is (mainData, detailData) under a draft id, listed for its user and removed
		routes.add("mobileDraft/setDraft42", request -> {
			String entityName = request.param("entityName");
			Map<String, Object> user = request.user();
			String draftId = request.param("draftId");
			Map<String, Object> draft = draftId == null ? null : state.find("Draft", "draftId", draftId);
			if (draft == null) {
				draft = new LinkedHashMap<String, Object>();
				draftId = state.newId("0df-");
				draft.put("draftId", draftId);
				state.records("Draft").add(0, draft);
			}
			Map<String, String> mainValues = new Gson().fromJson(request.param("mainData", "{}"),
					new TypeToken<LinkedHashMap<String, String>>() {
					}.getType());
			Map<String, Object> meta = entity(state, entityName);
			Map<String, Object> mainData = new LinkedHashMap<String, Object>();
			mainData.put("entityName", entityName);
			mainData.put("entityData", request.param("mainData", "{}"));
			draft.put("entityName", entityName);
			draft.put("entityLabel", meta == null ? entityName : meta.get("entityLabel"));
			draft.put("recordName", mainValues.get("name"));
			draft.put("relativeId", request.param("relativeId"));
			draft.put("modifiedOn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			draft.put("mainData", mainData);
			draft.put("detailData", new Gson().fromJson(request.param("detailData", "[]"),
					new TypeToken<List<Map<String, String>>>() {
					}.getType()));
			draft.put("ownerId", user == null ? "" : user.get("userId"));
			return CrmServer.json(java.util.Collections.singletonMap("draftId", draftId));
		});
		routes.add("draft/draftList", request -> {
			Map<String, Object> user = request.user();
			List<Map<String, Object>> drafts = new ArrayList<Map<String, Object>>();
			synchronized (state.records("Draft")) {
				for (Map<String, Object> draft : state.records("Draft")) {
					if (user != null && String.valueOf(user.get("userId")).equals(String.valueOf(draft.get("ownerId")))) {
						drafts.add(draft);
					}
				}
			}
			return CrmServer.json(drafts);
		});
		routes.add("draft/removeDraft", request -> {
			Map<String, Object> draft = state.find("Draft", "draftId", request.param("draftId"));
			if (draft == null) {
				return CrmServer.error("no draft " + request.param("draftId"));
			}
			state.records("Draft").remove(draft);
			return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
		});

		// duplicate check: the records of the entity having one of the form's filled values in the same field, among
		// the fields a customizable entity checks (its "repeatFields"; else its name)
		routes.add("mobileRepeat/checkRepeat", request -> {
			String entityName = request.param("entityName");
			Map<String, String> data = new Gson().fromJson(request.param("entityData", "{}"),
					new TypeToken<LinkedHashMap<String, String>>() {
					}.getType());
			Map<String, Object> meta = entity(state, entityName);
			String idField = meta != null ? (String) meta.get("idFieldName")
					: "Account".equals(entityName) ? "accountId" : "Contact".equals(entityName) ? "contactId" : "id";
			Map<String, String> title = new LinkedHashMap<String, String>();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			synchronized (state.records(entityName)) {
				for (Map<String, Object> row : state.records(entityName)) {
					String rowId = CrmState.text(row.get(idField));
					if (rowId != null && (rowId.equals(request.param("recordId")) || rowId.equals(data.get(idField)))) {
						continue; // the record being updated is no duplicate of itself
					}
					List<String> same = new ArrayList<String>();
					for (Map.Entry<String, String> entry : data.entrySet()) {
						if ((meta == null || repeatFields(meta).contains(entry.getKey())) && entry.getValue() != null
								&& !entry.getValue().trim().isEmpty()
								&& entry.getValue().equals(CrmState.text(row.get(entry.getKey())))) {
							same.add(entry.getKey());
						}
					}
					if (same.isEmpty()) {
						continue;
					}
					List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
					// the record's id goes under the name the duplicates screen reads for the entity
					String idName = "Account".equals(entityName) ? "accountId"
							: "Contact".equals(entityName) ? "contactId" : "recordId";
					for (String name : new String[] { idName, same.get(0) }) {
						Map<String, Object> field = new LinkedHashMap<String, Object>();
						field.put("fieldName", name);
						field.put("fieldLabel", label(meta, name));
						field.put("value", CrmState.text(row.get(name == idName ? idField : name)));
						fields.add(field);
						if (name != idName) {
							title.put(name, label(meta, name));
						}
					}
					items.add(repeatItem(entityName, fields, same));
				}
			}
			if (items.isEmpty()) {
				return CrmServer.json(java.util.Collections.singletonMap("result", "noRepeat"));
			}
			return CrmServer.json(java.util.Collections.singletonMap("repeat", repeatAnswer(title, items)));
		});

		// audit flow step that updates one of several records: the records of the flow entity to pick from
		routes.add("mobileWorkFlow/showUpdateRecordList", request -> {
			String entityName = request.param("entityName");
			Map<String, Object> meta = entity(state, entityName);
			if (meta == null) {
				return CrmServer.error("no entity " + entityName);
			}
			Map<String, String> title = new LinkedHashMap<String, String>();
			title.put("name", label(meta, "name"));
			List<Map<String, String>> records = new ArrayList<Map<String, String>>();
			synchronized (state.records(entityName)) {
				for (Map<String, Object> row : state.records(entityName)) {
					Map<String, String> record = new LinkedHashMap<String, String>();
					record.put("objectId", CrmState.text(row.get(meta.get("idFieldName"))));
					record.put("name", CrmState.text(row.get("name")));
					records.add(record);
				}
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("title", title);
			answer.put("records", records);
			return CrmServer.json(answer);
		});

		routes.add("mobileApp/evalComputeField", request -> {
			Map<String, Object> meta = entity(state, request.param("entityName"));
			if (meta == null) {
				return CrmServer.error("no entity " + request.param("entityName"));
			}
			Map<String, String> data = new Gson().fromJson(request.param("entityData", "{}"),
					new TypeToken<Map<String, String>>() {
					}.getType());
			List<String> names = new Gson().fromJson(request.param("computeFields", "[]"),
					new TypeToken<List<String>>() {
					}.getType());
			Map<String, String> answer = new LinkedHashMap<String, String>();
			for (String name : names) {
				String value = compute(meta, name, data);
				if (value != null) {
					answer.put(name, value);
				}
			}
			return CrmServer.json(answer);
		});

		// ---- order lines: a main entity's layout names its detail entity (detailEntityName), whose
		// "masterIdFieldName" holds the id of the master record a line belongs to; the form edits a master
		// record's lines in its edit list, and its save keeps them (saveDetails) ----
		// the edit list of a master record's lines (masterDetailId; none for a new record): the detail
		// entity's layout and fields, and the lines as the form reads them
		routes.add("mobileApp/queryCustomizableEditListLayout", request -> {
			String entityName = request.param("entityName");
			Map<String, Object> meta = entity(state, entityName);
			if (meta == null || meta.get("masterIdFieldName") == null) {
				return CrmServer.error("no detail entity " + entityName);
			}
			List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
			for (Map<String, Object> line : lines(state, entityName, request.param("masterDetailId"))) {
				dataList.add(formRow(state, meta, line));
			}
			Map<String, Object> answer = layoutAnswer(entityName, meta);
			answer.put("dataList", dataList);
			return CrmServer.json(answer);
		});
		// a saved line (detailId) removed in the form of its master record (mainId)
		routes.add("mobileApp/deleteDetailRecord", request -> {
			String detailId = request.param("detailId");
			String mainId = request.param("mainId");
			for (String entityName : entities(state).keySet()) {
				Map<String, Object> meta = entity(state, entityName);
				String masterField = (String) meta.get("masterIdFieldName");
				Map<String, Object> line = masterField == null ? null
						: state.find(entityName, (String) meta.get("idFieldName"), detailId);
				if (line != null && (mainId == null || mainId.equals(CrmState.text(line.get(masterField))))) {
					state.records(entityName).remove(line);
					return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
				}
			}
			return CrmServer.error("no detail record " + detailId + " of " + mainId);
		});
		registerWorkFlow(routes, state);
		registerCover(routes, state);
	}

	// ---- work flow: the seed's "workFlows" (per entity: a flow of steps, each creating (actionType 0) or updating
	// (1) a record of its entity through its mobile layout, a layout of "workFlowLayouts"); a record's steps are
	// its "workFlowHistories" (state 0 open, 1 done; objectId the record the step saved), made when first asked.
	// A step is worked on once the steps before it are done; the record saved for it (the save naming
	// flowStepId and workFlowRelativeId) marks it done ----

	private static void registerWorkFlow(Routes routes, CrmState state) {
		// the steps of a record's work flow (id), in order, as the record page's step strip reads them
		routes.add("mobileWorkFlow/getWorkFlow", request -> {
			List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> history : flowHistories(state, request.param("id"))) {
				Map<String, Object> step = flowStep(state, history);
				Map<String, Object> item = new LinkedHashMap<String, Object>(step);
				item.put("flowId", workFlow(state, entityOf(state, CrmState.text(history.get("relativeId")))).get("flowId"));
				item.put("actionType", Integer.parseInt(CrmState.text(step.get("actionType"))));
				item.put("workFlowHistoryId", history.get("workFlowHistoryId"));
				item.put("relativeId", history.get("relativeId"));
				item.put("state", Integer.parseInt(CrmState.text(history.get("state"))));
				item.put("objectId", history.get("objectId"));
				answer.add(item);
			}
			return CrmServer.json(answer);
		});
		// whether a step (flowStepId) of a record's flow (relatedId) can be worked on: not when a step before it
		// is open (success false) or when it is done already (canNotOperate)
		routes.add("mobileWorkFlow/checkFlowOrder", request -> {
			Map<String, Object> history = flowHistory(state, request.param("relatedId"), request.param("flowStepId"));
			if (history == null) {
				return CrmServer.error("no work flow step " + request.param("flowStepId"));
			}
			if ("1".equals(CrmState.text(history.get("state")))) {
				return CrmServer.json(java.util.Collections.singletonMap("canNotOperate", "此步骤已完成"));
			}
			return CrmServer.json(java.util.Collections.singletonMap("success", !openBefore(state, history)));
		});
		// the record an update step (flowStepId, of entityName) of a record's flow (relativeId) updates: the record
		// itself when the step acts on its entity (updateRelative), else the records of that entity which its
		// earlier steps saved: one (its id), several (multi: the user picks) or none (notFound)
		routes.add("mobileWorkFlow/getUpdateRecord", request -> {
			String relativeId = request.param("relativeId");
			String entityName = request.param("entityName");
			Map<String, Object> history = flowHistory(state, relativeId, request.param("flowStepId"));
			if (history == null) {
				return CrmServer.error("no work flow step " + request.param("flowStepId"));
			}
			if (entityName != null && entityName.equals(entityOf(state, relativeId))) {
				return CrmServer.json(java.util.Collections.singletonMap("updateRelative", relativeId));
			}
			List<String> saved = new ArrayList<String>();
			for (Map<String, Object> earlier : flowHistories(state, relativeId)) {
				if (earlier.get("objectId") != null && String.valueOf(entityName).equals(flowStep(state, earlier).get("entityName"))) {
					saved.add(CrmState.text(earlier.get("objectId")));
				}
			}
			if (saved.isEmpty()) {
				Map<String, Object> meta = entity(state, entityName);
				return CrmServer.json(java.util.Collections.singletonMap("notFound",
						"没有可更新的" + (meta == null ? entityName : meta.get("entityLabel"))));
			}
			return CrmServer.json(java.util.Collections.singletonMap(saved.size() == 1 ? "one" : "multi",
					saved.size() == 1 ? saved.get(0) : String.join(",", saved)));
		});

		// a step's form: the layout its mobile layout (layoutType) names; a done step (historyId) shows the record
		// it saved
		final Route layouts = routes.find("mobileApp/queryCustomizableLayout");
		routes.add("mobileApp/queryCustomizableLayout", request -> {
			Map<String, Object> history = flowHistory(state, request.param("historyId", ""));
			if (history != null && history.get("objectId") != null && request.param("entityId", "").isEmpty()) {
				request.params().put("entityId", CrmState.text(history.get("objectId")));
			}
			Object answer = layouts.answer(request);
			@SuppressWarnings("unchecked")
			Map<String, Object> stepLayouts = (Map<String, Object>) state.data("workFlowLayouts");
			Object stepLayout = stepLayouts == null ? null : stepLayouts.get(request.param("layoutType", ""));
			if (stepLayout == null || !(answer instanceof String)) {
				return answer;
			}
			Map<String, Object> form = new Gson().fromJson((String) answer, new TypeToken<LinkedHashMap<String, Object>>() {
			}.getType());
			if (form.get("error") != null) {
				return answer;
			}
			form.put("layout", stepLayout);
			return CrmServer.json(form);
		});
		// a record saved for a step: refused while a step before it is open; once saved, the step is done
		for (String path : new String[] { "mobileApp/createWithDetail", "mobileApp/updateWithDetail" }) {
			final Route save = routes.find(path);
			routes.add(path, request -> {
				String flowStepId = request.param("flowStepId", "");
				if (flowStepId.isEmpty()) {
					return save.answer(request);
				}
				Map<String, Object> history = flowHistory(state, request.param("workFlowRelativeId"), flowStepId);
				if (history == null) {
					return CrmServer.error("no work flow step " + flowStepId);
				}
				if (openBefore(state, history)) {
					return CrmServer.error("请先完成上一步");
				}
				Object answer = save.answer(request);
				String text = answer instanceof String ? (String) answer : CrmServer.json(answer);
				Map<String, Object> saved = new Gson().fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() {
				}.getType());
				if (saved != null && saved.get("error") == null) {
					history.put("state", 1);
					history.put("objectId", saved.get("entityId") != null ? CrmState.text(saved.get("entityId"))
							: request.param("recordId"));
				}
				return answer;
			});
		}
	}

	/** The work flow of an entity; an empty one when it has none. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> workFlow(CrmState state, String entityName) {
		Object flows = state.data("workFlows");
		Object flow = flows instanceof Map && entityName != null ? ((Map<String, Object>) flows).get(entityName) : null;
		return flow == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) flow;
	}

	/**
	 * The steps of a record's work flow, in the flow's order, from the seed's "workFlowHistories"; made (all open)
	 * when the record's entity has a flow and the record has no steps yet.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> flowHistories(CrmState state, String relativeId) {
		if (state.data("workFlowHistories") == null) {
			state.putData("workFlowHistories", new ArrayList<Map<String, Object>>());
		}
		List<Map<String, Object>> all = (List<Map<String, Object>>) state.data("workFlowHistories");
		Object steps = workFlow(state, entityOf(state, relativeId)).get("steps");
		List<Map<String, Object>> histories = new ArrayList<Map<String, Object>>();
		synchronized (all) {
			for (Map<String, Object> step : steps == null ? histories : (List<Map<String, Object>>) steps) {
				Map<String, Object> history = null;
				for (Map<String, Object> row : all) {
					if (relativeId.equals(row.get("relativeId")) && step.get("flowStepId").equals(row.get("flowStepId"))) {
						history = row;
					}
				}
				if (history == null) {
					history = new LinkedHashMap<String, Object>();
					history.put("workFlowHistoryId", state.newId("0wh-"));
					history.put("relativeId", relativeId);
					history.put("flowStepId", step.get("flowStepId"));
					history.put("state", 0);
					all.add(history);
				}
				histories.add(history);
			}
		}
		return histories;
	}

	/** A step of any record's work flow by its id (workFlowHistoryId); null when none has it. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> flowHistory(CrmState state, String historyId) {
		List<Map<String, Object>> all = (List<Map<String, Object>>) state.data("workFlowHistories");
		for (Map<String, Object> row : all == null ? new ArrayList<Map<String, Object>>() : all) {
			if (row.get("workFlowHistoryId").equals(historyId)) {
				return row;
			}
		}
		return null;
	}

	/** A step (flowStepId) of a record's work flow; null when its flow has no such step. */
	private static Map<String, Object> flowHistory(CrmState state, String relativeId, String flowStepId) {
		for (Map<String, Object> history : flowHistories(state, relativeId)) {
			if (history.get("flowStepId").equals(flowStepId)) {
				return history;
			}
		}
		return null;
	}

	/** The flow's definition of a record's step: its name, entity, action type and mobile layout. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> flowStep(CrmState state, Map<String, Object> history) {
		for (Map<String, Object> step : (List<Map<String, Object>>) workFlow(state,
				entityOf(state, CrmState.text(history.get("relativeId")))).get("steps")) {
			if (step.get("flowStepId").equals(history.get("flowStepId"))) {
				return step;
			}
		}
		return null;
	}

	/** Whether a step before this one of the record's work flow is still open. */
	private static boolean openBefore(CrmState state, Map<String, Object> history) {
		for (Map<String, Object> earlier : flowHistories(state, CrmState.text(history.get("relativeId")))) {
			if (earlier == history) {
				return false;
			}
			if (!"1".equals(CrmState.text(earlier.get("state")))) {
				return true;
			}
		}
		return false;
	}

	// ---- audit revoke and recall, subject lookups ----

	/** Revoking a record's audit, recalling an auditer's answer, and the multi-level subject lookup. */
	private static void registerRevokeAndSubjects(Routes routes, CrmState state) {
		// the submitter takes a record (id) out of its audit, while no auditer has answered since the submission
		// or once it is refused: the record is not submitted (4) again, and its history says it was revoked (2)
		routes.add("mobileAudit/revokeAudit", request -> {
			Map<String, Object> audit = state.find("AuditRecord", "recordId", request.param("id"));
			Map<String, Object> user = request.user();
			if (audit == null || user == null || !CrmState.text(user.get("userId")).equals(submitter(audit))) {
				return CrmServer.error("noPrivilegeOperation");
			}
			List<Map<String, Object>> histories = histories(audit);
			int auditState = ((Number) audit.get("state")).intValue();
			boolean unanswered = auditState == 0
					&& "0".equals(CrmState.text(histories.get(histories.size() - 1).get("auditState")));
			if (!unanswered && auditState != -1) {
				return CrmServer.error("noPrivilegeOperation");
			}
			audit.put("state", 4);
			audit.put("auditers", new ArrayList<String>());
			history(state, audit, user, 2, "已撤销", "", null, null);
			return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
		});
		// an auditer takes back the last answer (historyId), while no one has answered after it: the answer
		// leaves the history and the record is audited again at the step it was given in, by the auditers the
		// history row before it named
		routes.add("mobileAudit/recorvery", request -> {
			String historyId = request.param("historyId", "");
			Map<String, Object> audit = null;
			Map<String, Object> answer = null;
			synchronized (state.records("AuditRecord")) {
				for (Map<String, Object> candidate : state.records("AuditRecord")) {
					for (Map<String, Object> history : histories(candidate)) {
						if (historyId.equals(CrmState.text(history.get("historyId")))) {
							audit = candidate;
							answer = history;
						}
					}
				}
			}
			Map<String, Object> user = request.user();
			if (answer == null || !"1".equals(answer.get("recorvery")) || user == null
					|| !user.get("userId").equals(auditerId(answer))) {
				return CrmServer.error("noPrivilegeOperation");
			}
			List<Map<String, Object>> histories = histories(audit);
			Map<String, Object> before = histories.get(histories.size() - 2);
			List<Map<String, Object>> steps = steps(flow(state, audit));
			int step = -1;
			for (int i = 0; i < steps.size(); i++) {
				if (CrmState.text(steps.get(i).get("name")).equals(CrmState.text(before.get("nextStepName")))) {
					step = i;
				}
			}
			if (step < 0) {
				return CrmServer.error("noPrivilegeOperation");
			}
			List<String> auditers = new ArrayList<String>();
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> named = (List<Map<String, Object>>) before.get("nextAuditers");
			for (Map<String, Object> auditer : named) {
				auditers.add(CrmState.text(auditer.get("userId")));
			}
			histories.remove(answer);
			audit.put("state", 0);
			audit.put("step", step);
			audit.put("auditers", auditers);
			markRecallable(audit);
			return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
		});

		// the multi-level subject lookup of an entity's Subject lookup field (entityName, fieldName): the top
		// subjects, then the subjects under the one chosen (id), each with its path as label
		routes.add("mobileSubject/querySubjectRoot", request -> {
			Map<String, Object> field = fieldMeta(entity(state, request.param("entityName")), request.param("fieldName", ""));
			if (!"Subject".equals(field.get("lookupEntity"))) {
				return CrmServer.error("no subject field " + request.param("fieldName"));
			}
			return CrmServer.json(children(state, "Subject", "subjectId", "subjectName", ""));
		});
		routes.add("mobileSubject/querySubjectChildren", request -> CrmServer
				.json(children(state, "Subject", "subjectId", "subjectName", request.param("id", ""))));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> histories(Map<String, Object> audit) {
		return (List<Map<String, Object>>) audit.get("histories");
	}

	/** The user id of a history row's auditer; null when it names none. */
	@SuppressWarnings("unchecked")
	private static Object auditerId(Map<String, Object> history) {
		Map<String, Object> auditer = (Map<String, Object>) history.get("auditer");
		return auditer == null ? null : auditer.get("userId");
	}

	/** Who submitted a record's audit last: the auditer of its last "submitted" (0) history row. */
	private static String submitter(Map<String, Object> audit) {
		String submitter = null;
		for (Map<String, Object> history : histories(audit)) {
			if ("0".equals(CrmState.text(history.get("auditState")))) {
				submitter = CrmState.text(auditerId(history));
			}
		}
		return submitter;
	}

	/** Marks the history row that may be taken back (recorvery "1"): the last one, when it is an answer (1, -1). */
	private static void markRecallable(Map<String, Object> audit) {
		List<Map<String, Object>> histories = histories(audit);
		for (int i = 0; i < histories.size(); i++) {
			String auditState = CrmState.text(histories.get(i).get("auditState"));
			boolean answer = "1".equals(auditState) || "-1".equals(auditState);
			histories.get(i).put("recorvery", i == histories.size() - 1 && answer ? "1" : "0");
		}
	}

	/** A layout answer's head, as CustomizableLayoutJsonEntity reads it: the entity, its label, id field, fields and layout. */
	private static Map<String, Object> layoutAnswer(String entityName, Map<String, Object> meta) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityName", entityName);
		answer.put("entityLabel", meta.get("entityLabel"));
		answer.put("idFieldName", meta.get("idFieldName"));
		answer.put("fields", meta.get("fields"));
		answer.put("layout", meta.get("layout"));
		return answer;
	}

	/** One duplicate of the answer: the record's fields (as a list and by name) and the names of those repeated. */
	static Map<String, Object> repeatItem(String entityName, List<Map<String, Object>> fields, List<String> same) {
		Map<String, Object> fieldsMap = new LinkedHashMap<String, Object>();
		for (Map<String, Object> field : fields) {
			fieldsMap.put((String) field.get("fieldName"), field);
		}
		Map<String, Object> rrb = new LinkedHashMap<String, Object>();
		rrb.put("entityName", entityName);
		rrb.put("fields", fields);
		rrb.put("fieldsMap", fieldsMap);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("rrb", rrb);
		item.put("repeatFields", String.join(",", same));
		return item;
	}

	/** The duplicates answer: what matched (title, items) and what the form may do with the new record. */
	static Map<String, Object> repeatAnswer(Map<String, String> title, List<Map<String, Object>> items) {
		Map<String, Object> rem = new LinkedHashMap<String, Object>();
		rem.put("title", title);
		rem.put("data", items);
		Map<String, Object> repeat = new LinkedHashMap<String, Object>();
		repeat.put("save", true);
		repeat.put("create", true);
		repeat.put("forbidSave", false);
		repeat.put("cover", true);
		repeat.put("set", false);
		repeat.put("rem", rem);
		return repeat;
	}

	/** Creates (entityId null) or updates a record from the form's entityData; required fields must be filled. */
	private static String save(CrmState state, Request request, String entityId) {
		String entityName = request.param("entityName");
		Map<String, Object> meta = entity(state, entityName);
		if (meta == null) {
			return CrmServer.error("no entity " + entityName);
		}
		Map<String, String> data = new Gson().fromJson(request.param("entityData", "{}"),
				new TypeToken<LinkedHashMap<String, String>>() {
				}.getType());
		String idField = (String) meta.get("idFieldName");
		Map<String, Object> row;
		if (entityId == null || entityId.isEmpty()) {
			entityId = data.get(idField);
		}
		row = entityId == null || entityId.isEmpty() ? null : state.find(entityName, idField, entityId);
		Map<String, Object> merged = row == null ? new LinkedHashMap<String, Object>() : CrmServer.copy(row);
		for (Map.Entry<String, String> entry : data.entrySet()) {
			String key = entry.getKey();
			if (key.startsWith(entityName + ".")) {
				key = key.substring(entityName.length() + 1);
			}
			if (!key.endsWith("-value") && !key.endsWith("-dValue")) {
				merged.put(key, dateText(fieldMeta(meta, key), entry.getValue()));
			}
		}
		@SuppressWarnings("unchecked")
		List<String> required = (List<String>) meta.get("required");
		if (required != null) {
			for (String name : required) {
				Object value = merged.get(name);
				if (value == null || String.valueOf(value).trim().isEmpty()) {
					return CrmServer.error(name + " is required");
				}
			}
		}
		computeFields(meta, merged);
		if (row == null) {
			entityId = state.newId((String) meta.get("idPrefix"));
			merged.put(idField, entityId);
			Map<String, Object> user = request.user();
			if (user != null) {
				merged.put("ownerId", user.get("userId"));
			}
			state.records(entityName).add(0, merged);
		} else {
			row.clear();
			row.putAll(merged);
		}
		String linesFailed = saveDetails(state, request, meta, entityId);
		if (linesFailed != null) {
			return linesFailed;
		}
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("entityId", entityId);
		return CrmServer.json(answer);
	}

	/** Works out the entity's computed fields of a record about to be saved, from its other values. */
	private static void computeFields(Map<String, Object> meta, Map<String, Object> row) {
		Map<String, String> text = textRow(row);
		@SuppressWarnings("unchecked")
		Map<String, String> computed = (Map<String, String>) meta.get("computed");
		for (String name : computed == null ? new ArrayList<String>() : computed.keySet()) {
			String value = compute(meta, name, text);
			if (value != null) {
				row.put(name, value);
			}
		}
	}

	/** The product of the fields a computed field names; null when it is no computed field or a factor is no number. */
	private static String compute(Map<String, Object> meta, String name, Map<String, String> data) {
		@SuppressWarnings("unchecked")
		Map<String, String> computed = (Map<String, String>) meta.get("computed");
		String formula = computed == null ? null : computed.get(name);
		if (formula == null) {
			return null;
		}
		java.math.BigDecimal result = java.math.BigDecimal.ONE;
		for (String factor : formula.split("\\*")) {
			String value = data.get(factor.trim());
			if (value == null || value.trim().isEmpty()) {
				return null;
			}
			try {
				result = result.multiply(new java.math.BigDecimal(value.trim().replace(",", "")));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return result.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private static final Pattern LIKE = Pattern.compile("^\\(?\\s*(\\w+)\\s+like\\s+'%?(.*?)%?'\\s*\\)?$", Pattern.CASE_INSENSITIVE);
	private static final Pattern EQUALS = Pattern.compile("^\\(?\\s*(\\w+)\\s*=\\s*'(.*?)'\\s*\\)?$");

	private static List<Map<String, Object>> match(List<Map<String, Object>> rows, String criteria) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		String where = criteria.split("(?i)\\s+order\\s+by\\s+")[0].trim();
		if (where.replace(" ", "").contains("(1=0)")) {
			return result;
		}
		String[] parts = where.split("(?i)\\s+and\\s+");
		synchronized (rows) {
			for (Map<String, Object> row : rows) {
				boolean ok = true;
				for (String part : parts) {
					// a part "(a like '%x%' or b like '%x%')" matches when one of its alternatives does
					String[] alternatives = part.trim().split("(?i)\\s+or\\s+");
					boolean any = false;
					boolean known = false;
					for (String alternative : alternatives) {
						String text = alternatives.length > 1 ? alternative.trim().replaceAll("^\\(|\\)$", "") : alternative.trim();
						Matcher like = LIKE.matcher(text);
						Matcher equals = EQUALS.matcher(text);
						if (like.matches()) {
							known = true;
							String value = CrmState.text(row.get(like.group(1)));
							any |= value != null && value.toLowerCase().contains(like.group(2).toLowerCase());
						} else if (equals.matches()) {
							known = true;
							any |= equals.group(2).equals(CrmState.text(row.get(equals.group(1))));
						}
					}
					ok &= !known || any;
				}
				if (ok) {
					result.add(row);
				}
			}
		}
		return result;
	}

	/** Sorts the rows as the criteria's "order by field [desc]" asks ("&field" a lookup or pick list), numbers by value. */
	private static void sort(List<Map<String, Object>> rows, String criteria) {
		Matcher order = Pattern.compile("(?i)order\\s+by\\s+&?(\\w+)(\\s+desc)?").matcher(criteria);
		if (order.find()) {
			String field = order.group(1);
			java.util.Comparator<Map<String, Object>> byField = (a, b) -> compareValues(CrmState.text(a.get(field)),
					CrmState.text(b.get(field)));
			rows.sort(order.group(2) != null ? byField.reversed() : byField);
		}
	}

	private static int compareValues(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		try {
			return new java.math.BigDecimal(a).compareTo(new java.math.BigDecimal(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private static Map<String, String> textRow(Map<String, Object> row) {
		Map<String, String> text = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			text.put(entry.getKey(), CrmState.text(entry.getValue()));
		}
		return text;
	}

	/**
	 * A record as the home page and the edit form read it: a lookup (and reference list) as "field" (the names of
	 * the records chosen) and "field-value" (their ids), a pick list as "field" (its label) and "field-value".
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> formRow(CrmState state, Map<String, Object> meta, Map<String, Object> row) {
		Map<String, String> text = textRow(row);
		for (Map<String, Object> field : (List<Map<String, Object>>) meta.get("fields")) {
			String name = (String) field.get("fieldName");
			String value = text.get(name);
			String type = String.valueOf(field.get("fieldType"));
			if (value == null || !type.matches("(?i)Lookup|referencelist|PickList")) {
				continue;
			}
			List<String> shown = new ArrayList<String>();
			for (String id : value.split(",")) {
				Map<String, Object> chosen = lookupRecord(state, meta, name, id);
				if (chosen != null) {
					shown.add(CrmState.text(chosen.get(String.valueOf(field.get("lookupShowFields")).split(",")[0])));
				}
			}
			for (Map<String, Object> entry : field.get("listEntries") == null ? new ArrayList<Map<String, Object>>()
					: (List<Map<String, Object>>) field.get("listEntries")) {
				if (value.equals(CrmState.text(entry.get("_value")))) {
					shown.add(CrmState.text(entry.get("_label")));
				}
			}
			text.put(name + "-value", value);
			text.put(name, shown.isEmpty() ? value : String.join(",", shown));
		}
		return text;
	}

	/** A date field's value as the forms send it (epoch milliseconds) in the text they read ("yyyy-MM-dd", with the time). */
	private static String dateText(Map<String, Object> field, String value) {
		if (!"DatePicker".equals(field.get("fieldType")) || value == null || !value.matches("\\d{12,}")) {
			return value;
		}
		String pattern = "date".equals(field.get("dateType")) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
		return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(Long.parseLong(value)));
	}

	private static String waybillStatus(CrmState state, String id, String from, String to) {
		Map<String, Object> waybill = state.find("Waybill", "waybillId", id);
		if (waybill == null) {
			return CrmServer.error("no waybill " + id);
		}
		if (!from.equals(CrmState.text(waybill.get("status")))) {
			return CrmServer.error("waybill " + id + " is not in status " + from);
		}
		waybill.put("status", to);
		return CrmServer.json(java.util.Collections.singletonMap("success", "true"));
	}

	/**
	 * The rows of a tree of the seed (areas, subjects) under a parent (none: the top level): each row's id and name
	 * under their own keys, and its path of names as label.
	 */
	private static List<Map<String, String>> children(CrmState state, String entity, String idKey, String nameKey,
			String parentId) {
		List<Map<String, String>> children = new ArrayList<Map<String, String>>();
		synchronized (state.records(entity)) {
			for (Map<String, Object> row : state.records(entity)) {
				if (parentId.equals(CrmState.text(row.get("parentId")))) {
					Map<String, String> child = new LinkedHashMap<String, String>();
					child.put(idKey, CrmState.text(row.get(idKey)));
					child.put(nameKey, CrmState.text(row.get(nameKey)));
					String label = CrmState.text(row.get(nameKey));
					Map<String, Object> parent = state.find(entity, idKey, CrmState.text(row.get("parentId")));
					while (parent != null) {
						label = CrmState.text(parent.get(nameKey)) + " " + label;
						parent = state.find(entity, idKey, CrmState.text(parent.get("parentId")));
					}
					child.put("label", label);
					children.add(child);
				}
			}
		}
		return children;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> auditFlows(CrmState state, String entityName) {
		Object flows = state.data("auditFlows");
		Object mine = flows instanceof Map && entityName != null ? ((Map<String, Object>) flows).get(entityName) : null;
		return mine == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) mine;
	}

	private static Map<String, Object> flow(CrmState state, Map<String, Object> audit) {
		for (Map<String, Object> flow : auditFlows(state, entityOf(state, CrmState.text(audit.get("recordId"))))) {
			if (CrmState.text(flow.get("flowId")).equals(CrmState.text(audit.get("flowId")))) {
				return flow;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> steps(Map<String, Object> flow) {
		return (List<Map<String, Object>>) flow.get("steps");
	}

	/** The customizable entity holding a record of the given id; null when none does. */
	private static String entityOf(CrmState state, String recordId) {
		for (String entityName : entities(state).keySet()) {
			Map<String, Object> meta = entity(state, entityName);
			if (state.find(entityName, (String) meta.get("idFieldName"), recordId) != null) {
				return entityName;
			}
		}
		return null;
	}

	private static Map<String, Object> auditerOf(Map<String, Object> user) {
		Map<String, Object> auditer = new LinkedHashMap<String, Object>();
		auditer.put("userId", user.get("userId"));
		auditer.put("userName", user.get("userName"));
		auditer.put("pic", user.get("myAvatarUrl") == null ? "" : user.get("myAvatarUrl"));
		return auditer;
	}

	/** The users auditing a step of a flow, as the app reads auditers. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> stepAuditers(CrmState state, Map<String, Object> step) {
		List<Map<String, Object>> auditers = new ArrayList<Map<String, Object>>();
		for (String id : (List<String>) step.get("auditers")) {
			Map<String, Object> user = state.findUser("userId", id);
			if (user != null) {
				auditers.add(auditerOf(user));
			}
		}
		return auditers;
	}

	/** Adds a history line to a record's audit: who answered what, and the step and auditers it went to. */
	@SuppressWarnings("unchecked")
	private static void history(CrmState state, Map<String, Object> audit, Map<String, Object> user, int auditState,
			String label, String remark, String nextStepName, List<Map<String, Object>> nextAuditers) {
		Map<String, Object> history = new LinkedHashMap<String, Object>();
		history.put("historyId", state.newId("0ah-"));
		history.put("auditer", user == null ? null : auditerOf(user));
		history.put("auditState", auditState);
		history.put("auditStateLabel", label);
		history.put("remark", remark);
		history.put("auditOn", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		history.put("nextStepName", nextStepName);
		history.put("nextAuditers", nextAuditers);
		history.put("backward", false); // no answer here sends the record back a step
		((List<Map<String, Object>>) audit.get("histories")).add(history);
		markRecallable(audit);
	}

	/** The answer to a path asked about an entity this part does not describe: as to an unknown path. */
	private static Response notDescribed(Request request) {
		return Response.text(404, "application/json;charset=UTF-8",
				CrmServer.error("unknown path " + request.path + " for " + request.param("entityName")));
	}

	@SuppressWarnings("unchecked")
	private static List<String> repeatFields(Map<String, Object> meta) {
		Object fields = meta.get("repeatFields");
		return fields == null ? java.util.Collections.singletonList("name") : (List<String>) fields;
	}

	@SuppressWarnings("unchecked")
	private static List<String> searchFields(Map<String, Object> meta) {
		Object fields = meta == null ? null : meta.get("defaultSearchFields");
		return fields == null ? java.util.Collections.singletonList("name") : (List<String>) fields;
	}

	/** The name of a user by id; the id itself when the server has no such user. */
	private static String userName(CrmState state, String userId) {
		Map<String, Object> user = state.findUser("userId", userId);
		return user == null ? userId : String.valueOf(user.get("userName"));
	}

	/** The display label of an entity's field; the field name when the entity does not describe it. */
	static String label(Map<String, Object> meta, String name) {
		Map<String, Object> field = fieldMeta(meta, name);
		return field.isEmpty() ? name : String.valueOf(field.get("displayLabel"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> entities(CrmState state) {
		Object entities = state.data("recordsEntities");
		return entities == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) entities;
	}

	/** The definition of an entity's field; an empty one when the entity has no such field. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> fieldMeta(Map<String, Object> meta, String name) {
		if (meta != null && meta.get("fields") != null) {
			for (Map<String, Object> field : (List<Map<String, Object>>) meta.get("fields")) {
				if (name.equals(field.get("fieldName"))) {
					return field;
				}
			}
		}
		return new LinkedHashMap<String, Object>();
	}

	/** The record with the id among those the entity's lookup field chooses from; null when none. */
	private static Map<String, Object> lookupRecord(CrmState state, Map<String, Object> meta, String field, String id) {
		String lookupEntity = (String) fieldMeta(meta, field).get("lookupEntity");
		if (lookupEntity == null || id == null) {
			return null;
		}
		return state.find(lookupEntity, idField(entity(state, lookupEntity), lookupEntity), id);
	}

	/** The field holding the entity's record ids: as its definition names it, else after its name ("accountId"). */
	private static String idField(Map<String, Object> meta, String entityName) {
		return meta != null ? (String) meta.get("idFieldName")
				: Character.toLowerCase(entityName.charAt(0)) + entityName.substring(1) + "Id";
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> entity(CrmState state, String entityName) {
		return entityName == null ? null : (Map<String, Object>) entities(state).get(entityName);
	}

	// ---- covering duplicates: the duplicates screen's 覆盖 ----

	/** The path of 覆盖: the form's record written over the duplicates the user ticked. */
	private static void registerCover(Routes routes, final CrmState state) {
		// the form's data (entityData, with its detailData) saved over each ticked duplicate (coverIds, comma-joined),
		// each keeping its own id; the answer names the first one
		routes.add("mobileRepeat/coverRecord", request -> {
			String entityName = request.param("entityName");
			Map<String, Object> meta = entity(state, entityName);
			if (meta == null) {
				return CrmServer.error("no entity " + entityName);
			}
			String idField = (String) meta.get("idFieldName");
			List<Map<String, Object>> covered = new ArrayList<Map<String, Object>>();
			for (String id : request.param("coverIds", "").split(",")) {
				Map<String, Object> row = state.find(entityName, idField, id.trim());
				if (row == null) {
					return CrmServer.error("no record " + id.trim());
				}
				covered.add(row);
			}
			for (Map<String, Object> row : covered) {
				String id = CrmState.text(row.get(idField));
				String saved = save(state, request, id);
				if (new Gson().fromJson(saved, Map.class).containsKey("error")) {
					return saved;
				}
				row.put(idField, id);
			}
			return CrmServer.json(java.util.Collections.singletonMap("entityId", covered.get(0).get(idField)));
		});
	}

	// ---- order lines ----

	/** The lines of a detail entity that belong to the master record of the id, in the order they were added. */
	private static List<Map<String, Object>> lines(CrmState state, String detailEntity, String masterId) {
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		String masterField = (String) entity(state, detailEntity).get("masterIdFieldName");
		synchronized (state.records(detailEntity)) {
			for (Map<String, Object> line : state.records(detailEntity)) {
				if (masterId != null && masterId.equals(CrmState.text(line.get(masterField)))) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	/**
	 * Keeps the lines a master record's form sends (detailData) under the saved record (entityId): a line with
	 * the id of one of the record's lines updates it, any other is created with the record's id in the detail
	 * entity's master id field; its computed fields are worked out again. Null when all are kept, else the error.
	 */
	@SuppressWarnings("unchecked")
	private static String saveDetails(CrmState state, Request request, Map<String, Object> meta, String entityId) {
		Map<String, Object> layout = (Map<String, Object>) meta.get("layout");
		String detailEntity = layout == null ? null : (String) layout.get("detailEntityName");
		Map<String, Object> detailMeta = entity(state, detailEntity);
		String detailData = request.param("detailData");
		if (detailMeta == null || detailData == null || detailData.trim().isEmpty()) {
			return null;
		}
		List<Map<String, String>> sent = new Gson().fromJson(detailData, new TypeToken<List<Map<String, String>>>() {
		}.getType());
		String idField = (String) detailMeta.get("idFieldName");
		String masterField = (String) detailMeta.get("masterIdFieldName");
		for (Map<String, String> values : sent) {
			Map<String, Object> line = values.get("id") == null ? null : state.find(detailEntity, idField, values.get("id"));
			if (line != null && !entityId.equals(CrmState.text(line.get(masterField)))) {
				return CrmServer.error("line " + values.get("id") + " is not of " + entityId);
			}
			Map<String, Object> merged = line == null ? new LinkedHashMap<String, Object>() : CrmServer.copy(line);
			for (Map.Entry<String, String> entry : values.entrySet()) {
				String key = entry.getKey();
				if (!key.equals("id") && !key.endsWith("-value") && !key.endsWith("-dValue")) {
					Map<String, Object> field = fieldMeta(detailMeta, key);
					merged.put(key, dateText(field, typedText(field, entry.getValue())));
				}
			}
			computeFields(detailMeta, merged);
			if (line == null) {
				merged.put(idField, state.newId((String) detailMeta.get("idPrefix")));
				merged.put(masterField, entityId);
				state.records(detailEntity).add(merged);
			} else {
				line.clear();
				line.putAll(merged);
			}
		}
		return null;
	}

	/**
	 * A line's value as typed: the edit list sends the values of its text inputs (text, text area, number,
	 * money, phone and the like) URI-encoded.
	 */
	private static String typedText(Map<String, Object> field, String value) {
		String type = String.valueOf(field.get("fieldType"));
		if (value == null || !type.matches("(?i)Text|TextArea|Number|percent|Money|Multi|phone|qq|weibo|wechat|url|email")) {
			return value;
		}
		try {
			return java.net.URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
		} catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}
}
