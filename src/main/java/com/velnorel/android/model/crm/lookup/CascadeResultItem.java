/*
 * One id and name pair from a cascade lookup result, with getters only and no setters.
 */
package com.velnorel.android.model.crm.lookup;

public class CascadeResultItem {
	/** 联动生成 id */
	private String id;
	/** 联动生成 name */
	private String name;

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }

}
