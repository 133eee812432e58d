/*
 * Shows exchangeable gifts as grid cells with a picture, a description, a gold price and an
 * exchange button. Each cell reads its data from a string map by the keys "photoFileUrl",
 * "description" and "goldValue". Button taps go to the ButtonClickListener given at construction,
 * together with the cell's position, parent and map. setData swaps the whole list and redraws.
 */
package com.velnorel.android.adapter.crm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Description: 礼品
 * 
 */
public class GoldExchangeGridViewAdapter extends BaseAdapter {

	private Context _context;
	private ArrayList<HashMap<String, String>> _dataList;
	private ButtonClickListener _buttonClickListener;
	/**
	 * Shared across calls and overwritten on every getView, so it only stays valid during the
	 * current bind.
	 */
	ViewHolder viewHolder;
	private LayoutInflater layoutInflater;

	/**
	 * 以参数的形式自定义数据显示形式
	 */
	public GoldExchangeGridViewAdapter(Context context, ArrayList<HashMap<String, String>> _moduleForTaskStart, ButtonClickListener buttonClickListener) {
		this._context = context;
		this._dataList = _moduleForTaskStart;
		this._buttonClickListener = buttonClickListener;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference and redraws every cell.
	 */
	public void setData(ArrayList<HashMap<String, String>> dataList) {
		this._dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this._dataList.size();
	}

	@Override
	public Object getItem(int index) {
		return this._dataList.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	public View getView(final int position, View converView, final ViewGroup group) {

		if (null == converView) {
			// Inflates without a parent, so the grid applies its own layout params to the cell.
			converView = layoutInflater.inflate(R.layout.gold_exchange_acticity_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.pictureView = (ImageView) converView.findViewById(R.id.gold_exchange_acticity_gridview_item_picture);
			viewHolder.titleView = (TextView) converView.findViewById(R.id.gold_exchange_acticity_gridview_item_title);
			viewHolder.conversionPriceView = (TextView) converView.findViewById(R.id.gold_exchange_acticity_gridview_item_conversion_price);
			viewHolder.conversionButton = (Button) converView.findViewById(R.id.gold_exchange_acticity_gridview_item_conversion_btn);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		final HashMap<String, String> item = _dataList.get(position);
		String photoUrl = item.get("photoFileUrl");
		viewHolder.titleView.setText(item.get("description"));
		// Plain string concatenation: a missing "goldValue" shows as "null" before the translated
		// unit.
		viewHolder.conversionPriceView.setText(item.get("goldValue") + LanguageManager.translate("gold"));
		showCacheImg(photoUrl, viewHolder.pictureView);
		// The listener is fixed at construction. If it is null, no button ever gets a handler.
		if (null != _buttonClickListener) {
			viewHolder.conversionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Captures this cell's position and map, so the handler is set again each time
					// a recycled cell is rebound.
					_buttonClickListener.onClick(position, group, item);
				}
			});
		}
		return converView;
	}

	private void showCacheImg(String photoUrl, ImageView pictureView) {
		// A null or empty URL loads nothing, so a recycled cell's ImageView keeps whatever it last
		// showed.
		if (!"".equals(photoUrl) && photoUrl != null) {
			// Requests the "w180" size variant from the image bucket for this organization, with
			// the default avatar as placeholder and error image.
			String url = FileTransfer.buildImageUrl(WiseApplication.getImgBucketDomain(), WiseApplication.getOrganizationId(), photoUrl, "w180");
			ImageLoader.displayImage(_context, pictureView, url, R.drawable.default_avatar, R.drawable.default_avatar);
		}
	}

	public interface ButtonClickListener {

		public void onClick(int position, ViewGroup group, HashMap<String, String> map);

	}

	class ViewHolder {

		ImageView pictureView;
		TextView titleView, conversionPriceView;
		Button conversionButton;

	}
}
