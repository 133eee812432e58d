/*
 * Single shared SQLiteOpenHelper for local_data.db, placed in the directory from
 * FileCacheUtils.getDataDir() rather than the default database directory. getWritableDatabase is
 * overridden to open that file itself, then create the schema or upgrade it to version 6 in one
 * transaction, then cache the handle. The search history DAOs all share this instance and close
 * the handle after each use, which makes the next call reopen the file.
 */
package com.velnorel.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.LogUtils;

import java.io.File;

public class LocalDataHelper extends SQLiteOpenHelper {
	/**
	 * Resolved once when the class loads.
	 */
	private static final String storageDir = FileCacheUtils.getDataDir();
	private final static String dbPath = storageDir + File.separator
			+ "local_data.db";
	// 数据库版本号
	private final static int databaseVersion = 6;
	private SQLiteDatabase writableDb = null;
	private static LocalDataHelper instance = null;

	/**
	 * The first caller's context builds the instance; contexts passed on later calls are ignored.
	 */
	public static synchronized LocalDataHelper getInstance(Context context) {
		if (instance != null)
			return instance;
		instance = new LocalDataHelper(context,
				dbPath, null, databaseVersion);

		return instance;
	}

	private LocalDataHelper(Context context, String db, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, db, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file's stored version is 0, meaning a new database.
		db.execSQL("CREATE TABLE IF NOT EXISTS contacts" // 创建contacts表
				+ "(contactsID integer primary key autoincrement, "
				+ "contactsName text,"
				+ "contactsPhoneNum text,"
				+ "contactsTelNum text,"
				+ "contactsEmail text, "
				+ "contactsSex text,"
				+ "contactsPost text,"
				+ "contactsAge integer,"
				+ "sort_key text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS loginState" // 创建loginState表
				+ "(id integer primary key autoincrement, "// 编号
				+ " userName text, "// 用户名称
				+ "mobilePhone text, "// 电话
				+ "emailAddress text, "// 邮箱
				+ "userPwd text, "// 密码
				+ "loginState integer, "
				+ " organizationName text" + ")");
		db.execSQL("CREATE table IF NOT EXISTS myNotify(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "notifyId TEXT, "
				+ "notifyStyle TEXT, "
				+ "notifyTitle TEXT, "
				+ "notifyContent TEXT, "
				+ "time TEXT,"
				+ "notifyNum TEXT,"
				+ "isRead TEXT,"
				+ "currUserId TEXT,"
				+ "relatedId TEXT)");
		
		db.execSQL("CREATE table IF NOT EXISTS userInfos"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_userid TEXT, "
				+ "_username TEXT, "
				+ "_portrait TEXT, " + "_status TEXT)");
	}

	/**
	 * The loop runs from oldVersion through newVersion inclusive. Example: from 2 to 6 it visits
	 * 2, 3, 4, 5 and 6, running cases 3, 4 and 5. The step for the old version itself is run
	 * again, so each step checks before adding columns or uses IF NOT EXISTS.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 逐个版本执行升级步骤
		for (int version = oldVersion; version <= newVersion; version++) {
			switch (version) {
			case 3:
				if (!columnExists(db, "myNotify", "notifyId")) {
					db.execSQL("ALTER TABLE myNotify ADD COLUMN notifyId TEXT");
				}
				if (!columnExists(db, "myNotify", "currUserId")) {
					db.execSQL("ALTER TABLE myNotify ADD COLUMN currUserId TEXT");
				}
				if (!columnExists(db, "myNotify", "relatedId")) {
					db.execSQL("ALTER TABLE myNotify ADD COLUMN relatedId TEXT");
				}
				break;
			case 4:
				db.execSQL("CREATE table IF NOT EXISTS popupPhoneNumber"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "ignoredNumber TEXT)");
				break;
			case 5:
				db.execSQL("CREATE table IF NOT EXISTS userInfos"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "_userid TEXT, "
						+ "_username TEXT, "
						+ "_portrait TEXT, "
						+ "_status TEXT)");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * A SELECT with LIMIT 0 returns no rows but still carries the column names, and getColumnIndex
	 * gives -1 for a name that is absent. A missing table throws, which is logged and reported as
	 * false.
	 */
	private boolean columnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		Cursor cursor = null;
		boolean checkResult = false;

		String sql = "SELECT * FROM " + tableName + " LIMIT 0";

		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				checkResult = true;
			}
		} catch (Exception e) {
			LogUtils.d("checkColumnExist", "checkColumnExist..."
					+ e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return checkResult;
	}

	/**
	 * Set while opening, so a reentrant call from onCreate, onUpgrade or onOpen throws instead of
	 * looping.
	 */
	private boolean opening = false;

	// 从存储目录打开数据库文件，而不是应用默认的数据库目录
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {

		// Reuses the cached handle only while it is open and writable. After a DAO closes it, the
		// code below opens a fresh one.
		if (writableDb != null && writableDb.isOpen() && !writableDb.isReadOnly()) {
			return writableDb;
		}

		if (opening) {
			throw new IllegalStateException(
					"getWritableDatabase called recursively");
		}
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			opening = true;
			int version = 0;
			if ("local_data.db" == null) {
				db = SQLiteDatabase.create(null);
			} else {
				// A file that has just been created reports version 0.
				db = SQLiteDatabase.openOrCreateDatabase(
						getDatabaseFile("local_data.db").getPath(), null);
				version = db.getVersion();
			}
			// setVersion is inside the transaction, so if create or upgrade throws, the schema
			// changes and the version bump are rolled back together.
			if (version != databaseVersion) {
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, databaseVersion);
					}
					db.setVersion(databaseVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			onOpen(db);
			success = true;
			return db;
		} finally {
			opening = false;
			// On success the new handle replaces the cached one, and the old one is closed with
			// its errors ignored. On failure only the new handle is closed.
			if (success) {
				if (writableDb != null)
					try {
						writableDb.close();
					} catch (Exception e) {
					}
				writableDb = db;
			} else {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * Reads the data directory again on each call instead of using the static path.
	 */
	public File getDatabaseFile(String dbName) {
		String storage = FileCacheUtils.getDataDir();
		return new File(storage + File.separator + dbName);
	}
}
