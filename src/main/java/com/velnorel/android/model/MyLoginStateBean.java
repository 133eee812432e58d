package com.velnorel.android.model;

import java.io.Serializable;

/**
 * The login state of the user who just logged in: the account (encrypted) and the state flag.
 */
public class MyLoginStateBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String emailAddress;
	private String mobilePhone;
	private String userName;
	private String organizationName;
	private String userPwd;
	private int loginState;

	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
	public String getMobilePhone() { return mobilePhone; }
	public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getOrganizationName() { return organizationName; }
	public void setOrganizationName(String organizationName) { this.organizationName = organizationName; }
	public String getUserPwd() { return userPwd; }
	public void setUserPwd(String userPwd) { this.userPwd = userPwd; }
	public int getLoginState() { return loginState; }
	public void setLoginState(int loginState) { this.loginState = loginState; }
}
