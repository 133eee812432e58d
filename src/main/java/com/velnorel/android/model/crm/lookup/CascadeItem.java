/*
 * Read-only description of one cascading lookup step: the field that drives it, whether it is the
 * main cascade, whether it is linked to another field, the parent relation field, and the id and
 * name rows it returned. There are no setters or constructor arguments, so the fields stay null or
 * false unless something outside this class assigns them.
 */
package com.velnorel.android.model.crm.lookup;

import java.util.List;

public class CascadeItem {
	/** 主字段 */
	private String mainField;
	/** 是否是主要的级联查找 */
	private boolean main;
	/** 是否关联级联查找 */
	private boolean associate;
	/** 关联字段 */
	private String associateField;
	/** 关系父表字段 */
	private String relationField;
	/** 查询返回数据 */
	private List<CascadeResultItem> result;

    public boolean isAssociate() {
        return associate;
    }
    public String getMainField() {
        return mainField;
    }
    public List<CascadeResultItem> getResult() {
        return result;
    }
    public boolean isMain() {
        return main;
    }
    public String getAssociateField() {
        return associateField;
    }
    public String getRelationField() {
        return relationField;
    }

}
