/*
 * Orders string maps by the value of one field, for sorting list rows. Each value becomes an
 * upper-case sort key, converted through ThirdPartyInit's toSortLetters unless raw sorting is
 * requested. A missing or blank value becomes "#".
 */
package com.velnorel.android.adapter;

import java.util.Comparator;
import java.util.Map;

import com.velnorel.android.utils.ThirdPartyInit;

/**
 * Compare the Map objects for sorting.
 */
@SuppressWarnings("rawtypes")
public class FieldComparator implements Comparator {
    private String fieldName;
    private Boolean rawSort;

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object o1, Object o2) {
        // Elements must be Map<String, String>; anything else fails the cast with a
        // ClassCastException.
        return compareByKey((Map<String, String>) o1, (Map<String, String>) o2);
    }

    public FieldComparator(String fieldName) {
        this.fieldName = fieldName;
        this.rawSort = false;
    }

    public FieldComparator(String fieldName, Boolean rawSort) {
        this.fieldName = fieldName;
        this.rawSort = rawSort;
    }


    public int compareByKey(Map<String, String> o1, Map<String, String> o2) {
        // First, we compute the sortKey1.
        String sortKey1 = o1.get(fieldName);
        String sortKey1By = "#";
        if (sortKey1 != null && !"".equals(sortKey1.trim())) {
            if (!rawSort) {
                sortKey1By = ThirdPartyInit.getInstance().toSortLetters(sortKey1).toUpperCase();
            } else {
                sortKey1By = sortKey1.toUpperCase();
            }
        }

        String sortKey2 = o2.get(fieldName);
        String sortKey2By;
        if (sortKey2 != null && !"".equals(sortKey2.trim())) {
            if (!rawSort) {
                sortKey2By = ThirdPartyInit.getInstance().toSortLetters(sortKey2).toUpperCase();
            } else {
                sortKey2By = sortKey2.toUpperCase();
            }
        } else {
            sortKey2By = "#";
        }

        // Put @ at the head and # at the tail.
        if (sortKey1By.equals(sortKey2By)) {
            return 0;
        }
        // Equal keys tie. Otherwise a key of exactly "@" goes first and "#" goes last; any other
        // pair uses plain string order. For example, "#" against "B" gives 1, "@" against "#"
        // gives -1, and "ALEX" against "BOB" is negative.
        return !sortKey1By.equals("@") && !sortKey2By.equals("#") ?
                (!sortKey1By.equals("#") && !sortKey2By.equals("@") ? sortKey1By.compareTo(sortKey2By) : 1) : -1;
    }
}
