/*
 * Describes one field of a lookup record: its name, type, display label, value and id, plus flags
 * for primary key, list display, search display and reference field. It is Serializable, so a
 * whole instance can be passed between components. The constructor sets the name, label, value and
 * the key and list-display flags. Type, id and the search and reference flags are set only through
 * their setters.
 */
package com.velnorel.android.model.crm.lookup;

import java.io.Serializable;

/**
 * 字段信息类
 */
public class LookupListItemField implements Serializable {

    /**
     * Fixed serialization version; if it changes, previously serialized instances no longer
     * deserialize into this class.
     */
    private static final long serialVersionUID = -9174178001768730537L;
    private String _fieldName ; // Entity的字段名称（Field_Name）
    private String _fieldType ; // Entity的字段数据类型 如：SingleLineText等
    private String _displayLabel ; // 字段显示名称
    private String _fieldValue ; // Data里的字段值
    private String _idValue ; // ID值

    private boolean _isEntityPrimaryKey;// 是否为Entity主键
    private boolean _isShowField ; // 是否在列表上显示

    private boolean _isSearchShowField ;// 是否在查找时显示
    private boolean _isRefField ;// 是否为关联字段

    /**
     * Each flag is assigned only when the argument is true. A new object's booleans already start
     * false, so passing false gives the same result as assigning it.
     */
    public LookupListItemField(String filedName, String dislabel, String fieldValue, boolean isK, boolean isShow) {
        this._fieldName = filedName;
        this._displayLabel = dislabel;
        this._fieldValue = fieldValue;
        if (isK) {
            this._isEntityPrimaryKey = isK;
        }
        if (isShow) {
            this._isShowField = isShow;
        }
    }
    public String getFieldName() {
        return _fieldName;
    }
    public void setFieldName(String fieldName) {
        this._fieldName = fieldName;
    }
    public String getFieldType() {
        return _fieldType;
    }
    public void setFieldType(String fieldType) {
        this._fieldType = fieldType;
    }
    /**
     * Falls back to the field name in square brackets when the label is null or empty. For
     * example, name Phone with no label gives [Phone], and a null name gives [null].
     */
    public String getDisplayLabel() {
        if (_displayLabel == null||_displayLabel.equals("")) {
            return "["+getFieldName()+"]";
        }
        return _displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this._displayLabel = displayLabel;
    }
    public String getFieldValue() {
        return _fieldValue;
    }
    public void setFieldValue(String fieldValue) {
        this._fieldValue = fieldValue;
    }

    public String getIdValue() {
        return _idValue;
    }

    public void setIdValue(String idValue) {
        this._idValue = idValue;
    }

    public boolean getIsEntityPrimaryKey() {
        return _isEntityPrimaryKey;
    }

    public void setIsEntityPrimaryKey(boolean isK) {
        this._isEntityPrimaryKey = isK;
    }

    public boolean getIsShowField() {
        return _isShowField;
    }

    public void setIsShowField(boolean isShow) {
        this._isShowField = isShow;
    }

    public boolean getIsSearchShowField() {
        return _isSearchShowField;
    }

    public void setIsSearchShowField(boolean value) {
        this._isSearchShowField = value;
    }

    public boolean getIsRefField() {
        return _isRefField;
    }

    public void setIsRefField(boolean isRefField) {
        this._isRefField = isRefField;
    }
}
