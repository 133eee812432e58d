/*
 * Holds the list of sections for a selectable-field layout; the list is stored and returned by
 * reference.
 */
package com.velnorel.android.layout;

import java.util.List;

public class SelectableFieldLayout {

    private List<SelectableFieldLayoutSection> sections;

    public List<SelectableFieldLayoutSection> getSections() {
        return sections;
    }

    public void setSections(List<SelectableFieldLayoutSection> sections) {
        this.sections = sections;
    }
}
