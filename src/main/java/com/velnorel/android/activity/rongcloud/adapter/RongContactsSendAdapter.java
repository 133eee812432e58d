/*
 * Feeds a contact-picker ListView: contacts are sorted by sort key, a "★" header entry and recent
 * contacts may be put in front, and each row shows an avatar, a name, a letter header and a check
 * mark. initAdapterData builds four things that getView later reads by row position: the list, the
 * selection map, the user-id-to-position map and the letter index it hands to the
 * QuickAlphabeticBar. isSelected and allNameIndex are static, so each adapter that is built
 * replaces the maps other code reads through the class.
 */
package com.velnorel.android.activity.rongcloud.adapter;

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
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class RongContactsSendAdapter extends BaseAdapter {
	/**
	 * Keys are row positions in contactList, so they match rows only while the list keeps its
	 * order.
	 */
	public static Map<Integer, Boolean> isSelected;
	private List<ContactBean> contactList = null;
	private List<ContactBean> recentContactsList = null;
	private Context ctx = null;
	private boolean isGroupChat = false;
	private boolean isAuditFlow = false;
	private LayoutInflater inflater = null;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * Maps a user id to its row position after sorting and insertions; rows with a null or empty
	 * id are left out.
	 */
	public static Map<String, Integer> allNameIndex;
	/**
	 * Ids whose check mark shows as already selected; when this is non-null, sortUserData also
	 * adds no header row.
	 */
	private ArrayList<String> selectedIdList;
	private Bitmap defaultHeaderImg;

	private String imgBucketDomain;
	private String organizationId;
	
    private static class ViewHolder {
        ImageView avatar;
        TextView alphaText;
        TextView nameText;
        ImageView checkBox;
    }
    
	/**
	 * 
	 * notifyDataChanged:刷新界面
	 * 
	 * @param user
	 */
	public void notifyDataChanged(final List<ContactBean> user) {
		// Rebuilds the selection from each bean's selected flag but keeps the existing
		// alphaIndexer entries, so a letter already indexed keeps its earlier position; the new
		// list is not sorted here.
		contactList = user;
		if (contactList != null) {
			for (int i = 0; i < contactList.size(); i++) {
				isSelected.put(i, false);
				if (contactList.get(i).getSelected() == 1) {
					isSelected.put(i, true);
				}
				String contactBeanAlpha = getAlpha(contactList.get(i).getSortKey());// 取第一个首字母
				if (!(alphaIndexer.containsKey(contactBeanAlpha))) {
					alphaIndexer.put(contactBeanAlpha, i);// 存入map中，key为首字母字符串，value为首字母在listview中位置
				}
			}
		}
		notifyDataSetChanged();
	}

	public RongContactsSendAdapter(Context context, List<ContactBean> list,
			QuickAlphabeticBar alpha, boolean flag, ArrayList<String> selectIds) {
		initAdapterData(context, list, alpha, flag, selectIds, null);
	}

	public RongContactsSendAdapter(Context context, List<ContactBean> list,
			QuickAlphabeticBar alpha, boolean flag, ArrayList<String> selectIds, List<ContactBean> recentContacts) {
		initAdapterData(context, list, alpha, flag, selectIds, recentContacts);
	}
	
    /**
     * Can be used for audit flow
     */
	public RongContactsSendAdapter(Context context, List<ContactBean> list,
			QuickAlphabeticBar alpha, boolean flag, ArrayList<String> selectIds, boolean auditFlow) {
		// Set before initAdapterData because sortUserData reads it to decide whether to add the
		// header row.
		isAuditFlow = auditFlow;
		initAdapterData(context, list, alpha, flag, selectIds, null);
	}

	private void initAdapterData(Context context, List<ContactBean> list,
			QuickAlphabeticBar alpha, boolean flag, ArrayList<String> selectIds, List<ContactBean> recentContacts) {
		if (context != null) {
			this.ctx = context;
			inflater = LayoutInflater.from(context);
			this.isGroupChat = flag;
			this.selectedIdList = selectIds;
			recentContactsList = recentContacts; //最近联系人
			
			// Sorts the caller's list in place and may insert rows into it, so the loop below
			// walks that same enlarged list and its indexes match contactList.
			contactList = sortUserData(list);

			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			isSelected = new HashMap<Integer, Boolean>();
			allNameIndex = new HashMap<String, Integer>();

			defaultHeaderImg = BitmapSampler.decodeSampledBitmap(
					ctx.getResources(), R.drawable.default_avatar, 60, 60);
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
				if (!"".equals(list.get(i).getUserId()) && list.get(i).getUserId() != null) {
					allNameIndex.put(list.get(i).getUserId(), i);
				}
				if (list.get(i).getSelected() == 1) {
					isSelected.put(i, true);
				}
				String currentStr = getAlpha(list.get(i).getSortKey());
				// Keeps only the first index at which each letter appears, for example A→3 when
				// index 3 is the first row whose key starts with A; the bar jumps to that row.
				if (!(alphaIndexer.containsKey(currentStr))) {
					alphaIndexer.put(currentStr, i);
				}
			}

			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);
			// Letters end up in plain string order, so "#" sorts before "A" to "Z" and "★" after
			// them.
			Collections.sort(sectionList);

			sections = new String[sectionList.size()];

			sectionList.toArray(sections);

			alpha.setAlphaIndexer(alphaIndexer);

		}
	}

	private List<ContactBean> sortUserData(List<ContactBean> contactBeans) {

		// Uses String.compareTo, which is case-sensitive, so "Zhao" sorts before "adam".
		Collections.sort(contactBeans, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				String firstKey = ((ContactBean) o1).getSortKey();
				String secondKey = ((ContactBean) o2).getSortKey();
				if (firstKey.compareTo(secondKey) < 0) {
					return -1;
				} else if (firstKey.compareTo(secondKey) != 0
						&& firstKey.compareTo(secondKey) > 0) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		// The header is added only outside audit flow and when no preselected ids were given;
		// group chats get a "choiceGroup" header, and other chats get a "myDiscussionGroup" header
		// followed by recent contacts.
		if (isAuditFlow == false && selectedIdList == null ){  // not for audit flow
        	// set group conversation or discussion group conversation
        	ContactBean tempCollectData = new ContactBean();
        	if (isGroupChat == true) {
    			tempCollectData.setDisplayName(LanguageManager.translate("choiceGroup"));
    			tempCollectData.setSortKey("★");
				contactBeans.add(0, tempCollectData);
			}else {
    			tempCollectData.setDisplayName(LanguageManager.translate("myDiscussionGroup"));
    			tempCollectData.setSortKey("★");
				contactBeans.add(0, tempCollectData);
				setRecentContacts(contactBeans);   // 设置最近联系人
			}  
        }
		return contactBeans;
	}
	
    /**
     * 把最近联系人放在列表中
     *     
     * @param contactBeans
     */
	private void setRecentContacts(List<ContactBean> contactBeans) {
		// Inserts the recent contacts at 1, 2, 3… in their given order, between the header at 0
		// and the sorted contacts; for example, recents [A, B] land at 1 and 2.
		if (recentContactsList != null && recentContactsList.size() > 0) {
			int length = 1;
        	for (ContactBean temp: recentContactsList) {
        		contactBeans.add(length, temp);
        		length += 1;
			}        		
		} 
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

	public void remove(int position) {
		// Removes the row only from contactList; isSelected keys are not shifted, and the view is
		// not redrawn until notifyDataSetChanged is called.
		contactList.remove(position);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rong_contacts_send_list_item_view, null);
            
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
            holder.alphaText = (TextView) convertView.findViewById(R.id.AddressBook$tvAlpha);
            holder.nameText = (TextView) convertView.findViewById(R.id.AddressBook$tvUserName);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        ContactBean contactBean = contactList.get(position);
        String name = contactBean.getDisplayName();
        
        holder.nameText.setText(name);
        
        // 群组项显示默认群头像，其他显示联系人头像
        String faceImage = contactBean.getHeadImg();
        if ("★".equals(contactBean.getSortKey())) {
        	holder.avatar.setImageResource(R.drawable.rc_default_group_portrait);
        }else {
        	showAvatarImg(faceImage, holder.avatar);	
		}

        String currentStr = getAlpha(contactBean.getSortKey());
        String previewStr = " ";
        // Row 0 compares against " ", so it normally shows its letter header.
        if (position - 1 >= 0) {
            previewStr = getAlpha(contactList.get(position - 1).getSortKey());
        }
        
        // && binds tighter than ||, so the check mark shows for every row in audit flow and for
        // the non-header rows in a group chat.
        if (isGroupChat == true&&!"★".equals(contactBean.getSortKey())||isAuditFlow) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // A checked row whose id is in selectedIdList once the "027-" prefix is removed gets
            // the selected icon; other checked rows get the select icon, and unchecked rows get
            // the uncheck icon.
            if (isSelected.get(position)) {
                 if (selectedIdList!= null && selectedIdList.contains(contactBean.getUserId().replace("027-", ""))) {
                     holder.checkBox.setImageResource(R.drawable.rong_item_check_selected);
                } else {
                    holder.checkBox.setImageResource(R.drawable.rong_item_check_select);
                }
            } else {
            	holder.checkBox.setImageResource(R.drawable.rong_item_check_uncheck);
            }
        }else {
          	holder.checkBox.setVisibility(View.GONE);
		}
        
        // A letter header appears only where the letter changes from the row above; for example,
        // rows "Adam", "Amy", "Bob" show A, nothing, B.
        if (!previewStr.equals(currentStr)) {
        	holder.alphaText.setVisibility(View.VISIBLE);
        	holder.alphaText.setText(currentStr);
        }else {
        	holder.alphaText.setVisibility(View.GONE);
		}
        
        return convertView;
    }
    
	private void showAvatarImg(String faceImage, ImageView imageView) {
		if (faceImage != null && !"".equals(faceImage)) {
			// The tag holds the thumbnail URL, while the image loads from the w720 URL built from
			// the current bucket domain and organization id, with the default avatar shown on
			// failure.
			imageView.setTag(FileTransfer.getThumbnailUrl(faceImage));	
			imgBucketDomain = WiseApplication.getImgBucketDomain();
			organizationId = WiseApplication.getOrganizationId();
			String imgUrl = FileTransfer
					.buildImageUrl(imgBucketDomain, organizationId,
							faceImage, "w720");
			ImageLoader.displayImageWithError(ctx,imageView, imgUrl, R.drawable.default_avatar, R.drawable.default_avatar);
		} else {
			Picasso
					.with(ctx)
					.load(R.drawable.default_avatar)
					.placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar)
					.into(imageView);
		}
	}
    
	private String getAlpha(String str) {
		String conversionStr = "";
		// "★" and the translated recent-contacts label map to themselves, and null or blank keys
		// map to "#"; otherwise the first non-space character gives an uppercase letter if it is
		// A–Z or a–z, else "#", so " li" gives "L" and "3x" gives "#".
		if ("★".equals(str)) {
			conversionStr = "★";
		}else if (LanguageManager.translate("recentContacts").equals(str)) {
			conversionStr = LanguageManager.translate("recentContacts");
		}
		
		else if (str == null) {
			conversionStr = "#";
		} else if (str.trim().length() == 0) {
			conversionStr = "#";
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				conversionStr = (c + "").toUpperCase();
			} else {
				conversionStr = "#";
			}

		}
		return conversionStr;
	}
}
