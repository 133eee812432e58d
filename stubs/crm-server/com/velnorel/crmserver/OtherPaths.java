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
			"CallRecord"));

	static void register(Routes routes, CrmState state) {
		// ---- generic record paths, for this part's entities ----
		final Route create = routes.find("mobileApp/create");
		routes.add("mobileApp/create", request -> ENTITIES.contains(request.param("entityName"))
				? create(state, request) : delegate(create, request));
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
}
