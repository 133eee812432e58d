/*
 * Shows quick-word rows with a check icon, backed by a list of entries and a parallel list of
 * check flags. The caller owns both lists and the adapter holds them by reference. Callers swap
 * both lists through setNewData or read them back through the getters, and insert moves one entry
 * for drag reordering. getView reads the flag at each row's position, so the flag list must be at
 * least as long as the entry list.
 */
package com.velnorel.android.adapter.crm.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.crm.fresh.QuickWordEntity;

import java.util.ArrayList;
import java.util.List;

public class SelectManageQuickWordListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<QuickWordEntity> items;
    private List<Boolean> isSelected = new ArrayList<>();
    
    /**
     * Both lists are kept as given, so later changes the caller makes appear on the next redraw.
     */
    public SelectManageQuickWordListViewAdapter(Context context, ArrayList<QuickWordEntity> selectedItems, List<Boolean> isSelecteds) {
        this.context = context;
        this.items = selectedItems;
        this.isSelected = isSelecteds;

    }

    public int getCount() {
        return items.size();
    }

    public QuickWordEntity getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A null items list is ignored, and the old entries and flags stay in place.
     */
    public void setNewData(ArrayList<QuickWordEntity> items, List<Boolean> isSelecteds){
        if(items != null){
            this.items = items;
            this.isSelected = isSelecteds;
            notifyDataSetChanged();
        }
    }

    public ArrayList<QuickWordEntity> getItems() {
        return items;
    }

    public List<Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(List<Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Removes the row at currentPosition and inserts item at oldPosition; the flags do not move.
     * Example: [A,B,C] with insert(C,2,0) becomes [C,A,B], while the flags keep their old order.
     */
    public void insert(QuickWordEntity item,int currentPosition,int oldPosition){
        items.remove(currentPosition);//移除原生位置数据
        notifyDataSetChanged();
        items.add(oldPosition,item);//添加到拖动之前的位置
        notifyDataSetChanged();
    }

    /**
     * Holder Pattern
     */
    class QuickWordViewHolder{
        TextView contentText;
        ImageView checkIcon;
        ImageView dragHandle;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        QuickWordViewHolder holder;
        QuickWordEntity item = getItem(position);
        if(convertView == null){
            holder = new QuickWordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_select_tag_activity_all_tags_listview_item, null);
            holder.contentText = (TextView) convertView.findViewById(R.id.new_select_tag_activity_all_tags_listview_item_tag_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.new_select_tag_activity_all_tags_listview_item_img);
            holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
            convertView.setTag(holder);
        }else{
            holder = (QuickWordViewHolder) convertView.getTag();
        }
        holder.contentText.setText(item.getContent());

        // The flag is unboxed, so a null entry or a shorter flag list throws here.
        if (isSelected.get(position)) {
            setImgShow(holder.checkIcon, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o, R.color.dark_gray_noalpha, 24, 122);
        }else{
            setImgShow(holder.checkIcon, com.teldarel.font.IconFonts.IconGlyph.fa_square_o, R.color.dark_gray_noalpha, 24, 122);
        }

        return convertView;
    }

    /**
     * Builds a new icon drawable on each call, using the given glyph, colour, size and alpha.
     */
    private void setImgShow(ImageView topIv, com.teldarel.font.IconFonts.IconGlyph iconCode, int colorId, int size, int alpha) {
        com.teldarel.font.IconDrawable iconDrawable = new com.teldarel.font.IconDrawable(context, iconCode);
        iconDrawable.setColorRes(colorId).setSize(size).setAlpha(alpha);
        topIv.setImageDrawable(iconDrawable);
    }

}
