/*
 * Reads and writes chat user profiles in the local SQLite table userInfos through the shared
 * LocalDataHelper. Each row holds a user id, name, portrait and status under the row key _id. An
 * insert returns the largest _id read after inserting, an update matches on _id, and a lookup
 * either matches on _userid or reads every row, newest first.
 */
package com.velnorel.android.activity.rongcloud.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnorel.android.database.LocalDataHelper;
import com.velnorel.android.model.rongim.UserInfos;

import java.util.ArrayList;

public class UserInfoDao {

    private LocalDataHelper helper = null;

    public UserInfoDao(Context context) {
        helper = LocalDataHelper.getInstance(context);
    }

    /**
     * 插入数据
     *
     * @param userInfos
     * @return int
     */
    public int insertUserInfo(UserInfos userInfos) {
        // The insert and the max(_id) read run in one transaction, so the id is read together with
        // the new row; it stays -1 if the cursor has no row.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_userid", userInfos.getUserid());
        values.put("_username", userInfos.getUsername());
        values.put("_portrait", userInfos.getPortrait());
        values.put("_status", userInfos.getStatus());
        db.beginTransaction();
        int ID = -1;
        try {
            db.insert("userInfos", null, values);
            Cursor cursor = db.rawQuery("select max(_id) from userInfos", null);
            if (cursor.moveToFirst()) {
                ID = (int) cursor.getLong(0);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ID;
    }

    /**
     * 更新数据
     *
     * @param userInfos
     * @return void
     */
    public void updateUserInfo(UserInfos userInfos) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_userid", userInfos.getUserid());
        values.put("_username", userInfos.getUsername());
        values.put("_portrait", userInfos.getPortrait());
        values.put("_status", userInfos.getStatus());
        // Matches the row by _id from getId(), not by user id, and overwrites all four columns, so
        // the bean has to carry the id of an existing row.
        db.update("userInfos", values, "_id=?", new String[]{String.valueOf(userInfos.getId())});
    }

    public UserInfos queryByUserId(String userId) {
        UserInfos userInfos = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // String.valueOf turns a null id into the text "null"; only the first matching row is
            // read.
            Cursor cursor = db.query("userInfos", new String[]{"_id", "_userid", "_username", "_portrait", "_status",}, "_userid=?", new String[]{String.valueOf(userId)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                Long ID = cursor.getLong(cursor.getColumnIndex("_id"));
                String Username = cursor.getString(cursor.getColumnIndex("_username"));
                String Portrait = cursor.getString(cursor.getColumnIndex("_portrait"));
                // An empty stored portrait is swapped for the default avatar path, so callers such
                // as Uri.parse get a non-empty value; a null portrait passes through unchanged.
                Portrait = "".equals(Portrait)? "/img/default-avatar.png" : Portrait;
                String Status = cursor.getString(cursor.getColumnIndex("_status"));
                userInfos = new UserInfos(ID, userId, Username, Portrait, Status);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return userInfos != null ? userInfos : null;
    }

    public ArrayList<UserInfos> queryAll() {
        ArrayList<UserInfos> userInfosList = new ArrayList<UserInfos>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows come back with the newest _id first.
        Cursor cursor = db.query("userInfos", new String[]{"_id", "_userid","_username", "_portrait", "_status",}, null, null, null, null, "_id desc", null);
        while (cursor.moveToNext()) {
            Long ID = cursor.getLong(cursor.getColumnIndex("_id"));
            String UserId = cursor.getString(cursor.getColumnIndex("_userid"));
            String Username = cursor.getString(cursor.getColumnIndex("_username"));
            String Portrait = cursor.getString(cursor.getColumnIndex("_portrait"));
            String Status = cursor.getString(cursor.getColumnIndex("_status"));
            UserInfos userInfos = new UserInfos(ID, UserId, Username, Portrait, Status);
            userInfosList.add(userInfos);
        }
        cursor.close();
        // Returns null, not an empty list, when the table has no rows, so callers check for null
        // before iterating.
        return userInfosList != null && userInfosList.size() > 0 ? userInfosList : null;
    }

}
