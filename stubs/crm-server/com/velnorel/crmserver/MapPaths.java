package com.velnorel.crmserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in CRM server: the server paths of the "map" part's jobs. Only the map helper edits this file.
 *
 * To add a path, add a line to register():
 *   routes.add("mobileApp/somePath", request -> { ... return CrmServer.json(answer); });
 * The route reads the form fields with request.param("name"), the logged-in user with request.user(), and
 * the server's records with state.records("Entity") / state.find(...) / state.newId("002-"); it returns
 * JSON text (a String), a Map or List (sent as JSON), or a Response. Errors as the app reads them:
 * CrmServer.error("message"). Seed rows for the part go in stubs/crm-server/seed/map.json
 * ({"records": {"Entity": [ {...} ]}, "otherKey": ...}; other keys are read with state.data("otherKey")).
 *
 * Attendance: the rules of seed key "attendanceRules" (a schedule: className, attendanceScheduleId, the
 * attendance point addressName/latitude/longitude, the allowed range in metres, work start and end
 * "HH:mm") decide whether a position may sign; signs are "Attendance" records (createdBy, createdOn,
 * startWorkTime/workOnPosition/workOnLngLat, endWorkTime/workOffPosition/workOffLngLat, workTime in
 * hours, status "0" normal, "1" abnormal: late, early, or outside the range). Appeals are
 * "AttendanceAppeal" records in the shape the approver's audit screen reads (id, fields of {label, value}). Nearby accounts are the "Account" records that have a "location"
 * ("longitude,latitude"). Server-side geocoding answers from the seed key "places"; the tracking rules
 * are the seed key "trackRules" (YinYanTrackRule objects).
 */
final class MapPaths {

	private static final String DAY = "yyyy-MM-dd";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private MapPaths() {
	}

	static void register(Routes routes, CrmState state) {
		routes.add("mobileAttendance/checkSign", request -> checkSign(state, request));
		routes.add("mobileAttendance/initView", request -> initView(state, request, "addressName"));
		routes.add("mobileAttendance/attendance", request -> attendance(state, request));
		routes.add("mobileApp/mobileAttendance", request -> "initView".equals(request.param("action"))
				? initView(state, request, "name") : attendance(state, request));
		routes.add("mobileAttendance/statistics", request -> statistics(state, request));
		routes.add("attendanceAppeal/saveAttendanceAppeal", request -> saveAppeal(state, request));
		routes.add("mobileNearAccount/nearBy", request -> nearBy(state, request));
		routes.add("map/inverseGeocoder", request -> inverseGeocoder(state, request));
		routes.add("map/geocoder", request -> geocoder(state, request));
		routes.add("map", request -> mapPage(request));
		routes.add("mobileApp/getYinYanRule", request -> state.data("trackRules") == null
				? new ArrayList<Object>() : state.data("trackRules"));

		// The keep-alive the PullReceiver sends on its "repeating" broadcast (unless another part answers it).
		if (routes.find("mobileApp/noop") == null) {
			routes.add("mobileApp/noop", request -> request.user() == null
					? CrmServer.error(language(state, "loginTimeout")) : "{\"success\":true}");
		}

		// Paths other parts answer for their entities: Attendance rows are answered here, the rest
		// go on to the route registered before.
		final Route listView = routes.find("mobileApp/queryListView");
		routes.add("mobileApp/queryListView", request -> "Attendance".equals(request.param("entityName"))
				? attendanceList(state, request) : delegate(listView, request));
		final Route pickList = routes.find("mobileApp/getPickListEntry");
		routes.add("mobileApp/getPickListEntry", request -> "Attendance".equals(request.param("entity"))
				? pickList(state, request) : delegate(pickList, request));
		final Route privileges = routes.find("mobileApp/checkPrivileges");
		routes.add("mobileApp/checkPrivileges", request -> {
			Object own = privileges(state, request);
			return own != null ? own : delegate(privileges, request);
		});
	}

	private static Object delegate(Route route, Request request) throws Exception {
		return route != null ? route.answer(request) : CrmServer.error("unknown path " + request.path);
	}

	// ---- attendance ----

	@SuppressWarnings("unchecked")
	private static Map<String, Object> rule(CrmState state) {
		Object rules = state.data("attendanceRules");
		if (rules instanceof List && !((List<Object>) rules).isEmpty()) {
			return (Map<String, Object>) ((List<Object>) rules).get(0);
		}
		return null;
	}

	private static String userId(Request request) {
		Map<String, Object> user = request.user();
		return user == null ? null : CrmState.text(user.get("userId"));
	}

	/** The text of a key in the server's language answer; the key itself when it has none (as the app shows it). */
	private static String language(CrmState state, String key) {
		Object language = state.data("language");
		if (language instanceof Map) {
			Object text = ((Map<?, ?>) language).get(key);
			if (text != null) {
				return String.valueOf(text);
			}
		}
		return key;
	}

	/** Today's Attendance record of the user, or null. */
	private static Map<String, Object> today(CrmState state, String userId) {
		String day = new SimpleDateFormat(DAY, Locale.US).format(new Date());
		for (Map<String, Object> row : state.records("Attendance")) {
			String createdOn = CrmState.text(row.get("createdOn"));
			if (userId.equals(CrmState.text(row.get("createdBy"))) && createdOn != null && createdOn.startsWith(day)) {
				return row;
			}
		}
		return null;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dLat = p2 - p1;
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static double number(Object value) {
		return value == null ? 0 : Double.parseDouble(CrmState.text(value));
	}

	/** How far a position lies from the rule's attendance point, in whole metres; -1 without a position. */
	private static long metresFromPoint(Map<String, Object> rule, String lat, String lng) {
		if (lat == null || lng == null || lat.isEmpty() || lng.isEmpty()) {
			return -1;
		}
		return Math.round(distance(Double.parseDouble(lat), Double.parseDouble(lng), number(rule.get("latitude")),
				number(rule.get("longitude"))));
	}

	private static Object checkSign(CrmState state, Request request) {
		String userId = userId(request);
		if (userId == null) {
			return CrmServer.error(language(state, "loginTimeout"));
		}
		Map<String, Object> row = today(state, userId);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("sign", row != null && row.get("endWorkTime") == null ? "need-signBack" : "need-signIn");
		return answer;
	}

	/**
	 * The schedule and attendance point for a sign at the sent position (type 0 sign in, 1 sign out),
	 * with an error when the position is outside the allowed range ("address-error": true) or the user
	 * has already signed in today.
	 */
	private static Object initView(CrmState state, Request request, String nameKey) {
		String userId = userId(request);
		if (userId == null) {
			return CrmServer.error(language(state, "loginTimeout"));
		}
		Map<String, Object> rule = rule(state);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (rule == null) {
			answer.put("className", "");
			answer.put("errorType", "NoRules");
			answer.put("error", language(state, "AttendanceCannotBePerformed"));
			return answer;
		}
		answer.put("className", rule.get("className"));
		answer.put("attendanceSchedule", rule.get("attendanceScheduleId"));
		answer.put(nameKey, rule.get("addressName"));
		answer.put("attendancelat", CrmState.text(rule.get("latitude")));
		answer.put("attendancelng", CrmState.text(rule.get("longitude")));
		long metres = metresFromPoint(rule, request.param("locationLat"), request.param("locationLng"));
		long range = Math.round(number(rule.get("range")));
		Map<String, Object> row = today(state, userId);
		if (metres < 0 || metres > range) {
			answer.put("error", language(state, "notInAttendanceRange") + " ("
					+ (metres < 0 ? "?" : String.valueOf(metres)) + " m > " + range + " m)");
			answer.put("address-error", true);
		} else if ("0".equals(request.param("type")) && row != null) {
			answer.put("error", language(state, "haveAlreadySignedIn"));
			answer.put("address-error", false);
		}
		return answer;
	}

	/** Records a sign in (type 0) or sign out (type 1) of the user at the sent position. */
	private static Object attendance(CrmState state, Request request) {
		String userId = userId(request);
		if (userId == null) {
			return CrmServer.error(language(state, "loginTimeout"));
		}
		Map<String, Object> rule = rule(state);
		if (rule == null) {
			return CrmServer.error(language(state, "AttendanceCannotBePerformed"));
		}
		String scheduleId = request.param("attendanceScheduleId");
		if (scheduleId != null && !scheduleId.equals(CrmState.text(rule.get("attendanceScheduleId")))) {
			return CrmServer.error(language(state, "AttendanceCannotBePerformed"));
		}
		boolean signIn = "0".equals(request.param("type"));
		String lngLat = request.param(signIn ? "onLngLat" : "offLngLat");
		String[] latLng = lngLat == null ? new String[0] : lngLat.split(",");
		long metres = latLng.length == 2 ? metresFromPoint(rule, latLng[0], latLng[1]) : -1;
		boolean outside = metres < 0 || metres > Math.round(number(rule.get("range")));
		String note = request.param(signIn ? "workOnDesc" : "workOffDesc", "");
		if (outside && note.trim().isEmpty()) {
			return CrmServer.error(language(state, "abnormalAttendanceNeedAddNote"));
		}
		Date now = new Date();
		String time = new SimpleDateFormat(TIME, Locale.US).format(now);
		String clock = new SimpleDateFormat("HH:mm", Locale.US).format(now);
		Map<String, Object> row = today(state, userId);
		if (signIn) {
			if (row != null) {
				return CrmServer.error(language(state, "haveAlreadySignedIn"));
			}
			boolean late = clock.compareTo(String.valueOf(rule.get("workStart"))) > 0;
			row = new LinkedHashMap<String, Object>();
			row.put("attendanceId", state.newId("070-"));
			row.put("createdBy", userId);
			row.put("createdOn", time);
			row.put("owningBusinessUnit", request.user().get("businessUnitName"));
			row.put("startWorkTime", time);
			row.put("workOnPosition", request.param("onPosition"));
			row.put("workOnLngLat", lngLat);
			row.put("workOnDesc", note);
			row.put("late", late);
			row.put("status", outside || late ? "1" : "0");
			state.records("Attendance").add(row);
		} else {
			boolean early = clock.compareTo(String.valueOf(rule.get("workEnd"))) < 0;
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				row.put("attendanceId", state.newId("070-"));
				row.put("createdBy", userId);
				row.put("createdOn", time);
				row.put("owningBusinessUnit", request.user().get("businessUnitName"));
				row.put("status", "1");
				state.records("Attendance").add(row);
			}
			row.put("endWorkTime", time);
			row.put("workOffPosition", request.param("offPosition"));
			row.put("workOffLngLat", lngLat);
			row.put("workOffDesc", note);
			row.put("early", early);
			if (row.get("startWorkTime") != null) {
				try {
					long start = new SimpleDateFormat(TIME, Locale.US).parse(String.valueOf(row.get("startWorkTime")))
							.getTime();
					row.put("workTime", String.format(Locale.US, "%.2f", (now.getTime() - start) / 3600000.0));
				} catch (java.text.ParseException e) {
					row.put("workTime", "0");
				}
			} else {
				row.put("workTime", "0");
			}
			if (outside || early) {
				row.put("status", "1");
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", true);
		answer.put("attendanceId", row.get("attendanceId"));
		return answer;
	}

	/** Per user, the month's work hours, days, average hours, late and early counts. */
	private static Object statistics(CrmState state, Request request) {
		String month = String.format(Locale.US, "%s-%02d", request.param("year", "0"),
				Integer.parseInt(request.param("month", "0")));
		Map<String, Map<String, Object>> byUser = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> row : state.records("Attendance")) {
			String createdOn = CrmState.text(row.get("createdOn"));
			if (createdOn == null || !createdOn.startsWith(month)) {
				continue;
			}
			String userId = CrmState.text(row.get("createdBy"));
			Map<String, Object> sum = byUser.get(userId);
			if (sum == null) {
				sum = new LinkedHashMap<String, Object>();
				Map<String, Object> user = state.findUser("userId", userId);
				sum.put("createdBy", userId);
				sum.put("userName", user == null ? userId : user.get("userName"));
				sum.put("hours", 0.0);
				sum.put("days", 0);
				sum.put("late", 0);
				sum.put("early", 0);
				byUser.put(userId, sum);
			}
			sum.put("hours", (Double) sum.get("hours") + number(row.get("workTime")));
			sum.put("days", (Integer) sum.get("days") + 1);
			if (Boolean.TRUE.equals(row.get("late"))) {
				sum.put("late", (Integer) sum.get("late") + 1);
			}
			if (Boolean.TRUE.equals(row.get("early"))) {
				sum.put("early", (Integer) sum.get("early") + 1);
			}
		}
		List<Map<String, String>> answer = new ArrayList<Map<String, String>>();
		for (Map<String, Object> sum : byUser.values()) {
			double hours = (Double) sum.get("hours");
			int days = (Integer) sum.get("days");
			Map<String, String> line = new LinkedHashMap<String, String>();
			line.put("createdBy", String.valueOf(sum.get("createdBy")));
			line.put("userName", String.valueOf(sum.get("userName")));
			line.put("allWorkHours", String.format(Locale.US, "%.2f", hours));
			line.put("workDay", String.valueOf(days));
			line.put("avgWorkHours", String.format(Locale.US, "%.2f", days == 0 ? 0 : hours / days));
			line.put("lateNum", String.valueOf(sum.get("late")));
			line.put("earlyNum", String.valueOf(sum.get("early")));
			answer.add(line);
		}
		return answer;
	}

	private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s*(>=|<=|=|>|<)\\s*'((?:[^']|'')*)'\\s*");

	/** Attendance rows matching a criteria of "field op 'value'" clauses joined by "and". */
	private static Object attendanceList(CrmState state, Request request) {
		List<String[]> clauses = new ArrayList<String[]>();
		String criteria = request.param("criteria", "");
		for (String part : criteria.split("(?i)'\\s*and\\s*")) {
			if (part.trim().isEmpty()) {
				continue;
			}
			String clause = part.trim().endsWith("'") ? part : part + "'";
			Matcher m = CLAUSE.matcher(clause);
			if (!m.matches()) {
				return CrmServer.error("criteria not understood: " + part);
			}
			clauses.add(new String[] { m.group(1), m.group(2), m.group(3).replace("''", "'") });
		}
		int first = Integer.parseInt(request.param("firstResult", "0"));
		int max = Integer.parseInt(request.param("maxResults", "20"));
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		int index = 0;
		for (Map<String, Object> row : state.records("Attendance")) {
			if (!matches(row, clauses)) {
				continue;
			}
			if (index++ < first || data.size() >= max) {
				continue;
			}
			Map<String, String> line = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> entry : row.entrySet()) {
				line.put(entry.getKey(), entry.getValue() == null ? "" : CrmState.text(entry.getValue()));
			}
			// the status pick list shows its label, as list answers do
			line.put("status", language(state, "0".equals(line.get("status")) ? "attendance.normal" : "attendance.abnormal"));
			data.add(line);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("entityName", "Attendance");
		answer.put("data", data);
		return answer;
	}

	private static boolean matches(Map<String, Object> row, List<String[]> clauses) {
		for (String[] clause : clauses) {
			String value = CrmState.text(row.get(clause[0]));
			if (value == null) {
				return false;
			}
			String wanted = clause[2];
			// A date-only bound covers the whole of that day.
			if ("<=".equals(clause[1]) && wanted.length() == 10 && value.length() > 10) {
				value = value.substring(0, 10);
			}
			int c = value.compareTo(wanted);
			boolean ok = "=".equals(clause[1]) ? c == 0 : ">=".equals(clause[1]) ? c >= 0
					: "<=".equals(clause[1]) ? c <= 0 : ">".equals(clause[1]) ? c > 0 : c < 0;
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private static Object pickList(CrmState state, Request request) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		Object lists = state.data("attendancePickLists");
		String fields = request.param("fields", "");
		for (String field : fields.split(",")) {
			Object entries = lists instanceof Map ? ((Map<String, Object>) lists).get(field.trim()) : null;
			answer.put(field.trim(), entries == null ? new ArrayList<Object>() : entries);
		}
		return answer;
	}

	/** The attendance privileges (codes of seed key "attendancePrivileges") of the user's role; null for other codes. */
	@SuppressWarnings("unchecked")
	private static Object privileges(CrmState state, Request request) {
		Object granted = state.data("attendancePrivileges");
		String codes = request.param("pCodeList", "[]");
		if (!(granted instanceof Map) || !codes.contains("6090")) {
			return null;
		}
		Map<String, Object> user = request.user();
		if (user == null) {
			return CrmServer.error(language(state, "loginTimeout"));
		}
		Object roleCodes = ((Map<String, Object>) granted).get(CrmState.text(user.get("roleId")));
		Map<String, Boolean> answer = new LinkedHashMap<String, Boolean>();
		for (String code : codes.replaceAll("[\\[\\]\\s]", "").split(",")) {
			if (code.isEmpty()) {
				continue;
			}
			boolean has = false;
			if (roleCodes instanceof List) {
				for (Object roleCode : (List<Object>) roleCodes) {
					has |= code.equals(CrmState.text(roleCode));
				}
			}
			answer.put(code, has);
		}
		return answer;
	}

	private static Map<String, Object> field(String label, Object value) {
		Map<String, Object> field = new LinkedHashMap<String, Object>();
		field.put("label", label);
		field.put("value", value);
		return field;
	}

	/** Keeps an appeal of an Attendance record, to be approved by the named approver. */
	private static Object saveAppeal(CrmState state, Request request) {
		String userId = userId(request);
		if (userId == null) {
			return CrmServer.error(language(state, "loginTimeout"));
		}
		String attendanceId = request.param("attendanceId");
		if (attendanceId == null || state.find("Attendance", "attendanceId", attendanceId) == null) {
			return CrmServer.error(language(state, "recordNotExistOrDelete"));
		}
		if (request.param("approver", "").isEmpty() || state.findUser("userId", request.param("approver")) == null) {
			return CrmServer.error(language(state, "noApprover"));
		}
		Map<String, Object> attendance = state.find("Attendance", "attendanceId", attendanceId);
		Map<String, Object> user = request.user();
		Map<String, Object> approver = state.findUser("userId", request.param("approver"));
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("owningUser", field(CrmState.text(user.get("userName")), userId));
		fields.put("attendanceId", field(CrmState.text(attendance.get("startWorkTime")), attendanceId));
		fields.put("attendanceId.startWorkTime", field(null, attendance.get("startWorkTime")));
		fields.put("attendanceId.endWorkTime", field(null, attendance.get("endWorkTime")));
		fields.put("attendanceId.status", field(language(state, "0".equals(CrmState.text(attendance.get("status")))
				? "attendance.normal" : "attendance.abnormal"), CrmState.text(attendance.get("status"))));
		fields.put("appealStartWorkTime", field(null, request.param("appealStartWorkTime")));
		fields.put("appealEndWorkTime", field(null, request.param("appealEndWorkTime")));
		fields.put("appealStatus", field(null, request.param("appealStatus")));
		fields.put("reason", field(null, request.param("reason")));
		fields.put("approver", field(CrmState.text(approver.get("userName")), request.param("approver")));
		fields.put("handleResult", field(null, null));
		fields.put("handleTime", field(null, ""));
		fields.put("handleDesc", field(null, ""));
		// kept as the audit screen of the approver reads appeals: an id and fields of {label, value}
		Map<String, Object> appeal = new LinkedHashMap<String, Object>();
		appeal.put("id", state.newId("310-"));
		appeal.put("fields", fields);
		state.records("AttendanceAppeal").add(appeal);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", true);
		answer.put("attendanceAppealId", appeal.get("id"));
		return answer;
	}

	// ---- maps ----

	/** The accounts whose location lies within the sent distance (km) of the sent "longitude,latitude". */
	private static Object nearBy(CrmState state, Request request) {
		String[] center = request.param("location", "").split(",");
		if (center.length != 2) {
			return CrmServer.error("location");
		}
		double lng = Double.parseDouble(center[0]);
		double lat = Double.parseDouble(center[1]);
		double metres = Double.parseDouble(request.param("distance", "0")) * 1000;
		List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> account : state.records("Account")) {
			String location = CrmState.text(account.get("location"));
			String[] at = location == null ? new String[0] : location.split(",");
			if (at.length != 2) {
				continue;
			}
			double d = distance(lat, lng, Double.parseDouble(at[1]), Double.parseDouble(at[0]));
			if (d <= metres) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("accountId", account.get("accountId"));
				item.put("accountName", account.get("accountName"));
				item.put("address", account.get("address"));
				item.put("phone", account.get("phone"));
				item.put("location", location);
				item.put("isActive", Boolean.TRUE.equals(account.get("isActive")));
				item.put("distance", Math.round(d));
				answer.add(item);
			}
		}
		return answer;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> places(CrmState state) {
		Object places = state.data("places");
		return places instanceof List ? (List<Map<String, Object>>) places : new ArrayList<Map<String, Object>>();
	}

	/** The address of the seed place nearest the sent lat/lng within 1000 m, as {"status": "0", "result": {...}}. */
	private static Object inverseGeocoder(CrmState state, Request request) {
		double lat = Double.parseDouble(request.param("lat", "0"));
		double lng = Double.parseDouble(request.param("lng", "0"));
		Map<String, Object> best = null;
		double bestDistance = 1000;
		for (Map<String, Object> place : places(state)) {
			double d = distance(lat, lng, number(place.get("latitude")), number(place.get("longitude")));
			if (d <= bestDistance) {
				best = place;
				bestDistance = d;
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (best == null) {
			answer.put("status", "1");
			return answer;
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("formatted_address", best.get("address"));
		answer.put("status", "0");
		answer.put("result", result);
		return answer;
	}

	/** The position of the seed place with the sent address, as {"success": "longitude,latitude"}. */
	private static Object geocoder(CrmState state, Request request) {
		String address = request.param("address", "");
		for (Map<String, Object> place : places(state)) {
			if (!address.isEmpty() && address.equals(place.get("address"))) {
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("success", CrmState.text(place.get("longitude")) + "," + CrmState.text(place.get("latitude")));
				return answer;
			}
		}
		return CrmServer.error(language(state, "noResultsFound"));
	}

	/**
	 * The map page the attendance and map screens show in a web view: the sent point and address, and
	 * the WMap functions the screens call (markers are listed as text; the page draws no tiles).
	 */
	private static Object mapPage(Request request) {
		String lng = request.param("lng", "");
		String lat = request.param("lat", "");
		String address = request.param("address", "").replace("&", "&amp;").replace("<", "&lt;");
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>map</title></head><body>"
				+ "<p id=\"point\">" + lng + "," + lat + "</p><p id=\"address\">" + address + "</p><ul id=\"markers\"></ul>"
				+ "<script>var WMap={call:function(f){if(f==='clearOverLays'){document.getElementById('markers').innerHTML='';}},"
				+ "functions:{addMarkerWithLabel:function(lng,lat,label){var li=document.createElement('li');"
				+ "li.textContent=lng+','+lat+' '+label;document.getElementById('markers').appendChild(li);}}};</script>"
				+ "</body></html>";
		return Response.text(200, "text/html; charset=utf-8", page);
	}
}
