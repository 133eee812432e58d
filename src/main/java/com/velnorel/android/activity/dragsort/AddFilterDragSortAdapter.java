/*
 * Backs a drag-sort list that splits one list of fields into an added group and a not-added group.
 * Positions up to hasAddedNum are marked selected in isSelected. The separator row, which the
 * activity places right after the added fields, sits at index hasAddedNum. A drop calls insert,
 * which may move a row out of the added group. A removal gesture calls addAndremove, which toggles
 * a row across the separator. Both re-mark positions and shift hasAddedNum, and
 * getSelectedFieldsList reads the rows before the boundary.
 */
package com.velnorel.android.activity.dragsort;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加搜索条件 还拖拽删除 公用适配器
 */
public class AddFilterDragSortAdapter extends BaseAdapter {

    private Context context;
    /* 数据集合主体 */
    private ArrayList<CustomizableLayoutField> items;

    // 其中位置小于hasAddedNum（含）的数据会被认为被选中
    private int hasAddedNum = 0;
    /**
     * Selection flags are kept per list position, not per field. When rows move, the boundary
     * index is re-marked instead of the flags moving with the items.
     */
    private HashMap<Integer, Boolean> isSelected;

    public AddFilterDragSortAdapter(Context context, ArrayList<CustomizableLayoutField> items, int hasAddedNum) {
        this.context = context;
        this.items = items;
        this.hasAddedNum = hasAddedNum;
        isSelected = new HashMap<Integer, Boolean>();

        // 初始化数据
        for (int i = 0; i < items.size(); i++) {
            isSelected.put(i, true);
            // Positions 0 through hasAddedNum stay true, so the separator at index hasAddedNum
            // counts as selected. For example, hasAddedNum 3 with six items gives true for 0–3 and
            // false for 4 and 5.
            if (i > hasAddedNum) {
                isSelected.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CustomizableLayoutField getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<CustomizableLayoutField> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CustomizableLayoutField item = getItem(position);

        final AddFilterItemHolder holder;
        if (convertView == null) {
            holder = new AddFilterItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.am_rate_drag_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.removeView = (ImageView) convertView.findViewById(R.id.click_remove);
            holder.dragHandleView = (ImageView) convertView.findViewById(R.id.drag_handle);
            holder.firstLetterView = (TextView) convertView.findViewById(R.id.firstLetter);
            convertView.setTag(holder);
        } else {
            // A recycled row may still carry another row's visibility, so defaults are restored
            // before the branches below apply.
            holder = (AddFilterItemHolder) convertView.getTag();
            holder.titleView.setVisibility(View.VISIBLE);
            holder.removeView.setVisibility(View.VISIBLE);
            holder.dragHandleView.setVisibility(View.GONE);
            holder.firstLetterView.setVisibility(View.GONE);
        }

        /*
         * 处理"已添加"和"未添加"字段的显示状态 ,同时将其它项目设置为可见
		 */
        if ("hasAdded".equals(item.getFieldType()) || "noAdded".equals(item.getFieldType())) {
            // Rows typed hasAdded or noAdded are headers: only their label shows, with no remove
            // or drag control.
            holder.titleView.setVisibility(View.GONE);
            holder.removeView.setVisibility(View.GONE);
            holder.dragHandleView.setVisibility(View.GONE);
            holder.firstLetterView.setVisibility(View.VISIBLE);
            holder.firstLetterView.setText(item.getDisplayLabel());
        } else {
            // 对于未被选中的，点击时设置为添加，且不可拖动
            if (!isSelected.get(position)) {
                // Not-selected rows get a green add icon and no drag handle; selected rows get a
                // red remove icon and a handle.
                holder.dragHandleView.setVisibility(View.GONE);
                holder.removeView.setImageDrawable(MaterialIcon.getDrawable(context, "ic_add", Color.parseColor("#00FF00"), 60));
            } else {
                holder.dragHandleView.setVisibility(View.VISIBLE);
                holder.removeView.setImageDrawable(MaterialIcon.getDrawable(context, "ic_remove", Color.parseColor("#FF0000"), 60));
            }

            // 开始时间和结束时间显示专用标题
            if ("beginTime".equals(item.getFieldName())) {
                holder.titleView.setText(LanguageManager.translate("toDoTime"));
            }else if ("endTime".equals(item.getFieldName())) {
                holder.titleView.setText(LanguageManager.translate("completeTime"));
            } else {
                holder.titleView.setText(item.getDisplayLabel());
            }
        }

        return convertView;
    }

    public void insert(CustomizableLayoutField item, int from, int to) {
        // 如果是"未添加"字段，则不能拖动改变位置
        if ("noAdded".equals(item.getFieldType())) {
            return;
        }

        // The row is taken out first, so to indexes the list after removal, while the flag checks
        // below read positions.
        items.remove(from);
        notifyDataSetChanged();

		/*
         * 目前实现方式是，源list：hasAddedNum之前的，都是已添加的，之后是未添加的
		 */
        // 目标位置是分界处或未添加区域
        boolean isFromAddedToRemove = false;
        // A selected row dropped on the boundary index or an unselected position leaves the added
        // group. For example, with hasAddedNum 3 and [A,B,C,sep,D,E], dragging A from 0 to 4
        // clears flag 3, lowers hasAddedNum to 2 and yields [B,C,sep,D,A,E].
        if (hasAddedNum == to || !isSelected.get(to)) {
            isFromAddedToRemove = true;
        }
        // 最终，判断出，如果是从"已添加"删除item，则把hasAddedNum前移一位
        if (isFromAddedToRemove && isSelected.get(from)) {
            isSelected.put(hasAddedNum, false);
            hasAddedNum--;
        }

        items.add(to, item);
        notifyDataSetChanged();
    }

    public void addAndremove(CustomizableLayoutField item, int position) {
        // 如果是"未添加"字段，则不能拖动改变位置
        if (LanguageManager.translate("notAdded").equals(item.getDisplayLabel()) && "noAdded".equals(item.getFieldType())) {
            return;
        }

        // After removal the row is reinserted at index hasAddedNum, the edge of the separator. An
        // unselected row lands just above the separator and a selected row just below it.
        items.remove(position);
        notifyDataSetChanged();

        // 移动到已添加与未添加的分界处
        items.add(hasAddedNum, item);

        // Adding D at 4 to [A,B,C,sep,D,E] with hasAddedNum 3 gives [A,B,C,D,sep,E], hasAddedNum 4
        // and flag 4 true. Removing B at 1 instead gives [A,C,sep,B,D,E], flag 3 false and
        // hasAddedNum 2.
        if (!isSelected.get(position)) {// 如果是添加，hasAddedNum后移
            hasAddedNum++;
            isSelected.put(hasAddedNum, true);
        } else {
            isSelected.put(hasAddedNum, false);
            hasAddedNum--;
        }

        notifyDataSetChanged();
    }

    /*
     * 获得已添加项的列表
     * 源list：hasAddedNum之前的，都是已添加的
     */
    public ArrayList<CustomizableLayoutField> getSelectedFieldsList() {
        ArrayList<CustomizableLayoutField> addedList = new ArrayList<CustomizableLayoutField>();
        // Copies positions 0 to hasAddedNum-1, leaving out the separator; with hasAddedNum 0 the
        // result is empty.
        for (int i = 0; i < hasAddedNum; i++) {
            addedList.add(items.get(i));
        }

        return addedList;
    }

    /**
     * Caches the row's child views in its tag so recycled rows skip findViewById.
     */
    class AddFilterItemHolder {
        ImageView dragHandleView;
        TextView titleView;
        TextView firstLetterView;
        ImageView removeView;
    }

}
