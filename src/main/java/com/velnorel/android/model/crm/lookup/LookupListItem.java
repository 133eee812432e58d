/*
 * One row in a lookup list, made of its list of field descriptions and an integer selection marker
 * that starts at 0.
 */
package com.velnorel.android.model.crm.lookup;

import java.util.List;

public class LookupListItem {
	private List<LookupListItemField> _fields;
	/**
	 * The class gives this int no meaning beyond starting at 0; callers decide what other values
	 * stand for.
	 */
	private int _selected = 0;

	public LookupListItem() {

	}

    /**
     * Keeps the caller's list reference instead of copying it, so later changes to that list show
     * through getFields.
     */
    public LookupListItem(List<LookupListItemField> fields) {
		_fields =fields;
	}

    public List<LookupListItemField> getFields() {
        return _fields;
    }
    public void setFields(List<LookupListItemField> fields) {
        this._fields = fields;
    }

    public void setSelected(int isSelected) {
        this._selected = isSelected;
    }
    public int getSelected() {
        return _selected;
    }
}
