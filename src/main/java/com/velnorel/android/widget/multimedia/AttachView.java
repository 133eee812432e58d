package com.velnorel.android.widget.multimedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;

import java.util.Locale;

/**
 * One file attachment in a list: an icon by file type, the file name, its size and an optional
 * delete button. Holds the attachment's URL (or local path) for the click handler.
 */
public class AttachView extends LinearLayout {

	private ImageView fileIcon;
	private TextView fileNameText;
	private TextView fileSizeText;
	private TextView deleteButton;
	private String attachUrl;

	public AttachView(Context context) {
		this(context, null);
	}

	public AttachView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.attach_view_bg);
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		fileIcon = new ImageView(context);
		fileIcon.setImageResource(R.drawable.attach_view_icon_other);
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		addView(fileIcon, new LayoutParams(size, size));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		fileNameText = new TextView(context);
		fileSizeText = new TextView(context);
		texts.addView(fileNameText);
		texts.addView(fileSizeText);
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		deleteButton = new TextView(context);
		deleteButton.setText(R.string.multimedia_delete);
		deleteButton.setVisibility(View.GONE);
		// The delete handlers take the button's grandparent as the item, so it sits in a holder.
		FrameLayout deleteHolder = new FrameLayout(context);
		deleteHolder.addView(deleteButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(deleteHolder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Sets the URL (or path); the name shown is its last part, the icon follows its type. */
	public void setAttachUrl(String attachUrl) {
		this.attachUrl = attachUrl;
		String name = attachUrl == null ? "" : attachUrl.substring(attachUrl.lastIndexOf('/') + 1);
		int eq = name.lastIndexOf('=');
		if (eq >= 0) {
			name = name.substring(eq + 1);
		}
		setFileName(name);
		setFileIcon(getFileIconRes(name));
	}

	public String getAttachUrl() {
		return attachUrl;
	}

	public void setFileName(String fileName) {
		fileNameText.setText(fileName);
	}

	/** The size in bytes, shown as B, KB or MB. */
	public void setFileSize(long size) {
		String text;
		if (size < 1024) {
			text = size + "B";
		} else if (size < 1024 * 1024) {
			text = String.format(Locale.US, "%.1fKB", size / 1024.0);
		} else {
			text = String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024.0));
		}
		fileSizeText.setText(text);
	}

	public void setFileIcon(int resId) {
		fileIcon.setImageResource(resId);
	}

	public void setDeleteVisible(boolean visible) {
		deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Shows the delete button and runs the listener when it is tapped. */
	public void setDeleteOnClickListener(OnClickListener listener) {
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(listener);
	}

	/** The icon drawable for a file by its extension: image, audio, document or other. */
	public static int getFileIconRes(String fileName) {
		String lower = fileName == null ? "" : fileName.toLowerCase(Locale.US);
		String ext = lower.substring(lower.lastIndexOf('.') + 1);
		if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
			return R.drawable.attach_view_icon_image;
		} else if (ext.matches("amr|mp3|wav|m4a|aac|3gp")) {
			return R.drawable.attach_view_icon_audio;
		} else if (ext.matches("doc|docx|xls|xlsx|ppt|pptx|pdf|txt")) {
			return R.drawable.attach_view_icon_document;
		}
		return R.drawable.attach_view_icon_other;
	}
}
