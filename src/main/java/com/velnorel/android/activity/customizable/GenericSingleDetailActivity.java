/*
 * Shows one detail record read-only, lets the user open an edit screen for it, and tells the
 * caller whether anything changed. onCreate reads the four ids from the launching intent and asks
 * CustomizableFieldActions to render the record, then binds the header, title and buttons. The
 * rendered view arrives through a callback and is placed in the scroll view. The edit button
 * forwards the same ids to GenericSingleDetailEidtActivity, and when that screen reports a save
 * the record is rendered again. The back button hands the latest update flag back to the caller.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.CustomizableLayoutActivity;
import com.velnorel.android.activity.ViewClickListener;
import com.velnorel.android.model.CustomizableLayoutJsonEntity;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

public class GenericSingleDetailActivity extends CustomizableLayoutActivity {

    private ImageView backButton;
    private Button editButton;
    private RelativeLayout headerLayout;
    private TextView titleText;
    private ScrollView scrollView;

    private String detailEntityName;
    private String detailIdValue;
    private String mainEntityName;
    private String mainIdValue;

    private View detailView;
    /**
     * Starts false and changes only when the edit screen returns result 7003; the back button
     * reports its value to the caller as isUpdate.
     */
    private boolean isUpdated;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_single_detail_edit_activity);
        // loadData runs before initViews, so scrollView is still null during this call; the render
        // callback that adds to scrollView must therefore fire after onCreate completes.
        loadData();
        initViews();
        setListeners();
    }

    private void setListeners(){
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.generic_single_detail_edit_act_back_btn);
        editButton = (Button)findViewById(R.id.generic_single_detail_edit_act_edit_and_save_btn);
        headerLayout = (RelativeLayout)findViewById(R.id.generic_single_detail_edit_act_header_layout);
        scrollView = (ScrollView)findViewById(R.id.generic_single_detail_edit_act_scroll_view);
        titleText = (TextView)findViewById(R.id.generic_single_detail_edit_act_title_tv);
        titleText.setText(LanguageManager.translate("viewDetailss"));
        editButton.setText(LanguageManager.translate("btnEdit"));
    }

    private void loadData(){
        detailEntityName = getIntent().getStringExtra("detailEntityName");
        detailIdValue = getIntent().getStringExtra("detailIdValue");
        mainEntityName = getIntent().getStringExtra("mainEntityName");
        mainIdValue = getIntent().getStringExtra("mainIdValue");

        // onActivityResult repeats this call after a save, so these callbacks can run more than
        // once for the same screen.
        CustomizableFieldActions.renderFieldIcons(this, detailEntityName, detailIdValue, new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // A ScrollView accepts only one direct child, so on a reload the previously
                // rendered view is removed before the new one is added; detailView remembers which
                // child to remove.
                if(detailView != null) {
                    scrollView.removeView(detailView);
                }
                scrollView.addView(view);
                detailView = view;
            }
        }, new LayoutLoadListener() {
            @Override
            public void onLayoutLoaded(CustomizableLayoutJsonEntity customizableLayoutJsonEntity) {

            }
        }, new ErrorListener() {
            @Override
            public void onError(String errorMsg) {
                ToastUtils.showToast(GenericSingleDetailActivity.this, errorMsg);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // The base activity sees every click first; this switch handles only the two header
        // buttons.
        super.onClick(view);
        switch (view.getId()){
            case R.id.generic_single_detail_edit_act_back_btn:
                Intent intent = new Intent();
                // The calling screen must check for result code 3103 and the isUpdate extra to
                // decide whether to refresh.
                intent.putExtra("isUpdate", isUpdated);
                setResult(3103, intent);
                finish();
                break;
            case R.id.generic_single_detail_edit_act_edit_and_save_btn:
                //go to edit page
                intent = new Intent(this, GenericSingleDetailEidtActivity.class);
                intent.putExtra("detailEntityName", detailEntityName);
                intent.putExtra("detailIdValue", detailIdValue);
                intent.putExtra("mainEntityName", mainEntityName);
                intent.putExtra("mainIdValue", mainIdValue);
                // mainIdFieldName is not kept in a field; it is copied straight from this screen's
                // own launching intent so the edit screen can build its save request.
                intent.putExtra("mainIdFieldName", getIntent().getStringExtra("mainIdFieldName"));

                startActivityForResult(intent, 7002);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // edit page refresh home page
        if(requestCode == 7002 && resultCode == 7003){
            // Result 7003 is set by the edit screen only after a successful save, with isUpdate
            // true, so a cancelled edit leaves isUpdated unchanged.
            isUpdated = data.getBooleanExtra("isUpdate",false);
            if(isUpdated){
                // Re-reads the intent extras and re-renders the record; the new view replaces the
                // old one through the callback above.
                loadData();
            }
        }
    }

}
