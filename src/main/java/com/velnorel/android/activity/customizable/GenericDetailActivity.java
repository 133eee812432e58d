/*
 * Detail screen built on GenericActivity that reads entityName, entityId and pageStatus from its
 * intent and opens the form as a new, edit or read-only record. Instead of saving the record, its
 * save and update handlers check the required fields, collect the form into a map and hand it back
 * to the calling screen. They return it as "dataMapObj" with result code 3101 for a new record and
 * 3102 for an update, then finish with a close transition.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.view.View;

import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.model.ID;
import com.velnorel.android.model.generic.DraftRecordEntity;
import com.velnorel.android.utils.ActivityTransitions;

import java.util.HashMap;

/**
 * 通用的详情页
 *
 */
@Deprecated
public class GenericDetailActivity extends GenericActivity {

    @Override
    protected void initFromIntent() {
        String entityName = getIntent().getStringExtra("entityName");
        String entityId = getIntent().getStringExtra("entityId");
        String pageStatus = getIntent().getStringExtra("pageStatus");

        setPageStatus(pageStatus);

        // Passed as the cancel action in the new and edit modes; it only hides the edit button.
        ViewClickListener cancelGestureListener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                hideEditButton();
            }
        };

        // Used in read-only mode: hides the save button and sets the back action again from
        // getBackClickListener.
        ViewClickListener backMainListener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                hideSaveButton();

                setBackClickListener(getBackClickListener());
            }
        };

        if ("NEWPAGE".equals(pageStatus)) {
            openNewRecordWithDraft(this, entityName, (DraftRecordEntity) null, getSaveClickListener(), cancelGestureListener);
        } else if ("EDITPAGE".equals(pageStatus)) {
            // An edit without an id opens a form prefilled from the serialized "entityData" map;
            // with an id, the record is loaded by that id.
            if (entityId == null || "".equals(entityId)) {
                openNewRecordWithData(this, entityName, (HashMap<String, String>) getIntent().getSerializableExtra("entityData"),
                        getUpdateClickListener(), cancelGestureListener);
            } else {
                openEditRecord(this, entityName, entityId, "", "", getUpdateClickListener(), cancelGestureListener);
            }
        } else if ("READONLYPAGE".equals(pageStatus)) {
            openViewRecord(this, entityName, entityId, getUpdateClickListener(), backMainListener);
        }
    }

    @Override
    protected View.OnClickListener getSaveClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateRequiredFields()) {
                    Intent data = new Intent();
                    HashMap<String, String> dataMap = collectFormData(false, true, false);

                    // A new record that has no value for the id field gets one from ID.newID(0),
                    // so the returned map always carries an id.
                    if (dataMap.get(getIdFieldName()) == null) {
                        dataMap.put(getIdFieldName(), ID.newID(0).toString());
                    }
                    data.putExtra("dataMapObj", dataMap);

                    // The caller tells a save from an update by the result code: 3101 here and
                    // 3102 in getUpdateClickListener.
                    GenericDetailActivity.this.setResult(3101, data);
                    GenericDetailActivity.this.finish();

                    ActivityTransitions.applyCloseTransition(GenericDetailActivity.this);
                }
            }
        };
    }

    @Override
    protected View.OnClickListener getUpdateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateRequiredFields()) {
                    Intent data = new Intent();
                    // Unlike save, an update returns the collected map unchanged, without adding
                    // an id.
                    HashMap<String, String> dataMap = collectFormData(false, true, false);
                    data.putExtra("dataMapObj", dataMap);

                    GenericDetailActivity.this.setResult(3102, data);
                    GenericDetailActivity.this.finish();

                    ActivityTransitions.applyCloseTransition(GenericDetailActivity.this);
                }
            }
        };
    }

}
