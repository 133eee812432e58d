/*
 * Mutable holder of an id, four strings named for users, user fields, units and roles, and two
 * boolean flags, isAll and applyParent, each with a plain getter and setter. It does no parsing or
 * checking, so whatever list format the strings hold is set by whoever fills them. YinYanTrackRule
 * keeps one instance as its fullUser.
 */
package com.velnorel.android.model.crm.map;

public class FullUser {

	private String id;
	private String applyUsers;
	private String userFields;
	private String applyUnits;
	private String applyRoles;
	private boolean isAll;
	private boolean applyParent;

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setApplyUsers(String applyUsers) {
        this.applyUsers = applyUsers;
    }
    public String getApplyUsers() {
        return applyUsers;
    }
    public void setUserFields(String userFields) {
        this.userFields = userFields;
    }
    public String getUserFields() {
        return userFields;
    }

    public void setApplyUnits(String applyUnits) {
        this.applyUnits = applyUnits;
    }
    public String getApplyUnits() {
        return applyUnits;
    }
    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }
    public boolean getIsAll() {
        return isAll;
    }

    public void setApplyParent(boolean applyParent) {
        this.applyParent = applyParent;
    }
    public boolean getApplyParent() {
        return applyParent;
    }
    public void setApplyRoles(String applyRoles) {
        this.applyRoles = applyRoles;
    }
    public String getApplyRoles() {
        return applyRoles;
    }

}
