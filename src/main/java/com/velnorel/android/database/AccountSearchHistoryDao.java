/*
 * Keeps per-user account search history in a SQLite table in the shared database from
 * LocalDataHelper. The table name is "AccountSearchHistory" plus the current user id with hyphens
 * removed, so each signed-in user gets a separate table. The constructor creates the table if it
 * is absent. Each other method gets the writable handle from the helper, does one operation and
 * closes it, so the helper opens the file again on the next call. Each row holds an account id and
 * two text history fields.
 */
package com.velnorel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnorel.android.activity.WiseApplication;

import java.util.ArrayList;
import java.util.List;

public class AccountSearchHistoryDao {

	private LocalDataHelper database = null;

	private String tableName = "AccountSearchHistory";

	public AccountSearchHistoryDao(Context context) {
		super();
		// Example: a user id of "ab-12-cd" gives the table name "AccountSearchHistoryab12cd".
		tableName += WiseApplication.getUserId().replace("-", "");
		database = LocalDataHelper.getInstance(context);
		SQLiteDatabase db = database.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ tableName
				+ "(id integer primary key autoincrement, "
				+ " accountId text, "
				+ "accountHistory text, "
				+ "contactsOfAccountHistory text"
				+ ")");
	}

	/**
	 * Runs any SQL statement inside a transaction. On an exception the stack trace is printed and
	 * setTransactionSuccessful is skipped, so endTransaction rolls the change back and the caller
	 * is not told.
	 */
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
	public int addHistory(String accountId, String accountHistory,
			String contactsHistory) {
		// Stays -1 if the max(id) query yields no row.
		int result = -1;
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("accountId", accountId);
		contentValues.put("accountHistory", accountHistory);
		contentValues.put("contactsOfAccountHistory", contactsHistory);
		db.beginTransaction();
		try {
			db.insert(tableName, null, contentValues);
			// Reads max(id) inside the same transaction as the insert to get the new row's id. Ids
			// autoincrement, so the latest row has the largest id: with rows 1 to 4 present, the
			// insert creates 5 and this query returns 5.
			Cursor c = db.rawQuery("select max(id) from " + tableName, null);
			boolean rs = c.moveToFirst();
			if (rs) {
				result = (int) c.getLong(0);
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	// loadHistories，返回历史记录
	public List<List<String>> loadHistories() {
		// Holds three parallel lists in a fixed order: accountHistory, contactsOfAccountHistory
		// and accountId. Entries at the same index come from the same row, ordered by descending
		// id. If the query throws, the outer list comes back empty.
		List<List<String>> histories = new ArrayList<List<String>>();
		SQLiteDatabase db = null;
		Cursor c = null;
		List<String> listrecord = new ArrayList<String>();
		List<String> conaccount = new ArrayList<String>();
		List<String> accountIds = new ArrayList<String>();
		try {
			db = database.getWritableDatabase();
			// The second projection string names two columns, so the generated SELECT reads all
			// three columns.
			c = db.query(tableName, new String[] { "accountId",
					"accountHistory, contactsOfAccountHistory" }, null, null, null, null, "id desc", null);
			while (c.moveToNext()) {
				String rec = c.getString(c.getColumnIndex("accountHistory"));
				String conrec = c.getString(c
						.getColumnIndex("contactsOfAccountHistory"));
				String accountId = c.getString(c.getColumnIndex("accountId"));
				listrecord.add(rec);
				conaccount.add(conrec);
				accountIds.add(accountId);
			}
			histories.add(listrecord);
			histories.add(conaccount);
			histories.add(accountIds);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return histories;
	}

	public int count() {
		// Returned if the query throws, since count(*) otherwise always yields one row. The return
		// inside the try still runs the finally block that closes the cursor and handle.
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
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return number;
	}

	/**
	 * Removes every row with this accountId, not only the newest one.
	 */
	public void deleteHistory(String accountId) {
		SQLiteDatabase db = database.getWritableDatabase();
		try {
			db.beginTransaction();
			String where = "accountId=?";
			String args[] = { accountId };
			db.delete(tableName, where, args);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			db.close();
		}
	}

	/**
	 * Returns accountHistory from the first matching row, or null when none matches or the query
	 * fails. No order is given, so which duplicate is returned is not fixed.
	 */
	public String getHistory(String accountId) {
		String[] projection = new String[] { "accountHistory" };
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = null;
		String accountHistory = null;
		try {
			cursor = db.query(tableName, projection, "accountId = ?",
					new String[] { accountId }, null, null, null);
			if (cursor.moveToFirst()) {
				accountHistory = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return accountHistory;
	}
}
