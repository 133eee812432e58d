/*
 * Lists business units so that several recipients can be picked, grouped under first-letter
 * headers and paired with a quick alphabet bar. The constructor seeds the static isSelected map
 * from each bean's getSelected() value, maps business unit ids to positions in allNameIndex, and
 * records in alphaIndexer the first position of each initial letter; that map is handed to the
 * bar. getView shows the name and unit code, shows a letter header only where a row's initial
 * differs from the row above, and draws a checked or empty square from isSelected. getAlpha
 * reduces each sort key to an uppercase ASCII letter or '#'.
 */
package com.velnorel.android.adapter.crm.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.model.crm.account.BusinessBean;
import com.velnorel.android.utils.i18n.BitmapSampler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SelectBusinessToSendAdapter extends BaseAdapter {

	private Context ctx;
	private List<BusinessBean> businessList;
	private LayoutInflater inflater;
	/**
	 * Static and keyed by position, so every instance shares it, and each constructor call that
	 * has a context replaces it.
	 */
	public static Map<Integer, Boolean> isSelected;
	/**
	 * Maps each non-empty business unit id to its position. It is filled only in the constructor,
	 * and an id that appears twice keeps its last position.
	 */
	public static Map<String, Integer> allNameIndex;

	/**
	 * Holds the first position of each initial letter; for example, the sort keys Amy, Andy, Bob
	 * give {A:0, B:2}.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	
	
    private Bitmap defaultHeaderImg;

	public SelectBusinessToSendAdapter(Context ctx,
			List<BusinessBean> businessList, QuickAlphabeticBar bar) {

		this.ctx = ctx;
		// With a null context nothing else is set up: businessList stays null, so getCount returns
		// 0.
		if(ctx != null){
			inflater = LayoutInflater.from(ctx);
			this.businessList = businessList;

			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[businessList.size()];
			isSelected = new HashMap<Integer, Boolean>();
			allNameIndex = new HashMap<String, Integer>();
			
			// 获取默认头象
		    defaultHeaderImg = BitmapSampler.decodeSampledBitmap(ctx.getResources(), R.drawable.default_avatar, 60, 60);

			// 初始化数据
			for (int i = 0; i < businessList.size(); i++) {
				isSelected.put(i, false);
				if (!"".equals(businessList.get(i).getBusinessUnitId()) && businessList.get(i).getBusinessUnitId()!=null){
					allNameIndex.put(businessList.get(i).getBusinessUnitId(), i);
				}
				if(businessList.get(i).getSelected()==1) {
					isSelected.put(i, true);
				}
				
				String currentStr = getAlpha(businessList.get(i).getSortKey());
				if (!alphaIndexer.containsKey(currentStr)) {
					alphaIndexer.put(currentStr, i);
				}
			}

			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			// The letters sort in code-unit order, so '#' comes before A.
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);

			bar.setAlphaIndexer(alphaIndexer);
		}
	}
	
    public void notifyDataChanged(List<BusinessBean> businessList){
        this.businessList = businessList;
        
        if(this.businessList != null){
        	// 初始化数据
            for (int i = 0; i < this.businessList.size(); i++) {
                isSelected.put(i, false);
                if(this.businessList.get(i).getSelected()==1) {
                    isSelected.put(i, true);
                }

                String currentStr = getAlpha(this.businessList.get(i).getSortKey());
                // A letter that is already indexed keeps its earlier position even if the new list
                // moves it, and letters missing from the new list stay in the map.
                if (!alphaIndexer.containsKey(currentStr)) {
                    alphaIndexer.put(currentStr, i);
                }
            }
        }

        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return businessList == null ? 0 : businessList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.businessList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		this.businessList.remove(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SelectBusinessViewHolder viewHolder = null;
		
		if(convertView == null){
			convertView = inflater.inflate(
					R.layout.select_contact_to_send_list_item_view,null);
			viewHolder = new SelectBusinessViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
			viewHolder.alphaLabel = (TextView) convertView.findViewById(R.id.AddressBook$tvAlpha);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.AddressBook$tvUserName);
			viewHolder.phoneText = (TextView) convertView.findViewById(R.id.AddressBook$tvMobilePhone);
			viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.check);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectBusinessViewHolder) convertView.getTag();
		}
		
		BusinessBean contact = this.businessList.get(position);
		
		String name = contact.getName();
		// The second line of text shows the unit code.
		String phone = contact.getUnitCode();
		
		
		viewHolder.nameText.setText(name);
		viewHolder.phoneText.setText(phone);
		
		String currentStr = getAlpha(contact.getSortKey());
		// The first row is compared against a space, which getAlpha never returns, so it always
		// gets a header. Headers group rows only if the list is ordered by sort key: the keys Amy,
		// Andy, Bob show A above row 0, no header above row 1 and B above row 2.
		String previousStr = (position - 1) >= 0 ? getAlpha(this.businessList.get(position - 1).getSortKey()) : " ";

		// 首字母与上一项不同时显示分组字母
		if (!previousStr.equals(currentStr)) {
			viewHolder.alphaLabel.setVisibility(View.VISIBLE);
			viewHolder.alphaLabel.setText(currentStr);
		} else {
			viewHolder.alphaLabel.setVisibility(View.GONE);
		}
    	
    	if (isSelected.get(position)) {
    		com.teldarel.font.IconDrawable checkIconDrawable = new com.teldarel.font.IconDrawable(ctx, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
    		checkIconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(26).setAlpha(222);
            viewHolder.checkIcon.setImageDrawable(checkIconDrawable);
        }else{
        	com.teldarel.font.IconDrawable checkIconDrawable = new com.teldarel.font.IconDrawable(ctx, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
        	checkIconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(26).setAlpha(222);
            viewHolder.checkIcon.setImageDrawable(checkIconDrawable);
        }

		return convertView;
	}

	private static class SelectBusinessViewHolder {
        ImageView avatar;
        TextView alphaLabel;
        TextView nameText;
        TextView phoneText;
        ImageView checkIcon;
    }
	
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		// Only the first character after trimming counts: " carl" gives C and "x1" gives X, while
		// a key starting with a digit or a non-ASCII letter gives '#'.
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
}
