/*
 * Backs a drag-sort list for choosing sort fields with a direction, using the same hasAddedNum
 * split into added and not-added areas as the filter adapter. An unselected field shows a
 * descending and an ascending row, each with an add button. Choosing one clones the field with a ↓
 * or ↑ suffix and inserts the clone at the boundary. The suffixed label is recorded in selectedMap
 * so that direction can't be added twice. Items and flags live in the ArrayList, and after each
 * change a MatrixCursor rebuilt from that list is handed to the base cursor adapter.
 */
package com.velnorel.android.activity.dragsort;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import com.velnorel.android.R;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加排序条件 还拖拽删除 公用适配器
 */
public class AddGenericSortByDragSortAdapter extends SimpleDragSortCursorAdapter {
    /**
     * Per-position flags, true for 0 through hasAddedNum, which includes the separator row.
     */
    private HashMap<Integer, Boolean> isSelected;
    private ArrayList<CustomizableLayoutField> items;
    // 其中位置小于hasAddedNum（含）的数据会被认为被选中
    private int hasAddedNum = 0;

    /**
     * Holds the last row view bound at each position, filled by getView.
     */
    private HashMap<Integer, View> itemViews;
    /**
     * Keyed by display label, including any ↓/↑ suffix. True means that label is in the added
     * area; false means it was removed and may be added again.
     */
    private HashMap<String, Boolean> selectedMap;

    public AddGenericSortByDragSortAdapter(Context context, int layout,
                                           Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // This constructor leaves items and the maps unset, so setArrayListData has to run before
        // the list is shown.
        this.mContext = context;
    }

    public AddGenericSortByDragSortAdapter(Context context, int layout,
                                           Cursor c, String[] from, int[] to, int flags,
                                           ArrayList<CustomizableLayoutField> items,
                                           int hasAddedNum) {
        super(context, layout, c, from, to, flags);
        this.mContext = context;
        this.setArrayListData(items, hasAddedNum);
    }

    public void setArrayListData(ArrayList<CustomizableLayoutField> items,
                                 int hasAddedNum) {
        this.items = items;
        this.hasAddedNum = hasAddedNum;
        isSelected = new HashMap<Integer, Boolean>();
        itemViews = new HashMap<Integer, View>();
        selectedMap = new HashMap<String, Boolean>();
        // 初始化数据
        for (int i = 0; i < items.size(); i++) {
            if (i < hasAddedNum) {
                // Only fields before hasAddedNum are recorded, under the label they arrive with.
                selectedMap.put(items.get(i).getDisplayLabel(), true);
            }
            isSelected.put(i, true);
            if (i > hasAddedNum) {
                // 未添加的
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

    /**
     * The fields of the added area (above the separator at hasAddedNum), in their sort order.
     */
    public ArrayList<CustomizableLayoutField> getSelectedFieldsList() {
        // Returns a copy of the first hasAddedNum items, so later drags don't change the returned
        // list.
        return new ArrayList<CustomizableLayoutField>(items.subList(0, hasAddedNum));
    }

    public HashMap<Integer, View> getItemViews() {
        return itemViews;
    }

    public View getItemView(int position) {
        return itemViews.get(position);
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        final CustomizableLayoutField item = getItem(position);

        final AddGenericSortItemHolder holder;
        if (convertView == null) {
            holder = new AddGenericSortItemHolder();
            // The base cursor adapter inflates the layout and binds its cursor columns; the holder
            // then adjusts those views below.
            convertView = super.getView(position, convertView, parent);
            holder.ascLayout = (RelativeLayout) convertView
                    .findViewById(R.id.generic_sortby_drag_asc_relay);
            holder.dragHandleView = (ImageView) convertView
                    .findViewById(R.id.drag_handle);
            holder.firstLetterView = (TextView) convertView
                    .findViewById(R.id.firstLetter);
            holder.ascTitleView = (TextView) convertView
                    .findViewById(R.id.asc_tvTitle);
            holder.ascRemoveView = (ImageView) convertView
                    .findViewById(R.id.asc_click_remove);
            holder.descRemoveView = (ImageView) convertView
                    .findViewById(R.id.desc_click_remove);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.removeView = (ImageView) convertView
                    .findViewById(R.id.click_remove);
            convertView.setTag(holder);
        } else {
            // Resets a recycled row, including black text, so grayed titles and visibility from an
            // earlier position don't carry over.
            holder = (AddGenericSortItemHolder) convertView.getTag();
            holder.titleView.setVisibility(View.VISIBLE);
            holder.removeView.setVisibility(View.VISIBLE);
            holder.descRemoveView.setVisibility(View.GONE);
            holder.dragHandleView.setVisibility(View.GONE);
            holder.firstLetterView.setVisibility(View.GONE);
            holder.ascLayout.setVisibility(View.GONE);

            // 设置默认字体颜色
            holder.titleView.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            holder.ascTitleView.setTextColor(mContext.getResources().getColor(
                    R.color.black));
        }

        /*
         * 处理"已添加"和"未添加"字段的显示状态 ,同时将其它项目设置为可见
		 */
        if ("hasAdded".equals(item.getFieldType())
                || "noAdded".equals(item.getFieldType())) {
            holder.titleView.setVisibility(View.GONE);
            holder.removeView.setVisibility(View.GONE);
            holder.descRemoveView.setVisibility(View.GONE);
            holder.dragHandleView.setVisibility(View.GONE);
            holder.ascLayout.setVisibility(View.GONE);
            holder.firstLetterView.setVisibility(View.VISIBLE);
            holder.firstLetterView.setText(item.getDisplayLabel());
        } else {
            // 对于未被选中的，点击时设置为添加，且不可拖动
            if (!isSelected.get(position)) {
                // 展示升序降序两行

                holder.ascLayout.setVisibility(View.VISIBLE);
                // An unselected field lists both directions: titleView with descRemoveView is the
                // ↓ row, and ascLayout holds the ↑ row.
                holder.descRemoveView.setVisibility(View.VISIBLE);
                holder.removeView.setVisibility(View.GONE);
                holder.descRemoveView.setImageDrawable(MaterialIcon.getDrawable(
                        mContext, "ic_add", Color.parseColor("#00FF00"), 60));
                holder.ascRemoveView.setImageDrawable(MaterialIcon.getDrawable(
                        mContext, "ic_add", Color.parseColor("#00FF00"), 60));
                holder.titleView.setText(item.getDisplayLabel());
                holder.ascTitleView.setText(item.getDisplayLabel());

                // 是否选中item
                if ((selectedMap.get(item.getDisplayLabel() + "↓") != null)
                        && selectedMap.get(item.getDisplayLabel() + "↓").booleanValue()) {
                    // A direction already added is grayed. Its add button still shows, but the
                    // click listener below ignores it.
                    holder.titleView.setTextColor(mContext.getResources()
                            .getColor(R.color.second_dark_gray));
                }
                if ((selectedMap.get(item.getDisplayLabel() + "↑") != null)
                        && selectedMap.get(item.getDisplayLabel() + "↑").booleanValue()) {
                    holder.ascTitleView.setTextColor(mContext.getResources()
                            .getColor(R.color.second_dark_gray));
                }

            } else {
                // 选中条目显示↑或↓
                holder.dragHandleView.setVisibility(View.VISIBLE);
                holder.removeView.setImageDrawable(MaterialIcon.getDrawable(
                        mContext, "ic_remove", Color.parseColor("#FF0000"), 60));
                // Selected rows carry a suffixed label. The arrow is stripped from the text and
                // shown as an icon, so "Name↓" shows "Name" with the descending icon.
                String title = item.getDisplayLabel().replace("↓", "")
                        .replace("↑", "");
                holder.titleView.setText(title);
                setTitleRightDrawable(holder, item.getDisplayLabel());
            }
        }

        // Listeners are reattached on each bind so they use this row's current position. Both
        // buttons are wired even when hidden.
        holder.ascRemoveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果没有升序item,直接添加升序
                String ascTitle = getItem(position).getDisplayLabel() + "↑";
                // Adds the ↑ copy unless label+"↑" is already marked true; AddSortItem's flag
                // false means ↑.
                if (!selectedMap.containsKey(ascTitle)) {
                    AddSortItem(position, false);
                } else {
                    if (!selectedMap.get(ascTitle)) {
                        // 升序item未被选中,允许添加item
                        AddSortItem(position, false);
                    }
                }
            }
        });

        holder.descRemoveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果没有降序item,直接添加降序
                if (!selectedMap.containsKey(getItem(position).getDisplayLabel() + "↓")) {
                    AddSortItem(position, true);
                } else {
                    if (!selectedMap.get(getItem(position).getDisplayLabel() + "↓")) {
                        // 降序item未被选中,允许添加item
                        AddSortItem(position, true);
                    }
                }
            }
        });

        // Replaces any earlier view stored for this position.
        itemViews.put(position, convertView);
        return convertView;
    }

    public void insert(CustomizableLayoutField item, int from, int to) {
        // 如果是"未添加"，则不能拖动改变位置
        if ("noAdded".equals(item.getFieldType())) {
            return;
        }
        // The row is moved when the target is an added row other than the boundary, or when the
        // dragged row is unselected. Otherwise a selected row dropped on the boundary or in the
        // unselected area is deleted, not moved.
        if ((hasAddedNum != to && isSelected.get(to)) || !isSelected.get(from)) {
            items.remove(from);
            Cursor cursor = getCursorData(items);
            // The cursor is rebuilt after each list change so the base cursor adapter sees the
            // same rows as items.
            changeCursor(cursor);
            notifyDataSetChanged();
            items.add(to, item);

            Cursor reinsertedCursor = getCursorData(items);
            changeCursor(reinsertedCursor);
            notifyDataSetChanged();
        } else {
            // 从"已添加"拖出，则删除该item并把hasAddedNum前移一位
            isSelected.put(hasAddedNum, false);
            hasAddedNum--;
            selectedMap.put(item.getDisplayLabel(), false);
            items.remove(from);
            Cursor cursor = getCursorData(items);
            changeCursor(cursor);
            notifyDataSetChanged();
        }
    }

    public void addAndremove(CustomizableLayoutField item, int position) {
        // 如果是"未添加"字段，则不能拖动改变位置
        if (LanguageManager.translate("notAdded").equals(item.getDisplayLabel())
                && "noAdded".equals(item.getFieldType())) {
            return;
        }
        // On an unselected field, a removal adds its ↓ copy at the boundary, or does nothing if ↓
        // is already added. The field itself stays in place.
        if (!isSelected.get(position)) {

            String descKey = item.getDisplayLabel() + "↓";

            if (!Boolean.TRUE.equals(selectedMap.get(descKey))) {
                // 克隆新的item
                CustomizableLayoutField sitem = new CustomizableLayoutField();
                try {
                    sitem = (CustomizableLayoutField) item.clone();
                    sitem.setDisplayLabel(item.getDisplayLabel() + "↓");
                    selectedMap.put(sitem.getDisplayLabel(), true);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // 添加,hasAddedNum增加
                items.add(hasAddedNum, sitem);
                hasAddedNum++;
                isSelected.put(hasAddedNum, true);

                // 最后一项标记为未选中
                isSelected.put(this.getCount() - 1, false);
            }

        } else {// 删除,hasAddedNum减少
            // 可能是升序或降序
            selectedMap.put(item.getDisplayLabel(), false);
            // Deleting a selected row frees its suffixed label, then the boundary moves up one, as
            // in insert.
            items.remove(position);
            Cursor cursor = getCursorData(items);
            changeCursor(cursor);
            notifyDataSetChanged();
            isSelected.put(hasAddedNum, false);
            hasAddedNum--;
        }
        // This final rebuild covers the add path, which changed items without refreshing the
        // cursor.
        Cursor cursor = getCursorData(items);
        changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * 添加sort item
     *
     * @param position 被点击的位置
     * @param asc      为true时添加降序(↓)，否则添加升序(↑)
     */
    private void AddSortItem(final int position, boolean asc) {

        // Clones the field at position, suffixes its label, inserts it at index hasAddedNum and
        // grows the added area. For example, with hasAddedNum 1 and [Y↑,sep,X,Y], choosing ↑ on X
        // at 2 gives [Y↑,X↑,sep,X,Y] and hasAddedNum 2.
        final CustomizableLayoutField item = getItem(position);
        // 克隆新的item
        CustomizableLayoutField sitem = new CustomizableLayoutField();

        try {
            sitem = (CustomizableLayoutField) item.clone();
            if (asc) {
                sitem.setDisplayLabel(item.getDisplayLabel() + "↓");
            } else {
                sitem.setDisplayLabel(item.getDisplayLabel() + "↑");
            }
            // 清单里面保存 升序 或 降序名字
            selectedMap.put(sitem.getDisplayLabel(), true);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // 添加,hasAddedNum增加
        items.add(hasAddedNum, sitem);
        hasAddedNum++;
        isSelected.put(hasAddedNum, true);

        // 最后一项标记为未选中
        isSelected.put(this.getCount() - 1, false);

        Cursor cursor = getCursorData(items);
        changeCursor(cursor);
        notifyDataSetChanged();
    }

    /**
     * 设置标题右边的排序图标
     */
    private void setTitleRightDrawable(AddGenericSortItemHolder holder,
                                       String key) {
        Drawable downDrawable;

        // The ↑ check runs first; a label with neither arrow gets no drawable set here.
        if (key.contains("↑")) {// 名称包涵升序,则添加升序图标
            downDrawable = mContext.getResources().getDrawable(
                    R.drawable.iconfont_sort_asc_32);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(),
                    downDrawable.getMinimumHeight());
            holder.titleView.setCompoundDrawables(null, null, downDrawable,
                    null);
        } else if (key.contains("↓")) {
            downDrawable = mContext.getResources().getDrawable(
                    R.drawable.iconfont_sort_desc_32);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(),
                    downDrawable.getMinimumHeight());
            holder.titleView.setCompoundDrawables(null, null, downDrawable,
                    null);
        }
    }

    private MatrixCursor getCursorData(
            ArrayList<CustomizableLayoutField> items) {

        // CursorAdapter needs an _id column, filled here with list indexes. Each row holds the
        // item's string form with ↓ and ↑ appended.
        MatrixCursor m = new MatrixCursor(new String[]{
                "_id", "descTitle", "ascTitle"
        });
        for (int i = 0; i < items.size(); i++) {
            m.newRow().add(i).add(items.get(i) + "↓").add(items.get(i) + "↑");
        }
        return m;
    }

    /**
     * The ↓ row uses titleView and descRemoveView; the ↑ row uses ascLayout, ascTitleView and
     * ascRemoveView.
     */
    class AddGenericSortItemHolder {
        ImageView dragHandleView;
        // descTitle
        TextView titleView;
        // ascTitle
        TextView ascTitleView;
        TextView firstLetterView;
        ImageView removeView;
        ImageView ascRemoveView;
        ImageView descRemoveView;
        RelativeLayout ascLayout;
    }

}
