/*
 * Serializable contact record with an int ID, an int age and seven String fields covering name,
 * sort key, phone, telephone, email, sex and post. It is built either empty and filled through
 * setters, or all at once through the nine-argument constructor; neither path checks or normalizes
 * any value.
 */
package com.velnorel.android.model.crm.account;

import java.io.Serializable;

public class ContactsVO implements Serializable {

    private int contactsID;
    /**
     * Kept in snake_case, so its accessors are getSort_key and setSort_key rather than the
     * camelCase form the other fields use.
     */
    private String sort_key;
    private String contactsName;
    private String contactsPhoneNum;
    private String contactsTelNum;
    private String contactsEmail;
    private String contactsSex;
    private int contactsAge;
    private String contactsPost;

    /**
     * Leaves every String field null and both int fields at 0, so an unset age reads the same as
     * an age of 0.
     */
    public ContactsVO() {
        super();
    }

    /**
     * Takes the name before the sort key, which is not the field declaration order; both are
     * Strings, so swapping those two arguments still compiles and silently stores each in the
     * other's field.
     */
    public ContactsVO(int contactsID, String contactsName, String sort_key,
                      String contactsPhoneNum, String contactsTelNum,
                      String contactsEmail, String contactsSex, int contactsAge, String contactsPost) {
        super();
        this.contactsID = contactsID;
        this.contactsName = contactsName;
        this.sort_key = sort_key;
        this.contactsPhoneNum = contactsPhoneNum;
        this.contactsTelNum = contactsTelNum;
        this.contactsEmail = contactsEmail;
        this.contactsSex = contactsSex;
        this.contactsAge = contactsAge;
        this.contactsPost = contactsPost;
    }

    public int getContactsID() {
        return contactsID;
    }

    public void setContactsID(int contactsID) {
        this.contactsID = contactsID;
    }

    public String getContactsPost() {
        return contactsPost;
    }

    public void setContactsPost(String contactsPost) {
        this.contactsPost = contactsPost;
    }

    public String getSort_key() {
        return sort_key;
    }

    public void setSort_key(String sort_key) {
        this.sort_key = sort_key;
    }

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getContactsPhoneNum() {
        return contactsPhoneNum;
    }

    public void setContactsPhoneNum(String contactsPhoneNum) {
        this.contactsPhoneNum = contactsPhoneNum;
    }

    public String getContactsTelNum() {
        return contactsTelNum;
    }

    public void setContactsTelNum(String contactsTelNum) {
        this.contactsTelNum = contactsTelNum;
    }

    public String getContactsEmail() {
        return contactsEmail;
    }

    public void setContactsEmail(String contactsEmail) {
        this.contactsEmail = contactsEmail;
    }

    public String getContactsSex() {
        return contactsSex;
    }

    public void setContactsSex(String contactsSex) {
        this.contactsSex = contactsSex;
    }

    public int getContactsAge() {
        return contactsAge;
    }

    public void setContactsAge(int contactsAge) {
        this.contactsAge = contactsAge;
    }



}
