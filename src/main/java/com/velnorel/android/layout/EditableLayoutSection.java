package com.velnorel.android.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled section of an editable layout, listing the fields it shows in order.
 */
public class EditableLayoutSection {

    private String sectionLabel;

    private List<String> showingFields = new ArrayList<String>();

    public String getSectionLabel() {
        return sectionLabel;
    }

    public List<String> getShowingFields() {
        return showingFields;
    }

}
