/*
 * Feeds a list view with one row per group, showing its name and portrait. The list is replaced
 * through notifyDataChanged, and rows are recycled through a holder kept in the view tag. getView
 * chooses the portrait path: an empty string sets the default group drawable directly, and
 * anything else goes through showAvatarImg. That method builds the full image URL from the
 * application's bucket domain and organization id.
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
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.rongim.RongGroup;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;

import java.util.List;

public class RongGroupListAdapter extends android.widget.BaseAdapter {

	private LayoutInflater inflater;
	private Context ctx;
	private List<RongGroup> contactList;
	private String imgBucketDomain;
	private String organizationId;

	/**
	 * When context is null nothing is assigned, so the list stays null and getCount reports 0
	 * rows.
	 */
	public RongGroupListAdapter(Context context, List<RongGroup> contactList) {
		super();
		if (context != null) {
			ctx = context;
			this.inflater = LayoutInflater.from(context);
			this.contactList = contactList;

		}
	}

	public void notifyDataChanged(List<RongGroup> contactList) {
		this.contactList = contactList;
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
		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rong_group_list_item_view,null);
			holder = new GroupViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.rong_qcb);
			holder.nameView = (TextView) convertView.findViewById(R.id.rong_group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		RongGroup groupBean = contactList.get(position);
		String name = groupBean.getName();

		// 显示群组名称
		holder.nameView.setText(name);

		// 显示头像
		// 首先取出对应的头像
		String image = groupBean.getPortrait();
		// Only the empty string takes this branch. A null portrait reaches showAvatarImg and gets
		// the same default drawable through Picasso.
		if("".equals(image)){
			holder.avatar.setImageResource(R.drawable.rc_default_discussion_portrait);	
		}else{
			showAvatarImg(image,holder.avatar);
		}

		return convertView;
	}

	private void showAvatarImg(String userImg,ImageView avatarView) {
		if(userImg != null && !"".equals(userImg)){
			// 设置存储头像图片容器的tag标签
			String img = FileTransfer.getThumbnailUrl(userImg);
			// The tag holds the thumbnail URL, while the image actually loaded is the one built
			// below with the "w720" size.
			avatarView.setTag(img);
			// 获取存储文件的bucket域名
			imgBucketDomain = WiseApplication.getImgBucketDomain();
			// 获取当前用户的organizationId--公司id
			organizationId = WiseApplication.getOrganizationId();
			// 拼接用户头像地址
			String imgPath = FileTransfer.buildImageUrl(
					imgBucketDomain, organizationId, userImg, "w720");
			ImageLoader.displayImage(ctx, avatarView, imgPath,
					R.drawable.rc_default_discussion_portrait,R.drawable.rc_default_discussion_portrait);
		}else{
			Picasso.with(ctx).load(R.drawable.rc_default_discussion_portrait)
				.placeholder(R.drawable.rc_default_discussion_portrait).error(R.drawable.rc_default_discussion_portrait).into(avatarView);
		}
	}

	private static class GroupViewHolder {
		ImageView avatar;
		TextView nameView;
	}
}
