package com.quatadex.android.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.quatadex.android.screenshot.GlScreenshotCapture;

/**
 * Sits before a GLSurfaceView during a screenshot and draws the frame its GL capture read.
 */
public class GlViewWrapper extends View {
    private GLSurfaceView glView;
    private GlScreenshotCapture wrapper;

    public GlViewWrapper(Context context) {
        super(context);
    }

    public void setGlView(GLSurfaceView glView) {
        this.glView = glView;
    }

    public GLSurfaceView getGlView() {
        return glView;
    }

    public void setWrapper(GlScreenshotCapture wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = wrapper == null ? null : wrapper.capture();
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
        }
    }
}
