package com.velnorel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history of events and approvals: rows of event_his_tb in message.db (MessageDbHelper),
 * each a record id (contactId), the record's JSON (contactHistory) and the history type.
 */
public class EventHistoryDao {

	private static EventHistoryDao instance;

	private MessageDbHelper helper;

	private EventHistoryDao(Context context) {
		helper = new MessageDbHelper(context.getApplicationContext());
	}

	public static synchronized EventHistoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new EventHistoryDao(context);
		}
		return instance;
	}

	public void execSql(String sql) {
		helper.execSql(sql);
	}

	/** The stored JSON of each history row of the type, newest first. */
	public List<String> getContactHistoriesByType(String type) {
		List<String> histories = new ArrayList<String>();
		Cursor cursor = helper.queryRows("event_his_tb", new String[] { "contactHistory" }, "type=?",
				new String[] { type });
		while (cursor.moveToNext()) {
			histories.add(cursor.getString(0));
		}
		cursor.close();
		return histories;
	}

	/** The row id of the history of the record, or null when there is none. */
	public String getIdByContactId(String contactId) {
		String id = null;
		Cursor cursor = helper.queryRows("event_his_tb", new String[] { "_id" }, "contactId=?",
				new String[] { contactId });
		if (cursor.moveToFirst()) {
			id = cursor.getString(0);
		}
		cursor.close();
		return id;
	}

	public void deleteById(String id) {
		helper.deleteRows("event_his_tb", "_id=?", new String[] { id });
	}

	public int countByType(String type) {
		int count = 0;
		Cursor cursor = helper.rawQuery("select count(*) from event_his_tb where type=?", new String[] { type });
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	public long insertHistory(String contactId, String contactHistory, String type) {
		ContentValues values = new ContentValues();
		values.put("contactId", contactId);
		values.put("contactHistory", contactHistory);
		values.put("type", type);
		return helper.insertRow("event_his_tb", values);
	}
}
