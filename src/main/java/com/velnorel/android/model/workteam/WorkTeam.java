package com.velnorel.android.model.workteam;

import java.util.Date;

public class WorkTeam extends BaseRecord {
	
	/**
	 * <p>
	 * 只有创建者能够邀请用户
	 * </p>
	 */
	public static final int IR_ONLY_CREATOR = 1;

	/**
	 * <p>
	 * 所有用户都能够邀请用户
	 * </p>
	 */
	public static final int IR_ALL = 2;
	
	public String getWorkTeamId() {
		return get("workTeamId");
	}
	
	public void setWorkTeamId(String workTeamId) {
		set("workTeamId",workTeamId);
	}
	
	public String getTeamName() {
		return get("teamName");
	}
	
	public void setTeamName(String teamName) {
		set("teamName",teamName);
	}
	
	public String getLogoPic() {
		return get("logoPic");
	}
	
	public void setLogoPic(String logoPic) {
		set("logoPic",logoPic);
	}
	
	public String getAdministratorEmail() {
		return get("administratorEmail");
	}
	
	public void setAdministratorEmail(String administratorEmail) {
		set("administratorEmail",administratorEmail);
	}
	
	public Integer getUserCount() {
		return getAsInt("userCount");
	}
	
	public void setUserCount(Integer userCount) {
		set("userCount",userCount);
	}
	
	public String getDescription() {
		return get("description");
	}
	
	public void setDescription(String description) {
		set("description",description);
	}
	
	public String getCreatedBy() {
		return get("createdBy");
	}
	
	public void setCreatedBy(String createdBy) {
		set("createdBy",createdBy);
	}
	
	public String getCreatedByLabel() {
		return get("createdBy_label");
	}
	
	public void setCreatedByLabel(String createdByLabel) {
		set("createdBy_label",createdByLabel);
	}
	
	public Date getCreatedOn() {
		return getAsDate("createdOn");
	}
	
	public void setCreatedOn(Date createdOn) {
		set("createdOn",createdOn);
	}
	
	public Integer getInviteRight() {
		return get("inviteRight");
	}
	
	public void setInviteRight(Integer inviteRight) {
		set("inviteRight",inviteRight);
	}
	
	public Integer getIsPrimary() {
		return getAsInt("isPrimary");
	}
	
	public void setIsPrimary(Integer isPrimary) {
		set("isPrimary",isPrimary);
	}
	
	public static void main(String[] args) {
		WorkTeam t = new WorkTeam();
		t.setTeamName("new team 001");
		t.setCreatedOn(new Date());
		t.setUserCount(88);
		System.err.println(t.asJson());
		
		WorkTeam t2 = new WorkTeam().fromJson("{\"userCount\":88,\"createdOn\":\"1400754135437\",\"teamName\":\"new team 001\"}");
		
		System.err.println(t2.getTeamName());
		System.err.println(t2.getCreatedOn());
		System.err.println(t2.getUserCount());
		
		WorkTeam t3 = new WorkTeam().fromJson("{'teamName':'示例团队','userCount':0,'createdOn':'1400585411000','workTeamId':'501-6ec71e41-b9a8-413c-a38b-823fd98f2947','createdBy':'027-000000000000000000000000000000000000','autoId':1,'inviteRight':1}");
		System.err.println(t3.getCreatedOn());
	}

}
