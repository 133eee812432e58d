/*
 * Builds an alphabetically indexed contact list for choosing recipients, where each row shows an
 * avatar, a name, an optional letter header and, in group-chat or audit mode, a checkbox.
 * Construction sorts the caller's list in place by sort key and may prepend a starred header row
 * and recent contacts. It then fills the shared static selection map, the user-id index and the
 * first-index-per-letter map, which is handed to the alphabet bar. getView reads these to pick the
 * checkbox image and to show a letter header only where the section changes. notifyDataChanged
 * rebuilds selection and sections for a replacement list.
 */
package com.velnorel.android.adapter.crm;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.model.crm.account.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import helper.BitmapUtils;
import helper.ImageUrlBuilder;
import helper.ImageLoader;
import helper.LocaleStrings;
import imageloader.ResourceImageLoader;

public class WiseContactsSendAdapter extends BaseAdapter {

    /**
     * Static, so every adapter instance shares one map, and each initAdapterData replaces it. Keys
     * are row positions in contactList, and getView expects an entry for every position it binds.
     */
    public static Map<Integer, Boolean> isSelected;
    private List<ContactBean> contactList;
    /**
     * Also static; maps a non-empty user id to its row position and is filled only during
     * initialisation.
     */
    public static Map<String, Integer> allNameIndex;
    private Context ctx;
    private LayoutInflater inflater;
    private String[] sections;
    /**
     * Maps each section label to the first row position that carries it.
     */
    private HashMap<String, Integer> alphaIndexer;
    private boolean isGroupChat;
    private Bitmap defaultHeaderImg;
    private String imgBucketDomain;
    private String organizationId;

    private ArrayList<String> selectedIdList;
    private List<ContactBean> recentContactsList;
    /**
     * Set only by the third constructor, before initAdapterData runs, so sortUserData already sees
     * it.
     */
    private boolean isAuditFlow=false;

    public WiseContactsSendAdapter(Context context, List<ContactBean> list,
                                   QuickAlphabeticBar bar, boolean groupChat, ArrayList<String> selectedIdList) {
        initAdapterData(context,list,bar,groupChat,selectedIdList,null);
    }

    public WiseContactsSendAdapter(Context context, List<ContactBean> list,
                                   QuickAlphabeticBar bar, boolean groupChat, ArrayList<String> selectedIdList, List<ContactBean> recentContacts) {
        initAdapterData(context,list,bar,groupChat,selectedIdList,recentContacts);
    }
    public WiseContactsSendAdapter(Context context, List<ContactBean> list,
                                   QuickAlphabeticBar bar, boolean groupChat, ArrayList<String> selectedIdList,boolean isAuditFlow) {
        this.isAuditFlow=isAuditFlow;
        initAdapterData(context,list,bar,groupChat,selectedIdList,null);
    }
    /**
     * Maps a sort key to its section label. "★" and the localized recent-contacts label pass
     * through unchanged, and a null or blank key gives "#". A key whose first non-space character
     * is an ASCII letter gives that letter in upper case, and anything else gives "#". Example: "
     * alice" gives "A", "7up" gives "#".
     */
    private String getAlpha(String str) {
        if("★".equals(str)){
            return "★";
        }
        if (LocaleStrings.getString("recentContacts").equals(str)) {
            return LocaleStrings.getString("recentContacts");
        }
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        // 获得第一个汉字拼音首字母
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Returns early with a null context, leaving contactList null so getCount reports 0. Otherwise
     * the loop must run after sortUserData, because it indexes the list only once any header and
     * recent rows have been inserted.
     */
    private void initAdapterData(Context context, List<ContactBean> list,
                                 QuickAlphabeticBar bar, boolean groupChat, ArrayList<String> selectedIdList, List<ContactBean> recentContactList) {
        //if ctx is null, then return
        if(context==null) return;
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.isGroupChat = groupChat;
        this.selectedIdList = selectedIdList;
        this.recentContactsList=recentContactList;
        // sortUserData sorts and inserts into the same list object it receives, so the loop below
        // over list walks exactly the rows of contactList.
        this.contactList = sortUserData(list);
        this.alphaIndexer = new HashMap<String, Integer>();
        this.sections = new String[list.size()];
        isSelected = new HashMap<Integer, Boolean>();
        allNameIndex = new HashMap<String, Integer>();


        defaultHeaderImg = BitmapUtils.decodeSampledBitmap(context.getResources(),
                R.drawable.default_avatar, 60, 60);

        for (int i = 0; i < list.size(); i++) {
            // Filled for every index, so getView's lookup for any bound position finds an entry.
            isSelected.put(i, false);
            if (list.get(i).getUserId() != null && !"".equals(list.get(i).getUserId())) {
                allNameIndex.put(list.get(i).getUserId(), i);
            }
            if (list.get(i).getSelected() == 1) {
                isSelected.put(i, true);
            }
            // Example for sorted rows with keys "Amy", "Ann", "Bob": A maps to 0 and B to 2,
            // because only the first occurrence of a label is stored.
            String currentStr = getAlpha(list.get(i).getSortKey());
            // 得到首字母第一次出现的位置
            if (!alphaIndexer.containsKey(currentStr)) {
                alphaIndexer.put(currentStr, i);
            }
        }
        Set<String> keys = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(keys);
        // Labels are sorted by natural string order, so "#" comes before the letters.
        Collections.sort(sectionList);
        String[] temp=new String[sectionList.size()];
        sections = sectionList.toArray(temp);
        bar.setAlphaIndexer(alphaIndexer);
    }
    /**
     * Inserts recent contacts right after the header row at index 0, keeping their order. A header
     * plus recents R1, R2 yields header, R1, R2, then the sorted contacts. Nothing happens for a
     * null or empty recent list.
     */
    private void setRecentContacts(List<ContactBean> list){
        if(recentContactsList!=null&&recentContactsList.size()>0){
            int i=1;
            for(ContactBean opportunity:recentContactsList){
                list.add(i, opportunity);
                i++;
            }
        }
    }

    /**
     * A non-empty id sets the view's tag and loads a remote image. Its URL is built from the
     * application's bucket domain, the organization id, the id and the literal "w720", with the
     * default avatar as placeholder and error image. Otherwise the default avatar is loaded
     * directly. Domain and organization are read again on every call.
     */
    private void showAvatarImg(String imgUuid, ImageView imageView) {
        if (imgUuid != null && !"".equals(imgUuid)) {
            imageView.setTag(ImageUrlBuilder.getImageTag(imgUuid));
            imgBucketDomain = WiseApplication.getImgBucketDomain();
            organizationId = WiseApplication.getOrganizationId();
            String imageUrl = ImageUrlBuilder.buildImageUrl(
                    imgBucketDomain, organizationId, imgUuid,
                    "w720");
            ImageLoader.loadImage(ctx,
                    imageView, imageUrl, R.drawable.default_avatar,
                    R.drawable.default_avatar);

        } else {
            ResourceImageLoader.with(ctx).load(R.drawable.default_avatar).placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar).into(imageView);
        }
    }

    private List<ContactBean> sortUserData(List<ContactBean> list) {
        // 根据a-z进行排序源数据
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                String str1, str2;
                str1 = ((ContactBean) o1).getSortKey();
                str2 = ((ContactBean) o2).getSortKey();
                if (str1.compareTo(str2) < 0) {
                    return -1;
                } else if (str1.compareTo(str2) == 0) {
                    return 0;
                } else if (str1.compareTo(str2) > 0) {
                    return 1;
                }
                return 0;
            }
        });
        // The starred header row is added only outside the audit flow and only when no
        // pre-selected id list was given. Recent contacts follow it only in the non-group case.
        if(!isAuditFlow) {
            if (selectedIdList == null) {
                ContactBean caseObject = new ContactBean();
                if (isGroupChat) {
                    caseObject.setDisplayName(LocaleStrings.getString("choiceGroup"));
                    caseObject.setSortKey("★");
                    list.add(0, caseObject);
                } else {
                    caseObject.setDisplayName(LocaleStrings.getString("myDiscussionGroup"));
                    caseObject.setSortKey("★");
                    list.add(0, caseObject);
                    setRecentContacts(list);
                }
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return contactList == null ? 0 : contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ContactViewHolder {
        public ImageView avatarView;
        public TextView alphaView;
        public TextView nameView;
        public ImageView checkView;
    }

    /**
     * Only removes from contactList. Selection flags, section indexes and the list view refresh
     * are left to the caller, for example through notifyDataChanged.
     */
    public void remove(int position){
        contactList.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_contacts_item, null);
            viewHolder = new ContactViewHolder();
            viewHolder.avatarView = (ImageView) convertView
                    .findViewById(R.id.avatar);
            viewHolder.alphaView = (TextView) convertView
                    .findViewById(R.id.alpha);
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.name);
            viewHolder.checkView = (ImageView) convertView
                    .findViewById(R.id.is_select);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }
        ContactBean userBean = contactList.get(position);

        String userId = userBean.getDisplayName();
        viewHolder.nameView.setText(userId);

        showAvatarImg(userBean.getHeadImg(),viewHolder.avatarView);

        String currentStr = getAlpha(userBean.getSortKey());
        // Position 0 compares against " ", a value getAlpha never returns, so the first row always
        // shows its header. Later rows show one only when their label differs from the row above.
        String previewStr = (position - 1) >= 0 ? getAlpha(contactList.get(position - 1).getSortKey()) : " ";
        // Checkboxes appear on non-starred rows in group chat and on every row in the audit flow;
        // elsewhere they are hidden.
        if ((isGroupChat&&!"★".equals(userBean.getSortKey())) || isAuditFlow) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            if (isSelected.get(position)) {
                // A selected contact whose user id, with every "027-" removed, is already in
                // selectedIdList gets the disabled image; other selected rows get the selected
                // image. Such rows need a non-null user id.
                if(selectedIdList!=null && selectedIdList.contains(userBean.getUserId().replace("027-",""))) {
                    viewHolder.checkView
                            .setImageResource(R.drawable.checkbox_disabled);
                }
                else{
                    viewHolder.checkView
                            .setImageResource(R.drawable.public_select_ico_selected);
                }
            } else {
                viewHolder.checkView
                        .setImageResource(R.drawable.public_select_ico_default);
            }
        } else {
            viewHolder.checkView.setVisibility(View.GONE);

        }
        if (!previewStr.equals(currentStr)) {
            viewHolder.alphaView.setVisibility(View.VISIBLE);
            viewHolder.alphaView.setText(currentStr);
        } else {
            viewHolder.alphaView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Selection flags, alphaIndexer and sections are rebuilt for the new list.
     */
    public void notifyDataChanged(List<ContactBean> list) {
        this.contactList = list;
        if (list != null) {
            alphaIndexer.clear();
            for (int i = 0; i < contactList.size(); i++) {
                isSelected.put(i, false);
                if (this.contactList.get(i).getSelected() == 1) {
                    isSelected.put(i, true);
                }
                String currentStr = getAlpha(contactList.get(i).getSortKey());
                // 得到首字母第一次出现的位置
                if (!alphaIndexer.containsKey(currentStr)) {
                    alphaIndexer.put(currentStr, i);
                }
            }
            ArrayList<String> sectionList = new ArrayList<String>(alphaIndexer.keySet());
            Collections.sort(sectionList);
            sections = sectionList.toArray(new String[sectionList.size()]);
        }
        notifyDataSetChanged();
    }
}
