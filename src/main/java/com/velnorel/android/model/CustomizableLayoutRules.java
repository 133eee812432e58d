/*
 * Describes one layout rule: an id, a name, the entity it belongs to, a Conditions object, a
 * layout id, a list of Actions and an enable flag. It ties the model together by holding
 * Conditions and Actions, both also Serializable and Cloneable, so a rule serializes together with
 * its nested objects when the list implementations allow it. toString embeds the nested objects'
 * own toString text inside this one.
 */
package com.velnorel.android.model;

import java.io.Serializable;
import java.util.List;

public class CustomizableLayoutRules implements Serializable,Cloneable {

	/**
	 * 布局规则
	 * 
	 */
	private static final long serialVersionUID = -5053461297314724078L;

	private String layoutRuleId;
	private String layoutRuleName;
	private String entityName;
	private Conditions conditions;
	private String layoutId;
	private List<Actions> actions;
	private boolean enable;

	
	public CustomizableLayoutRules(String layoutRuleId, String layoutRuleName,
			String entityName, Conditions conditions, String layoutId, List<Actions> actions,
			boolean enable) {
		this.layoutRuleId = layoutRuleId;
		this.layoutRuleName = layoutRuleName;
		this.entityName = entityName;
		this.conditions = conditions;
		this.layoutId = layoutId;
		this.actions = actions;
		this.enable = enable;
	}

	/**
	 * 复制此对象。
	 * @return 复制的对象。
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Only this object is copied: the clone points at the same Conditions instance and the
		// same actions list, so changes made inside them show in both rules, while setters on the
		// clone replace references without touching the original.
		return super.clone();
	}

	public List<Actions> getActions() {
		return actions;
	}

	public Conditions getConditions() {
		return conditions;
	}

	public boolean getEnable() {
		return enable;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getLayoutId() {
		return layoutId;
	}

	public String getLayoutRuleId() {
		return layoutRuleId;
	}

	public String getLayoutRuleName() {
		return layoutRuleName;
	}
	

	public void setActions(List<Actions> actions) {
		this.actions = actions;
	}

	public void setConditions(Conditions conditions) {
		this.conditions = conditions;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
	}

	public void setLayoutRuleId(String layoutRuleId) {
		this.layoutRuleId = layoutRuleId;
	}

	public void setLayoutRuleName(String layoutRuleName) {
		this.layoutRuleName = layoutRuleName;
	}

	@Override
	public String toString() {
		return "CustomizableLayoutRules [entityName=" + entityName
				+ ", layoutRuleId=" + layoutRuleId + ", layoutRuleName="
				+ layoutRuleName + ", conditions=" + conditions
				+ ", layoutId=" + layoutId + ", actions=" + actions+ ", enable=" + enable
				+ "]";
	}

}
