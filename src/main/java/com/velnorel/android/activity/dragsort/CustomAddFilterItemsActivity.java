/*
 * Shows a drag-sort list for choosing which search fields are added. initFieldList reads
 * searchFieldsList and noSearchFieldsList from the Intent extras and joins them around a noAdded
 * separator. It sets hasAddedNum to the number of search fields, and onCreate hands the list and
 * count to AddFilterDragSortAdapter. Drops move rows through insert, and removal gestures toggle
 * them across the separator through addAndremove. The complete button returns the added fields and
 * isAccountPage as the result; the back button just finishes.
 */
package com.velnorel.android.activity.dragsort;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;

/**
 * 添加拖拽删除的 公用搜索字段项Activity
 */
public class CustomAddFilterItemsActivity extends BaseActivity {

    private DragSortListView dragSortListView;
    // 源list,存于此所有数据，通过hasAddedNum判断哪个字段已添加
    private ArrayList<CustomizableLayoutField> fieldList = new ArrayList<CustomizableLayoutField>();
    private AddFilterDragSortAdapter adapter;

    // 已添加字段的数量
    private int hasAddedNum = 0;
    private boolean isAccountPage = false;
    /**
     * Replaces the translated default heading when non-empty.
     */
    private String topTitle = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initFieldList, because that method looks up dslvList.
        super.onCreate(savedInstanceState);

        // initFieldList also assigns dragSortListView, so it has to run before the listeners
        // below are attached.
        setContentView(R.layout.am_rate_drag);
        // 从Intent读取字段数据并初始化列表
        initFieldList();

        // 设置监听器等
        dragSortListView.setDropListener(dropListener);
        dragSortListView.setRemoveListener(removeListener);

        // 初始化适配器
        adapter = new AddFilterDragSortAdapter(this, fieldList, hasAddedNum);

        // The adapter reorders fieldList in place, so no copy is kept here.
        dragSortListView.setAdapter(adapter);

        dragSortListView.setDragEnabled(true);

        TextView typeTitle = (TextView) findViewById(R.id.custom_add_filter_items_activity_type_title_tv);
        ImageView backButton = (ImageView) findViewById(R.id.custom_add_filter_items_back_btn);
        Button completeBtn = (Button) findViewById(R.id.custom_add_filter_items_activity_save_btn);
        TextView addedFirstLetter = (TextView) findViewById(R.id.selectedFirstLetter);

        typeTitle.setText(LanguageManager.translate("add"));
        completeBtn.setText(LanguageManager.translate("btnComplete"));
        addedFirstLetter.setText(LanguageManager.translate("added"));

        if (!"".equals(topTitle)) {
            typeTitle.setText(topTitle);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // back
                CustomAddFilterItemsActivity.this.finish();
            }
        });

        completeBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View arg0) {

                // Only rows before the separator come back, in their dragged order, under
                // backFieldsList.
                ArrayList<CustomizableLayoutField> backFieldsList = adapter
                        .getSelectedFieldsList();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("backFieldsList", backFieldsList);
                resultIntent.putExtra("isAccountPage", isAccountPage);
                CustomAddFilterItemsActivity.this
                        .setResult(RESULT_OK, resultIntent);

                CustomAddFilterItemsActivity.this.finish();
            }
        });

    }

    /*
     * 拖拽时，使用position
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop back on its start needs no change.
            if (from != to) {
                CustomizableLayoutField item = adapter.getItem(from);
                adapter.insert(item, from, to);
            }
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            CustomizableLayoutField item = adapter.getItem(which);

            // 如果是"未添加"字段，则不能拖动改变位置
            if ("noAdded".equals(item.getFieldType())) {
                // The separator can't be removed; the list is only refreshed and the row stays.
                adapter.notifyDataSetChanged();
            } else {
                // Other rows toggle between the added and not-added groups.
                adapter.addAndremove(item, which);
            }

        }
    };

    private void initFieldList() {
        // 获取Intent中的Bundle对象
        Bundle bundle = this.getIntent().getExtras();
        // Both lists must be in the extras; the casts assume ArrayLists of
        // CustomizableLayoutField.
        ArrayList<CustomizableLayoutField> searchFields = (ArrayList<CustomizableLayoutField>) bundle
                .get("searchFieldsList");
        ArrayList<CustomizableLayoutField> noSearchFields = (ArrayList<CustomizableLayoutField>) bundle
                .get("noSearchFieldsList");
        isAccountPage = bundle.getBoolean("isAccountPage", false);
        topTitle = bundle.getString("topTitle");

        fieldList = new ArrayList<CustomizableLayoutField>();
        for (CustomizableLayoutField lf : searchFields) {
            fieldList.add(lf);
        }

        int indexOfhasAdded = fieldList.size();
        // The separator's index equals the number of search fields, which is where hasAddedNum
        // points. The adapter recognizes it by its noAdded type and translated notAdded label.
        CustomizableLayoutField hasAdded = new CustomizableLayoutField("", "",
                "noAdded", LanguageManager.translate("notAdded"));
        fieldList.add(hasAdded);

        for (CustomizableLayoutField lf : noSearchFields) {
            fieldList.add(lf);
        }

        // 已添加字段数量即搜索字段的数量
        hasAddedNum = searchFields.size();

        // Runs after setContentView in onCreate, and onCreate then uses this view for the
        // listeners and the adapter.
        dragSortListView = (DragSortListView) findViewById(R.id.dslvList);
    }

}
