/*
 * Shows saved drafts as list rows, each with the entity label, the modified time and up to four
 * content values. getView picks one content source per row: the record name if it has one,
 * otherwise the main data's JSON, otherwise the first detail map. Values that look like image
 * paths become a three-column photo grid, and tapping a photo opens a full-size viewer. Other
 * values become grey text views. Row clicks go to the ItemClickListener, which must be registered
 * before rows are bound.
 */
package com.velnorel.android.adapter.crm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.model.generic.DraftRecordData;
import com.velnorel.android.model.generic.DraftRecordEntity;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.NoScrollGridView;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 草稿箱适配器
 * 
 */
public class DraftRecordAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, build the text and grid views, read colours and start the photo viewer
	 * activity.
	 */
	private Context _context;

	/**
	 * Backs every row. load appends into this same list object, so the caller's list grows too,
	 * while refresh swaps in a new reference.
	 */
	private List<DraftRecordEntity> _list;

	// item监听
	private ItemClickListener _onItemClickListener;

	/********************************************
	 * itemClickListener接口定义区
	 ********************************************/
	public interface ItemClickListener {
		/**
		 * 单击事件回调函数。
		 * 
		 * @param view
		 *            被单击的View。
		 * @param entity
		 *            被单击的view对应的草稿记录。
		 */
		void onItemClick(View view, DraftRecordEntity entity);
	}

	/**
	 * 以参数的形式自定义数据显示形式
	 */
	public DraftRecordAdapter(Context context, List<DraftRecordEntity> notice) {
		this._context = context;
		this._list = notice;
		// While this stays null, getView attaches no click handler to any row.
		this._onItemClickListener = null;
	}

	@Override
	public int getCount() {
		return this._list.size();
	}

	@Override
	public DraftRecordEntity getItem(int index) {
		return this._list.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * Appends the new page to the list currently held, which is the one last given to the
	 * constructor or to refresh, then redraws.
	 */
	public void load(List<DraftRecordEntity> list) {
		_list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference without copying it, so a later load appends into the list passed
	 * here.
	 */
	public void refresh(List<DraftRecordEntity> list) {
		_list = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		/** 修改时间 */
		private TextView modifiedOnView;
		/** 实体名称 */
		private TextView entityLabelView;
		/** 内容区域 */
		private LinearLayout contentLayout;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// Inflates and caches child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.draft_record_listview_item, null);
			holder = new ViewHolder();
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.draft_record_item_layout_content_list_layout);
			holder.modifiedOnView = (TextView) convertView.findViewById(R.id.draft_record_item_layout_modifiedOn);
			holder.entityLabelView = (TextView) convertView.findViewById(R.id.draft_record_item_layout_entityLabel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DraftRecordEntity entity = getItem(index);
		String entityLabel = entity.getEntityLabel();
		String modifiedOn = entity.getModifiedOn();
		// A null label or time leaves that TextView as it was, so a recycled row keeps the text it
		// showed before.
		if (entityLabel != null) {
			holder.entityLabelView.setText(entityLabel);
		}

		if (modifiedOn != null) {
			holder.modifiedOnView.setText(modifiedOn);
		}
		// Recycled rows still hold the previous entry's content views; without this clear, each
		// bind would add more.
		holder.contentLayout.removeAllViews();
		String recordName = entity.getRecordName();
		// A non-empty record name wins and is the only content shown; otherwise the main data and
		// then the detail rows are tried.
		if (recordName == null || "".equals(recordName)) {
			DraftRecordData data = entity.getMainData();
			List<Map<String, String>> detailList = entity.getDetailData();

			// Falls back to the detail rows when main data is missing or its entity JSON is null
			// or empty.
			if (data == null || data.getEntityData() == null || "".equals(data.getEntityData())) {
				if (detailList != null && detailList.size() > 0) {
					// Only the first detail map is shown, in its key iteration order.
					Map<String, String> dataMap = detailList.get(0);
					int num = 0;
					Set<String> keys = dataMap.keySet();
					for (String key : keys) {
						String value = dataMap.get(key);
						// Empty values and the translated "pickListNoSelrct" placeholder are
						// skipped and do not count toward the limit.
						if (value == null || "".equals(value) || LanguageManager.translate("pickListNoSelrct").equals(value))
							continue;

						// A value counts as a picture only if it starts with "/" and contains .png
						// or .jpg in all-lower or all-upper case. For example, "/a/b.Jpg" is shown
						// as text.
						if (value.startsWith("/") && (value.contains(".png") || value.contains(".jpg") || value.contains(".PNG") || value.contains(".JPG"))) {
							View picView = buildPictureFieldValueTV(value);
							holder.contentLayout.addView(picView);
						} else {
							String realValue = value;
							// When a companion "key-dValue" entry exists, its text is shown in
							// place of the raw value.
							if (dataMap.containsKey(key + "-dValue"))
								realValue = dataMap.get(key + "-dValue");
							TextView fieldTv = buildFieldValueTV(realValue);
							holder.contentLayout.addView(fieldTv);
						}
						// Checked after adding, so at most four views appear: num is 0, 1, 2, then
						// 3 at the fourth value, which breaks.
						if (num > 2)
							break;
						num++;
					}
				}
			} else {
				String _entityData = data.getEntityData();
				LogUtils.log("entityData", _entityData.toString());
				JSONObject jsonObj;
				try {
					// The entity data is parsed as JSON and flattened to a string map by JsonUtils
					// before the same filtering as above.
					jsonObj = new JSONObject(new String(_entityData));
					LogUtils.log("entityData", jsonObj.toString());
					Map<String, String> dataMap = JsonUtils.jsonToMap(jsonObj.toString());
					List<Map<String, String>> items = new ArrayList<Map<String, String>>();
					int num = 0;
					Set<String> keys = dataMap.keySet();
					for (String key : keys) {
						// Keys with these suffixes are only companions of another key, so they are
						// never shown as values of their own.
						if (key.endsWith("-value") || key.endsWith("-dValue"))
							continue;
						String value = dataMap.get(key);

						if (value == null || "".equals(value) || LanguageManager.translate("pickListNoSelrct").equals(value)) {
							continue;
						}

						if (value.startsWith("/")
								&& (value.contains(".png") || value.contains(".jpg") || value.contains(".PNG") || value.contains(".JPG"))) {
							View picView = buildPictureFieldValueTV(value);
							holder.contentLayout.addView(picView);
						} else {
							String realValue = value;
							if (dataMap.containsKey(key + "-dValue"))
								realValue = dataMap.get(key + "-dValue");
							TextView fieldTv = buildFieldValueTV(realValue);
							holder.contentLayout.addView(fieldTv);
						}
						if (num > 2)
							break;
						num++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			TextView nameTV = buildFieldValueTV(recordName);
			holder.contentLayout.addView(nameTV);
		}
		// The handler captures this row's entity, so it is set again on every bind to match the
		// recycled row.
		if (_onItemClickListener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					_onItemClickListener.onItemClick(v, entity);
				}
			});
		}

		return convertView;
	}

	/**
	 * Builds one grey 14sp text view that shows at most three lines and ends with an ellipsis.
	 */
	private TextView buildFieldValueTV(String fieldValue) {
		TextView fieldTv = new TextView(_context);
		fieldTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		fieldTv.setTextColor(_context.getResources().getColor(R.color.gray));
		fieldTv.setMaxLines(3);
		fieldTv.setEllipsize(TextUtils.TruncateAt.END);
		fieldTv.setText(fieldValue);
		android.widget.RelativeLayout.LayoutParams tvParams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// The margins are 6, 2, 2 and 2 times the pixel value DensityUtils gives for one dip, so
		// the left inset is the widest.
		int space = DensityUtils.dip2px(_context, 1);
		tvParams.setMargins(space * 6, space * 2, space * 2, space * 2);
		fieldTv.setLayoutParams(tvParams);
		return fieldTv;
	}

	/**
	 * 处理用户头像图片显示
	 * 
	 * @param photoUrl
	 * @param pictureView
	 */
	private void showAvatarImg(final String photoUrl, final ImageView pictureView) {
		if (photoUrl != null && !"".equals(photoUrl)) {
			String url = FileTransfer.buildImageUrl(WiseApplication.getImgBucketDomain(), WiseApplication.getOrganizationId(), photoUrl, "w90");
			ImageLoader.displayImage(_context, pictureView, url, R.drawable.default_avatar, R.drawable.default_avatar);
		} else {
			Picasso.with(this._context).load(R.drawable.default_avatar).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(pictureView);
		}
	}

	/**
	 * Only rows bound after this call get the click handler; call notifyDataSetChanged to apply it
	 * to visible rows.
	 */
	public void setOnItemClickListener(ItemClickListener listener) {
		this._onItemClickListener = listener;
	}

	private void selectFileOpenMode(String filePathName, boolean openOriginal) {
		FileOpener fileOpener = new FileOpener(_context);
		fileOpener.openFile(_context, filePathName, openOriginal);
	}

	/**
	 * Wraps one path string, which may hold several paths joined by FileTransfer.barPattern, in a
	 * non-scrolling three-column grid.
	 */
	private View buildPictureFieldValueTV(String photoFileUrl) {
		// 图片区域
		RelativeLayout.LayoutParams geventsParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The side margins are raw pixels, while the top margin is converted from 10 dip.
		geventsParent.leftMargin = 10;
		geventsParent.rightMargin = 10;
		geventsParent.topMargin = DensityUtils.dip2px(_context, 10);
		NoScrollGridView noScrollgridview = new NoScrollGridView(_context);
		noScrollgridview.setNumColumns(3);
		noScrollgridview.setHorizontalSpacing(DensityUtils.dip2px(_context, 5));
		noScrollgridview.setVerticalSpacing(DensityUtils.dip2px(_context, 5));
		noScrollgridview.setLayoutParams(geventsParent);
		String[] photoUrls = null;
		// A null or blank string gives back a grid with no adapter, so nothing is shown.
		if (photoFileUrl != null && !"".equals(photoFileUrl.trim())) {
			photoUrls = photoFileUrl.split(FileTransfer.barPattern);
			showMultiplePhoto(photoUrls, noScrollgridview);
		}
		return noScrollgridview;
	}

	private void showMultiplePhoto(final String[] photoUrls, GridView gridview) {

		gridview.setAdapter(new EventListPhotoGridViewAdapter(_context, photoUrls));
		// A tap starts EventBigImgsActivity with the tapped index and the whole path array, so the
		// viewer can page through every photo.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(_context, EventBigImgsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("photoUrls", photoUrls);
				_context.startActivity(intent);
			}
		});
	}
}
