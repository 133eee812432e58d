package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.i18n.FileTransfer;

import java.util.ArrayList;
import java.util.List;

/**
 * An attachment field: the label, the list of attached files (one line each: file name and size)
 * and the add icon that opens the local file chooser. The files are kept in the order added; the
 * attachment buffer holds their paths, each followed by the triple bar separator, and is what the
 * form saves.
 */
public class AttachmentComponent extends MobileBaseLayoutComponent {

	private LinearLayout _attachmentShowLay;
	private LinearLayout _attachmentContainer;
	private ImageView _attachmentAddImg;
	private TextView _attachmentUrlField;
	private String _lookupEntity;
	private String _recordId;
	private boolean _isDraft;
	private Context _context;

	private StringBuffer attachmentBuffer = new StringBuffer();
	private ArrayList<String> attachmentList = new ArrayList<String>();

	public AttachmentComponent(Context context, String entityName, String fieldName,
			String fieldLabel, boolean allowUpload, Boolean readonly, Boolean required,
			ScrollView scrollView, String initialValue) {
		super(context, entityName, fieldName, fieldLabel, readonly, required, initialValue);
		_context = context;
		_lookupEntity = entityName;

		buildFieldLabelTV(context);

		_attachmentShowLay = new LinearLayout(context);
		_attachmentShowLay.setOrientation(LinearLayout.VERTICAL);
		_attachmentShowLay.setLayoutParams(RIGHT_defaultLayoutParams);
		_attachmentShowLay.setBackgroundColor(Color.WHITE);

		_attachmentContainer = new LinearLayout(context);
		_attachmentContainer.setOrientation(LinearLayout.VERTICAL);
		_attachmentShowLay.addView(_attachmentContainer);

		_attachmentAddImg = new ImageView(context);
		_attachmentAddImg.setImageResource(android.R.drawable.ic_menu_add);
		int iconSize = DensityUtils.dpToPx(context, 36);
		_attachmentAddImg.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		_attachmentShowLay.addView(_attachmentAddImg);
		if (getReadonly() || !allowUpload) {
			_attachmentAddImg.setVisibility(View.GONE);
		}

		_attachmentUrlField = new TextView(context);
		_attachmentUrlField.setVisibility(View.GONE);

		_layout.addView(_labelText);
		_layout.addView(_attachmentShowLay);
		_layout.addView(_attachmentUrlField);
	}

	/**
	 * Adds a file line. fileSize is in bytes; flag tells where the path points ("localFilePath"
	 * for a file still to upload, "fileUri" for a stored one).
	 */
	public void addAttachToContainer(String filePath, String fileSize, String flag) {
		attachmentList.add(filePath);
		attachmentBuffer.append(filePath).append(FileTransfer.tripleBarSeparator);

		TextView line = new TextView(_context);
		String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
		line.setText(fileSize == null || "".equals(fileSize) ? fileName : fileName + " (" + fileSize + "B)");
		line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		line.setTag(flag);
		_attachmentContainer.addView(line);

		ViewGroup.LayoutParams params = _layout.getLayoutParams();
		if (params != null) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			_layout.setLayoutParams(params);
		}
		setIsChangeValue(!attachmentBuffer.toString().equals(getInitialValue()));
	}

	public ImageView getAttachmentAddImg() {
		return _attachmentAddImg;
	}

	public StringBuffer getInitAttachmentBuffter() {
		return attachmentBuffer;
	}

	public ArrayList<String> getInitAttachmentList() {
		return attachmentList;
	}

	public String getLookupEntity() {
		return _lookupEntity;
	}

	/**
	 * The record the stored files belong to; for a draft it is the draft's own value.
	 */
	public void setIdValue(String recordId, boolean isDraft) {
		_recordId = recordId;
		_isDraft = isDraft;
	}

	public String getIdValue() {
		return _recordId;
	}

	@Override
	public String getValue() {
		return attachmentBuffer.toString();
	}

	/**
	 * Shows the stored files of the value (paths joined by the triple bar separator).
	 */
	@Override
	public void setValue(String value) {
		_attachmentUrlField.setText(value);
		if (value != null && !"".equals(value)) {
			List<String> paths = new ArrayList<String>();
			for (String path : value.split(FileTransfer.tripleBarPattern)) {
				if (!"".equals(path) && !attachmentList.contains(path)) {
					paths.add(path);
				}
			}
			for (String path : paths) {
				addAttachToContainer(path, "", "fileUri");
			}
		}
		setIsChangeValue(value != null && !value.equals(getInitialValue()));
	}
}
