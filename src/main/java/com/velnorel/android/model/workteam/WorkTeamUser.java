package com.velnorel.android.model.workteam;

import java.util.Date;

public class WorkTeamUser extends BaseRecord {
	
	public String getWorkTeamUserId() {
		return get("workTeamUserId");
	}
	
	public void setWorkTeamUserId(String workTeamUserId) {
		set("workTeamUserId",workTeamUserId);
	}
	
	public String getWorkTeamId() {
		return get("workTeamId");
	}
	
	public void setWorkTeamId(String workTeamId) {
		set("workTeamId",workTeamId);
	}
	
	public String getUserId() {
		return get("userId");
	}
	
	public void setUserId(String userId) {
		set("userId",userId);
	}
	
	public String getNickName() {
		return get("nickName");
	}
	
	public void setNickName(String nickName) {
		set("nickName",nickName);
	}
	
	public String getProfile() {
		return get("profile");
	}
	
	public void setProfile(String profile) {
		set("profile",profile);
	}
	
	public Date getJoinedOn() {
		return getAsDate("joinedOn");
	}
	
	public void setJoinedOn(Date joinedOn) {
		set("joinedOn",joinedOn);
	}
	
	public Integer getIsPrimary() {
		return getAsInt("isPrimary");
	}
	
	public void setIsPrimary(Integer isPrimary) {
		set("isPrimary",isPrimary);
	}
	
}
