/*
 * Holds one administrator entry: a string id and name, a disabled flag and seven Object-typed
 * fields. Values are stored and returned unchanged, with no validation, so any reference field can
 * be null.
 */
package com.velnorel.android.model.highseas;

/**
 * HighSeaAdminListBean is a entity of HighSeaAdminList.
 */
public class HighSeaAdminListBean {
    private String  userId;
    private String  userName;
    /**
     * The Object type lets these fields keep whatever value was assigned, whether a string, a
     * nested object or null; callers must check the runtime type before casting.
     */
    private Object  email;
    private Object  mobilePhone;
    private Object  pic;
    private Object  element;
    private Object  role;
    private Object  businessUnit;
    /**
     * Defaults to false, so an entry that was never given a value reads as not disabled.
     */
    private boolean disabled;
    private Object  jobTitle;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Object getEmail() {
        return email;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    public Object getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(Object mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public Object getPic() {
        return pic;
    }

    public void setPic(Object pic) {
        this.pic = pic;
    }

    public Object getElement() {
        return element;
    }

    public void setElement(Object element) {
        this.element = element;
    }

    public Object getRole() {
        return role;
    }

    public void setRole(Object role) {
        this.role = role;
    }

    public Object getBusinessUnit() {
        return businessUnit;
    }

    public void setBusinessUnit(Object businessUnit) {
        this.businessUnit = businessUnit;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Object getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(Object jobTitle) {
        this.jobTitle = jobTitle;
    }
}
