package com.quatadex.android.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * The drawing surface of the screenshot editor: it shows the screenshot scaled to its width and,
 * on top, the overlay bitmap the tester marks with the pen (a red line) or the spray (red dots).
 */
public class OverlayView extends View {
    Bitmap screenshotBitmap;
    Bitmap overlayBitmap;
    EditorOverlay overlayLayout;
    private Canvas overlayCanvas;
    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Matrix toView = new Matrix();
    private float lastX = -1;
    private float lastY = -1;

    public OverlayView(Context context) {
        super(context);
        init();
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        penPaint.setColor(Color.RED);
        penPaint.setStrokeWidth(6f);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOverlayLayout(EditorOverlay overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    public void setScreenshotBitmap(Bitmap bitmap) {
        screenshotBitmap = bitmap;
        if (overlayBitmap == null) {
            setOverlayBitmap(null);
        }
    }

    /** A null overlay starts an empty one of the screenshot's size. */
    public void setOverlayBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            overlayBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else if (screenshotBitmap != null) {
            overlayBitmap = Bitmap.createBitmap(screenshotBitmap.getWidth(), screenshotBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            overlayBitmap = null;
        }
        overlayCanvas = overlayBitmap == null ? null : new Canvas(overlayBitmap);
    }

    /** Erases all marks. */
    public void clear() {
        if (overlayBitmap != null) {
            overlayBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    private float scale() {
        if (screenshotBitmap == null || getWidth() == 0) {
            return 1f;
        }
        return getWidth() / (float) screenshotBitmap.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        toView.setScale(scale(), scale());
        if (screenshotBitmap != null) {
            canvas.drawBitmap(screenshotBitmap, toView, null);
        }
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, toView, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overlayLayout != null) {
            overlayLayout.gestureDetector.onTouchEvent(event);
        }
        float x = event.getX() / scale();
        float y = event.getY() / scale();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && overlayCanvas != null) {
            if (overlayLayout != null && overlayLayout.drawMode == EditorOverlay.DrawMode.SPRAY) {
                for (int i = 0; i < 12; i++) {
                    overlayCanvas.drawPoint(x + random.nextInt(21) - 10, y + random.nextInt(21) - 10, penPaint);
                }
            } else {
                overlayCanvas.drawLine(lastX, lastY, x, y, penPaint);
            }
            lastX = x;
            lastY = y;
            invalidate();
        }
        return true;
    }
}
