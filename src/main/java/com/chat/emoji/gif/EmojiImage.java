package com.chat.emoji.gif;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * One emoticon image in a text: a span drawing its drawable (an animated GifDecoder starts running). The
 * pool that made it reuses it once it is released: a released image is free until it gets a new drawable.
 */
public class EmojiImage extends DynamicDrawableSpan {
	private Drawable drawable;

	public EmojiImage(Drawable drawable) {
		super(ALIGN_BOTTOM);
		setDrawable(drawable);
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		if (drawable instanceof GifDecoder) {
			((GifDecoder) drawable).start();
		}
	}

	@Override
	public Drawable getDrawable() {
		return drawable;
	}

	public boolean isFree() {
		return drawable == null;
	}

	/** Stops its animation and frees it for reuse. */
	public void release() {
		if (drawable instanceof GifDecoder) {
			((GifDecoder) drawable).stop();
		}
		drawable = null;
	}
}
