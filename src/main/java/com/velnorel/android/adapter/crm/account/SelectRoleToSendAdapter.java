/*
 * Backs a checkable role list with an A–Z side bar, reusing the contact row layout with the role
 * name and unit code in the name and phone fields. The constructor keeps the list in the order
 * given. It seeds each position's check state and a role-id-to-position map, records the first
 * position of each initial letter and hands that map to the side bar. The list is not sorted here,
 * so letter headers and side-bar jumps match the rows only when the caller has already ordered
 * them by sort key. Each new instance replaces the static isSelected and allNameIndex maps.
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
import com.velnorel.android.model.crm.account.RoleBean;
import com.velnorel.android.utils.i18n.BitmapSampler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SelectRoleToSendAdapter extends BaseAdapter {

    private List<RoleBean> roleList;
    private LayoutInflater inflater;
    private Context ctx;
    public static Map<Integer, Boolean> isSelected;

    private HashMap<String,Integer> alphaIndexer; //将数组的A,B,C这种字母+位置(position)存储形成HashMap
    /**
     * 从A到Z排列左边的字母表
     */
    private String[] sections;
    public static Map<String, Integer> allNameIndex;

    private Bitmap defaultHeaderImg;

    public SelectRoleToSendAdapter(Context context,List<RoleBean> roleList,QuickAlphabeticBar sideBar) {
        super();
        // ctx is stored even when it is null; nothing else is then set up, so roleList stays null
        // and getCount returns 0.
        this.ctx = context;
        if (ctx != null) {
            this.inflater = LayoutInflater.from(ctx);
            this.roleList = roleList;
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[roleList.size()];

            isSelected = new HashMap<Integer, Boolean>();

            allNameIndex = new HashMap<String, Integer>();

            defaultHeaderImg = BitmapSampler.decodeSampledBitmap(ctx.getResources(), R.drawable.default_avatar, 60, 60);


            for (int i = 0; i < roleList.size(); i++) {
                isSelected.put(i,false);

                if ((roleList.get(i).getRoleId() != "")&&( roleList.get(i).getRoleId() != null)) {
                    allNameIndex.put(roleList.get(i).getRoleId(),i);
                }

                // Rows whose bean reports selected as 1 start checked.
                if (roleList.get(i).getSelected() == 1) {
                    isSelected.put(i,true);
                }

                String name = roleList.get(i).getSortKey();

                // 当前名称首字母
                String alphaL = getAlpha(name);

                //判断hashMap(保存）的字母首字母是不是当前循环的字母，如果不是，就添加（下面是防止重复的字母导致的 重复的显示）
                if (!alphaIndexer.containsKey(alphaL)) {
                    // Keeps only the first position of each letter. Example: unsorted keys "ann",
                    // "bob", "amy" give A→0 and B→1, and the "amy" row shows a second A header.
                    alphaIndexer.put(alphaL, i);
                }
            }
            Set<String> sectionLetters = alphaIndexer.keySet();
            // 将set装入数组
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            // 排序
            Collections.sort(sectionList);
            // The letters are in ascending order, with "#" before "A".
            sections = new String[sectionList.size()];

            //把分好类的字母表放到数组
            sectionList.toArray(sections);
            sideBar.setAlphaIndexer(alphaIndexer);
        }
    }

    /**
     * Replaces the list without sorting. alphaIndexer and allNameIndex are rebuilt for the new
     * list.
     */
    public void notifyDataChanged(List<RoleBean> newRoleList) {
        this.roleList = newRoleList;
        // Both maps are cleared before the null check, so a null list leaves them empty and
        // getCount at 0. isSelected is only overwritten, so entries past the new size remain.
        alphaIndexer.clear();
        allNameIndex.clear();
        if (roleList != null) {
            for (int i = 0; i < roleList.size(); i++) {
                isSelected.put(i,false);

                if ((roleList.get(i).getRoleId() != "")&&( roleList.get(i).getRoleId() != null)) {
                    allNameIndex.put(roleList.get(i).getRoleId(),i);
                }

                if (roleList.get(i).getSelected() == 1) {
                    isSelected.put(i,true);
                }

                String name = roleList.get(i).getSortKey();
                // 当前名称首字母
                String alphaL = getAlpha(name);

                if (!alphaIndexer.containsKey(alphaL)) {
                    alphaIndexer.put(alphaL, i);
                }
            }
        }
        this.notifyDataSetChanged();
    }


    public int getCount() {
        return roleList == null ? 0 : roleList.size();
    }

    public Object getItem(int position) {
        return roleList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Removing a row shifts later rows; isSelected is shifted to match, but allNameIndex still
     * uses the old positions.
     */
    public void remove(int position) {
        roleList.remove(position);
        for (int i = position; i < roleList.size(); i++) {
            // Boolean.TRUE.equals turns a missing entry into false, so shifting never stores null.
            // Example: 3 rows and remove(1): entry 1 takes the old entry 2 and key 2 is dropped.
            // alphaIndexer is not updated, and the view does not redraw until the caller notifies
            // it.
            isSelected.put(i, Boolean.TRUE.equals(isSelected.get(i + 1)));
        }
        isSelected.remove(roleList.size());
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        RoleViewHolder viewHolder;

        // A new row caches its child views in a holder kept as the view's tag; recycled rows reuse
        // it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_contact_to_send_list_item_view, null);
            viewHolder = new RoleViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
            viewHolder.alphaLabel = (TextView) convertView.findViewById(R.id.AddressBook$tvAlpha);
            viewHolder.roleName = (TextView) convertView.findViewById(R.id.AddressBook$tvUserName);
            viewHolder.unitCode = (TextView) convertView.findViewById(R.id.AddressBook$tvMobilePhone);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (RoleViewHolder) convertView.getTag();
        }

        RoleBean role = roleList.get(position);

        String name = role.getName();
        String code = role.getUnitCode();

        viewHolder.roleName.setText(name);
        viewHolder.unitCode.setText(code);

        String alpha = getAlpha(role.getSortKey());
        // getAlpha never returns " ", so the first row always shows its header.
        String lastChar = " ";
        if(position-1>=0) {
            lastChar = getAlpha(roleList.get(position - 1).getSortKey());
        }
        // Both branches set a drawable, so a recycled row never keeps the previous row's check
        // state.
        if (isSelected.get(position)) {
            com.teldarel.font.IconDrawable iconDrawable = new com.teldarel.font.IconDrawable(ctx, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
            iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(26).setAlpha(222);
            viewHolder.checkIcon.setImageDrawable(iconDrawable);
        } else {
            com.teldarel.font.IconDrawable iconDrawable = new com.teldarel.font.IconDrawable(ctx, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
            iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(26).setAlpha(222);
            viewHolder.checkIcon.setImageDrawable(iconDrawable);
        }
        if(!lastChar.equals(alpha)){
            viewHolder.alphaLabel.setVisibility(View.VISIBLE);
            viewHolder.alphaLabel.setText(alpha);
        }else{
            viewHolder.alphaLabel.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns the trimmed first character, upper-cased, when it is an ASCII letter, and "#"
     * otherwise. Example: " role" gives "R"; null, blank or "9x" gives "#".
     */
    private String getAlpha(String str) {
        String sortStr = "#";
        if(str==null){
            sortStr="#";
        }else{
            if (str.trim().length() == 0) {
                sortStr = "#";
            }else {
                String pinyin = str.trim().substring(0, 1);
                // Pattern是一个正则表达式类
                char sortStrChar=pinyin.charAt(0);
                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                if(pattern.matcher(sortStrChar+"").matches()){
                    sortStr=(sortStrChar+"").toUpperCase();
                }else{
                    sortStr="#";
                }
            }
        }
        return sortStr;
    }

    private static class RoleViewHolder{
        ImageView avatar;
        TextView alphaLabel;
        TextView roleName;
        TextView unitCode;
        ImageView checkIcon;
    }
}
