/*
 * Describes a recovery rule: three Object-typed conditions, a useAsAccount flag, a filter kept as
 * a JSON string and a list of DateFieldsBean entries, each naming a field with its due time. All
 * values are stored as given; nothing here parses the filter, interprets the due strings or checks
 * the list.
 */
package com.velnorel.android.model.highseas;

import java.util.List;

/**
 * RecoveryRuleBean is a entity of RecoveryRule.
 */
public class RecoveryRuleBean {
    /**
     * 无活动
     */
    private Object                 noActivity;

    /**
     * 无大单（商机）
     */
    private Object                 noSalesOrder;

    /**
     * 无合同
     */
    private Object                 noReceipt;

    /**
     * 是否被用作客户
     */
    private boolean                useAsAccount;

    /**
     * 过滤器的JSONString
     */
    private String                 filter;

    /**
     * Stays null until setDateFields is called; the setter keeps the caller's list itself, so
     * later changes to that list appear here.
     */
    private List<DateFieldsBean> dateFields;

    public Object getNoActivity() {
        return noActivity;
    }

    public void setNoActivity(Object noActivity) {
        this.noActivity = noActivity;
    }

    public Object getNoSalesOrder() {
        return noSalesOrder;
    }

    public void setNoSalesOrder(Object noSalesOrder) {
        this.noSalesOrder = noSalesOrder;
    }

    public Object getNoReceipt() {
        return noReceipt;
    }

    public void setNoReceipt(Object noReceipt) {
        this.noReceipt = noReceipt;
    }

    public boolean isUseAsAccount() {
        return useAsAccount;
    }

    public void setUseAsAccount(boolean useAsAccount) {
        this.useAsAccount = useAsAccount;
    }

    /**
     * Returns the raw JSON text; parsing it, and handling null or malformed text, is left to the
     * caller.
     */
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public List<DateFieldsBean> getDateFields() {
        return dateFields;
    }

    public void setDateFields(List<DateFieldsBean> dateFields) {
        this.dateFields = dateFields;
    }

    /**
     * Static nested class, so entries can be created without a RecoveryRuleBean instance.
     */
    public static class DateFieldsBean {
        /**
         * 字段名称--英文
         */
        private String  fieldName;

        /**
         * 字段名称--中文
         */
        private String  fieldLabel;

        /**
         * 字段时间--什么时间后才能放入公海未处理
         */
        private String  due;

        /**
         * 处理后时间是否重置
         */
        private boolean invalidWhenDeal;

        /**
         * 备注
         */
        private Object  remarks;

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldLabel() {
            return fieldLabel;
        }

        public void setFieldLabel(String fieldLabel) {
            this.fieldLabel = fieldLabel;
        }

        /**
         * Kept as a string; no unit or format is enforced here.
         */
        public String getDue() {
            return due;
        }

        public void setDue(String due) {
            this.due = due;
        }

        /**
         * Defaults to false when never set.
         */
        public boolean isInvalidWhenDeal() {
            return invalidWhenDeal;
        }

        public void setInvalidWhenDeal(boolean invalidWhenDeal) {
            this.invalidWhenDeal = invalidWhenDeal;
        }

        public Object getRemarks() {
            return remarks;
        }

        public void setRemarks(Object remarks) {
            this.remarks = remarks;
        }
    }
}
