/*
 * Keeps login state in the private preference file "loginParam": user name, password, mobile
 * token, auto login, agreement flag and per-report drilling switches. Every setter writes through
 * one shared editor and commits at once, so the value is on disk before the setter returns. String
 * getters default to "", except getParam, which returns null for a missing key. The alias methods
 * below the agreement flag read and write the very same keys, so a name saved through setLoginName
 * is read back by getAccount.
 */
package com.velnorel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息SharedPreferences的保存
 */
public class AccountPreferences {

	private SharedPreferences prefs;
	private Context context;

	/**
	 * The editor is created once in the constructor and serves every write; since each setter
	 * commits right after its put, no put stays pending between calls.
	 */
	private SharedPreferences.Editor editor;

	public AccountPreferences(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("loginParam", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}


	public void setParam(String key, String val) {
		editor.putString(key, val);
		editor.commit();
	}

	public String getParam(String key) {
		return prefs.getString(key, null);
	}

	public void setUserName(String userName) {
		editor.putString("userName", userName);
		editor.commit();
	}

	public void setUserPwd(String userPwd) {
		editor.putString("userPwd", userPwd);
		editor.commit();
	}
	
	public void setMobileToken(String mobileToken) {
		editor.putString("mobileToken", mobileToken);
		editor.commit();
	}

	public String getUserName() {
		return prefs.getString("userName", "");
	}

	public String getUserPwd() {
		return prefs.getString("userPwd", "");
	}
	
	public String getMobileToken() {
		return prefs.getString("mobileToken", "");
	}


	public void clear() {
		// Removes every key in the file, including autoLogin and the agreement flag, so
		// isAutoLogin and isAgreePrivacyPolicy read false afterwards.
		editor.clear().commit();
	}


	public void setAutoLogin(boolean isAutoLogin) {
		editor.putBoolean("autoLogin", isAutoLogin);
		editor.commit();
	}

	public boolean isAutoLogin() {
		return prefs.getBoolean("autoLogin", false);
	}

	public void setDataDrillingOpen(String reportingID, boolean isOpen) {
		editor.putBoolean("isOpenDataDrilling" + reportingID, isOpen);
		editor.commit();
	}

	public boolean isDataDrillingOpen(String reportingID) {
		// Drilling defaults to open, so a report with no stored entry reads true. The key is the
		// prefix joined to the id, so id "42" uses isOpenDataDrilling42.
		return prefs.getBoolean("isOpenDataDrilling" + reportingID,true);
	}
	
	 /*
     * 是否已经同意用户协议
     */
	public void setAgreePrivacyPolicy(boolean isAgreePrivacyPolicy) {
		editor.putBoolean("isAgreePrivacyPolicy", isAgreePrivacyPolicy);
		editor.commit();
	}

	public boolean isAgreePrivacyPolicy() {
		return prefs.getBoolean("isAgreePrivacyPolicy", false);
	}

	// The login screens name the saved account and password, the auto login switch and the agreement
	// under these names as well; they are the same entries.

	public void setLoginName(String name) {
		setUserName(name);
	}

	public String getLoginName() {
		return getUserName();
	}

	public void saveAccount(String account) {
		setUserName(account);
	}

	public String getAccount() {
		return getUserName();
	}

	public String getUserAccount() {
		return getUserName();
	}

	public void setLoginPassword(String password) {
		setUserPwd(password);
	}

	public String getLoginPassword() {
		return getUserPwd();
	}

	public void savePassword(String password) {
		setUserPwd(password);
	}

	public String getPassword() {
		return getUserPwd();
	}

	/** Remembering the password makes the next start log in with it. */
	public void setRememberPassword(boolean remember) {
		// setRememberPassword, isSavePassword and setAutoLogin share the autoLogin key, so turning
		// one off turns the others off.
		setAutoLogin(remember);
	}

	public boolean isSavePassword() {
		return isAutoLogin();
	}

	public void setAgreementAccepted(boolean accepted) {
		setAgreePrivacyPolicy(accepted);
	}

	public boolean isAgreementAccepted() {
		return isAgreePrivacyPolicy();
	}

	/** The push id saved for the automatic login. */
	public String getPushId() {
		// pushId and apiUrl have no setter of their own and can only be written through setParam
		// or putString with these exact keys.
		return prefs.getString("pushId", "");
	}

	/** The server address saved with the login. */
	public String getApiUrl() {
		return prefs.getString("apiUrl", "");
	}

	public void putString(String key, String value) {
		setParam(key, value);
	}

	public void clearPrefs() {
		clear();
	}

}
