/*
 * Turns each record of a CustomizableListViewJsonEntity data list (a map from field name to
 * string) into a list row laid out by the entity's section. Each section row with one or two cells
 * becomes a horizontal strip, stacked under the previous strip inside a RelativeLayout. getView
 * drives the build: for each cell it calls the label, value, picture, attachment and separator
 * builders, then adds an optional audit-flow block, a closing separator and an optional remove
 * icon. The label width is computed once in the constructor from all cell labels and shared by
 * every row except the first. The click, remove and per-view callbacks all receive the record map,
 * and setDataList swaps in new records and refreshes the list.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.layout.components.customizable.Cell;
import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;
import com.velnorel.android.layout.components.customizable.Row;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.NoScrollGridView;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.ui.IdGenerator;
import com.velnorel.android.widget.multimedia.AttachView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CustomizableListViewAdapter extends BaseAdapter {

	/**
	 * Tag set on each row's hidden TextView that holds the record id, so the id can be found in a
	 * built row by this tag.
	 */
	public static final String LISTVIEW_ID_FIELD_TAG = "listview_id_field_tag";

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd hh:mm");
	
	private Context _context;

	/**
	 * Supplies the section layout, the record list, the id and entity names and the audit-flow
	 * switch; setDataList writes new records into it.
	 */
	private CustomizableListViewJsonEntity _clvjEntity;

	private String _idFieldName;

	private String _entityName;

	private ItemClickListener _onItemClickListener;

	private OnGetViewListener2 _onGetViewListener;

	/**
	 * getView unboxes this, so it must not be null.
	 */
	private Boolean _showItemRemoverFlag;

	/**
	 * Also unboxed in getView and the picture and attachment builders, so it must not be null.
	 */
	private Boolean _showFieldLabelFlag;

	/**
	 * Set after construction and read each time getView builds a row, so rows built before the
	 * setter is called get no remove handler.
	 */
	private ItemClickListener _onItemRemoveListener;

	/**
	 * Pixel width of the labels in every row except the first, fixed at construction by
	 * getLabelMaxWidth.
	 */
	private int _labelMaxWidth;

	/**
	 * Caches the id field name, the entity name and the label width from the entity as it is now;
	 * later changes to the entity's section or names are not picked up.
	 */
	public CustomizableListViewAdapter(Context context, CustomizableListViewJsonEntity clvjEntity,
			ItemClickListener onItemClickListener, OnGetViewListener2 onGetViewListener,
			Boolean showItemRemoverFlag, Boolean showFieldLabelFlag) {
		_context = context;
		_clvjEntity = clvjEntity;
		_idFieldName = clvjEntity.getIdFieldName();
		_entityName = clvjEntity.getEntityName();
		_onItemClickListener = onItemClickListener;
		_onGetViewListener = onGetViewListener;
		_showItemRemoverFlag = showItemRemoverFlag;
		_showFieldLabelFlag = showFieldLabelFlag;

		_labelMaxWidth = getLabelMaxWidth();
	}

	/**
	 * Sizes labels from the longest label byte count among all cells except the section's very
	 * first cell. The count starts at 9, is capped at 15 and is rounded up to a multiple of 3;
	 * each 3 bytes then give 45 px. A longest label of 10 bytes gives 45 * 4 = 180, so the result
	 * always lies between 135 and 225.
	 */
	private int getLabelMaxWidth() {
		List<Row> rowList = _clvjEntity.getSection().getRows();
		int maxBytesLength = 9;
		int index = 0;
		for (Row row : rowList) {
			List<Cell> cellList = row.getCells();
			for (Cell cell : cellList) {
				// Index counts cells across all rows and only index 0 is skipped, so a second cell
				// in the first row still counts.
				if (index > 0) {

					// Counts encoded bytes in the platform default charset rather than characters,
					// so multi-byte labels weigh more.
					int tmpLength = cell.getLabel().getBytes().length;

					if (tmpLength > maxBytesLength) {
						maxBytesLength = tmpLength;
					}

				}

				index++;
			}
		}

		if (maxBytesLength > 15) {
			maxBytesLength = 15;
		}

		int labelMaxWidth = 0;

		// Integer ceiling of the byte count over 3: 9 gives 3 units and 13 gives 5, which is 225
		// px.
		if (maxBytesLength % 3 == 0) {
			labelMaxWidth = 45 * (maxBytesLength / 3);
		} else {
			labelMaxWidth = 45 * (maxBytesLength / 3 + 1);
		}

		return labelMaxWidth;
	}

	public void setOnItemRemoveListener(ItemClickListener onItemRemoveListener) {
		_onItemRemoveListener = onItemRemoveListener;
	}

	/**
	 * Replaces the records held by the entity and asks the list to rebuild its rows.
	 */
	public void setDataList(List<Map<String, String>> dataList) {
		_clvjEntity.setDataList(dataList);
		this.notifyDataSetChanged();
	}

	/**
	 * Reads the entity's list on each call, so that list must be non-null once the adapter is
	 * attached.
	 */
	public int getCount() {
		return _clvjEntity.getDataList().size();
	}

	/**
	 * Returns the record map as Object; getView casts it back to Map<String, String>.
	 */
	public Object getItem(int position) {
		return _clvjEntity.getDataList().get(position);
	}

	/**
	 * The position is used as the id, so an id follows the slot, not the record.
	 */
	public long getItemId(int position) {
		return position;
	}

	public String getEntityName() {
		return _entityName;
	}

	/**
	 * Builds a fresh view tree on every call: the passed convertView is replaced by a new
	 * RelativeLayout, so no child views are reused. The build order is the hidden id field, one
	 * strip per section row with one or two cells, the audit block if enabled, the section
	 * separator and the remove icon. Then come the click handler and the onGetView callback, which
	 * sees the finished layout and can still change it.
	 */
	@SuppressWarnings({ "unchecked", "ResourceType" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = new RelativeLayout(_context);
		CustomizableLayoutSection section = _clvjEntity.getSection();

		final Map<String, String> item = (Map<String, String>) getItem(position);

		// Add the invisible id field
		LinearLayout idLayout = new LinearLayout(_context);
		// The id TextView sits inside a GONE layout, so it is never drawn but stays in the tree; a
		// missing id becomes an empty string.
		RelativeLayout idBgLayout = new RelativeLayout(_context);
		TextView idTV = new TextView(_context);
		idTV.setTag(LISTVIEW_ID_FIELD_TAG);
		idTV.setText(item.get(_idFieldName) == null ? "" : item.get(_idFieldName));
		idBgLayout.addView(idTV);
		idLayout.setVisibility(View.GONE);
		idLayout.addView(idBgLayout);
		((RelativeLayout) convertView).addView(idLayout);

		RelativeLayout.LayoutParams rlp;
		// Holds the id of the last strip added. -1 means none yet, which makes the next strip the
		// first row and later tells the separator to align to the parent's bottom.
		int prevLayoutId = -1;
		// One density-independent pixel in real pixels; the margins and sizes below are multiples
		// of it.
		int pxi1 = DensityUtils.dip2px(_context, 1);
		for (Row row : section.getRows()) {
			int cellCount = row.getCells().size();

			if (cellCount > 0) {
				// A freshly generated id lets the next strip use RelativeLayout.BELOW on this one.
				int currentLayoutId = IdGenerator.nextId();
				// Only the first strip gets the larger first-row styling and a wrap-content label
				// width.
				final boolean firstRowFlag = prevLayoutId == -1 ? true : false;

				LinearLayout rowLayout = new LinearLayout(_context);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setId(currentLayoutId);
				rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				// The first strip is pinned to the top; each later strip goes below the previous
				// strip's id.
				if (firstRowFlag) {
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				} else {
					rlp.addRule(RelativeLayout.BELOW, prevLayoutId);
				}

				rowLayout.setLayoutParams(rlp);

				// Two-cell rows: each readable cell becomes a box, and unreadable cells are
				// skipped entirely, so neither their box nor a separator for them appears.
				if (cellCount == 2) { // 1 row and 2 cells

					LinearLayout.LayoutParams llp;

					boolean isLeft = true;
					// Both flags start true and are cleared only when the cell's display value is
					// non-blank. The strip is hidden when both stay true, which includes the case
					// where neither cell is readable.
					boolean leftCellHideFlag = true;
					boolean rightCellHideFlag = true;

					for (Cell cell : row.getCells()) {

						String dValue;

						if (cell.isReadable()) {
							// The "-dValue" entry is preferred as the display text; the raw field
							// value is the fallback when it is missing or blank.
							dValue = item.get(cell.getName() + "-dValue");
							if (dValue == null || "".equals(dValue.trim())) {
								dValue = item.get(cell.getName());
							}
							if (dValue != null && !"".equals(dValue.trim())) {
								if (isLeft) {
									leftCellHideFlag = false;
								} else {
									rightCellHideFlag = false;
								}
							}
							// The separator goes before the right cell only when that cell has a
							// value and the left cell is either unreadable or also has a value, so
							// no divider appears beside an empty half.
							if (!isLeft
									&& (!row.getCells().get(0).isReadable() || !leftCellHideFlag)
									&& !rightCellHideFlag) {
								rowLayout.addView(buildCellSeparator(pxi1));
							}

							RelativeLayout cellLayout = new RelativeLayout(_context);
							WindowManager wm = (WindowManager) _context
									.getSystemService(Context.WINDOW_SERVICE);
							int width = wm.getDefaultDisplay().getWidth();
							// Weight 1 on each box shares the strip's spare width equally between
							// the cells.
							llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, 1);

							cellLayout.setLayoutParams(llp);

							TextView cellLabeltv = buildFieldLabelTV(item, pxi1, cell, firstRowFlag);

							if (!_showFieldLabelFlag) {
								cellLabeltv.setVisibility(View.GONE);
							}

							cellLayout.addView(cellLabeltv);

							// The cell type picks the value builder, ignoring case: "picture"
							// gives a photo grid, "attachment" a list of files, and anything else
							// a text value.
							if (cell.isReadable()) {
								if (cell.getType() != null && "picture".equalsIgnoreCase(cell.getType())) {
									cellLayout.addView(buildPictureFieldValueTV(item, pxi1, cell, cellLabeltv, firstRowFlag));
								} else if (cell.getType() != null && "attachment".equalsIgnoreCase(cell.getType())) {
									cellLayout.addView(buildAttachmentFieldValueTV(item, pxi1, cell,
											cellLabeltv, firstRowFlag));
								} else {
									cellLayout.addView(buildFieldValueTV(item, pxi1, cell, cellLabeltv, firstRowFlag));
								}
							} else {
								cellLayout.addView(buildFieldValueTV(item, pxi1, cell, cellLabeltv, firstRowFlag));
							}

							// A cell with no display value keeps its place in the tree but is
							// GONE, so the other cell takes the strip.
							if ((!isLeft && rightCellHideFlag) || (isLeft && leftCellHideFlag)) {
								cellLayout.setVisibility(View.GONE);
							}

							rowLayout.addView(cellLayout);

							// Only the first readable cell counts as left; every readable cell
							// after it is treated as right.
							isLeft = false;

						}

					}

					// The strip is added even when hidden, so the next strip's BELOW rule still
					// finds this id in the layout.
					if (rightCellHideFlag && leftCellHideFlag) {
						rowLayout.setVisibility(View.GONE);
					}
					((RelativeLayout) convertView).addView(rowLayout);

				} else if (cellCount == 1) { // 1 row and 1 cell

					// Single-cell rows: an unreadable cell skips the row without adding a strip,
					// and prevLayoutId stays on the previous strip so the next one stacks
					// correctly.
					Cell cell = row.getCells().get(0);
					String dValue;

					if (!cell.isReadable()) {
						continue;
					}

					RelativeLayout cellLayout = new RelativeLayout(_context);
					// Match-parent width lets the single cell use the whole strip.
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					cellLayout.setLayoutParams(llp);

					TextView cellLabeltv = buildFieldLabelTV(item, pxi1, cell, firstRowFlag);
					if (!_showFieldLabelFlag) {
						cellLabeltv.setVisibility(View.GONE);
					}
					cellLayout.addView(cellLabeltv);

					if (cell.isReadable()) {
						if (cell.getType() != null && "picture".equalsIgnoreCase(cell.getType())) {
							cellLayout.addView(buildPictureFieldValueTV(item, pxi1, cell, cellLabeltv, firstRowFlag));
						} else if (cell.getType() != null && "attachment".equalsIgnoreCase(cell.getType())) {
							cellLayout.addView(buildAttachmentFieldValueTV(item, pxi1, cell, cellLabeltv,
									firstRowFlag));
						} else {
							cellLayout.addView(buildFieldValueTV(item, pxi1, cell, cellLabeltv, firstRowFlag));
						}
					} else {
						cellLayout.addView(buildFieldValueTV(item, pxi1, cell, cellLabeltv, firstRowFlag));
					}

					rowLayout.addView(cellLayout);

					dValue = item.get(cell.getName() + "-dValue");
					if (dValue == null || "".equals(dValue.trim())) {
						dValue = item.get(cell.getName());
					}

					// The whole strip is hidden when the cell has neither a display value nor a
					// raw value, using the same preference as the two-cell case.
					if (dValue == null || "".equals(dValue.trim())) {
						rowLayout.setVisibility(View.GONE);
					}
					((RelativeLayout) convertView).addView(rowLayout);
				}

				// Recorded only after a strip is added, even a hidden one, so the next strip or
				// the audit block goes below it.
				prevLayoutId = currentLayoutId;
			}

		}

		// The audit block is anchored below the last strip. Afterwards the separator anchors to
		// whatever id the inflated root reports.
		if (_clvjEntity.getUseAuditFlow()) {
			View auditFlowResultLayout = buildAuditFlowResultLayout(item,
					prevLayoutId, pxi1);

			((RelativeLayout) convertView).addView(auditFlowResultLayout);

			prevLayoutId = auditFlowResultLayout.getId();
		}

		((RelativeLayout) convertView).addView(buildSectionSeparator(pxi1, prevLayoutId));

		// The remove icon sits on the right edge, centred vertically and added after the content
		// so it draws on top. It gets a click handler only when a remove listener is set.
		if (_showItemRemoverFlag) {
			ImageView itemRemover = buildItemRemoverImg(pxi1);
			if (_onItemRemoveListener != null) {
				itemRemover.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						_onItemRemoveListener.onClick(v, item);
					}
				});
			}
			((RelativeLayout) convertView).addView(itemRemover);
		}

		// Set the whole layout onClick behavior if _onItemClickListener is not null
		if (_onItemClickListener != null) {
			((RelativeLayout) convertView).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					_onItemClickListener.onClick(v, item);
				}
			});
		}

		// Runs last, so the callback receives the fully built row with its record and can still
		// modify it.
		if (_onGetViewListener != null) {
			_onGetViewListener.onGetView(position, ((RelativeLayout) convertView), parent, item);
		}

		return convertView;
	}

	/**
	 * Inflates the audit result layout and fills its step, auditor and state views. The values
	 * come from the record's "state-value", "nextAuditers", "currentFlowStepId", "latestAuditer"
	 * and "state" entries. The block sits below the given id, with 4dp left and top margins and
	 * 2dp right and bottom margins.
	 */
	@SuppressWarnings({ "unused", "ResourceType" })
	private View buildAuditFlowResultLayout(Map<String, String> item, int prevLayoutId, int pxi1) {

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, prevLayoutId);
		rlp.setMargins(pxi1 * 4, pxi1 * 4, pxi1 * 2, pxi1 * 2);
		int state = 0;
		// A blank "state-value" falls back to 4. Any other non-numeric text makes Integer.parseInt
		// throw NumberFormatException, and the row fails to build.
		if (StringUtils2.isEmpty(item.get("state-value"))) {
			state = Integer.parseInt("4");
		} else {
			state = Integer.parseInt(item.get("state-value"));
		}
		LayoutInflater inflater = LayoutInflater.from(_context);
		View auditFlowResultLayout = inflater.inflate(
				R.layout.custom_audit_flow_result_layout, null);
		TextView custom_audit_flow_result_layout_flow_step_name = (TextView) auditFlowResultLayout
				.findViewById(R.id.custom_audit_flow_result_layout_flow_step_name);
		TextView custom_audit_flow_result_layout_auditers_name = (TextView) auditFlowResultLayout
				.findViewById(R.id.custom_audit_flow_result_layout_auditers_name);
		TextView custom_audit_flow_result_layout_next_audit_state = (TextView) auditFlowResultLayout
				.findViewById(R.id.custom_audit_flow_result_layout_next_audit_state);

		TextView custom_audit_flow_result_layout_one_text = (TextView) auditFlowResultLayout
				.findViewById(R.id.custom_audit_flow_result_layout_one_text);
		TextView custom_audit_flow_result_layout_two_text = (TextView) auditFlowResultLayout
				.findViewById(R.id.custom_audit_flow_result_layout_two_text);

		custom_audit_flow_result_layout_flow_step_name.setMaxWidth(DensityUtils.dip2px(_context,
				80));
		custom_audit_flow_result_layout_auditers_name.setMaxWidth(DensityUtils.dip2px(_context,
				150));

		String nextAuditer = item.get("nextAuditers");

		boolean hasNextAuditorFlag;

		// The auditor list counts as present whenever it is non-null and non-empty; whitespace
		// alone still counts.
		if (nextAuditer == null || "".equals(nextAuditer)) {
			hasNextAuditorFlag = false;
		} else {
			hasNextAuditorFlag = true;
		}

		// The next-auditor branch runs only for states 0, 1, -2, 3 and 7, and only with a
		// non-empty auditor list. State 0 shows the translated "toBeAudited" text, while the
		// others show the record's own "state" text. For example, state 1 with auditors goes here,
		// but state 1 without auditors takes the else branch.
		if ((state == 0 || state == 1 || state == -2 || state == 3 || state == 7)
				&& hasNextAuditorFlag) {
			custom_audit_flow_result_layout_flow_step_name.setText(item.get("currentFlowStepId"));
			custom_audit_flow_result_layout_auditers_name.setText(item.get("nextAuditers"));
			if (state == 0) {
				custom_audit_flow_result_layout_next_audit_state
						.setText(LanguageManager.translate("toBeAudited"));
			} else {
				custom_audit_flow_result_layout_next_audit_state.setText(item.get("state"));
			}
		} else {

			// Otherwise the step name and the first connecting text are hidden, and the second
			// text becomes the translated "auditBy" with a space on each side. State 4 uses
			// translated texts for both the auditor and the state; any other state shows
			// "latestAuditer" and the record's "state".
			custom_audit_flow_result_layout_flow_step_name.setVisibility(View.GONE);
			custom_audit_flow_result_layout_one_text.setVisibility(View.GONE);

			custom_audit_flow_result_layout_two_text.setText(" "
					+ LanguageManager.translate("auditBy") + " ");

			if (state == 4) {
				custom_audit_flow_result_layout_auditers_name.setText(LanguageManager
						.translate("owningUser"));
				custom_audit_flow_result_layout_next_audit_state.setText(LanguageManager
						.translate("auditTOSubmit"));
			} else {
				custom_audit_flow_result_layout_auditers_name.setText(item.get("latestAuditer"));
				custom_audit_flow_result_layout_next_audit_state.setText(item.get("state"));
			}

		}

		setAuditFlowStateColor(state, custom_audit_flow_result_layout_next_audit_state,
				hasNextAuditorFlag);

		auditFlowResultLayout.setLayoutParams(rlp);

		return auditFlowResultLayout;
	}

	/**
	 * Picks the state label's background by state. State 1 gets one only when there is no next
	 * auditor; -1, 7 and 4 always get theirs; every other state keeps the layout's own background.
	 * The 2dp padding is applied in every case.
	 */
	private void setAuditFlowStateColor(int state, TextView custom_audit_flow_result_layout_next_audit_state,
			boolean hasNextAuditorFlag) {
		switch (state) {
		case 1:
			if (!hasNextAuditorFlag) {
				custom_audit_flow_result_layout_next_audit_state
						.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
			}
			break;
		case -1:
			custom_audit_flow_result_layout_next_audit_state
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
			break;
		case 7:
			custom_audit_flow_result_layout_next_audit_state
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_timely_reservation_bg);
			break;
		case 4:
			custom_audit_flow_result_layout_next_audit_state
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_waiting_to_submit_bg);
		default:
			break;
		}
		int pxi2 = DensityUtils.dip2px(_context, 2);
		custom_audit_flow_result_layout_next_audit_state
				.setPadding(pxi2, pxi2, pxi2, pxi2);
	}

	/**
	 * Builds the remove icon as a 40dp square anchored to the parent's right edge and vertically
	 * centred; its padding of 7 is in raw pixels, not dp.
	 */
	@SuppressWarnings("ResourceType")
	private ImageView buildItemRemoverImg(int pxi1) {

		ImageView itemRemover = new ImageView(_context);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(pxi1 * 40,
				pxi1 * 40);
		itemRemover.setImageResource(R.drawable.editable_layout_activity_remover);
		itemRemover.setPadding(7, 7, 7, 7);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		itemRemover.setLayoutParams(rlp);

		return itemRemover;
	}

	/**
	 * Vertical 1dp divider between the two cells that stretches to the strip's height, with 2dp
	 * margins.
	 */
	@SuppressWarnings("ResourceType")
	private TextView buildCellSeparator(int pxi1) {
		LinearLayout.LayoutParams llp;
		TextView rightCellSeparatorTV = new TextView(_context);

		llp = new LinearLayout.LayoutParams(1 * pxi1, LayoutParams.FILL_PARENT);

		llp.setMargins(pxi1 * 2, pxi1 * 2, pxi1 * 2, pxi1 * 2);

		llp.gravity = Gravity.CENTER;

		rightCellSeparatorTV.setLayoutParams(llp);
		rightCellSeparatorTV.setBackgroundColor(0xFFB1B2B3);

		return rightCellSeparatorTV;

	}

	/**
	 * Horizontal 1dp line closing a record. With no strip or audit block above it, it aligns to
	 * the parent's bottom; otherwise it sits below that id, with 4dp left and top and 2dp right
	 * and bottom margins.
	 */
	private TextView buildSectionSeparator(int pxi1, int prevLayoutId) {

		TextView sectionSp = new TextView(_context);

		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, pxi1);

		if (prevLayoutId == -1) {
			llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		} else {
			llp.addRule(RelativeLayout.BELOW, prevLayoutId);
		}

		llp.setMargins(pxi1 * 4, pxi1 * 4, pxi1 * 2, pxi1 * 2);

		sectionSp.setLayoutParams(llp);
		sectionSp.setBackgroundColor(0xFFD1D2D3);

		return sectionSp;

	}

	/**
	 * Creates a label with a generated id so the value view can be placed RIGHT_OF it and share
	 * its baseline. First-row labels wrap their content at 16sp, in the record's "ROW_STYLE"
	 * colour or a near-black default. Other labels use the shared fixed width at 14sp in a
	 * translucent grey. ROW_STYLE goes through Color.parseColor, which throws
	 * IllegalArgumentException on text it cannot parse.
	 */
	@SuppressWarnings("ResourceType")
	private TextView buildFieldLabelTV(Map<String, String> item, int pxi1, Cell cell,
			boolean firstRowFlag) {
		int labelWidth;

		TextView cellLabeltv = new TextView(_context);
		cellLabeltv.setId(IdGenerator.nextId());

		if (!firstRowFlag) {
			labelWidth = _labelMaxWidth;
			cellLabeltv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			cellLabeltv.setTextColor(Color.parseColor("#7A666666"));
		} else {
			labelWidth = LayoutParams.WRAP_CONTENT;
			cellLabeltv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if(item.containsKey("ROW_STYLE")&&!"".equals(item.get("ROW_STYLE"))){
				String styleStr=item.get("ROW_STYLE");
				cellLabeltv.setTextColor(Color.parseColor(styleStr));
			}else{
				cellLabeltv.setTextColor(Color.parseColor("#DE000000"));
			}
		}

		cellLabeltv.setText(cell.getLabel());

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(labelWidth,
				LayoutParams.WRAP_CONTENT);
		rlp.setMargins(pxi1, pxi1, pxi1, pxi1);
		cellLabeltv.setLayoutParams(rlp);
		return cellLabeltv;
	}

	/**
	 * Chooses the value text in this order: a non-blank "-dValue" entry as it is, else the raw
	 * value interpreted by cell type. Last of all, an unreadable cell gets a translated permission
	 * notice that replaces everything. Text size and colour follow the same first-row rule as the
	 * label, except that later rows use the gray colour resource. The view fills the space to the
	 * right of its label and shares its baseline.
	 */
	@SuppressWarnings("ResourceType")
	private TextView buildFieldValueTV(Map<String, String> item, int pxi1, Cell cell,
			TextView cellLabeltv, boolean firstRowFlag) {

		TextView cellValuetv = new TextView(_context);

		if (!firstRowFlag) {
			cellValuetv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			cellValuetv.setTextColor(_context.getResources().getColor(R.color.gray));
		} else {
			cellValuetv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if(item.containsKey("ROW_STYLE")&&!"".equals(item.get("ROW_STYLE"))){
				String styleStr=item.get("ROW_STYLE");
				cellValuetv.setTextColor(Color.parseColor(styleStr));
			}else{
				cellValuetv.setTextColor(Color.parseColor("#DE000000"));	
			}
		}
		
		String dValue = item.get(cell.getName() + "-dValue");
		if (dValue == null || "".equals(dValue.trim())) {
			String cellValue = item.get(cell.getName());
			// A missing raw value becomes an empty string, so the checks below only ever see
			// non-null text.
			cellValue = cellValue == null ? "" : cellValue;
			if (cell.getType() != null
					&& ("date".equalsIgnoreCase(cell.getType()) || (cell.getType()
							.equalsIgnoreCase("datetime")))) {
				// Date and datetime values that are blank or contain "-" are treated as already
				// formatted and cut to the precision given by the cell length. Lengths 1 to 6 keep
				// 4, 7, 10, 13, 16 or 19 characters, so with length 3 a 19-character value keeps
				// its first 10. Other lengths leave the value untouched.
				if (cellValue == null || "".equals(cellValue.trim())
						|| cellValue.indexOf("-") != -1) {
					if (cell.getLength() == 1) {
						if (cellValue.length() > 4) {
							cellValue = cellValue.substring(0, 4);
						}
					} else if (cell.getLength() == 2) {
						if (cellValue.length() > 7) {
							cellValue = cellValue.substring(0, 7);
						}
					} else if (cell.getLength() == 3) {
						if (cellValue.length() > 10) {
							cellValue = cellValue.substring(0, 10);
						}
					} else if (cell.getLength() == 4) {
						if (cellValue.length() > 13) {
							cellValue = cellValue.substring(0, 13);
						}
					} else if (cell.getLength() == 5) {
						if (cellValue.length() > 16) {
							cellValue = cellValue.substring(0, 16);
						}
					} else if (cell.getLength() == 6) {
						if (cellValue.length() > 19) {
							cellValue = cellValue.substring(0, 19);
						}
					}
					cellValuetv.setText(cellValue);
				} else {
					// Any other value is read as epoch milliseconds, so non-numeric text makes
					// Long.valueOf throw NumberFormatException. Lengths 1 to 6 pick the matching
					// DateUtils2 formatter, and any other length shows an empty string.
					Date date = new Date(Long.valueOf(cellValue));
					String dateStr = "";
					if (cell.getLength() == 1) {
						dateStr = DateUtils2.formatYear(date);
					} else if (cell.getLength() == 2) {
						dateStr = DateUtils2.formatMonth(date);
					} else if (cell.getLength() == 3) {
						dateStr = DateUtils2.formatDay(date);
					} else if (cell.getLength() == 4) {
						dateStr = DateUtils2.formatHour(date);
					} else if (cell.getLength() == 5) {
						dateStr = DateUtils2.formatMinute(date);
					} else if (cell.getLength() == 6) {
						dateStr = DateUtils2.formatSecond(date);
					}
					cellValuetv.setText(dateStr);
				}
			} else if (cell.getType() != null && "location".equalsIgnoreCase(cell.getType())) {
				if (cellValue == null || "".equals(cellValue.trim())) {
					cellValuetv.setText(cellValue);
				} else {
					// A location value shows only the text before the first match of
					// FileTransfer.dollarPattern.
					String[] pictureArr = cellValue.split(FileTransfer.dollarPattern);
					cellValuetv.setText(pictureArr[0]);
				}
			} else {
				// Text areas are limited to three lines, with an ellipsis at the end.
				if(cell.getType() != null && "textarea".equalsIgnoreCase(cell.getType())){
					cellValuetv.setMaxLines(3);
					cellValuetv.setEllipsize(TextUtils.TruncateAt.END);
				}
				cellValuetv.setText(cellValue);
			}
		}else{
			cellValuetv.setText(dValue);
		}

		// Overrides any text set above, so an unreadable cell never shows its data.
		if (!cell.isReadable()) {
			cellValuetv.setText(LanguageManager.translate("noVisibleWithinThePermission"));
		}

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.RIGHT_OF, cellLabeltv.getId());
		rlp.addRule(RelativeLayout.ALIGN_BASELINE, cellLabeltv.getId());
		rlp.setMargins(pxi1, pxi1, pxi1, pxi1);
		cellValuetv.setLayoutParams(rlp);

		return cellValuetv;
	}

	/**
	 * Builds a vertical list of attachments. The field's file names and its "-size" entry are both
	 * split by FileTransfer.tripleBarPattern and paired by index, so a non-blank field needs a
	 * size entry with at least as many parts. A blank field gives an empty list. When labels are
	 * shown, the params are replaced by ones that place the list right of the label with a 6dp
	 * left margin, so the 10px side margins and the 5dp top margin no longer apply.
	 */
	private View buildAttachmentFieldValueTV(Map<String, String> item, int pxi1, Cell cell,
			TextView cellLabeltv, boolean firstRowFlag) {

			LinearLayout lLayout = new LinearLayout(_context);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			rlp.leftMargin = 10;
			rlp.rightMargin = 10;
			rlp.topMargin = DensityUtils.dip2px(_context, 5);
			lLayout.setLayoutParams(rlp);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			String fileNames = item.get(cell.getName());

			if (!(fileNames == null || "".equals(fileNames.trim()))) {
				String fileSizes = item.get(cell.getName() + "-size");
				String[] attachmentArr = fileNames.split(FileTransfer.tripleBarPattern);
				String[] attachmentSizeArr = fileSizes.split(FileTransfer.tripleBarPattern);
				showMultipleAttach(attachmentArr, attachmentSizeArr, lLayout);
			}
			
			if (_showFieldLabelFlag) {
				RelativeLayout.LayoutParams besideLabelParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				besideLabelParams.addRule(RelativeLayout.RIGHT_OF, cellLabeltv.getId());
				besideLabelParams.setMargins(pxi1 * 6, pxi1, pxi1, pxi1);
				lLayout.setLayoutParams(besideLabelParams);				
			}
			
			return lLayout;

	}
	
	/**
	 * Clears the layout, then adds one AttachView per non-empty name, with its size parsed by
	 * Long.parseLong from the same index; a click downloads and opens that attachment.
	 */
	private void showMultipleAttach(String[] attachArr, String[] attachSizeArr, LinearLayout lLayout) {
		if (lLayout != null) {
			lLayout.removeAllViews();
		}

		for (int i = 0; i < attachArr.length; i++) {
			if (attachArr[i] != null && !"".equals(attachArr[i])) {
				AttachView attachView = new AttachView(_context);
				attachView.setAttachUrl(attachArr[i]);
				attachView.setFileSize(Long.parseLong(attachSizeArr[i]));
				attachView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setDownLoadAccessory(((AttachView) v).getAttachUrl());
					}
				});

				lLayout.addView(attachView);
			}
		}
	}
	
	/**
	 * Starts a FileTransfer download of the attachment URL; on success the file is opened by the
	 * name the callback reports, with return2CurAct true. The failure and progress handlers here
	 * do nothing.
	 */
	private void setDownLoadAccessory(final String filePath) {
		// 下载附件到本地进行查看
		FileTransfer.downloadFile(_context, filePath, "tempAttachment", null,
				new BytesCallback() {

					@Override
					public void onSuccess(byte[] response, String attachmentName) {
						selectFileOpenMode(attachmentName, true);
					}
				}, new TransferFailureListener() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable e) {
					}
				}, new TransferProgressListener() {

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
					}
				}, false, null);
	}

	/**
	 * Hands the path to a new FileOpener and passes the return2CurAct flag through unchanged.
	 */
	private void selectFileOpenMode(String filePath, boolean return2CurAct) {
		// 直接打开文件
		FileOpener fileOpener = new FileOpener(_context);
		fileOpener.openFile(_context, filePath, return2CurAct);
	}

	/**
	 * Shows the field's photo URLs, split by FileTransfer.barPattern, in a non-scrolling 3-column
	 * grid with 5dp spacing; a blank field leaves the grid without an adapter. As with
	 * attachments, showing labels swaps in params that place the grid right of the label.
	 */
	private View buildPictureFieldValueTV(Map<String, String> item, int pxi1, Cell cell,
			TextView cellLabeltv, boolean firstRowFlag) {

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		rlp.leftMargin = 10;
		rlp.rightMargin = 10;
		rlp.topMargin = DensityUtils.dip2px(_context, 10);

		NoScrollGridView photoGridView = new NoScrollGridView(_context);
		photoGridView.setNumColumns(3);
		photoGridView.setHorizontalSpacing(DensityUtils.dip2px(_context, 5));
		photoGridView.setVerticalSpacing(DensityUtils.dip2px(_context, 5));
		photoGridView.setLayoutParams(rlp);
		String photoUrlStr = item.get(cell.getName());

		if (!(photoUrlStr == null || "".equals(photoUrlStr.trim()))) {

			String[] photoUrls = photoUrlStr.split(FileTransfer.barPattern);
			showMultiplePhoto(photoUrls, photoGridView);
		}
		
		if (_showFieldLabelFlag) {
			RelativeLayout.LayoutParams besideLabelParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			besideLabelParams.addRule(RelativeLayout.RIGHT_OF, cellLabeltv.getId());
			besideLabelParams.setMargins(pxi1 * 6, pxi1, pxi1, pxi1);
			photoGridView.setLayoutParams(besideLabelParams);
		}

		return photoGridView;
	}
	
	/**
	 * Backs the grid with an EventListPhotoGridViewAdapter over the URL array. Tapping a photo
	 * starts EventBigImgsActivity with the tapped position and the full URL array as the
	 * "position" and "photoUrls" extras.
	 */
	private void showMultiplePhoto(final String[] urls, GridView photoGridView) {
		EventListPhotoGridViewAdapter elpAdapter = new EventListPhotoGridViewAdapter(_context,
				urls);
		photoGridView.setAdapter(elpAdapter);
		photoGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(_context, EventBigImgsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("photoUrls", urls);
				_context.startActivity(intent);
			}
		});
	}

}
