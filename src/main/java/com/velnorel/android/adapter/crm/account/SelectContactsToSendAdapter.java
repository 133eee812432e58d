/*
 * Backs a checkable contact list with an A–Z side bar. The constructor sorts the given list in
 * place by sort key, ignoring case. It then walks the list once to seed each position's check
 * state, a user-id-to-position map and the first position of each initial letter, and hands that
 * letter map to the side bar. getView draws each row and shows the letter header only where the
 * initial differs from the row above. isSelected and allNameIndex are static, so each new instance
 * replaces the maps that other code reads through the class.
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

import com.squareup.picasso.Picasso;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.i18n.BitmapSampler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SelectContactsToSendAdapter extends BaseAdapter  {
    private List<ContactBean> contactList;
    private LayoutInflater inflater;
    private Context ctx;
    /**
     * Position to checked state. getView unboxes the value for its row, so every shown position
     * needs a non-null entry; the constructor and notifyDataChanged put one for each row.
     */
    public static Map<Integer, Boolean> isSelected;

    private HashMap<String,Integer> alphaIndexer; //将数组的A,B,C这种字母+位置(position)存储形成HashMap
    /**
     * 从A到Z排列左边的字母表
     */
    private String[] sections;
    /**
     * User id to row position in the sorted list; only the constructor fills it.
     */
    public static Map<String, Integer> allNameIndex;

    private Bitmap defaultHeaderImg;

    private String imgBucketDomain;
    private String organizationId;


    /**
     * With a null context nothing is set up: contactList stays null, so getCount returns 0 and the
     * side bar never gets an index.
     */
    public SelectContactsToSendAdapter(Context context, List<ContactBean> contactList, QuickAlphabeticBar sideBar) {
        super();
        if (context != null) {
            this.ctx = context;
            this.inflater = LayoutInflater.from(ctx);
            // Sorting mutates the caller's list and returns it, so the loop below, which reads the
            // parameter, sees the same order as contactList.
            this.contactList = sortUserData(contactList);
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[contactList.size()];
            isSelected = new HashMap<Integer, Boolean>();
            allNameIndex=new HashMap<String, Integer>();
            defaultHeaderImg = BitmapSampler.decodeSampledBitmap(ctx.getResources(), R.drawable.default_avatar, 60, 60);
            for (int i = 0; i < contactList.size(); i++) {
                isSelected.put(i,false);
                if ((contactList.get(i).getUserId() != "")&&( contactList.get(i).getUserId() != null)) {
                    allNameIndex.put(contactList.get(i).getUserId(),i);
                }
                // Rows whose bean reports selected as 1 start checked; any other value leaves them
                // unchecked.
                if (contactList.get(i).getSelected() == 1) {
                    isSelected.put(i,true);
                }

                String name = contactList.get(i).getSortKey();
                // 当前用户名首字母
                String alphaL = getAlpha(name);
                //判断hashMap(保存）的字母首字母是不是当前循环的字母，如果不是，就添加（下面是防止重复的字母导致的 重复的显示）
                if (!alphaIndexer.containsKey(alphaL)) {
                    // Only the first position of each letter is kept, which is where the side bar
                    // jumps to. Example: sort keys "adam", "Amy", "bob" give A→0 and B→2.
                    alphaIndexer.put(alphaL, i);
                }
            }
            Set<String> sectionLetters = alphaIndexer.keySet();
            // 将set装入数组
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            // 排序
            Collections.sort(sectionList);
            // The letters are in ascending order, so "#" (code point 35) comes before "A".
            sections = new String[sectionList.size()];

            //把分好类的字母表放到数组
            sectionList.toArray(sections);
            sideBar.setAlphaIndexer(alphaIndexer);

        }
    }

    /**
     * 根据ContactBean对象中sortKey进行排序
     * @param dateList
     */
    @SuppressWarnings("rawtypes")
    private List<ContactBean> sortUserData(List<ContactBean> dateList){
        // Throws if any sort key is null; the comparison ignores case, so "a..." and "A..." sort
        // together.
        Collections.sort(dateList, new Comparator() {
            public int compare(Object object1, Object object2) {// 实现接口中的方法
                ContactBean p1 = (ContactBean) object1; // 强制转换
                ContactBean p2 = (ContactBean) object2;
                String string1=p1.getSortKey();
                String string2=p2.getSortKey();
                if(string1.compareToIgnoreCase(string2)<0){
                    return -1;
                }else if(string1.compareToIgnoreCase(string2)==0){
                    return 0;
                }else if(string1.compareToIgnoreCase(string2)>0){
                    return 1;
                }
                return 0;
            }
        });
        return dateList;
    }

    /**
     * Rebuilds selection and alphaIndexer for the new list. allNameIndex
     * is not rebuilt here.
     */
    public void notifyDataChanged(List<ContactBean> newContactList){

        // Sorts the new list in place, as the constructor does. isSelected is only overwritten
        // here and never cleared, so entries past the new size stay in the map.
        this.contactList = sortUserData(newContactList);

        if(contactList!=null){
            // alphaIndexer is cleared and refilled in place rather than replaced with a new map.
            alphaIndexer.clear();
            for(int i=0;i<contactList.size();i++){
                isSelected.put(i,false);
                if (contactList.get(i).getSelected() == 1) {
                    isSelected.put(i,true);
                }

                String name = contactList.get(i).getSortKey();
                // 当前用户名首字母
                String alphaL = getAlpha(name);

                if (!alphaIndexer.containsKey(alphaL)) {
                    alphaIndexer.put(alphaL, i);
                }
            }
        }
        this.notifyDataSetChanged();
    }



    public int getCount() {
        return contactList == null ? 0 : contactList.size();
    }

    public Object getItem(int position) {
        return contactList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Removing a row shifts later rows; isSelected is shifted to match, but allNameIndex still
     * uses the old positions.
     */
    public void remove(int position) {
        // Later rows move up one place. Example: with 3 rows and remove(0), entry 0 takes the old
        // entry 1, entry 1 takes the old entry 2, and key 2 (the new size) is dropped.
        // alphaIndexer keeps the old positions, and the view does not redraw until the caller
        // notifies it.
        contactList.remove(position);
        for (int i = position; i < contactList.size(); i++) {
            isSelected.put(i, isSelected.get(i + 1));
        }
        isSelected.remove(contactList.size());
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ContactViewHolder viewHolder;
        // A new row inflates the layout and caches its child views in a holder stored as the
        // view's tag. Recycled rows reuse that holder, so every field below must be set again for
        // each position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_contact_to_send_list_item_view, null);
            viewHolder = new ContactViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
            viewHolder.alphaLabel = (TextView) convertView.findViewById(R.id.AddressBook$tvAlpha);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.AddressBook$tvUserName);
            viewHolder.mobilePhone = (TextView) convertView.findViewById(R.id.AddressBook$tvMobilePhone);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        ContactBean contact = contactList.get(position);
        String userName = contact.getDisplayName();
        String mobilePhone = contact.getPhoneNum();
        viewHolder.userName.setText(userName);
        viewHolder.mobilePhone.setText(mobilePhone);
        showAvatarImg(contact.getHeadImg(), viewHolder.avatar);

        String alpha = getAlpha(contact.getSortKey());
        // getAlpha never returns " ", so the first row always shows its header.
        String lastChar = " ";
        if(position-1>=0) {
            lastChar = getAlpha(contactList.get(position - 1).getSortKey());
        }
        // Both branches set a drawable, so a recycled row never keeps the check state of the row
        // it showed before.
        if (isSelected.get(position)) {
            com.teldarel.font.IconDrawable iconDrawable = new com.teldarel.font.IconDrawable(ctx, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);
            iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(26).setAlpha(222);
            viewHolder.checkIcon.setImageDrawable(iconDrawable);
        } else {
            com.teldarel.font.IconDrawable iconDrawable = new com.teldarel.font.IconDrawable(ctx, com.teldarel.font.IconFonts.IconGlyph.fa_square_o);
            iconDrawable.setColorRes(R.color.dark_gray_noalpha).setSize(26).setAlpha(222);
            viewHolder.checkIcon.setImageDrawable(iconDrawable);
        }
        // Example: keys "amy", "ben", "bob" show an A header at 0, a B header at 1 and no header
        // at 2.
        if(!lastChar.equals(alpha)){
            viewHolder.alphaLabel.setVisibility(View.VISIBLE);
            viewHolder.alphaLabel.setText(alpha);
        }else{
            viewHolder.alphaLabel.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Rows with a head image load it from a URL built from the application's image bucket domain and
     * organization id; all others show the default avatar.
     */
    private void showAvatarImg(String headImg, ImageView iv) {

        // A null or empty head image takes the default-avatar branch.
        if(headImg!=null&&!"".equals(headImg)){
            String thumbUrl = FileTransfer.getThumbnailUrl(headImg);

            // The thumbnail URL is stored as the image view's tag, but the image loaded below uses
            // a separately built "w720" URL.
            iv.setTag(thumbUrl);

            // The domain and organization id are read from the application on every call and kept
            // in fields.
            imgBucketDomain = WiseApplication.getImgBucketDomain();
            organizationId = WiseApplication.getOrganizationId();

            final String url = FileTransfer.buildImageUrl(imgBucketDomain,organizationId,headImg,"w720");

            ImageLoader.displayImageWithError(ctx, iv, url, R.drawable.default_avatar, R.drawable.default_avatar);
        }else{
            // Loading the default avatar into the same view replaces whatever image a recycled row
            // was showing.
            Picasso.with(ctx)
                    .load(R.drawable.default_avatar)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(iv);
        }
    }

    /**
     * Returns the first non-space character, upper-cased, if it is an ASCII letter, and "#"
     * otherwise. Examples: "  bob" gives "B", "3M" gives "#", null or "   " gives "#", and a
     * non-Latin initial gives "#".
     */
    private String getAlpha(String str) {
        String  sortStr = "#";
        if(str==null){
            sortStr="#";
        }else {
            if (str.trim().length() == 0) {
                sortStr = "#";
            } else {
                String pinyin = str.trim().substring(0, 1);
                char sortStrChar=pinyin.charAt(0);
                // The pattern is compiled on every call and tests a single character.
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


    private static class ContactViewHolder{
        ImageView avatar;
        TextView alphaLabel;
        TextView userName;
        TextView mobilePhone;
        ImageView checkIcon;
    }

}
