/*
 * Copies the first data record of a dynamic list entity into matching TextViews under a parent
 * view, one TextView per listed field. Each view is found by a resource name built from a prefix,
 * "tv" and the field name with its first letter capitalized.
 */
package com.velnorel.android.adapter;

import android.view.View;
import android.widget.TextView;

import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.utils.ResourceIdHelper;

import java.util.Map;

public class DynamicListViewFiller {
    public static void bindFields(DynamicListViewJsonEntity entity, String prefix, View parentView) {
        // The size check guards the get(0) below, so an entity with no data rows leaves every view
        // unchanged.
        if (entity != null && entity.getData().size() > 0) {
            Map<String, String> map = entity.getData().get(0);
            if (parentView != null) {
                for (ListViewField field : entity.getFieldList()) {
                    // For prefix "item_" and field "userName", the id looked up is
                    // "item_tvUserName". Fields without such a TextView are skipped.
                    TextView tv = (TextView) parentView.findViewById(ResourceIdHelper.getIdByName(prefix + "tv" + captureName(field.getFieldName())));
                    if (tv != null) {
                        tv.setText(map.get(field.getFieldName()));
                    }
                }
            }
        }
    }
    private static String captureName(String name) {
        char[] cs=name.toCharArray();
        if(cs[0] >= 'a' && cs[0] <= 'z') {
            cs[0]-=32;
        }
        return String.valueOf(cs);
    }
}
