package com.velnorel.crmserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in CRM server: what the server knows, in memory. Seeded from the JSON files of the seed folder
 * (stubs/crm-server/seed, or the folder of the system property crm.seed.dir), each file an object with
 * any of: "users" (the accounts that can log in), "records" (entity name to a list of rows), and other
 * keys a part reads with data(key). Files are read in name order; lists of the same entity are joined.
 */
public class CrmState {

	private final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	private final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();
	private final AtomicLong ids = new AtomicLong(1000);

	public static CrmState fromSeedFolder(File folder) throws IOException {
		CrmState state = new CrmState();
		File[] files = folder.listFiles();
		if (files == null) {
			throw new IOException("no seed folder " + folder.getAbsolutePath());
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().endsWith(".json")) {
				state.load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		}
		return state;
	}

	@SuppressWarnings("unchecked")
	public synchronized void load(String json) {
		Map<String, Object> seed = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
		}.getType());
		for (Map.Entry<String, Object> entry : seed.entrySet()) {
			if ("users".equals(entry.getKey())) {
				users.addAll((List<Map<String, Object>>) entry.getValue());
			} else if ("records".equals(entry.getKey())) {
				for (Map.Entry<String, Object> entity : ((Map<String, Object>) entry.getValue()).entrySet()) {
					records(entity.getKey()).addAll((List<Map<String, Object>>) entity.getValue());
				}
			} else {
				data.put(entry.getKey(), entry.getValue());
			}
		}
	}

	// ---- users and sessions ----

	public List<Map<String, Object>> users() {
		return users;
	}

	/** The user whose field (emailAddress, mobilePhone, userId...) has the value; null if none. */
	public Map<String, Object> findUser(String field, String value) {
		if (value == null) {
			return null;
		}
		for (Map<String, Object> user : users) {
			if (value.equals(text(user.get(field)))) {
				return user;
			}
		}
		return null;
	}

	String startSession(Map<String, Object> user) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		return token;
	}

	Map<String, Object> sessionUser(String token) {
		return token == null ? null : sessions.get(token);
	}

	// ---- records ----

	/** The rows of an entity (a live list: adding to it adds records). */
	public List<Map<String, Object>> records(String entity) {
		List<Map<String, Object>> list = records.get(entity);
		if (list == null) {
			list = java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>());
			records.put(entity, list);
		}
		return list;
	}

	/** The first row of the entity whose field has the value; null if none. */
	public Map<String, Object> find(String entity, String field, String value) {
		for (Map<String, Object> row : records(entity)) {
			if (value != null && value.equals(text(row.get(field)))) {
				return row;
			}
		}
		return null;
	}

	/** A new id with the given prefix ("002-" + 36 characters, as the server's ids look). */
	public String newId(String prefix) {
		String number = String.valueOf(ids.incrementAndGet());
		StringBuilder id = new StringBuilder(prefix);
		for (int i = number.length(); i < 36; i++) {
			id.append('0');
		}
		return id.append(number).toString();
	}

	/** Another seed key of the data files; null if no file has it. */
	public Object data(String key) {
		return data.get(key);
	}

	public void putData(String key, Object value) {
		data.put(key, value);
	}

	/** A seed value as text: whole numbers without ".0" (the seed reader makes all numbers decimals). */
	public static String text(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
			return String.valueOf(((Double) value).longValue());
		}
		return String.valueOf(value);
	}
}
