/*
 * Lets the user reorder and pick sort fields by dragging rows in a DragSortListView, then returns
 * the chosen list to the caller. readIntentData merges the caller's selected fields and the
 * remaining ones into fieldList around a "noAdded" marker row, and records how many were selected.
 * onCreate then builds the adapter from that list, plus a MatrixCursor holding a descending and an
 * ascending title for each entry. The drop and remove callbacks edit the adapter's state, and the
 * save button reads the adapter's selected list and returns it with the isAccountPage flag as
 * RESULT_OK.
 */
package com.velnorel.android.activity.dragsort;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.ThrottledClickListener;

import java.util.ArrayList;

/**
 * 排序字段设置Activity（上下筛选）
 *
 */
public class GenericSettingSortByItemsActivity extends BaseActivity {
    private DragSortListView listView;
    private AddGenericSortByDragSortAdapter adapter;
    private ArrayList<CustomizableLayoutField> fieldList = new ArrayList<CustomizableLayoutField>();
    /**
     * Number of fields passed in as selected; it equals the marker row's index in fieldList, so 3
     * selected fields put the marker at index 3.
     */
    private int searchFieldCount = 0;
    private boolean isAccountPage = false;
    private String topTitle = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am_rate_drag);
        // Must run after setContentView, because it looks up listView, and before the adapter is
        // built, because it fills fieldList and searchFieldCount, which the adapter constructor
        // takes.
        readIntentData();

        // 设置要显示的字段及其资源ID
        String[] from = {
                "descTitle",
                "ascTitle"
        };

        int[] to = {R.id.tvTitle, R.id.asc_tvTitle};
        // 创建Adapter以将指定的数据填充至列表并显示它们。
        adapter = new AddGenericSortByDragSortAdapter(this,
                R.layout.generic_am_rate_drag_item_lay, null, from, to, 0,fieldList,searchFieldCount);
        listView.setAdapter(adapter);
        adapter.changeCursor(buildSortCursor());

        listView.setDragEnabled(true);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        TextView tvTopTitle = (TextView) findViewById(R.id.custom_add_filter_items_activity_type_title_tv);
        ImageView backBtn = (ImageView) findViewById(R.id.custom_add_filter_items_back_btn);
        Button saveBtn = (Button) findViewById(R.id.custom_add_filter_items_activity_save_btn);
        TextView TvSel = (TextView) findViewById(R.id.selectedFirstLetter);

        tvTopTitle.setText(LanguageManager.translate("add"));
        saveBtn.setText(LanguageManager.translate("btnComplete"));
        TvSel.setText(LanguageManager.translate("added"));

        // Only an empty string keeps the translated "add" title; any other value, including a null
        // read from the extras, replaces it.
        if (!"".equals(topTitle)){//如果上个页面传来了上下筛选标题，并且不为空，则顶部标题显示为上个页面传过来的值。
            tvTopTitle.setText(topTitle);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The result comes from the adapter, not from fieldList, so it reflects the drags
                // and removals made on this screen.
                ArrayList<CustomizableLayoutField> sortList = adapter.getSelectedFieldsList();
                Intent backIntent = new Intent();
                backIntent.putExtra("backFieldsList", sortList);//处理后的已添加排序列表
                backIntent.putExtra("isAccountPage",isAccountPage);//是不是客户页面
                setResult(Activity.RESULT_OK, backIntent);
                finish();
            }
        });
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Dropping a row where it started changes nothing, so no adapter call is made.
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
            // The marker row cannot be removed; redrawing the list puts it back in place instead
            // of moving it the way a field row is moved.
            if ("noAdded".equals(item.getFieldType())){
                adapter.notifyDataSetChanged();
            }else {
                adapter.addAndremove(item,which);
            }
        }

    };

    /**
     * Builds one row per fieldList entry, marker included, using the index as _id and the entry's
     * string form with a down or up arrow appended for the two title columns.
     */
    private MatrixCursor buildSortCursor() {

        // 为从 SimpleCursorAdapter 中引用的 ListView 设置数据
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "descTitle", "ascTitle"});
        for (int i = 0; i < fieldList.size(); i++) {
            matrixCursor.newRow().add(i).add(fieldList.get(i) + "↓").add(fieldList.get(i) + "↑");
        }
        return matrixCursor;
    }

    private void readIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Both lists must be present in the extras, since the loops below iterate over them
        // directly.
        ArrayList<CustomizableLayoutField> searchFieldsList = (ArrayList<CustomizableLayoutField>) bundle.get("searchFieldsList");
        ArrayList<CustomizableLayoutField> noSearchFieldsList = (ArrayList<CustomizableLayoutField>) bundle.get("noSearchFieldsList");
        isAccountPage = bundle.getBoolean("isAccountPage",false);
        topTitle = bundle.getString("topTitle");

        //合并两个集合
        fieldList = new ArrayList<CustomizableLayoutField>();
        for (CustomizableLayoutField fieldName: searchFieldsList) {
            fieldList.add(fieldName);
        }
        int a = fieldList.size();
        // The "noAdded" field type is what the remove listener checks to recognise the marker row.
        CustomizableLayoutField fieldModel = new CustomizableLayoutField("","","noAdded",LanguageManager.translate("notAdded"));

        fieldList.add(fieldModel);
        for (CustomizableLayoutField fieldName: noSearchFieldsList) {
            fieldList.add(fieldName);
        }
        searchFieldCount=searchFieldsList.size();
        listView = (DragSortListView) findViewById(R.id.dslvList);
    }
}
