/*
 * Keeps per-user contact search history in a table of the shared LocalDataHelper database, named
 * "ContactSearchHistory" plus the user id without hyphens. The constructor creates the table if it
 * is absent. Each method opens the writable handle, does one operation and closes it. getHistory
 * turns a contactId into a row id, and deleteHistory takes that row id.
 */
package com.velnorel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnorel.android.activity.WiseApplication;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchHistoryDao {

	private LocalDataHelper database = null;
	
	private String tableName = "ContactSearchHistory";
	

	public ContactSearchHistoryDao(Context context) {
		super();
		// A user id of "ab-12-cd" yields "ContactSearchHistoryab12cd".
		tableName+=WiseApplication.getUserId().replace("-", "");
		database = LocalDataHelper.getInstance(context);
		SQLiteDatabase db = database.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(id integer primary key autoincrement, "
				+ " contactId text, " + "contactHistory text)");
	}

	public void execute(String sql) {
		SQLiteDatabase db = database.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	// 添加历史记录，返回新记录的id
	public int addHistory(String contactId, String contactHistory) {
		int result = -1;
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("contactId", contactId);
		contentValues.put("contactHistory", contactHistory);
		db.beginTransaction();
		try {
			db.insert(tableName, null, contentValues);
			// The new row's id is read as max(id) within the insert's transaction, as in the
			// account history DAO.
			Cursor c = db.rawQuery("select max(id) from " + tableName, null);
			boolean rs = c.moveToFirst();
			if (rs) {
				result = (int) c.getLong(0);
			}
			c.close();
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
			db.close();
		}
		return result;
	}

	// loadHistories，返回历史记录
	public List<String> loadHistories() {
		// Only contactHistory texts are returned, ordered by descending id. The list is empty when
		// the table has no rows or the query fails.
		List<String> histories = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = database.getWritableDatabase();
			c = db.query(tableName, new String[] { "contactHistory" }, null,
					null, null, null, "id desc", null);
			while (c.moveToNext()) {
				String note = c.getString(c.getColumnIndex("contactHistory"));
				histories.add(note);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null)
				c.close();
			if(db != null)
				db.close();
		}
		return histories;
	}

	public int count() {
		// Stays -1 only when the query throws.
		int number = -1;
		String sql = "Select count(*) From " + tableName;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = database.getWritableDatabase();
			c = db.rawQuery(sql, null);
			boolean rs = c.moveToFirst();
			if (rs) {
				number = c.getInt(0);
			}
			return number;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null)
				c.close();
			if(db != null)
				db.close();
		}
		return number;
	}

	/**
	 * Deletes by the row's id passed as a string, not by contactId, so it removes at most one row.
	 */
	public void deleteHistory(String id) {
		SQLiteDatabase db = database.getWritableDatabase();
		try {
			db.beginTransaction();
			String where = "id=?";
			String args[] = { id };
			db.delete(tableName, where, args);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	public String getHistory(String contactId) {
		// Selects the row id, not the history text, and returns it as a string, or null when no
		// row matches.
		String[] projection = new String[] { "id" };
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = null;
		String _id = null;
		try {
			cursor = db.query(tableName, projection, "contactId = ?",
					new String[] { contactId }, null, null, null);
			if (cursor.moveToFirst()) {
				_id = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return _id;
	}

}
