/*
 * Gives the app one shared access point to locally stored chat user profiles and to the default
 * SharedPreferences. The single instance is created either by init or lazily by getInstance from
 * the application context. Its constructor builds the UserInfoDao that every data method delegates
 * to. A lookup by user id returns either the stored UserInfos or a RongCloud UserInfo built from
 * its id, name and portrait Uri.
 */
package com.velnorel.android.activity.rongcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.rongcloud.dao.UserInfoDao;
import com.velnorel.android.model.rongim.UserInfos;

import io.rong.imlib.model.UserInfo;

import java.util.List;

public class AppSession {

    // 静态实例对象
    private static AppSession instance;

    private UserInfoDao userInfoDao;

    private SharedPreferences preferences;

    public Context context;

    public static void init(Context context) {
        instance = new AppSession(context);
    }

    public static AppSession getInstance() {

        // Never returns null: when no instance exists yet, one is built from the application
        // context.
        if (instance == null) {
            instance = new AppSession(WiseApplication.getInstance().getApplicationContext());
            return instance;
        } else {
            return instance;
        }
    }

    private AppSession() {
    }

    private AppSession(Context context) {
        this.context = context;
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 构造DAO对象
        userInfoDao = new UserInfoDao(context);
    }

    /**
     * 返回用户信息列表.
     *
     * @return
     */
    public List<UserInfos> getAllUserInfos() {
        // Passes the DAO result straight through, which is null rather than an empty list when the
        // table has no rows.
        return userInfoDao.queryAll();
    }
    
	public void updateUserInfo(UserInfos userInfos){
		userInfoDao.updateUserInfo(userInfos);
	}

	// The login screens reach the user list and the update under these names.

	public List<UserInfos> getUserInfosList() {
		return getAllUserInfos();
	}

	public void saveUserInfos(UserInfos userInfos) {
		updateUserInfo(userInfos);
	}
    
    /**
     * 往userInfos中存入一条新的数据
     * @param userInfos
     */
    public void insertUserInfo(UserInfos userInfos){
    	userInfoDao.insertUserInfo(userInfos);
    }
    
	/**
	 * 通过UserId 获取 UserInfos
	 * 
	 * @param userId
	 * @return
	 */
	public UserInfos getUserInfo(String userId) {
		UserInfos userInfos = null;
		// A null id returns null without touching the database; otherwise the result is null when
		// no row has that id.
		if (userId != null) {
			userInfos = userInfoDao.queryByUserId(userId);
			return userInfos != null ? userInfos : null;
		} else {
			return null;
		}
	}

	/**
	 * 通过UserId 从本地 sqlite 获取融云 UserInfo
	 * @param userId
	 * @return
	 */
	public UserInfo toRongUserInfo(String userId) {
        UserInfo userInfo = null;
        if (userId != null) {
        UserInfos userInfos = null;           
        userInfos = userInfoDao.queryByUserId(userId);// 返回单个用户数据
        // The second operand runs only when no row was found, and getInstance never returns null,
        // so a UserInfo is built only from a found row and null is returned otherwise.
        if (userInfos !=null||AppSession.getInstance() == null) {     
        	userInfo = new UserInfo(userInfos.getUserid(), userInfos.getUsername(),
          			Uri.parse(userInfos.getPortrait()));
			return userInfo;
		 } 
    }

		return userInfo;
	}
	/**
	 * 返回SharedPreferences对象
	 * 
	 * @return
	 */
	public SharedPreferences getPreferences() {
		return preferences;
	}

}
