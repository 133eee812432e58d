/*
 * Pairs a lookup value with the list of cascade steps attached to it; both fields can only be read
 * here.
 */
package com.velnorel.android.model.crm.lookup;

import java.util.List;

public class LookupCascade {

    private String value;

    public String getValue() {
        return value;
    }
    public List<CascadeItem> getCascade() {
        return cascade;
    }
    private List<CascadeItem> cascade;

}
