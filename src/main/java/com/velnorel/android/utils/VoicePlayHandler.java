package com.velnorel.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Receives VoicePlayer's playback messages on the main thread: what 0, 1, 2 are the animation
 * frames while a clip plays, 3 that playback stopped. Holds the icon the player animates.
 */
public abstract class VoicePlayHandler extends Handler {

	private ImageView imageView;

	public VoicePlayHandler(ImageView imageView) {
		super(Looper.getMainLooper());
		this.imageView = imageView;
	}

	public ImageView getImageView() {
		return imageView;
	}
}
