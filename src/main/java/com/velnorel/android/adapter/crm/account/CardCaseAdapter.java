/*
 * Shows business-card rows from a list of string maps, one map per row, with the contact name,
 * account, job title and a card thumbnail. getView reuses rows through a holder stored in the view
 * tag, fills the text fields from map keys and hands the card id to showAvatarImg, which builds
 * and loads the image URL. Tapping the thumbnail opens EventBigImgsActivity on that single image,
 * and tapping the row passes the row's map to the listener set through setOnItemClickListener.
 * load appends to the held list and refresh replaces it; both trigger a redraw.
 */
package com.velnorel.android.adapter.crm.account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;

import java.util.List;
import java.util.Map;

public class CardCaseAdapter extends BaseAdapter{

	private Context _context;
	/**
	 * Held by reference, not copied, so load appends into the same list object that the
	 * constructor or refresh received.
	 */
	private List<Map<String,String>> _list;
	/**
	 * Null until setOnItemClickListener is called. getView attaches a row click handler only while
	 * this is set, so it must be set before rows are built for them to get one.
	 */
	private ItemClickListener _onItemClickListener;


	public CardCaseAdapter(Context context,List<Map<String,String>> list){
		this._context = context;
		this._list = list;
		_onItemClickListener = null;
	}

	public int getCount() {
		return this._list.size();
	}

	public Object getItem(int position) {
		return this._list.get(position);
	}

	public long getItemId(int position) {
		// The id is the row position, so a row's id changes whenever rows are inserted or removed
		// before it.
		return position;
	}
	
	/**
	 * 添加获取后的数据到list
	 */
	public void load(List<Map<String, String>> list) {
		// New rows go after the existing ones, so the positions of rows already shown stay the
		// same.
		this._list.addAll(list);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Refresh listdata
	 */
	public void refresh(List<Map<String,String>> list){
		 // Unlike load, the given list becomes the held list, so later load calls append into this
		 // list object.
		 this._list = list;
		 this.notifyDataSetChanged();
	}
	
	
	
	public View getView(int position, View convertView, ViewGroup parent) {

		final CardCaseViewHolder holder;
		final Map<String, String> item = (Map<String, String>) getItem(position);

		// A recycled row already carries its holder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.card_case_listview_item, null);
			holder = new CardCaseViewHolder();
			holder.contactName = (TextView) convertView.findViewById(R.id.card_case_listview_item_contact_tv);
			holder.cardImage = (ImageView) convertView.findViewById(R.id.card_case_listview_item_card_img);
			holder.accountName = (TextView) convertView.findViewById(R.id.card_case_listview_item_account_tv);
			holder.jobTitle = (TextView) convertView.findViewById(R.id.message_notity_listview_item_jobTitle_tv);
			convertView.setTag(holder);
		} else {
			holder = (CardCaseViewHolder) convertView.getTag();
		}
		
		// 联系人
		String contactName  = item.get("contactName");
		// 所属账户
		String accountName = item.get("accountId");
		// 职位
		String  jobTitle = item.get("jobTitle");
		// 名片
		final String  businessCard = item.get("businessCard");
		
		// Each field shows its map value, or is cleared when its key has no value in the map.
		if (contactName != null) {
			holder.contactName.setText(contactName);
		} else {
			holder.contactName.setText("");
		}
		
		if (accountName != null) {
			holder.accountName.setText(accountName);
		} else {
			holder.accountName.setText("");
		}
		if (jobTitle != null) {
			holder.jobTitle.setText(jobTitle);
		} else {
			holder.jobTitle.setText("");
		}

		
		showAvatarImg(businessCard, holder.cardImage);
        
		holder.cardImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The viewer gets a one-element array and starts at index 0. It receives the raw
				// businessCard value, not the sized URL that showAvatarImg builds.
				String[] photoUrls = {businessCard};
				Intent intent = new Intent(_context, EventBigImgsActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("photoUrls", photoUrls);
				_context.startActivity(intent);
			}
		});
		
		// 点击事件
		if (_onItemClickListener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_onItemClickListener.onClick(v, item);
				}
			});
		}

		return convertView;
	}

	private class CardCaseViewHolder {
		private TextView contactName;
		private ImageView cardImage;
		private TextView accountName;
	    private TextView jobTitle;
	}
	
	private void showAvatarImg(String businessCard, ImageView cardImg) {
        // A null or empty id shows default_avatar. Otherwise the URL is built from the image bucket domain,
        // the organization id, the id and size "w90", with default_avatar used while loading and on error.
        if (businessCard == null || "".equals(businessCard)){

                Picasso.with(_context)
                .load(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(cardImg);
            return;
        }
        String imgBucketDomain = WiseApplication.getImgBucketDomain();
        String organizationId = WiseApplication.getOrganizationId();
        String imgId = businessCard;
        String size = "w90";

        // With the size "w90", the URL asks for a small variant that fits the list thumbnail.
        String imgUrl = FileTransfer.buildImageUrl(imgBucketDomain, organizationId, imgId, size);
        int errorIconResourceId = R.drawable.default_avatar;
        int loadingIconResourceId = R.drawable.default_avatar;
        ImageLoader.displayImageWithError(_context, cardImg, imgUrl,
                loadingIconResourceId, errorIconResourceId);
    }
	
	
	
	

	/**
	 * 设置点击事件处理监听器
	 */
	public void setOnItemClickListener(ItemClickListener onItemClickListener){
		this._onItemClickListener = onItemClickListener;
	}
}
