/*
 * Holds five boolean flags, save, create, forbidSave, cover and set, plus an
 * AllRepeatCustomInfoBean under the name rem; flags default to false and rem to null.
 */
package com.velnorel.android.model.crm.account;

import com.velnorel.android.model.crm.AllRepeatCustomInfoBean;

public class RepeatCustomResult {

	private boolean save;

	private boolean create;

	/**
	 * Stored independently of save, so both can be true at once; any rule between them is left to
	 * whoever sets them.
	 */
	private boolean forbidSave;

	private boolean cover;
	
	private boolean set;

	private AllRepeatCustomInfoBean rem;

	public boolean isCover() {
		return cover;
	}

	public void setCover(boolean cover) {
		this.cover = cover;
	}

	public boolean isCreate() {
		return create;
	}

	public void setCreate(boolean create) {
		this.create = create;
	}

	public boolean isForbidSave() {
		return forbidSave;
	}

	public void setForbidSave(boolean forbidSave) {
		this.forbidSave = forbidSave;
	}

	public AllRepeatCustomInfoBean getRem() {
		return rem;
	}

	public void setRem(AllRepeatCustomInfoBean rem) {
		this.rem = rem;
	}

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public boolean isSet() {
		return set;
	}

	public void setSet(boolean set) {
		this.set = set;
	}
}
