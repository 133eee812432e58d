/*
 * Wraps one named, private SharedPreferences file that holds the push binding state, user ids,
 * nickname, server addresses and arbitrary string entries. Every setter writes through the single
 * editor created in the constructor and commits at once. Getters fall back to "" for strings,
 * false for booleans and 0 for the login state, except the server-address getters. Many methods
 * are aliases under a shared key: setUserId and setCrmUserId both write "crmUserId", and
 * saveValue, storeString, put, putTime and saveString all write the same plain string keys.
 */
package com.velnorel.android.activity.pushchat.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnorel.android.activity.WiseApplication;

public class ChatSettings {
	private SharedPreferences prefs;
	/**
	 * Created once and reused by every write; each write commits immediately.
	 */
	private SharedPreferences.Editor editor;

	public ChatSettings(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public void setBindState(boolean nick) {
		editor.putBoolean("pushBindState", nick);
		editor.commit();
	}

	public boolean isBound() {
		return prefs.getBoolean("pushBindState", false);
	}

	public void setPushUserId(String id) {
		editor.putString("pushUserId", id);
		editor.commit();
	}

	public String getPushUserId() {
		return prefs.getString("pushUserId", "");
	}
    
	public void setCrmUserId(String id) {
		editor.putString("crmUserId", id);
		editor.commit();
	}

	public String getCrmUserId() {
		return prefs.getString("crmUserId", "");
	}

	public void setNick(String nick) {
		editor.putString("nick", nick);
		editor.commit();
	}

	public String getNick() {
		return prefs.getString("nick", "");
	}

	public void setHeadIcon(int index) {
		editor.putInt("headIcon", index);
		editor.commit();
	}

	/**
	 * "tag" has no dedicated setter here; saveString("tag", ...) writes the same entry.
	 */
	public String getTag() {
		return prefs.getString("tag", "");
	}
	
	public void setServerUrl(String url) {
		editor.putString("server_url", url);
		editor.commit();
	}
	public String getServerUrl() {
		// Falls back to the application's base URL when no address has been stored.
		return prefs.getString("server_url", WiseApplication.getBaseUrl());
	}
	
	public void setNewServerUrl(String url) {
		editor.putString("new_server_url", url);
		editor.commit();
	}
	public String getNewServerUrl() {
		// Reads "new_server_url" first, then "server_url", then the application base URL.
		return prefs.getString("new_server_url", prefs.getString("server_url", WiseApplication.getBaseUrl()));
	}
	
	public void saveString(String key,String val){
		editor.putString(key, val);
		editor.commit();
	}
	
	public String getString(String key){
		return prefs.getString(key, "");
	}

	public void saveValue(String key, String val){
		editor.putString(key, val).commit();
	}
	public String readValue(String key){
		return prefs.getString(key, "");
	}

	public void storeString(String key, String value){
		editor.putString(key,value).commit();
	}
	public String loadString(String key){
		return prefs.getString(key, "");
	}

	// The login, push and server address screens reach this store under these names too.

	public void setBound(boolean bound) {
		setBindState(bound);
	}

	public void setUserId(String id) {
		setCrmUserId(id);
	}

	public String getUserId() {
		return getCrmUserId();
	}

	public void setRegistrationId(String id) {
		setPushUserId(id);
	}

	public String getJPushUserId() {
		return getPushUserId();
	}

	public void setPushEnabled(boolean enabled) {
		editor.putBoolean("pushEnabled", enabled).commit();
	}

	public boolean isPushEnabled() {
		return prefs.getBoolean("pushEnabled", false);
	}

	public void setUserAccount(String account) {
		editor.putString("userAccount", account).commit();
	}

	public String getUserAccount() {
		return prefs.getString("userAccount", "");
	}

	public void setLoginState(int state) {
		editor.putInt("loginState", state).commit();
	}

	/**
	 * Stores true as 1 and false as 0 in the same "loginState" int read by getLoginState.
	 */
	public void setLoginState(boolean loggedIn) {
		setLoginState(loggedIn ? 1 : 0);
	}

	public int getLoginState() {
		return prefs.getInt("loginState", 0);
	}

	public void putString(String key, String value) {
		saveString(key, value);
	}

	public void put(String key, String value) {
		saveString(key, value);
	}

	public String get(String key) {
		return getString(key);
	}

	public void putTime(String key, String time) {
		saveString(key, time);
	}

	public String getTime(String key) {
		return getString(key);
	}

	public void savePrivateCloudUrl(String url) {
		saveString("privateCloudUrl", url);
	}

	public String getPrivateCloudUrl() {
		return getString("privateCloudUrl");
	}
}
