package com.velnorel.android.activity.pushchat.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知数据缓存组件: the push notifications the app has received, by type, with their read state, in the app's
 * own SQLite database (notify_cache.db). For each type it also keeps the "message type value" the app sends
 * the server (the newest message of that type it has), so the server answers with what is newer.
 */
public class NotifyCache extends SQLiteOpenHelper {

	public NotifyCache(Context context) {
		super(context, "notify_cache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table notify_message(_id integer primary key autoincrement, messageType text not null, "
				+ "messageId text not null, isRead integer not null default 0, unique(messageType, messageId))");
		db.execSQL("create table notify_type_value(messageType text primary key, value text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Keeps a received notification of the type as unread (a notification kept before stays as it is). */
	public void saveMessage(String messageType, String messageId) {
		ContentValues values = new ContentValues();
		values.put("messageType", messageType);
		values.put("messageId", messageId);
		values.put("isRead", 0);
		getWritableDatabase().insertWithOnConflict("notify_message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** The ids of the unread notifications of the type, the newest first. */
	public List<String> getMessageIds(String messageType) {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select messageId from notify_message where messageType = ? and isRead = 0 order by _id desc",
				new String[] { messageType });
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	/** Same as getMessageIds: the task screen names it so. */
	public List<String> getIds(String messageType) {
		return getMessageIds(messageType);
	}

	/** Same as getMessageIds: the reminder screen names it so. */
	public List<String> getReminderIds(String messageType) {
		return getMessageIds(messageType);
	}

	/** How many notifications of the type are unread. */
	public int getUnreadCount(String messageType) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select count(*) from notify_message where messageType = ? and isRead = 0", new String[] { messageType });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** Same as getUnreadCount: the task screen names it so. */
	public int getCount(String messageType) {
		return getUnreadCount(messageType);
	}

	/** Marks one notification read. */
	public void markRead(String messageType, String messageId) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		getWritableDatabase().update("notify_message", values, "messageType = ? and messageId = ?",
				new String[] { messageType, messageId });
	}

	/** Marks every notification of the type read. */
	public void markAllRead(String messageType) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		getWritableDatabase().update("notify_message", values, "messageType = ?", new String[] { messageType });
	}

	/** The newest message of the type the app has, as sent to the server; "" when there is none yet. */
	public String getMessageTypeValue(String messageType) {
		Cursor cursor = getReadableDatabase().rawQuery("select value from notify_type_value where messageType = ?",
				new String[] { messageType });
		try {
			return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public void setMessageTypeValue(String messageType, String value) {
		ContentValues values = new ContentValues();
		values.put("messageType", messageType);
		values.put("value", value);
		getWritableDatabase().insertWithOnConflict("notify_type_value", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
