package com.quatadex.android.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;

/**
 * Stands in for a TextureView during a screenshot and draws its current frame.
 */
public class TextureViewWrapper extends View {
    private TextureView view;
    private Bitmap frame;

    public TextureViewWrapper(Context context) {
        super(context);
    }

    public void setView(TextureView view) {
        this.view = view;
        frame = view.isAvailable() ? view.getBitmap() : null;
    }

    public TextureView getView() {
        return view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
        }
    }

    /** Frees the frame copy. */
    public void release() {
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }
}
