/*
 * Lets the user arrange the fields of one entity's detail layout and saves that arrangement to the
 * local file cache. onCreate reads the entity name, id and page status from the launching intent
 * and passes the name to the inherited loadLayout. The Apply and Back listeners are attached only
 * in loadLayout's callback. Apply writes the inherited fieldLayout as JSON to a per-entity file in
 * the "layout" cache, then returns result code 2003 with the id and status so the caller can
 * restore its page.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnorel.android.R;
import com.velnorel.android.activity.SelectableFieldLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;

public class EditEntityDetailLayoutActivity extends SelectableFieldLayoutActivity {

    private String entityName2;

    private String pageStatus;

    private String entityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = this.getIntent();
        entityName2 = intent.getStringExtra("entityName");
        // A missing or empty entity name shows an error toast and asks the activity to finish.
        if (entityName2 == null || entityName2.equals("")) {
            ToastUtils.showToastResource(this, R.string.app_error_can_not_load_page);
            finish();
        }
        entityId = intent.getStringExtra("entityId");
        pageStatus = intent.getStringExtra("pageStatus");
        loadLayout(this, entityName2, new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Setting the listeners here, inside the layout callback, means they are attached
                // only after loadLayout has reported back with its view.
                setApplyButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file name is built from the entity name, so "Account" is stored as
                        // "AccountEditableLayout.json" in the "layout" cache. Each entity keeps
                        // its own layout file.
                        FileCacheUtils.saveTextFile("layout", String.format("%sEditableLayout.json", entityName2), JsonUtils.toJson(fieldLayout));
                        ToastUtils.showToast(EditEntityDetailLayoutActivity.this,
                                              com.velnorel.android.utils.i18n.LanguageManager.translateWithFallback("save", "success"));
                        Intent intent = new Intent();
                        // The entity id goes into the result only when it is non-empty. pageStatus
                        // is always added, even when the launching intent had none.
                        if (entityId != null && !entityId.equals("")) {
                            intent.putExtra("entityId", entityId);
                        }
                        intent.putExtra("pageStatus", pageStatus);
                        setResult(2003, intent);
                        finish();
                    }
                });
                setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back closes the screen without writing the layout file and without
                        // setting a result here.
                        finish();
                    }
                });
            }
        });
    }
}
