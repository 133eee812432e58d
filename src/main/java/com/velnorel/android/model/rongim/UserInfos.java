package com.velnorel.android.model.rongim;

import java.io.Serializable;

/**
 * A chat user as the app keeps it in the local "userInfos" table: the row id, the chat user id (the CRM
 * user id without its "027-" prefix), the name, the portrait address and a status.
 */
public class UserInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String userid;
	private String username;
	private String portrait;
	private String status;

	public UserInfos() {
	}

	public UserInfos(Long id, String userid, String username, String portrait, String status) {
		this.id = id;
		this.userid = userid;
		this.username = username;
		this.portrait = portrait;
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
