/*
 * Extends the screenshot taker by swapping each TextureView under the root for a
 * TextureViewWrapper before capture and restoring it afterwards. The two overridden hooks are what
 * takeScreenshot calls around ScreenshotCapture.capture.
 */
package com.quatadex.android.screenshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.android.device.AppUtils;
import com.quatadex.android.ui.util.TextureViewWrapper;

import java.util.List;

public class TextureScreenshotTaker extends ScreenshotTaker {
    public TextureScreenshotTaker(Context context) {
        super(context);
    }

    /**
     * Lint's API-level check is suppressed; FeedbackReporter creates this class only above
     * Gingerbread MR1. The wrapper takes the view's bounds and its child index, and the
     * TextureView is attached to it before being removed from the parent.
     */
    @SuppressLint("NewApi")
    private void wrapTexture(TextureView textureView) {
        TextureViewWrapper textureViewWrapper = new TextureViewWrapper(textureView.getContext());
        textureViewWrapper.layout(textureView.getLeft(), textureView.getTop(), textureView.getRight(), textureView.getBottom());
        ViewGroup parent = (ViewGroup) textureView.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.equals(textureView)) {
                textureViewWrapper.setView(textureView);
                parent.removeView(textureView);

                parent.addView(textureViewWrapper, i);
                break;
            }
        }
    }

    /**
     * Puts the TextureView back at the wrapper's index, then releases the wrapper even if it was
     * not found in its parent.
     */
    private void unwrapTexture(TextureViewWrapper wrapper) {
        ViewGroup parent = (ViewGroup) wrapper.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.equals(wrapper)) {
                parent.removeView(wrapper);

                parent.addView(wrapper.getView(), i);
                break;
            }
        }

        wrapper.release();
    }


    @Override
    @SuppressLint("NewApi")
    void prepareTextureViews(View rootView) {
        List textures = AppUtils.findViewsOfType(rootView, TextureView.class);
        for (Object texture : textures) {
            TextureView item = (TextureView) texture;
            wrapTexture(item);
        }
    }

    /**
     * Finds the wrappers left by prepareTextureViews and restores each original TextureView.
     */
    @Override
    void restoreTextureViews(View rootView) {
        List textureWrappers = AppUtils.findViewsOfType(rootView, TextureViewWrapper.class);
        for (Object texture : textureWrappers) {
            unwrapTexture((TextureViewWrapper) texture);
        }
    }


}
