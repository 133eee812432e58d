/*
 * Holds three independent boolean flags, cover, save and set, plus an AllRepeatAccountInfoBean
 * under the name rem. The flags default to false and rem to null; nothing here enforces any
 * combination.
 */
package com.velnorel.android.model.crm.account;

public class RepeatAccountResult {

	private boolean cover;
	private boolean save;
	private boolean set;
	private AllRepeatAccountInfoBean rem;

	public boolean isCover() {
		return cover;
	}

	public void setCover(boolean cover) {
		this.cover = cover;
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

	public AllRepeatAccountInfoBean getRem() {
		return rem;
	}

	public void setRem(AllRepeatAccountInfoBean rem) {
		this.rem = rem;
	}

}
