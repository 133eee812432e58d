/*
 * Binds a list of Menu items into rows that each show a divider, a label and a count, with
 * selection flags and counts looked up by menu name rather than by position. The caller's
 * selection map is read when binding and written by setStateChanged, so the caller sees those
 * writes. setNewData replaces the list and both maps at once and refreshes the view. Counts start
 * empty, so every row shows "0" until setNewData supplies a count map.
 */
package com.velnorel.android.adapter.crm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.Menu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericMenuHorizontalAdapter extends BaseAdapter {
    private List<Menu> menuBeanList;
    private Context mContext;
    /**
     * Keyed by getMenuName; a name absent from the map is treated as unselected.
     */
    private Map<String, Boolean> isSelectedList;
    private Map<String, Integer> countDataMap;

    public GenericMenuHorizontalAdapter(Context context,
                                        List<Menu> data, Map<String, Boolean> isSelected) {
        mContext = context;
        menuBeanList = data;
        isSelectedList = isSelected;
        countDataMap = new HashMap<String, Integer>();
    }

    @Override
    public int getCount() {
        return menuBeanList.size();
    }

    @Override
    public Menu getItem(int position) {
        return menuBeanList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class MenuViewHolder {

        public TextView dividerView;
        public TextView labelView;
        public TextView countView;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder vh = null;

        if (convertView == null) {
            vh = new MenuViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.menu_item_horizontal, null);
            vh.countView=(TextView)convertView.findViewById(R.id.menuCount);
            vh.labelView = (TextView) convertView.findViewById(R.id.menuLabel);
            vh.dividerView = (TextView) convertView.findViewById(R.id.menuDivider);
            convertView.setTag(vh);
        } else {
            vh = (MenuViewHolder) convertView.getTag();
        }

        Menu menu = menuBeanList.get(position);
        // The divider separates an item from the one before it, so the first item has none. Both
        // branches are needed because a recycled view keeps the visibility from its last binding.
        if (position == 0) {
            vh.dividerView.setVisibility(View.GONE);
        } else {
            vh.dividerView.setVisibility(View.VISIBLE);
        }
        //isSelected
        boolean selected=false;
        // A null or empty map, or a missing name, leaves the item unselected.
        if(isSelectedList!=null&&isSelectedList.size()>0&&isSelectedList.containsKey(menu.getMenuName())){
            selected=isSelectedList.get(menu.getMenuName());
        }
        else{
            selected=false;
        }

        //count data
        if(countDataMap!=null&&countDataMap.size()>0&&countDataMap.containsKey(menu.getMenuName())){
            int count=countDataMap.get(menu.getMenuName());
            vh.countView.setText(""+count);
        }
        else{
            vh.countView.setText("0");
        }

        //label data
        vh.labelView.setVisibility(View.VISIBLE);
        vh.labelView.setText(menu.getMenuLabel());
        // Cleared on every bind so a recycled view never carries an old background over.
        vh.countView.setBackground(null);
        if (selected) {
            vh.labelView.setTextColor(Color.parseColor("#4FC1E9"));
            vh.countView.setTextColor(Color.parseColor("#4FC1E9"));
        } else {
            vh.labelView.setTextColor(Color.parseColor("#717F95"));
            vh.countView.setTextColor(Color.parseColor("#717F95"));
        }

        return convertView;
    }

    /**
     * Setting new data
     */
    public void setNewData(List<Menu> data, Map<String, Boolean> isSelected, Map<String, Integer> countData) {
        menuBeanList = data;
        isSelectedList = isSelected;
        countDataMap = countData;
        notifyDataSetChanged();
    }

    /**
     * Changing the state of isSelected
     */
    public void setStateChanged(int position, boolean isUnSelected) {
        if (!isUnSelected) {
            String key = menuBeanList.get(position).getMenuName();
            //iteration,set others to false,key to true
            for (Menu menu : menuBeanList) {
                if (key.equals(menu.getMenuName())) {
                    isSelectedList.put(menu.getMenuName(), true);
                } else {
                    isSelectedList.put(menu.getMenuName(), false);
                }
            }
        } else {
            for (Menu menu : menuBeanList) {
                isSelectedList.put(menu.getMenuName(), false);
            }
        }
        notifyDataSetChanged();
    }
}
