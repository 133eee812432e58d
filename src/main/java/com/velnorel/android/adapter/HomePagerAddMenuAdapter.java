/*
 * Backs a drag-sortable list that splits navigation menus into an added part and a not-added part,
 * with header items named hasAdded and noAdded drawn as plain labels. hasAddedNum marks the
 * boundary index, and isSelected maps each list index to whether it counts as added. addAndremove
 * moves an item across the boundary and insert reorders after a drag, and both shift hasAddedNum
 * and the flag at that index. getView reads the flags to show either a red remove icon with a drag
 * handle or a green add icon without one.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePagerAddMenuAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Keyed by list position, not by item, so it must be updated whenever items move.
	 */
	private HashMap<Integer, Boolean> isSelected;
	private ArrayList<MobileNavMenu> items ;

	private int hasAddedNum = 0;
	
	public HomePagerAddMenuAdapter(Context context, ArrayList<MobileNavMenu> items, int hasAddedNum) {
		this.context = context;
		this.items = items;
		
		this.hasAddedNum = hasAddedNum;
		
		isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < items.size(); i++) {
            isSelected.put(i, true);
            // Indices 0 through hasAddedNum inclusive start true and the rest false; with
            // hasAddedNum 3 and six items, indices 0 to 3 are true and 4 and 5 false.
            if(i > hasAddedNum){
            	isSelected.put(i, false);
            }
        }
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public MobileNavMenu getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<MobileNavMenu> getItems(){
		return items;
	}
	
	/**
	 * 方法功能:已经选择的字段列表
	 *
	 */
	public ArrayList<MobileNavMenu> getSelectedFieldsList() {
		ArrayList<MobileNavMenu> list = new ArrayList<MobileNavMenu>();
		
		// Returns the items at indices 0 to hasAddedNum - 1.
		for (int i = 0; i < hasAddedNum; i++) {
				list.add(items.get(i));
    	}
		return list;
	}
	
	/**
	 * 方法功能:移除字段后新增到已经选择的字段列表中
	 *
	 */
	public void addAndremove(MobileNavMenu item, int position) {
		// Skips the move only when the item is the noAdded header by both translated label and
		// name; every other item is moved.
		if(!LanguageManager.translate("notAdded").equals(item.getMenuLabel()) || !"noAdded".equals(item.getMenuName())){
			items.remove(position);
			notifyDataSetChanged();
			// The item is reinserted at hasAddedNum; if it was selected, the flag at the old count
			// is cleared and the count drops, otherwise the count rises and the flag at the new
			// count is set. Example: with hasAddedNum 3, tapping an unselected item at 5 puts it
			// at index 3 and leaves hasAddedNum 4 with isSelected[4] true.
			items.add(hasAddedNum, item);
			if(isSelected.get(position)){
				isSelected.put(hasAddedNum,false);
				--hasAddedNum;
			}else{
				++hasAddedNum;
				isSelected.put(hasAddedNum,true);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 方法功能:拖动顺序
	 *
	 */
	public void insert(MobileNavMenu item, int from, int to) {
		
		items.remove(from);
		notifyDataSetChanged();
		// A selected item dropped at the boundary index or onto an unselected position leaves the
		// added part: the flag at hasAddedNum is cleared and the count drops by one; flags are
		// read before the item is inserted at to.
		if(hasAddedNum == to || !isSelected.get(to)){
			if(isSelected.get(from)){
				isSelected.put(hasAddedNum,false);
				--hasAddedNum;
			}
		}
		items.add(to, item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MobileNavMenu item = getItem(position);

		ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView= LayoutInflater.from(this.context).inflate(R.layout.am_rate_drag_item, null);
            holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.removeView = (ImageView) convertView.findViewById(R.id.click_remove);
            holder.dragHandleView = (ImageView) convertView.findViewById(R.id.drag_handle);
            holder.firstLetterView = (TextView) convertView.findViewById(R.id.firstLetter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // A recycled view may come from a header row with its title and icon hidden, so
            // visibility is reset before this item's own state is applied.
            holder.titleView.setVisibility(View.VISIBLE);
            holder.removeView.setVisibility(View.VISIBLE);
            holder.dragHandleView.setVisibility(View.GONE);
            holder.firstLetterView.setVisibility(View.GONE);
        }
        
        // Header items show only their label, in firstLetterView.
        if ("hasAdded".equals(item.getMenuName()) || "noAdded".equals(item.getMenuName())) {
        	holder.titleView.setVisibility(View.GONE);
        	holder.removeView.setVisibility(View.GONE);
        	holder.dragHandleView.setVisibility(View.GONE);
        	holder.firstLetterView.setVisibility(View.VISIBLE);
			holder.firstLetterView.setText(item.getMenuLabel());
        } else {
			// Unselected items get a green add icon and no drag handle; selected ones get a red
			// remove icon and a visible handle.
			if (!isSelected.get(position)) {
				holder.dragHandleView.setVisibility(View.GONE);
				holder.removeView.setImageDrawable(MaterialIcon.getDrawable(
						context, "ic_add", Color.parseColor("#00FF00"), 60));
			} else {
				holder.dragHandleView.setVisibility(View.VISIBLE);
				holder.removeView.setImageDrawable(MaterialIcon.getDrawable(
						context, "ic_remove", Color.parseColor("#FF0000"), 60));
			}
			holder.titleView.setText(item.getMenuLabel());
        }
		return convertView;
	}
	
	class ViewHolder {
		TextView titleView;
		ImageView removeView;
		ImageView dragHandleView;
		TextView firstLetterView;
    }
}
