/*
 * Two-level picker: a group list on one side and a child list on the other, where childrenData
 * holds each group's children under the group's position as key. The adapters are built once on
 * groupNames and childNames. Every data change therefore refills those same lists in place and
 * then notifies the adapter. Callers load groups with setGroupsData or setGroupsDataDefault and
 * supply children with setChildItems or setChildrenData. They can restore a prior choice with
 * selectByNames. Child taps report the chosen text through the plate listener, and group taps go
 * to the area listener when one is set.
 */
package com.velnorel.android.activity.statisticanalysis;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ViewMiddle extends LinearLayout implements PanelStateListener {
    private ListView groupListView;
    private ListView childListView;
    private ArrayList<String> groupNames = new ArrayList<String>();
    private LinkedList<String> childNames = new LinkedList<String>();
    /**
     * Keys are group positions; every check below that compares a position with size() assumes the
     * keys run from 0 to size()-1, as setGroupsData creates them.
     */
    private SparseArray<LinkedList<String>> childrenData = new SparseArray<LinkedList<String>>();
    private TextAdapter groupAdapter;
    private TextAdapter childAdapter;
    /**
     * Indices that refreshSelection scrolls to; after construction only selectByNames changes
     * them.
     */
    private int groupIndex = 0;
    private int childIndex = 0;
    private String showText = LanguageManager.translate("unlimited");

    public ViewMiddle(Context context) {
        super(context);
        initViews(context);
    }

    public ViewMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * 根据外部传入的文字值，与适配器中的值进行比较，设置选择条件（一级、二级标题）
     */
    public void selectByNames(String firstLevel, String secondLevel) {
        // Matching needs both names; if either one is null, nothing changes.
        if (firstLevel == null || secondLevel == null) {
            return;
        }

        // 选择第一等级
        for (int i = 0; i < groupNames.size(); i++) {
            // Exact match only; if no group matches, the child list and groupIndex stay as they
            // were, and the second name is looked up among the children already shown.
            if (groupNames.get(i).equals(firstLevel)) {
                groupAdapter.setSelectedPosition(i);
                // 更新childNames组，因为第一等级选择发生改变
                childNames.clear();
                // Children must be reloaded before the second loop, because that loop searches
                // childNames.
                if (i < childrenData.size()) {
                    childNames.addAll(childrenData.get(i));
                }
                childAdapter.notifyDataSetChanged();
                groupIndex = i;
                break;
            }
        }
        
        // 选择第二等级
        for (int i = 0; i < childNames.size(); i++) {
            // The unlimited label is removed from each child name before it is compared with the
            // trimmed second name, so a child shown as a name plus that label matches the bare
            // name; e.g. secondLevel " North " matches a child "North" followed by the label.
            if (childNames.get(i).replace(LanguageManager.translate("unlimited"), "")
                    .equals(secondLevel.trim())) {
                childAdapter.setSelectedPosition(i);
                childIndex = i;
                break;
            }
        }
        // Scrolls both lists to the newly stored indices.
        refreshSelection();
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates straight into this layout, so findViewById on this view finds both lists.
        inflater.inflate(R.layout.choosebar_view_region, this, true);

        groupListView = (ListView) findViewById(R.id.listView);
        childListView = (ListView) findViewById(R.id.listView2);

        this.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.choosearea_bg_mid));

        groupAdapter = new TextAdapter(context, groupNames,
                R.drawable.choose_item_selected,
                R.drawable.choose_eara_item_selector);
        groupAdapter.setTextSize(17);
        groupAdapter.setSelectedPositionNoNotify(groupIndex);
        groupListView.setAdapter(groupAdapter);

        groupAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With an area listener set, the listener decides what happens and the child list
                // is left untouched here; callers can then load children through setChildItems. A
                // tap does not update groupIndex.
                if (areaListener != null) {
                    areaListener.onItemSelected(position);
                } else {
                    // Without an area listener, children come from childrenData, but only for a
                    // position that has an entry under the size rule.
                    if (position < childrenData.size()) {
                        childNames.clear();
                        childNames.addAll(childrenData.get(position));
                        childAdapter.notifyDataSetChanged();
                    }
                }
            }


        });

        // childrenData is still empty during construction, so this step adds nothing then.
        if (groupIndex < childrenData.size()) {
            childNames.addAll(childrenData.get(groupIndex));
        }

        childAdapter = new TextAdapter(context, childNames,
                R.drawable.mask_float_menu_cancel_bg,
                R.drawable.choose_plate_item_selector);
        childAdapter.setTextSize(15);
        childAdapter.setSelectedPositionNoNotify(childIndex);
        childListView.setAdapter(childAdapter);

        childAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stores the raw child name, without stripping the unlimited label as the
                // constructor path does.
                showText = childNames.get(position);
                if (plateListener != null) {
                    plateListener.onPlateSelected(showText, position);
                }
            }
        });

        // childNames is empty during construction, so showText keeps its initial unlimited label,
        // and the next step strips it to an empty string.
        if (childIndex < childNames.size()) {
            showText = childNames.get(childIndex);
        }

        if (showText.contains(LanguageManager.translate("unlimited"))) {
            showText = showText.replace(LanguageManager.translate("unlimited"), "");
        }

        refreshSelection();
    }

    public void refreshSelection() {
        groupListView.setSelection(groupIndex);
        childListView.setSelection(childIndex);
    }

    public String getShowText() {
        return showText;
    }

    /**
     * Takes each map's "name" as a group and gives it a fresh empty child list under keys 0, 1, 2
     * and so on; other map keys are ignored, and the child list on screen is not refreshed.
     */
    public void setGroupsData(ArrayList<HashMap<String, String>> data) {
        groupNames.clear();
        int index = 0;
        for (HashMap<String, String> map : data) {
            groupNames.add(map.get("name"));
            LinkedList<String> childData = new LinkedList<String>();
            this.childrenData.put(index, childData);
            index++;
        }
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Refills the list in place, so the group adapter, which was built on this list, sees the new
     * names.
     */
    public void setGroupsDataDefault(ArrayList<String> data) {
        groupNames.clear();
        groupNames.addAll(data);
        groupAdapter.notifyDataSetChanged();
    }

    public void setChildItems(int parentPosition, LinkedList<String> childData) {
        // Positions without an entry under the size rule are ignored; otherwise the new children
        // replace the old ones and are shown at once.
        if (parentPosition < childrenData.size()) {
            childrenData.put(parentPosition, childData);
            childNames.clear();
            childNames.addAll(childrenData.get(parentPosition));
            childAdapter.notifyDataSetChanged();
        }
    }

    public void setChildrenData(SparseArray<LinkedList<String>> data) {
        // Replaces the map reference only; nothing on screen changes until setChildItems,
        // selectByNames or a group tap without an area listener reloads childNames.
        this.childrenData = data;
    }

    private OnPlateSelectListener plateListener;
    private OnAreaSelectListener areaListener;

    public void setOnPlateSelectListener(OnPlateSelectListener listener) {
        plateListener = listener;
    }

    public void setOnEaraSelectListener(OnAreaSelectListener listener) {
        areaListener = listener;
    }

    public interface OnPlateSelectListener {
        void onPlateSelected(String selectValue, int selectPosition);
    }

    public interface OnAreaSelectListener {
        void onItemSelected(int selectPosition);
    }

    /**
     * Nothing is done when the panel is shown or hidden.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}
