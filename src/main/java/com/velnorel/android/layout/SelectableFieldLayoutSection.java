/*
 * One section of a selectable-field layout: a label plus two string lists, the selectable fields
 * and the fields being shown. Both lists start empty rather than null. The setters store whatever
 * list is given, null included, and the getters return the stored list itself.
 */
package com.velnorel.android.layout;

import java.util.ArrayList;
import java.util.List;

public class SelectableFieldLayoutSection {
    private String sectionLabel;

    public String getSectionLabel() {
        return sectionLabel;
    }

    public void setSectionLabel(String sectionLabel) {
        this.sectionLabel = sectionLabel;
    }

    public List<String> getSelectableFields() {
        return selectableFields;
    }

    public void setSelectableFields(List<String> selectableFields) {
        this.selectableFields = selectableFields;
    }

    public List<String> getShowingFields() {
        return showingFields;
    }

    public void setShowingFields(List<String> showingFields) {
        this.showingFields = showingFields;
    }

    private List<String> selectableFields = new ArrayList<String>();
    private List<String> showingFields = new ArrayList<String>();

}
