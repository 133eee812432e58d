/*
 * Keeps a growing pool of EmojiImage objects and hands out one that reports itself free, giving it
 * the new drawable, before creating and adding another. getEmojiImage is synchronized, so lookup
 * and add happen together.
 */
package com.velnorel.android.utils;

import android.graphics.drawable.Drawable;

import com.chat.emoji.gif.EmojiImage;

import java.util.Vector;

public class EmojiPool {

    private Vector<EmojiImage> pool = new Vector<EmojiImage>();

    public synchronized EmojiImage getEmojiImage(Drawable drawable) {
        EmojiImage emojiImage = findReusable(drawable);
        if (emojiImage == null) {
            emojiImage = new EmojiImage(drawable);
            pool.add(emojiImage);
        }
        return emojiImage;
    }

    private EmojiImage findReusable(Drawable drawable) {
        for (EmojiImage image : pool) {
            if (image.isFree()) {
            	image.setDrawable(drawable);
            	return image;
            }
        }
        return null;
    }

    /**
     * Releases each image before clearing, so an image released here is never handed out again.
     */
    public void releaseAll() {
        for (EmojiImage img : pool) {
            img.release();
        }
        pool.clear();
    }
}
