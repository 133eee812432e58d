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

/**
 * One voice clip in a list of attachments: a speaker icon (animated while it plays), its length
 * in seconds and an optional delete button. Holds the clip's URL for the click handler.
 */
public class VoiceView extends LinearLayout {

	private ImageView iconImg;
	private TextView durationText;
	private TextView deleteButton;
	private String voiceUrl;

	public VoiceView(Context context) {
		this(context, null);
	}

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.voice_view_bg);
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		iconImg = new ImageView(context);
		iconImg.setImageResource(R.drawable.voice_view_icon);
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		addView(iconImg, new LayoutParams(size, size));

		durationText = new TextView(context);
		durationText.setPadding(pad, 0, pad, 0);
		addView(durationText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		deleteButton = new TextView(context);
		deleteButton.setText(R.string.multimedia_delete);
		deleteButton.setVisibility(View.GONE);
		// The delete handlers take the button's grandparent as the item, so it sits in a holder.
		FrameLayout deleteHolder = new FrameLayout(context);
		deleteHolder.addView(deleteButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(deleteHolder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** The length in seconds, shown as 12". */
	public void setVoiceDuration(String duration) {
		durationText.setText(duration == null ? "" : duration + "\"");
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public ImageView getIconImg() {
		return iconImg;
	}

	/** Shows the delete button and runs the listener when it is tapped. */
	public void setDeleteOnClickListener(OnClickListener listener) {
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(listener);
	}
}
