/*
 * Holds the list of sections that make up an editable layout, stored and returned as a whole.
 */
package com.velnorel.android.layout;

import java.util.List;

public class EditableLayout {

    private List<EditableLayoutSection> sections;

    public List<EditableLayoutSection> getSections() {
        return sections;
    }

    public void setSections(List<EditableLayoutSection> sections) {
        this.sections = sections;
    }

}
