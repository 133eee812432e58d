/*
 * Five independent boolean permissions for a pool member, covering transfer and operation of the
 * two order kinds plus pick-up. Each is read by an is-getter and written by a setter, with no
 * checks or derived values.
 */
package com.velnorel.android.model.highseas;

/**
 * MemberPrivilegeBean is a entity of MemberPrivilege.
 */
public class MemberPrivilegeBean {
    /**
     * 允许转移大单（商机）
     */
    private boolean allowTransDO;

    /**
     * 允许转移小单
     */
    private boolean allowTransTODO;

    /**
     * 允许捡回数据
     */
    private boolean allowPickUp;

    /**
     * 允许操作大单
     */
    private boolean allowOperateDO;

    /**
     * 允许操作小单
     */
    private boolean allowOperateTODO;

    /**
     * All flags start false, so a bean that was never populated allows none of these actions.
     */
    public boolean isAllowTransDO() {
        return allowTransDO;
    }

    public void setAllowTransDO(boolean allowTransDO) {
        this.allowTransDO = allowTransDO;
    }

    public boolean isAllowTransTODO() {
        return allowTransTODO;
    }

    public void setAllowTransTODO(boolean allowTransTODO) {
        this.allowTransTODO = allowTransTODO;
    }

    /**
     * Shares its name with AdminPrivilegeBean.allowPickUp but is a separate field; setting one
     * does not change the other.
     */
    public boolean isAllowPickUp() {
        return allowPickUp;
    }

    public void setAllowPickUp(boolean allowPickUp) {
        this.allowPickUp = allowPickUp;
    }

    public boolean isAllowOperateDO() {
        return allowOperateDO;
    }

    public void setAllowOperateDO(boolean allowOperateDO) {
        this.allowOperateDO = allowOperateDO;
    }

    public boolean isAllowOperateTODO() {
        return allowOperateTODO;
    }

    public void setAllowOperateTODO(boolean allowOperateTODO) {
        this.allowOperateTODO = allowOperateTODO;
    }
}
