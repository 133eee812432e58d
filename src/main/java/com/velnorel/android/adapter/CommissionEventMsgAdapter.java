/*
 * Binds message notifications to list rows in two layouts: audit_flow messages that carry audit
 * data get a row whose field section is built at run time from that data's JSON, and every other
 * message gets a plain sender, time and content row. Both layouts share showTypeValue for a
 * coloured type badge. getViewByAuditFlow turns the JSON section's rows and cells into nested
 * layouts through helper builders for labels, text values, picture grids and attachment lists.
 * Tapping a grid image opens an image viewer, and tapping an attachment downloads and opens the
 * file. refresh replaces the list and load appends to it, and each then triggers a redraw.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.layout.components.customizable.Cell;
import com.velnorel.android.layout.components.customizable.CustomizableLayoutSection;
import com.velnorel.android.layout.components.customizable.Row;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.model.pushchat.MessageNotifyEntityItem;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.NoScrollGridView;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.ui.IdGenerator;
import com.velnorel.android.widget.multimedia.AttachView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CommissionEventMsgAdapter extends BaseAdapter {
	/**
	 * Tag set on the hidden TextView that holds each audit record's id, so that view can be found
	 * within a row by tag.
	 */
	public static final String LISTVIEW_ID_FIELD_TAG = "listview_id_field_tag";
	
	private Context _context;
	private List<MessageNotifyEntityItem> _list;
	
	/**
	 * Colour strings read once from a resource array in the constructor; showTypeValue indexes
	 * into them to tint type badges.
	 */
	private String[] colors;

	/**
	 * Shared by every instance and used only for date and datetime cells whose raw value is epoch
	 * milliseconds.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public CommissionEventMsgAdapter(Context _context,
			List<MessageNotifyEntityItem> _list) {
		super();
		this._context = _context;
		this._list = _list;
		
		this.colors = this._context.getResources().getStringArray(R.array.random_color_array);
	}
	

	@Override
	public int getCount() {
		return _list == null ? 0 : _list.size();
	}
	
	/**
	 * Appends in place to the list already held, which is the same object the constructor or
	 * refresh received, so a non-null list must have been supplied first.
	 */
	public void load(List<MessageNotifyEntityItem> _list) {
		this._list.addAll(_list);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the given list by reference; later changes the caller makes to it appear on the next
	 * redraw.
	 */
	public void refresh(List<MessageNotifyEntityItem> _list) {
		this._list = _list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Because there are two types, ListView keeps a separate recycle pool for each, and getView
	 * only receives a convertView inflated for the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0, the audit layout, requires both the audit_flow message type and non-null audit
		// data. An audit_flow message without data falls back to type 1, the plain layout.
		MessageNotifyEntityItem item = _list.get(position);
		
		boolean isAuditItem = "audit_flow".equals(item.getMsgType()) && item.getAuditFlowData() != null && !"".equals(item.getMsgType());
		
		return isAuditItem ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EventMsgViewHolder holder = null;
		AuditFlowViewHolder auditFlowholder = null;
		MessageNotifyEntityItem item = _list.get(position);
		
		int type = getItemViewType(position);
		
		// The view type decides which holder class sits in the tag, so the cast in the recycled
		// branch matches what was stored when the view was inflated.
		if (convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(_context).inflate(R.layout.commission_event_listview_audit_flow_item, parent, false);
				
				auditFlowholder = new AuditFlowViewHolder();
				auditFlowholder.contentText = (TextView) convertView.findViewById(R.id.commission_event_listview_audit_flow_item_content);
				auditFlowholder.typeText = (TextView) convertView.findViewById(R.id.commission_event_listview_audit_flow_item_type_content);
				auditFlowholder.relatedLayout = (RelativeLayout) convertView.findViewById(R.id.commission_event_listview_audit_flow_item_related_content);
				convertView.setTag(auditFlowholder);
			} else {
				convertView = LayoutInflater.from(_context).inflate(R.layout.commission_event_listview_item, parent, false);
				
				holder = new EventMsgViewHolder();	
				holder.nameText = (TextView) convertView.findViewById(R.id.commission_event_listview_item_name_tv);
				holder.timeText = (TextView) convertView.findViewById(R.id.commission_event_listview_item_time_tv);
				holder.contentText = (TextView) convertView.findViewById(R.id.commission_event_listview_item_content_tv);
				holder.typeText = (TextView) convertView.findViewById(R.id.commission_event_listview_item_type_tv);
				convertView.setTag(holder);
			}
		} else {
			if (type == 0) {
				auditFlowholder = (AuditFlowViewHolder) convertView.getTag();
			} else {
				holder = (EventMsgViewHolder) convertView.getTag();
			}
		}
		
		if (type == 0) {
			showTypeValue(auditFlowholder.typeText, item);
			auditFlowholder.contentText.setText(item.getContent());
			// The field section is rebuilt from JSON on every bind; clearing it first keeps a
			// recycled row from showing the previous item's section beside the new one.
			auditFlowholder.relatedLayout.removeAllViews();
			auditFlowholder.relatedLayout.addView(getViewByAuditFlow(position, convertView, parent));
		} else {	
			holder.nameText.setText(item.getSender());
			// getTime is read as epoch milliseconds and shown to the second, unlike the minute
			// precision used for datetime cells.
			holder.timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.getTime())));
			holder.contentText.setText(item.getContent());

			showTypeValue(holder.typeText, item);
		}
		

		return convertView;
	}
	
	public class EventMsgViewHolder {
		private TextView nameText;
		private TextView timeText;
		private TextView contentText;
		private TextView typeText;
	}
	
	public class AuditFlowViewHolder {
		private TextView contentText;
		private TextView typeText;
		private RelativeLayout relatedLayout;
	}
	
	/**
	 * The badge text defaults to the entity label. audit_flow and approval messages get a fixed
	 * suffix, and approval also removes its keyword from the label first. new_fresh messages take
	 * the first bracketed tag found in the content, in the order checked here. new_task needs its
	 * task tag in the content. Any other combination keeps the plain label.
	 */
	private void showTypeValue(TextView typeText, MessageNotifyEntityItem item) {
		String messageType = item.getMsgType();
		String contentString = item.getContent();
		String value = item.getEntityLabel();
		if ("audit_flow".equals(messageType)) {
			value = item.getEntityLabel() + "-待审批";
		} else if ("approval".equals(messageType)) {
			value = item.getEntityLabel().replace("审批", "") + "-待审批";
		} else if ("new_fresh".equals(messageType) && contentString.contains("【日报】")) {
			value = "日报-待评论";
		} else if ("new_fresh".equals(messageType) && contentString.contains("【周报】")) {
			value = "周报-待评论";
		} else if ("new_fresh".equals(messageType) && contentString.contains("【月报】")) {
			value = "月报-待评论";
		} else if ("new_fresh".equals(messageType) && contentString.contains("【投票】")) {
			value = "投票-待投票";
		} else if ("new_fresh".equals(messageType) && contentString.contains("【问答】")) {
			value = "问答-待回答";
		} else if ("new_fresh".equals(messageType) && contentString.contains("【公告】")) {
			value = "公告-待查看";
		}
		else if ("new_task".equals(messageType) && contentString.contains("【任务】")) {
			value = item.getEntityLabel() + "-待办";
		}
		typeText.setText(value);
		
		int colorIndex;
		
		// The colour index comes from the hash of the first character. For a one-character String
		// that hash equals the char code, so the index falls in 0..10; for example a label
		// starting with 'T' (code 84) gives 84 % 11 = 7. An empty label uses index 4, so the
		// colours array needs at least 11 entries.
		if (item.getEntityLabel().length() > 0) {
			colorIndex = item.getEntityLabel().substring(0, 1).hashCode() % 11;
		} else {
			colorIndex = 4;
		}
		// The cast requires the badge view in both row layouts to have a GradientDrawable
		// background.
		GradientDrawable myGrad = (GradientDrawable)typeText.getBackground();
		myGrad.setColor(Color.parseColor(colors[colorIndex]));
	}
	
	private void showAvatarImg(String avatarUrl, ImageView avatarImg) {
		if (avatarUrl == null || "".equals(avatarUrl)) {
			Picasso.with(_context)
					.load(R.drawable.default_avatar)
					.placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar).into(avatarImg);
		} else {
			ImageLoader.displayImageWithError(_context,
					avatarImg, avatarUrl,
					R.drawable.default_avatar,
					R.drawable.default_avatar);
		}
	}
	
	/**
	 * Builds the audit field section from the item's JSON. Only the first entry of the data list
	 * supplies values. Each Row becomes a horizontal LinearLayout with a generated id, stacked
	 * below the previously placed row, and a thin separator closes the section.
	 */
	private View getViewByAuditFlow(int position, View convertView, ViewGroup parent) {
		RelativeLayout mainLayout = new RelativeLayout(_context);
		
		MessageNotifyEntityItem messageNotifyEntityItem = _list.get(position);
		
		CustomizableListViewJsonEntity entity = JsonUtils.toCustomizableListViewJsonEntity(messageNotifyEntityItem.getAuditFlowData());

		String idFieldName = entity.getIdFieldName();
		String entityName = entity.getEntityName();

		CustomizableLayoutSection section = entity.getSection();

		// 是否显示字段label
		boolean isShowFieldName = false;
		// Only the exact string "true" shows field labels; any other value, including null, hides
		// them.
		if ("true".equals(section.getIsShowFieldName())) {
			isShowFieldName = true;
		} else {
			isShowFieldName = false;
		}

		// 保证获取到的dataMap不为空，为后面处理空值提供依据
		Map<String, String> dataMap = new HashMap<String, String>();
		// With no data rows the map stays empty, so every lookup returns null and every one- or
		// two-cell row ends up hidden.
		if (entity.getDataList() != null && entity.getDataList().size() > 0) {
			dataMap = entity.getDataList().get(0);
		}

		// 隐藏的布局，存放记录id
		LinearLayout intergrateSection = new LinearLayout(_context);
		// Hidden container for the record id, so the id travels with the row without being shown;
		// a missing id becomes an empty string.
		RelativeLayout alwaysHideSection = new RelativeLayout(_context);
		TextView id = new TextView(_context);
		id.setTag(LISTVIEW_ID_FIELD_TAG);
		id.setText(dataMap.get(idFieldName) == null ? "" : dataMap.get(idFieldName));
		alwaysHideSection.addView(id);
		intergrateSection.setVisibility(View.GONE);
		intergrateSection.addView(alwaysHideSection);
		mainLayout.addView(intergrateSection);

		// ----------------------------------------设置数值的margins变量---------------------------------------------
		int screenUnitWidth = DensityUtils.dip2px(_context, 1);

		// 存放每个layout的id，为了重新设置layoutParams 而服务
		int previousRowId = -1;
		// previousRowId stays -1 until a row is placed; after that each row stores its generated
		// id so the next row can be laid out BELOW it. A one-cell row whose cell is unreadable
		// skips that update, so the following row anchors to the row placed before it.
		for (Row r : section.getRows()) {
			int currentRowId = IdGenerator.nextId();

			boolean isFirstRow;
			if (previousRowId == -1) {
				isFirstRow = true;
			} else {
				isFirstRow = false;
			}
			LinearLayout relatedSection = new LinearLayout(_context);
			relatedSection.setOrientation(LinearLayout.HORIZONTAL);
			relatedSection.setId(currentRowId);

			RelativeLayout.LayoutParams sectionParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The first row pins to the parent's top; later rows go under the previous row's id.
			if (isFirstRow) {
				sectionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			} else {
				sectionParams.addRule(RelativeLayout.BELOW, previousRowId);
			}

			relatedSection.setLayoutParams(sectionParams);
			int cellSize = r.getCells().size();

			// In this branch isLastCell is true only while the first cell that passes the
			// readability check is handled, hiddenTwo turns false when that cell has a value, and
			// isFirstCell turns false when the second cell has one. Example: first cell "A" and
			// second empty gives hiddenTwo false and isFirstCell true, so there is no splitter and
			// the row is shown; both empty leaves both true and the row is hidden.
			if (cellSize == 2) {
				boolean isLastCell = true;
				boolean hiddenTwo = true;
				boolean isFirstCell = true;
				for (Cell c : r.getCells()) {
					// An unreadable cell adds no view and leaves isLastCell true, so the next
					// readable cell is handled as the first.
					if (!c.isReadable()) {
						continue;
					}

					// 对于没有值的情况下的hidden处理
					String value = dataMap.get(c.getName() + "-dValue");
					if (value == null || "".equals(value.trim())) {
						value = dataMap.get(c.getName());
					}
					if (value != null && !"".equals(value.trim())) {
						if (isLastCell) {
							hiddenTwo = false;
						} else {
							isFirstCell = false;
						}
					}
					// 处理情况2 当左边不可见时，显示中间分割符的处理
					if (!isLastCell && (!r.getCells().get(0).isReadable() || !hiddenTwo) && !isFirstCell) {
						TextView splitter = buildCellSeparator(screenUnitWidth);
						relatedSection.addView(splitter);
					}

					// 存放底层排布
					RelativeLayout fieldSection = new RelativeLayout(_context);
					WindowManager wm = (WindowManager) _context
							.getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					// Two-cell fields wrap their content, whereas the single-cell case below fills
					// the row with weight 1.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					fieldSection.setLayoutParams(lp);

					TextView fieldLabel = buildFieldLabelTV(screenUnitWidth, c,
							isFirstRow);
					if (!isShowFieldName) {
						fieldLabel.setVisibility(View.GONE);
					}
					fieldSection.addView(fieldLabel);

					// 判断字段是否可读，不可读就用权限不允许显示
					if (!c.isReadable()) {
						TextView fieldValue = buildFieldValueTV(dataMap,
								screenUnitWidth, c, fieldLabel, isFirstRow);
						fieldSection.addView(fieldValue);
					} else {
						// The cell type, compared case-insensitively, picks the value view:
						// picture gives an image grid, attachment gives a list of attachment
						// views, and anything else gives a formatted TextView.
						if ("picture".equalsIgnoreCase(c.getType())) {
							View fieldValue = buildPictureFieldValueTV(dataMap,
									screenUnitWidth, c, fieldLabel, isFirstRow,
									isShowFieldName);
							fieldSection.addView(fieldValue);
						} else if ("attachment".equalsIgnoreCase(c.getType())) {
							View fieldValue = buildAttachmentFieldValueTV(dataMap,
									screenUnitWidth, c, fieldLabel, isFirstRow,
									isShowFieldName);
							fieldSection.addView(fieldValue);
						} else {
							TextView fieldValue = buildFieldValueTV(dataMap,
									screenUnitWidth, c, fieldLabel, isFirstRow);
							fieldSection.addView(fieldValue);
						}
					}

					relatedSection.addView(fieldSection);
					isLastCell = false;
				}
				// 两格都没有值时隐藏该行
				if (hiddenTwo && isFirstCell) {
					relatedSection.setVisibility(View.GONE);
				}
				mainLayout.addView(relatedSection);

			} else if (cellSize == 1) {
				Cell c = r.getCells().get(0);

				// An unreadable single cell adds nothing and skips the rest of the loop body,
				// including the previousRowId update.
				if (!c.isReadable()) {
					continue;
				}

				RelativeLayout fieldSection = new RelativeLayout(_context);
				// MATCH_PARENT with weight 1 lets the single field take the full row width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				fieldSection.setLayoutParams(lp);

				TextView fieldLabel = buildFieldLabelTV(screenUnitWidth, c, isFirstRow);
				if (!isShowFieldName) {
					fieldLabel.setVisibility(View.GONE);
				}
				fieldSection.addView(fieldLabel);

				if (!c.isReadable()) {
					TextView fieldValue = buildFieldValueTV(dataMap, screenUnitWidth,
							c, fieldLabel, isFirstRow);
					fieldSection.addView(fieldValue);
				} else {
					if ("picture".equalsIgnoreCase(c.getType())) {
						View fieldValue = buildPictureFieldValueTV(dataMap,
								screenUnitWidth, c, fieldLabel, isFirstRow,
								isShowFieldName);
						fieldSection.addView(fieldValue);
					} else if ("attachment".equalsIgnoreCase(c.getType())) {
						View fieldValue = buildAttachmentFieldValueTV(dataMap,
								screenUnitWidth, c, fieldLabel, isFirstRow,
								isShowFieldName);
						fieldSection.addView(fieldValue);
					} else {
						TextView fieldValue = buildFieldValueTV(dataMap,
								screenUnitWidth, c, fieldLabel, isFirstRow);
						fieldSection.addView(fieldValue);
					}
				}

				relatedSection.addView(fieldSection);

				// 为空的情况下隐藏该行
				String value = dataMap.get(c.getName() + "-dValue");
				if (value == null || "".equals(value.trim())) {
					value = dataMap.get(c.getName());
				}
				if (value == null || "".equals(value.trim())) {
					relatedSection.setVisibility(View.GONE);
				}
				mainLayout.addView(relatedSection);
			}
			previousRowId = currentRowId;
		}

		// The separator's height is 0.5 dp converted to pixels. When no row was placed,
		// previousRowId is still -1 and the separator aligns to the parent bottom instead of going
		// below a row.
		TextView sectionSeparator = buildSectionSeparator(
				DensityUtils.dip2px(_context, (float) 0.5), previousRowId);
		mainLayout.addView(sectionSeparator);
		return mainLayout;
	}

	/**
	 * screenUnitWidth is one dp in pixels, so this grey divider is 1 dp wide, matches the row's
	 * height, and keeps its margins proportional on every screen density.
	 */
	private TextView buildCellSeparator(int screenUnitWidth) {
		TextView cellSeparator = new TextView(_context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				1 * screenUnitWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(6 * screenUnitWidth, 4 * screenUnitWidth,
				4 * screenUnitWidth, 2 * screenUnitWidth);
		lp.gravity = Gravity.CENTER;
		cellSeparator.setLayoutParams(lp);
		cellSeparator.setBackgroundColor(0xffb1b2b3);
		return cellSeparator;
	}

	private TextView buildSectionSeparator(int sectionHeight, int previousRowId) {
		TextView sectionSeparator = new TextView(_context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, sectionHeight);

		if (previousRowId == -1) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		} else {
			lp.addRule(RelativeLayout.BELOW, previousRowId);
		}
		// The margins are multiples of the line height: a 2 px line gets 8 px on the left, 2 px on
		// the right and 40 px above and below.
		lp.setMargins(4 * sectionHeight, 20 * sectionHeight, 2 * sectionHeight,
				20 * sectionHeight);
		sectionSeparator.setLayoutParams(lp);
		sectionSeparator.setBackgroundColor(0xffd1d2d3);
		return sectionSeparator;
	}

	/**
	 * Each label gets a fresh generated id because the value views beside it anchor to that id
	 * with RIGHT_OF and ALIGN_BASELINE.
	 */
	private TextView buildFieldLabelTV(int screenUnitWidth, Cell c,
			boolean isFirstRow) {
		TextView fieldLabel = new TextView(_context);
		fieldLabel.setId(IdGenerator.nextId());
		fieldLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		fieldLabel.setTextColor(Color.parseColor("#7A666666"));
		fieldLabel.setText(c.getLabel());

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(4 * screenUnitWidth, 2 * screenUnitWidth,
				2 * screenUnitWidth, 2 * screenUnitWidth);
		fieldLabel.setLayoutParams(lp);

		return fieldLabel;
	}

	/**
	 * A non-blank display value is shown as is; otherwise the raw value is formatted by cell type.
	 * Date and datetime raw values that already contain a dash are shown unchanged, and other
	 * values are parsed as epoch milliseconds, so a non-numeric value without a dash throws
	 * NumberFormatException.
	 */
	private TextView buildFieldValueTV(Map<String, String> dataMap, int screenUnitWidth, Cell c, TextView fieldLabel, boolean isFirstRow) {
		TextView fieldValue = new TextView(_context);
		fieldValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		// 设置fieldValue的样式
		int grayColor = _context.getResources().getColor(R.color.gray);
		fieldValue.setTextColor(grayColor);

		String displayValue = dataMap.get(c.getName() + "-dValue");
		if (displayValue == null || "".equals(displayValue.trim())) {
			displayValue = dataMap.get(c.getName());
			if ("date".equalsIgnoreCase(c.getType())) {
				if (displayValue == null || "".equals(displayValue.trim())
						|| displayValue.indexOf("-") > -1) {
					fieldValue.setText(displayValue);
				} else {
					Date date = new Date(Long.valueOf(displayValue));
					fieldValue.setText(DATE_FORMAT.format(date));
				}
			} else if ("datetime".equalsIgnoreCase(c.getType())) {
				if (displayValue == null || "".equals(displayValue.trim())
						|| displayValue.indexOf("-") > -1) {
					fieldValue.setText(displayValue);
				} else {
					Date date = new Date(Long.valueOf(displayValue));
					fieldValue.setText(DATE_TIME_FORMAT.format(date));
				}
			} else if ("location".equalsIgnoreCase(c.getType())) {
				if (displayValue == null || "".equals(displayValue.trim())) {
					fieldValue.setText(displayValue);
				} else {
					// Only the text before the first dollarPattern match is shown.
					fieldValue.setText(displayValue.split(FileTransfer.dollarPattern)[0]);
				}
			} else {
				// Only textarea cells are capped, at three lines; other plain types wrap freely.
				if ("textarea".equalsIgnoreCase(c.getType())) {
					// 设置多出显示省略号
					fieldValue.setMaxLines(3);
					fieldValue.setEllipsize(TextUtils.TruncateAt.END);
				}
				fieldValue.setText(displayValue);
			}
		} else {
			fieldValue.setText(displayValue);
		}

		// For an unreadable cell, the translated permission message replaces whatever text was set
		// above.
		if (!c.isReadable()) {
			fieldValue.setText(LanguageManager.translate("noVisibleWithinThePermission"));
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The value sits to the right of its label and shares its baseline, which is why the label
		// must carry an id.
		lp.addRule(RelativeLayout.RIGHT_OF, fieldLabel.getId());
		lp.addRule(RelativeLayout.ALIGN_BASELINE, fieldLabel.getId());
		lp.setMargins(6 * screenUnitWidth, 2 * screenUnitWidth,
				2 * screenUnitWidth, 2 * screenUnitWidth);
		fieldValue.setLayoutParams(lp);

		return fieldValue;
	}

	/**
	 * Names come from the raw value split on tripleBarPattern, and sizes from the name + "-size"
	 * entry split the same way. The i-th size is paired with the i-th name, so that entry must
	 * exist and hold at least as many numeric parts as there are names. A missing or blank raw
	 * value leaves the container empty.
	 */
	private View buildAttachmentFieldValueTV(Map<String, String> dataMap, int screenUnitWidth, Cell c, TextView fieldLabel, boolean isFirstRow, boolean isShowFieldName) {
		LinearLayout fieldValue = new LinearLayout(_context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These side margins are 10 raw pixels, while the top margin is converted from dp.
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = DensityUtils.dip2px(_context, 5);
		fieldValue.setLayoutParams(lp);
		fieldValue.setOrientation(LinearLayout.VERTICAL);

		String[] attachmentNames = null;
		String[] attachmentNumbers = null;

		String imgPathsLink = dataMap.get(c.getName());

		if (imgPathsLink != null && !"".equals(imgPathsLink.trim())) {
			attachmentNames = imgPathsLink.split(FileTransfer.tripleBarPattern);
			imgPathsLink = dataMap.get(c.getName() + "-size");
			attachmentNumbers = imgPathsLink.split(FileTransfer.tripleBarPattern);
			
			showMultipleAttach(attachmentNames, attachmentNumbers, fieldValue);
		}

		// When labels are shown, these params replace the ones set above so that the list sits to
		// the right of the label, and the earlier margins no longer apply.
		if (isShowFieldName) {
			RelativeLayout.LayoutParams besideLabelParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			besideLabelParams.addRule(RelativeLayout.RIGHT_OF, fieldLabel.getId());
			besideLabelParams.setMargins(6 * screenUnitWidth, screenUnitWidth, screenUnitWidth,
					screenUnitWidth);
			fieldValue.setLayoutParams(besideLabelParams);
		}
		return fieldValue;
	}
	
	private void showMultipleAttach(final String[] attachmentNames, final String[] attachmentNumbers, LinearLayout container) {
		
		if (container != null) {
			// Clearing first keeps a reused container from repeating views; the loop still adds to
			// the container, so it must not be null.
			container.removeAllViews();
		}
		
		for (int i = 0; i < attachmentNames.length; i++) {
			AttachView aView = new AttachView(_context);
			
			String attachUrl = attachmentNames[i];
			aView.setAttachUrl(attachUrl);
			aView.setFileSize(Long.parseLong(attachmentNumbers[i]));
			
			// The URL is read back from the clicked view instead of being captured, so one
			// listener shape works for every AttachView.
			aView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AttachView attachView = (AttachView) v;
					String accessoryUrl = attachView.getAttachUrl();
					
					setDownLoadAccessory(accessoryUrl);
				}
			});
			container.addView(aView);
		}
	}

	private void setDownLoadAccessory(final String accessoryUrl) {
		// Hands the URL and the string "tempAttachment" to FileTransfer and opens the downloaded
		// file when it succeeds. The failure and progress callbacks are empty, so a failed
		// download shows nothing to the user.
		FileTransfer.downloadFile(
			this._context, 
			accessoryUrl, 
			"tempAttachment", 
			null, 
			new BytesCallback() {
				@Override
				public void onSuccess(byte[] responseBody, String downloadFile) {
					selectFileOpenMode(downloadFile, true);
				}
			},					
			new TransferFailureListener(){						
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
							
				}
			},
											
			new TransferProgressListener(){
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
							
				}
			},
			false, 
			null
		);
	}

	private void selectFileOpenMode(String downloadFile, boolean isSwitchTab) {
		FileOpener fileOpener=new FileOpener(_context);
		fileOpener.openFile(_context, downloadFile, isSwitchTab);
	}

	/**
	 * Image names come from the raw value split on barPattern and fill a three-column
	 * non-scrolling grid with 5 dp spacing. A missing or blank value leaves the grid with no
	 * adapter.
	 */
	private View buildPictureFieldValueTV(Map<String, String> dataMap, int screenUnitWidth, Cell c, 
			TextView fieldLabel, boolean isFirstRow, boolean isShowFieldName) {

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = DensityUtils.dip2px(_context, 10);

		NoScrollGridView fieldValue = new NoScrollGridView(_context);
		fieldValue.setNumColumns(3);
		fieldValue.setHorizontalSpacing(DensityUtils.dip2px(_context, 5));
		fieldValue.setVerticalSpacing(DensityUtils.dip2px(_context, 5));
		fieldValue.setLayoutParams(lp);

		String[] imgNames = null;

		String imgPathsLink = dataMap.get(c.getName());

		if (imgPathsLink != null && !"".equals(imgPathsLink.trim())) {
			imgNames = imgPathsLink.split(FileTransfer.barPattern);

			showMultiplePhoto(imgNames, fieldValue);
		}

		// When labels are shown, the grid is moved to the right of the label, and these params
		// replace the full-width ones set above.
		if (isShowFieldName) {
			RelativeLayout.LayoutParams besideLabelParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			besideLabelParams.addRule(RelativeLayout.RIGHT_OF, fieldLabel.getId());
			besideLabelParams.setMargins(6 * screenUnitWidth, screenUnitWidth,
					screenUnitWidth, screenUnitWidth);
			fieldValue.setLayoutParams(besideLabelParams);
		}
		return fieldValue;
	}
	
	/**
     * 显示多张图片
     */
	private void showMultiplePhoto(final String[] imgNames, GridView container) {
		container.setAdapter(new EventListPhotoGridViewAdapter(
				_context, imgNames));

		// A tap starts EventBigImgsActivity with the tapped index as "position" and the full name
		// array as "photoUrls".
		container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int itemPosition,
					long itemId) {
				// 查看大图
				Intent intent = new Intent(_context,
						EventBigImgsActivity.class);
				intent.putExtra("position", itemPosition);
				intent.putExtra("photoUrls", imgNames);
				_context.startActivity(intent);
			}

		});
	}
}
