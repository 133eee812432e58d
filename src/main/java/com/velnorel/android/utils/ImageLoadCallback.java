/*
 * Receives a decoded bitmap together with the ImageView it was loaded for.
 */
package com.velnorel.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image load callback interface
 */
public interface ImageLoadCallback {
    public void onImageLoaded(ImageView imageView, Bitmap result);
}
