/*
 * Keeps a list of editable form sections in step with a list of row maps and serves them to an
 * Android list. setDataList takes a list whose newest row is last, builds one section view for
 * that row through the section creator, and fills its components from the row's values. getView
 * hands back prebuilt views by position and caches them by the row's id value. It also gives new
 * and saved rows different borders and numbers them. The data list and the view list are
 * positional twins, so appends and deletions must touch both at the same index.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.layout.components.customizable.AttachmentComponent;
import com.velnorel.android.layout.components.customizable.BooleanComponent;
import com.velnorel.android.layout.components.customizable.LocationComponent;
import com.velnorel.android.layout.components.customizable.LookupComponent;
import com.velnorel.android.layout.components.customizable.MobileBaseLayoutComponent;
import com.velnorel.android.layout.components.customizable.PickListComponent;
import com.velnorel.android.layout.components.customizable.PictureComponent;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.i18n.FileTransfer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows are prebuilt section views rather than recycled ones; convertView is ignored.
 */
public class CustomizableEditListAdapter extends BaseAdapter {
	private String idFieldName;
	/**
	 * Views held in the same order as dataList; getView reads them by position, so its size must
	 * match.
	 */
	private List<View> _viewLists;
	private SectionViewCreator _sectionCreator;
	/**
	 * Caches one view per id value; deleting a row sets its entry to null, so a later row with
	 * that id takes its positional view.
	 */
	private Map<String /* id field value */, View> _viewMap = new HashMap<String, View>();
	private List<Map<String, String>> dataList;
	private Context context;
	/**
	 * Components of each section, keyed by the section view's id; every view built needs an entry
	 * here, or the loops over it fail.
	 */
	private Map<Integer, List<MobileBaseLayoutComponent>> _componentListMap;
	/**
	 * Position of the last input that gained focus, used by getView to restore focus; -1 means
	 * none.
	 */
	private int _lastFocusedItemPos = -1;
	private String _lastFocusedFieldName = "";
	private ItemClickListener _onItemRemoveListener;

	public CustomizableEditListAdapter(Context context, String idFieldName, List<Map<String, String>> dataList, SectionViewCreator sectionCreator,
			Map<Integer, List<MobileBaseLayoutComponent>> _componentListMap, List<View> allSectionViewObjects) {
		super();
		this.context = context;
		this.idFieldName = idFieldName;
		this.dataList = dataList;
		this._sectionCreator = sectionCreator;
		this._componentListMap = _componentListMap;
		this._onItemRemoveListener = null;
		this._viewLists = allSectionViewObjects;
	}

	public void setOnItemRemoveListener(ItemClickListener _onItemRemoveListener) {
		this._onItemRemoveListener = _onItemRemoveListener;
	}

	/**
	 * Only the last row of the new list gets a view, so call this after appending exactly one row;
	 * an empty list makes addView fail.
	 */
	public void setDataList(List<Map<String, String>> dataList) {
		this.dataList = dataList;

		addView(this.dataList);

		this.notifyDataSetChanged();
	}

	private void addView(List<Map<String, String>> data) {

		Map<String, String> map = data.get(data.size() - 1);

		View layoutView = _sectionCreator.createSectionView();
		_viewLists.add(layoutView);

		// Values are read for each component by its field name; for a lookup field named owner,
		// the text comes from "owner" and the id from "owner-value".
		for (MobileBaseLayoutComponent component : _componentListMap.get(layoutView.getId())) {

			if (component instanceof LookupComponent) {
				((LookupComponent) component).setValue(map.get(component.getFieldName()));

				((LookupComponent) component).setIdValue(map.get(component.getFieldName() + "-value"));

				component.setValueForDisplay(map.get(component.getFieldName()));
			} else if (component instanceof PickListComponent || component instanceof BooleanComponent) {

				component.setValue(map.get(component.getFieldName() + "-value"));

				component.setValueForDisplay(map.get(component.getFieldName()));

			} else if (component instanceof PictureComponent) {

				String idVal = map.get(component.getFieldName());

				if (idVal != null && !"".equals(idVal)) {

					((PictureComponent) component).setValue(idVal);

					// A picture field may hold several ids joined by the bar pattern, and each one
					// is passed to the component in turn.
					String[] ids = idVal.split(FileTransfer.barPattern);
					for (int i = 0; i < ids.length; i++) {

						((PictureComponent) component).setIdValue(ids[i]);
					}
				}

			} else if (component instanceof LocationComponent) {
				if (map != null && map.get(component.getFieldName()) != null) {
					// Only the part before the first dollar separator is shown in the input; the
					// full string is kept as the value.
					String[] addressInfo = map.get(component.getFieldName()).split(FileTransfer.dollarPattern);
					((LocationComponent) component).setInputValue(addressInfo[0]);
					((LocationComponent) component).setValue(map.get(component.getFieldName()));
				}
			} else if (component instanceof AttachmentComponent) {
				String attachMentVal = map.get(component.getFieldName());
				// Attachments take their id from the row's own id field, not from the component's
				// field.
				String attachmentName = map.get(idFieldName);
				if (attachMentVal != null && !"".equals(attachMentVal)) {
					((AttachmentComponent) component).setValue(attachMentVal);

					((AttachmentComponent) component).setIdValue(attachmentName, false);
				}
			} else {
				component.setValue(map.get(component.getFieldName()));
			}

		}
	}

	/**
	 * Removes the row and its view at the same index so the two lists stay aligned.
	 */
	public void deleteDataItem(int index) {
		String fieldValueOfIdSchema = getItemIdFieldValue(index);
		_viewMap.put(fieldValueOfIdSchema, null);
		dataList.remove(index);
		_viewLists.remove(index);

		notifyDataSetChanged();
	}

	public void setFocusItem(int selectedItemId) {
		this._lastFocusedItemPos = selectedItemId;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getItemIdFieldValue(int itemPosition) {
		return this.dataList.get(itemPosition).get(this.idFieldName);
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {

		// Rows sharing a non-empty id value share one cache entry and so one view; rows with a
		// null or empty id always take their own positional view.
		final String fieldValueOfIdSchema = getItemIdFieldValue(i);
		View view = StringUtils2.isEmpty(fieldValueOfIdSchema) ? null : _viewMap.get(fieldValueOfIdSchema);
		if (view == null) {
			view = _viewLists.get(i);
			// Stores even under an empty or null id, though the lookup above never reads such keys
			// back.
			_viewMap.put(fieldValueOfIdSchema, view);

			String idValue = getItemIdFieldValue(i);

			// Items without a saved id (empty or "000-" prefixed) are new
			if (StringUtils2.isEmpty(idValue) || idValue.startsWith("000-")) {
				view.setBackgroundResource(R.drawable.edit_list_new_item_border_shape);

			} else {
				view.setBackgroundResource(R.drawable.edit_list_old_item_border_shape);
			}

			final Map<String, String> item = this.dataList.get(i);
			TextView rowId = (TextView) view.findViewById(R.id.customizable_edit_list_section_display_order_tv);
			// Numbers are one-based, so position 2 shows "#3"; the number is set only when the
			// view is first fetched.
			rowId.setText("#" + String.valueOf(i + 1));

			final ImageView removeBtn = (ImageView) view.findViewById(R.id.customizable_edit_list_section_remove_btn);
			// The tag carries the section view's id so a listener can tell which section's button
			// was tapped.
			removeBtn.setTag(view.getId());
			if (this._onItemRemoveListener != null) {
				removeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						_onItemRemoveListener.onClick(removeBtn, item);
					}
				});
			}

			for (MobileBaseLayoutComponent component : _componentListMap.get(view.getId())) {

				component.bindOnGetFocusListener(new MobileBaseLayoutComponent.OnGetFocusListener() {

					@Override
					public void onFocus(EditText v, String fieldName) {
						// Captures the position at binding time; getView later uses it with the
						// field name to restore focus.
						_lastFocusedItemPos = i;
						_lastFocusedFieldName = fieldName;
					}
				});

			}

		}

		// Runs on every getView, including for cached views, so the remembered field regains focus
		// after the list redraws.
		for (MobileBaseLayoutComponent component : _componentListMap.get(view.getId())) {
			if (i == _lastFocusedItemPos && component.getFieldName().equalsIgnoreCase(_lastFocusedFieldName)) {
				component.requestFocus();
			}
		}

		return view;
	}
}
