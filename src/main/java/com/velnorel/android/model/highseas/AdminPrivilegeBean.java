/*
 * Plain set of six boolean administrator permissions, each read with an is-getter and written with
 * a setter. Nothing links the flags to each other and none is derived; all start false, so a
 * freshly built instance grants nothing until its setters are called or it is populated.
 */
package com.velnorel.android.model.highseas;

/**
 * AdminPrivilegeBean is a entity of AdminPrivilege.
 */
public class AdminPrivilegeBean {
    /**
     * 是否允许转入业务组
     */
    private boolean allowTrans;

    /**
     * 是否允许捡回客户数据
     */
    private boolean allowPickUp;

    /**
     * 是否允许删除客户数据
     */
    private boolean allowDel;

    /**
     * 是否允许导入客户数据
     */
    private boolean allowImport;

    /**
     * 是否允许开放客户数据
     */
    private boolean allowSet;

    /**
     * Unlike the other five flags it has no description; like them it defaults to false and is
     * independent of allowTrans.
     */
    private boolean allowTrans2HighSea;

    public boolean isAllowTrans() {
        return allowTrans;
    }

    public void setAllowTrans(boolean allowTrans) {
        this.allowTrans = allowTrans;
    }

    public boolean isAllowPickUp() {
        return allowPickUp;
    }

    public void setAllowPickUp(boolean allowPickUp) {
        this.allowPickUp = allowPickUp;
    }

    public boolean isAllowDel() {
        return allowDel;
    }

    public void setAllowDel(boolean allowDel) {
        this.allowDel = allowDel;
    }

    public boolean isAllowImport() {
        return allowImport;
    }

    public void setAllowImport(boolean allowImport) {
        this.allowImport = allowImport;
    }

    public boolean isAllowSet() {
        return allowSet;
    }

    public void setAllowSet(boolean allowSet) {
        this.allowSet = allowSet;
    }

    public boolean isAllowTrans2HighSea() {
        return allowTrans2HighSea;
    }

    public void setAllowTrans2HighSea(boolean allowTrans2HighSea) {
        this.allowTrans2HighSea = allowTrans2HighSea;
    }
}
