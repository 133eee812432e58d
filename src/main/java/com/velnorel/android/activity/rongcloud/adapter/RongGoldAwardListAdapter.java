/*
 * Feeds a list view with rows for received gold awards, each row built from a map of string
 * values. The caller supplies or replaces the list through the constructor and notifyDataChanged.
 * getView fills a new or recycled row from the map at that position and keeps the row's views in a
 * holder stored as the row's tag. The row layout is shared with group list rows, so getView hides
 * the group part and shows the award part. The avatar comes from the user info that AppSession
 * holds for the award's user id.
 */
package com.velnorel.android.activity.rongcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnorel.android.R;
import com.velnorel.android.activity.rongcloud.AppSession;
import com.velnorel.android.model.rongim.UserInfos;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.HashMap;
import java.util.List;

/**
 * 领取的红包
 */
public class RongGoldAwardListAdapter extends android.widget.BaseAdapter {

	private LayoutInflater inflater;
	private Context ctx;
	private List<HashMap<String, String>> goldAwardList;
	private String imgBucketDomain;
	private String organizationId;

	/**
	 * When context is null nothing is assigned, so the list stays null and getCount reports 0
	 * rows.
	 */
	public RongGoldAwardListAdapter(Context context, List<HashMap<String, String>> goldAwardList) {
		super();
		if (context != null) {
			ctx = context;
			this.inflater = LayoutInflater.from(context);
			this.goldAwardList = goldAwardList;

		}
	}

	public void notifyDataChanged(List<HashMap<String, String>> goldAwardList) {
		this.goldAwardList = goldAwardList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goldAwardList == null ? 0 : goldAwardList.size();
	}

	@Override
	public Object getItem(int position) {
		return goldAwardList.get(position);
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
		goldAwardList.remove(position);
		return;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoldAwardViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rong_group_list_item_view,null);
			holder = new GoldAwardViewHolder();
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.rong_group_list_item_layout);
			holder.awardLayout = (RelativeLayout) convertView.findViewById(R.id.rong_gold_award_layout);
			holder.usernameView = (TextView) convertView.findViewById(R.id.rong_receive_gold_username);
			holder.numView = (TextView) convertView.findViewById(R.id.rong_receive_gold_num);
			holder.timeView = (TextView) convertView.findViewById(R.id.rong_receive_gold_time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.rong_qcb);
			convertView.setTag(holder);
		} else {
			holder = (GoldAwardViewHolder) convertView.getTag();
		}
		// These visibility settings run for new and recycled rows alike, because the shared layout
		// also carries the group-row part, which must stay hidden here.
		holder.itemLayout.setVisibility(View.GONE);
		holder.awardLayout.setVisibility(View.VISIBLE);
		holder.avatar.setPadding(10, 0, 0, 0);
		
		HashMap<String, String> goldAwardMap = goldAwardList.get(position);
		
		String userName = goldAwardMap.get("goldUserName");
		// The amount text is the goldNum value followed directly by the translated "gold" word,
		// for example "5" followed by that word.
		String num = goldAwardMap.get("goldNum")+LanguageManager.translate("gold");
		String time = goldAwardMap.get("goldTime");
		
		// 显示名称
		holder.usernameView.setText(userName);
		holder.numView.setText(num);
		holder.timeView.setText(time);
		
		 //显示头像
		String userId = goldAwardMap.get("goldUserId");
		// Every "027-" in the id is removed before the AppSession lookup. When no user info is
		// found, the avatar view is not touched.
		userId = userId.replace("027-", "");
		UserInfos userInfo = AppSession.getInstance().getUserInfo(userId);
		if(userInfo != null){
			String image = userInfo.getPortrait();
			showAvatarImg(image,holder.avatar);
		}

		return convertView;
	}

	/**
	 * A non-empty portrait goes to ImageLoader with the default head as both placeholder and error
	 * image. A null or empty portrait loads the default head through Picasso.
	 */
	private void showAvatarImg(String headImg,ImageView avatarView) {
		if(headImg != null && !"".equals(headImg)){	
			ImageLoader.displayImage(ctx, avatarView, headImg,
					R.drawable.slidmain_user_head,R.drawable.slidmain_user_head);
		}else{
			Picasso.with(ctx).load(R.drawable.slidmain_user_head)
				.placeholder(R.drawable.slidmain_user_head).error(R.drawable.slidmain_user_head).into(avatarView);
		}
	}

	private static class GoldAwardViewHolder {
		LinearLayout itemLayout;
		TextView usernameView;
		ImageView avatar;
		RelativeLayout awardLayout;
		TextView numView;
		TextView timeView;
	}
}
