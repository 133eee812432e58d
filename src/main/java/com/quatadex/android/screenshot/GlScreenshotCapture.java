package com.quatadex.android.screenshot;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.quatadex.android.logging.Logger;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Takes a screenshot for an OpenGL surface.
 */
public class GlScreenshotCapture implements GLSurfaceView.GLWrapper {

    private static final String logTag = GlScreenshotCapture.class.getSimpleName();

    private GLSurfaceView surfaceView;
    /**
     * Written by wrap() and read by capture(), which can run on different threads; the
     * AtomicReference makes the stored GL instance visible to the reader.
     */
    private AtomicReference glRef = new AtomicReference();

    private boolean pixelsReady = false;

    private int[] pixels = null;
    private Bitmap bitmap = null;

    public GlScreenshotCapture(GLSurfaceView surfaceView) {
        if (surfaceView == null) {
            throw new IllegalArgumentException("GLSurfaceView must not be null");
        }
        this.surfaceView = surfaceView;
    }

    /**
     * Fills the shared pixels array, which must already hold at least width * height ints. Rows
     * start at the window's bottom-left corner.
     */
    private int[] readPixels(GL10 gl, int width, int height) {
        IntBuffer b = IntBuffer.wrap(pixels);
        ((Buffer) b).position(0);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, b);
        return pixels;
    }

    // Flips the rows upside down and swaps the red and blue channels of every pixel.
    private int[] flipVertically(int[] pixels, int width, int height) {

        // (height + 1) / 2 also visits the middle row of an odd height. For height 3, i = 1 pairs
        // row 1 with itself, and its channels are swapped exactly once.
        for (int i = 0; i < (height + 1) / 2; i++) {
            for (int j = 0; j < width; j++) {
                int p1 = pixels[i * width + j];
                int p2 = pixels[(height - i - 1) * width + j];
                // Keeps bits masked by 0xff00ff00 and trades the low byte with bits 16-23. For
                // example, 0x11223344 becomes 0x11443322.
                p2 = (p2 & 0xff00ff00) | ((p2 & 0x00ff0000) >> 16) | ((p2 & 0x000000ff) << 16);
                p1 = (p1 & 0xff00ff00) | ((p1 & 0x00ff0000) >> 16) | ((p1 & 0x000000ff) << 16);
                pixels[(height - i - 1) * width + j] = p1;
                pixels[i * width + j] = p2;
            }
        }
        return pixels;
    }

    /**
     * Reads the current frame of the wrapped GL context into a bitmap. Returns null when
     * no GL context has been wrapped yet or when there is not enough memory.
     */
    public Bitmap capture() {
        GL10 gl = (GL10) (glRef.get());

        if (gl == null) {
            return null; // nothing to do if there is no OpenGL context
        }

        try {
            final int surfaceWidth = surfaceView.getWidth();
            final int surfaceHeight = surfaceView.getHeight();
            // The array is reused while the pixel count stays the same. A 1080x1920 surface keeps
            // its 2,073,600-int array between captures.
            if (pixels == null || surfaceWidth * surfaceHeight != pixels.length) {
                pixels = new int[surfaceWidth * surfaceHeight];
            }
            pixels = readPixels(gl, surfaceWidth, surfaceHeight);
            pixels = flipVertically(pixels, surfaceWidth, surfaceHeight);

            // Recycle old screeshot bitmap
            if (bitmap != null) {
                Logger.verbose(logTag, "Recycling old OpenGL screneshot cache bitmap");
                // The previously returned bitmap is recycled here, so callers must not use it
                // after the next capture().
                bitmap.recycle();
            }

            bitmap = Bitmap.createBitmap(pixels, surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Either the pixel array or the bitmap allocation can run out of memory. Both cases
            // return null, as when no context exists.
            Log.w("QuataDex", "Unable to capture OpenGL screenshot due to lack of memory");
            return null;

        }
    }

    @Override
    public GL wrap(GL gl) {
        // Only records the instance for capture(). Returning the same GL leaves rendering
        // unchanged.
        glRef.set(gl);
        return gl; // we don't wrap anything so we return the GL instance
    }
}
