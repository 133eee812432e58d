/*
 * Helper for message.db at version 1 in the app's default database location, holding two
 * query-history tables. Each access method opens the writable database lazily into mDatabase and
 * reuses it. execSql and close shut it and clear it, so the next call reopens the file.
 */
package com.velnorel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase mDatabase;

	public MessageDbHelper(Context context) {
		super(context, "message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeping the handle from creation lets the first access method reuse it without calling
		// getWritableDatabase again.
		mDatabase = db;
		//创建2张表，分别对应2种历史记录
		db.execSQL("create table event_his_tb(_id integer primary key autoincrement, "
				+ "contactId text, "
				+ "contactHistory text,type text)");// 事件查询历史
		db.execSQL("create table approval_his_tb(_id integer primary key autoincrement, "
				+ "contactId text, "
				+ "contactHistory text)");// 审批查询历史
		
	}

	/**
	 * The version stays at 1, so this is never reached with a real upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The returned cursor is tied to mDatabase, which execSql and close shut down. The caller
	 * closes the cursor.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		if (mDatabase == null)
			mDatabase = this.getWritableDatabase();
		return mDatabase.rawQuery(sql, selectionArgs);
	}

	public long insertRow(String table, ContentValues values) {
		if (mDatabase == null)
			mDatabase = this.getWritableDatabase();
		return mDatabase.insert(table, null, values);
	}

	public void deleteRows(String table, String whereClause, String[] whereArgs) {
		if (mDatabase == null)
			mDatabase = this.getWritableDatabase();
		mDatabase.delete(table, whereClause, whereArgs);
	}

	public Cursor queryRows(String table, String[] columns, String selection,
			String[] selectionArgs) {
		if (mDatabase == null)
			mDatabase = this.getWritableDatabase();
		// Results come newest first by _id.
		return mDatabase.query(table, columns, selection, selectionArgs, null,
				null, "_id desc");
	}

	@Override
	public void close() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		super.close();
	}

	public void execSql(String sql) {
		if (mDatabase == null)
			mDatabase = this.getWritableDatabase();
		mDatabase.execSQL(sql);

		// Closes and clears the handle after each statement, so the next method call opens it
		// again.
		mDatabase.close();
		mDatabase = null;

	}

}
