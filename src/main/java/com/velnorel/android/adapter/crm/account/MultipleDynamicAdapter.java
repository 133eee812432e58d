/*
 * Shows LookupListItems as rows with check icons so that several entries can be picked. Each row's
 * content is built from its fields: the primary key goes into a hidden view, and non-empty search
 * fields get visible single-line text. Selection is kept in the static isSelected map, keyed by
 * row position and seeded from each item's getSelected() value, first in the constructor and again
 * in notifyDataChanged. getView only reads that map to choose between a checked and an empty
 * square icon. Because the map is static, all instances share it, and the most recent constructor
 * call replaces it.
 */
package com.velnorel.android.adapter.crm.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.crm.lookup.LookupListItem;
import com.velnorel.android.model.crm.lookup.LookupListItemField;
import com.velnorel.android.utils.i18n.FileTransfer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleDynamicAdapter extends BaseAdapter {

    private Context _context;
    private List<LookupListItem> _dataList;

    private LayoutInflater inflater;
    /**
     * Keyed by position, not by item, and public and static so code outside the adapter can read
     * and change it. Every position below getCount needs an entry, because getView unboxes the
     * value and a missing key yields null.
     */
    public static Map<Integer, Boolean> isSelected;
    
    public MultipleDynamicAdapter(Context context, List<LookupListItem> dataList) {
        this.inflater = LayoutInflater.from(context);
        this._context = context;
        this._dataList = dataList;
        isSelected = new HashMap<Integer, Boolean>();
        
        // 初始化数据
        for (int i = 0; i < dataList.size(); i++) {
            isSelected.put(i, false);
            // Only a getSelected() value of exactly 1 marks a row. Any other value leaves it
            // false; for example, the values [1, 0, 2] give {0:true, 1:false, 2:false}.
            if(dataList.get(i).getSelected()==1){
                isSelected.put(i, true);
            }
        }    
    }
    
    public void notifyDataChanged(List<LookupListItem> dataList){
        this._dataList = dataList;
        // Entries are overwritten only for positions 0 through size-1. Keys beyond the end of a
        // shorter new list stay in the map with their old values.
        if(this._dataList != null){
            for (int i = 0; i < this._dataList.size(); i++) {
                isSelected.put(i, false);
                if(this._dataList.get(i).getSelected() == 1){
                    isSelected.put(i, true);
                }
            }
        }
        notifyDataSetChanged();
    }
    
    private static class MultipleDynamicViewHolder {
        LinearLayout itemLayout;
        ImageView checkIcon;
    }
    
    @Override
    public int getCount() {
        return this._dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this._dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultipleDynamicViewHolder viewHolder = null;
        
        // 页面缓存优化
        if(convertView == null){
            convertView = this.inflater.inflate(R.layout.multip_reference_select_list_item_view,null);
            viewHolder = new MultipleDynamicViewHolder();
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.multip_reference_select_list_item_view_layout);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.multip_reference_select_list_item_view_check);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MultipleDynamicViewHolder) convertView.getTag();
        }
        
        // 移除viewGroup下的所有子view
        viewHolder.itemLayout.removeAllViews();
        
        // 设置视图值
        LookupListItem LookupListItem = this._dataList.get(position);

        convertView.setBackgroundResource(R.drawable.account_home_page_activity_listview_item_bg);
        List<LookupListItemField> fields = LookupListItem.getFields();

        for (LookupListItemField field : fields) {
            LinearLayout fielvalue = new LinearLayout(_context);
            fielvalue.setOrientation(LinearLayout.VERTICAL);
            if (field.getIsEntityPrimaryKey()) {
                TextView primaryKeyValue = new TextView(_context);
                primaryKeyValue.setText(field.getIdValue());
                primaryKeyValue.setVisibility(View.GONE);
                fielvalue.addView(primaryKeyValue);
            } else {
                if (field.getIsSearchShowField()) {
                    if (field.getFieldValue() != null
                            && !field.getFieldValue().equals("")) {
                        Log.d("fieldName", field.getFieldName());
                        TextView fieldName = new TextView(_context);
                        // Address fields and location-type fields whose value contains the dollar
                        // separator show only the text before the first separator.
                        if (("address".equals(field.getFieldName()))
                                && field.getFieldValue().contains(FileTransfer.dollarSeparator)) {
                            String[] addressGroup = field.getFieldValue().split(FileTransfer.dollarPattern);
                            String addressConcat = addressGroup[0];
                            fieldName.setText(addressConcat);
                        } else if (("location".equals(field.getFieldType()))
                                && field.getFieldValue().contains(FileTransfer.dollarSeparator)) {
                            String[] addressGroup = field.getFieldValue().split(FileTransfer.dollarPattern);
                            String addressConcat = addressGroup[0];
                            fieldName.setText(addressConcat);
                        } else {
                            fieldName.setText(field.getFieldValue());
                        }
                        fieldName.setSingleLine(true);
                        fieldName.setMaxLines(1);
                        fieldName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        fieldName.setTextSize(16);
                        fieldName.setPadding(4, 4, 4, 4);
                        fielvalue.addView(fieldName);
                    }
                }
            }
            viewHolder.itemLayout.addView(fielvalue);
        }

        // 设置是否选中
        if (isSelected.get(position)) {
            com.teldarel.font.IconDrawable checkIconDrawable = new com.teldarel.font.IconDrawable(_context, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
            checkIconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(26).setAlpha(222);
            viewHolder.checkIcon.setImageDrawable(checkIconDrawable);
        } else {
            com.teldarel.font.IconDrawable checkIconDrawable = new com.teldarel.font.IconDrawable(_context, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
            checkIconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(26).setAlpha(222);
            viewHolder.checkIcon.setImageDrawable(checkIconDrawable);
        }
        
        return convertView;
    }
    
}
