/*
 * Feeds a list view of group members sorted by sort key, with a letter header on the first row of
 * each letter. The constructor sorts the given list in place and records, for each letter, the
 * first position that carries it. It also fills the static allNameIndex with user-id-to-position
 * entries and hands the letter map to the QuickAlphabeticBar so the bar can jump to positions.
 * getAlpha turns a sort key into its header letter and is used both for that index and in getView
 * to decide whether a row shows its header.
 */
package com.velnorel.android.activity.rongcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.model.crm.account.ContactBean;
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

public class RongGroupMembersListAdapter extends android.widget.BaseAdapter {

	private LayoutInflater inflater;
	private Context ctx;
	private List<ContactBean> contactList;
	private String[] sections;
	private HashMap<String, Integer> alphaIndexer;

	/**
	 * Static, so each new adapter replaces it and every instance shares it. Entries skip null or
	 * empty user ids.
	 */
	public static Map<String, Integer> allNameIndex; // 用户ID对应的列表位置

	public RongGroupMembersListAdapter(Context context,
			List<ContactBean> contactList, QuickAlphabeticBar bar) {
		super();
		if (context != null) {
			ctx = context;
			this.inflater = LayoutInflater.from(context);
			// sortUserData sorts the caller's list in place and returns that same list, so the
			// positions indexed below over contactList match the rows this adapter shows.
			this.contactList = sortUserData(contactList);
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[contactList.size()];
			allNameIndex = new HashMap<String, Integer>();

			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).getUserId() != null
						&& !contactList.get(i).getUserId().equals(""))
					allNameIndex.put(contactList.get(i).getUserId(), i);

				String currentStr = getAlpha(contactList.get(i).getSortKey());
				// Only the first position for each letter is kept: sort keys "alice", "bill" and
				// "bob" give A at 0 and B at 1.
				if (!alphaIndexer.containsKey(currentStr)) {
					alphaIndexer.put(currentStr, i);
				}

			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);
			Collections.sort(sectionList);
			// The array sized by the contact count above is replaced by one holding only the
			// sorted distinct letters.
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
			bar.setAlphaIndexer(alphaIndexer);
		}
	}

	/**
	 * 联系人排序
	 */
	private List<ContactBean> sortUserData(List<ContactBean> list) {

		// Uses plain String.compareTo order, so it is case-sensitive, and "★" sorts after all
		// ASCII letters.
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object obj1, Object obj2) {

				ContactBean firstContact = (ContactBean) obj1;
				ContactBean secondContact = (ContactBean) obj2;
				String firstKey = firstContact.getSortKey();
				String secondKey = secondContact.getSortKey();
				int flag = 0;
				if (firstKey.compareTo(secondKey) < 0) {
					flag = -1;
				} else if (firstKey.compareTo(secondKey) == 0) {
					flag = 0;
				} else if (firstKey.compareTo(secondKey) > 0) {
					flag = 1;
				}
				return flag;
			}
		});

		return list;
	}

	/**
	 * Takes the new list without sorting it and adds only letters not yet in alphaIndexer. Letters
	 * already indexed keep their earlier positions, and allNameIndex and sections are not rebuilt.
	 */
	public void notifyDataChanged(List<ContactBean> contactList) {
		this.contactList = contactList;
		if (this.contactList != null)
			for (int i = 0; i < this.contactList.size(); i++) {
				String currentStr = getAlpha(this.contactList.get(i)
						.getSortKey());
				if (!alphaIndexer.containsKey(currentStr)) {
					alphaIndexer.put(currentStr, i);
				}

			}
		this.notifyDataSetChanged();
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

	/**
	 * Removes the item from the backing list without notifying the view, so call
	 * notifyDataSetChanged or notifyDataChanged afterwards for the list to redraw.
	 */
	public void remove(int position) {
		contactList.remove(position);
		return;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MembersViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rong_contacts_send_list_item_view,null);
			holder = new MembersViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.qcb);
			holder.alphaView = (TextView) convertView.findViewById(R.id.AddressBook$tvAlpha);
			holder.nameView = (TextView) convertView.findViewById(R.id.AddressBook$tvUserName);
			holder.checkView = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (MembersViewHolder) convertView.getTag();
		}

		ContactBean person = contactList.get(position);
		String name = person.getDisplayName();

		// 显示姓名
		holder.nameView.setText(name);

		// 显示头像
		// 首先取出对应的头像
		String image = person.getHeadImg();
		// A member whose sort key is "★" gets the group portrait instead of a personal avatar.
		if("★".equals(person.getSortKey())){
			holder.avatar.setImageResource(R.drawable.rc_default_group_portrait);
		}else{
			showAvatarImg(image,holder.avatar);
		}		

		// 设置字母
		String currentStr = getAlpha(person.getSortKey());// 获取当前的名字对应的首字母
		// Position 0 compares against " ", which getAlpha never returns, so the first row always
		// shows its header. Later rows show it only when their letter differs from the letter of
		// the row above.
		String previewStr = (position - 1) >= 0 ? getAlpha(contactList.get(position - 1).getSortKey()) : " ";

		// The check mark in this shared row layout is hidden on every row.
		holder.checkView.setVisibility(View.GONE);
		
		if (!previewStr.equals(currentStr)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(currentStr);
		} else {
			holder.alphaView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void showAvatarImg(String userImg,ImageView avatarView) {
		if(userImg != null && !"".equals(userImg)){
			// 设置存储头像图片容器的tag标签
			String img = FileTransfer.getThumbnailUrl(userImg);
			// The tag holds the thumbnail URL, while ImageLoader loads the original head image
			// path with default_avatar as both placeholder and error image.
			avatarView.setTag(img);
			
			ImageLoader.displayImage(ctx, avatarView, userImg,
					R.drawable.default_avatar,R.drawable.default_avatar);
		}else{
			Picasso.with(ctx).load(R.drawable.default_avatar)
				.placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);
		}
	}

	private static class MembersViewHolder {
		ImageView avatar;
		TextView alphaView;
		TextView nameView;
		ImageView checkView;
	}

	/**
	 * Returns "★" for that key, and "#" for a null or blank key or one whose first non-space
	 * character is not an ASCII letter. Otherwise it returns that character upper-cased, so "
	 * zoe" gives "Z" and "9x" gives "#".
	 */
	private String getAlpha(String str) {
		String sortKey = "";
		if ("★".equals(str)) {
			sortKey = "★";
		} else {
			if (str == null) {
				return "#";
			}
			if (str.trim().length() == 0) {
				return "#";
			}
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				sortKey = (c + "").toUpperCase();
			} else {
				sortKey = "#";
			}
		}

		return sortKey;

	}
}
