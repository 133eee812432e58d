package com.velnorel.android.utils;

import android.os.Message;
import android.widget.ImageView;

import com.velnorel.android.R;

/**
 * Animates a voice clip's speaker icon from VoicePlayer's messages: frames 0..2 while playing,
 * the resting icon once playback stopped (message 3).
 */
public class VoiceIconAnimator extends VoicePlayHandler {

	private static final int[] FRAMES = { R.drawable.voice_view_frame_0, R.drawable.voice_view_frame_1,
			R.drawable.voice_view_frame_2 };

	public VoiceIconAnimator(ImageView imageView) {
		super(imageView);
	}

	@Override
	public void handleMessage(Message msg) {
		ImageView icon = getImageView();
		if (icon == null) {
			return;
		}
		if (msg.what >= 0 && msg.what < FRAMES.length) {
			icon.setImageResource(FRAMES[msg.what]);
		} else if (msg.what == 3) {
			icon.setImageResource(R.drawable.voice_view_icon);
		}
	}
}
