/*
 * Edits one detail record that belongs to a main record and saves it back to the server. initViews
 * reads the entity names and ids from the launching intent and loads the detail's layout. Once the
 * layout view arrives, it builds a single section and fills each component from the first loaded
 * data row, by component type. Changing a field that computed fields depend on posts the other
 * values to the server and writes the returned computed values back. Saving validates the form,
 * posts the main id together with the edited row, and on success returns result 7003; validation
 * failures scroll to and highlight a component.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.CustomizableEditListActivity;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.adapter.ComputeFieldListener;
import com.velnorel.android.layout.components.customizable.AttachmentComponent;
import com.velnorel.android.layout.components.customizable.BooleanComponent;
import com.velnorel.android.layout.components.customizable.LocationComponent;
import com.velnorel.android.layout.components.customizable.LookupComponent;
import com.velnorel.android.layout.components.customizable.MobileBaseLayoutComponent;
import com.velnorel.android.layout.components.customizable.PickListComponent;
import com.velnorel.android.layout.components.customizable.PictureComponent;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Allow user to edit a single detail record of a main entity
 * Need below input data:
 *  private String detailEntityName;
    private String detailIdValue;
    private String mainEntityName;
    private String mainIdValue;
 *
 */
public class GenericSingleDetailEidtActivity extends CustomizableEditListActivity {

    private ImageView backButton;
    private Button editAndSaveButton;
    private ScrollView scrollView;

    /**
     * Copied from the launching intent in initViews; mainIdFieldName, the fifth value the caller
     * sends, is read only when saving.
     */
    private String detailEntityName;
    private String detailIdValue;
    private String mainEntityName;
    private String mainIdValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_single_detail_edit_activity);
        initViews();
        setListeners();
    }

    private void setListeners(){
        backButton.setOnClickListener(this);
        editAndSaveButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // save the edit data
                saveDetail();
            }
        });
    }

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.generic_single_detail_edit_act_back_btn);
        editAndSaveButton = (Button)findViewById(R.id.generic_single_detail_edit_act_edit_and_save_btn);
        scrollView = (ScrollView)findViewById(R.id.generic_single_detail_edit_act_scroll_view);
        detailEntityName = getIntent().getStringExtra("detailEntityName");
        detailIdValue = getIntent().getStringExtra("detailIdValue");
        mainEntityName = getIntent().getStringExtra("mainEntityName");
        mainIdValue = getIntent().getStringExtra("mainIdValue");

        setPageStatus("EDITPAGE");

        ViewClickListener listener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Runs once the single-record layout is loaded; only one section is built because
                // only the first data row is shown and edited here.
                View sectionView = buildSectionsView();

                //hide the remove btn of the section
                sectionView.findViewById(R.id.customizable_edit_list_section_remove_btn).setVisibility(View.INVISIBLE);
                // INVISIBLE rather than GONE keeps the space the remove button occupied in the
                // section header.
                scrollView.addView(sectionView);

                // Requires the loaded data list to have at least one row; fields are read by name
                // for the displayed text and by name plus "-value" for the stored code.
                Map<String, String> dataMap =  getDataList().get(0);
                //get all components under this current section
                List<MobileBaseLayoutComponent> components =  componentsBySection.get(sectionView.getId());
                // The components come from the inherited componentsBySection map, keyed by the id
                // of the section view just built, so this lookup must follow buildSectionsView.
                for(MobileBaseLayoutComponent component : components){
                    // Lookups take the displayed text as both value and display text, and the
                    // referenced id from the "-value" key.
                    if(component instanceof LookupComponent){
                        ((LookupComponent) component).setValue(dataMap.get(component.getFieldName()));
                        ((LookupComponent) component).setIdValue(dataMap.get(component.getFieldName() + "-value"));
                        component.setValueForDisplay(dataMap.get(component.getFieldName()));
                    }else if((component instanceof PickListComponent) || (component instanceof BooleanComponent)){
                        // For pick lists and booleans the stored code becomes the value and the
                        // label the display text; for example {"status":"Open","status-value":"1"}
                        // gives value "1" shown as "Open".
                        component.setValue(dataMap.get(component.getFieldName() + "-value"));
                        component.setValueForDisplay(dataMap.get(component.getFieldName()));
                    }else if(component instanceof PictureComponent){
                        String pictures = dataMap.get(component.getFieldName());
                        // A missing or empty picture field is skipped, so the component keeps its
                        // default state.
                        if(pictures != null && !"".equals(pictures)) {
                            ((PictureComponent)component).setValue(pictures);
                            // Each part found by splitting on FileTransfer.barPattern is passed to
                            // setIdValue in stored order; a value with three parts makes three
                            // calls.
                            String[] attachmentIdValues = pictures.split(FileTransfer.barPattern);
                            for(int i=0;i<attachmentIdValues.length;i++){
                                ((PictureComponent)component).setIdValue(attachmentIdValues[i]);
                            }
                        }
                    }else if(component instanceof LocationComponent){
                        // Only the part before the first FileTransfer.dollarPattern match goes
                        // into the input box, while the whole string stays as the value.
                        if(dataMap.get(component.getFieldName()) != null) {
                            String[] detailLocation = dataMap.get(component.getFieldName()).split(FileTransfer.dollarPattern);
                            ((LocationComponent) component).setInputValue(detailLocation[0]);
                            ((LocationComponent) component).setValue(dataMap.get(component.getFieldName()));
                        }
                    }else if(component instanceof AttachmentComponent){
                        //for attachment type
                        String fileNames = dataMap.get(component.getFieldName());
                        // Attachments are tied to the record id read from the row under
                        // getIdFieldName(), not to the field's own value.
                        String mainRecordId=dataMap.get(getIdFieldName());
                        if(fileNames != null && !"".equals(fileNames)) {
                            ((AttachmentComponent) component).setValue(fileNames);
                            ((AttachmentComponent) component).setIdValue(mainRecordId, false);
                        }
                    }else{
                        // Any other component type takes the displayed string as its value.
                        component.setValue(dataMap.get(component.getFieldName()));
                    }
                }
            }
        };
        // load the record layout for the current section
        loadSingleRecordLayout(detailEntityName, detailIdValue, createComputeFieldListener(), listener);
        // focusListener is a field initialiser, so it already exists here even though it is
        // declared further down the class.
        setValidationListener(focusListener);
    }

    /**
     * position identifies the edited row; it is final so the response handler, which runs later,
     * writes results back to the same row.
     */
    private ComputeFieldListener createComputeFieldListener() {
        return new ComputeFieldListener() {
            @Override
            public void onDataChanged(final int position) {
                // get all computed fields
                final List<String> computedFieldNames = getComputedFieldNames(position);
                // When no computed fields exist for this row, no request is made.
                if (computedFieldNames.size() > 0) {
                    Map<String, String> nonComputedValues = getNonComputedValues(position, computedFieldNames);
                    RequestParams requestParams = new RequestParams();
                    // This request uses getEntityName() from the base class, while saving uses
                    // mainEntityName; the server gets the row's non-computed values and the names
                    // of the fields to compute.
                    requestParams.put("entityName", getEntityName());
                    requestParams.put("entityData", JsonUtils.toJson(nonComputedValues));
                    requestParams.put("computeFields", JsonUtils.toJson(computedFieldNames));
                    HttpUtils.sendRequest("mobileApp/evalComputeField", requestParams, new WiseResponseHandler() {
                        @Override
                        public void onSuccess(String responseBody) {
                            LogUtils.d("computeFields", responseBody);
                            // Replies that are not JSON or that carry an error are dropped without
                            // a message, leaving the computed fields as they were.
                            if (JsonUtils.isJson(responseBody)) {
                                if (!JsonUtils.hasError(responseBody)) {
                                    Map<String, String> values = JsonUtils.toStringMap(responseBody);
                                    // The returned map is keyed by field name and written into the
                                    // same row the change came from.
                                    setComponentValues(position, values);
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.generic_single_detail_edit_act_back_btn:
                // Finishing without setResult returns RESULT_CANCELED, so the detail screen does
                // not reload.
                finish();
                break;
        }
    }

    /**
     * save the edited data
     */
    private void saveDetail(){
        // Nothing is sent when validateForm returns false.
        if(validateForm()) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("entityName", mainEntityName);
            Map<String, String> mainIdField = new HashMap<String, String>();
            // entityData carries only the main record's id under the field name the caller
            // supplied; with mainIdFieldName "parentId" and mainIdValue "42" it becomes
            // {"parentId":"42"}.
            mainIdField.put(getIntent().getStringExtra("mainIdFieldName"), mainIdValue);
            requestParams.put("entityData", JsonUtils.toJson(mainIdField));
            List<Map<String, String>> detailList = collectFormData(false);
            if (detailList != null && detailList.size() > 0) {
                // The first row gets the detail record's id under "id", the only place
                // detailIdValue is sent.
                detailList.get(0).put("id", detailIdValue);
            }
            requestParams.put("detailData", JsonUtils.toJson(detailList));
            HttpUtils.sendRequest("mobileApp/updateWithDetail", requestParams, new WiseResponseHandler() {
                @Override
                public void onSuccess(String responseBody) {
                    // A reply that is not JSON counts as a failed save and shows the translated
                    // fail text; the screen stays open.
                    if (!JsonUtils.isJson(responseBody)) {
                        ToastUtils.showToast(GenericSingleDetailEidtActivity.this, LanguageManager.translateWithFallback("save", "fail"));
                    } else {
                        if (JsonUtils.hasError(responseBody)) {
                            ToastUtils.showToast(GenericSingleDetailEidtActivity.this, JsonUtils.getErrorMessage(responseBody));
                        } else {
                            ToastUtils.showToast(GenericSingleDetailEidtActivity.this, LanguageManager.translateWithFallback("save", "success"));
                            Intent updateStatus = new Intent();
                            updateStatus.putExtra("isUpdate", true);
                            // Result 7003 with isUpdate true is exactly what the detail screen's
                            // onActivityResult checks before reloading.
                            setResult(7003, updateStatus);
                            finish();
                        }
                    }
                }
            });
        }
    }


    /**
     * Remembers the last highlighted component so that only one label is red at a time.
     */
    private MobileBaseLayoutComponent selectedComponent;
    /**
     * Registered in initViews through setValidationListener; each onFocus call moves the highlight
     * and the scroll position to the given component.
     */
    private CustomizableLayoutActivity.ComponentFocusListener focusListener = new CustomizableLayoutActivity.ComponentFocusListener() {
        @Override
        public void onFocus(final MobileBaseLayoutComponent component) {
            scrollToComponent(component);
        }
    };


    private void scrollToComponent(final MobileBaseLayoutComponent component) {
        // Posting to the scroll view's queue defers the work until pending layout has run, so the
        // component's position is measured after it is laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (selectedComponent != null && selectedComponent != component) {
                    // The previous component's label goes back to the normal label colour; nothing
                    // is reset when the same component is selected twice.
                    selectedComponent.setLabelTextColor(getResources().getColor(R.color.customizable_layout_label_color));
                }
                selectedComponent = component;
                component.setLabelTextColor(Color.RED);
                component.requestFocus();

                int[] locationOnScreen = new int[2];
                int[] locationInWindow = new int[2];
                component.getView().getLocationOnScreen(locationOnScreen);
                scrollView.getLocationInWindow(locationInWindow);

                // Scrolls by the gap between the component's top and the scroll view's top; with
                // the component at 900 and the scroll view at 200 it scrolls down 700, bringing
                // the component to the top of the visible area.
                scrollView.smoothScrollBy(0, locationOnScreen[1] - locationInWindow[1]);
            }
        });
    }
}
