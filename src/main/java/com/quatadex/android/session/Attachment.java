/*
 * Pairs a screenshot file with an optional overlay image and moves, deletes or flattens that pair
 * on disk. fromFile splits a name on underscores into exactly three parts, the first being
 * "screenshot", and looks for overlay_<second>_<third> in the same folder. moveTo renames both
 * files into a session directory under names built by attachmentName, which fromFile can parse
 * again later. saveComposite decodes both images, draws the overlay on top of a mutable copy of
 * the screenshot, and writes the result over the screenshot file as PNG.
 */
package com.quatadex.android.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quatadex.android.logging.Logger;
import com.quatadex.android.device.FileExtensions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Attachment {
    private static final String TAG = Attachment.class.getSimpleName();

    private File screenshot;
    private File overlay;

    private Attachment() {
    }

    public Attachment(File screenshot, File overlay) {
        this.screenshot = screenshot;
        this.overlay = overlay;
    }

    /**
     * Invalid input never yields null. A directory or a non-matching name returns an Attachment
     * with both files null, so hasScreenshot is false. Example: screenshot_2_k9 is paired with
     * overlay_2_k9 when that exists beside it as a regular file.
     */
    public static Attachment fromFile(File file) {
        Attachment attachment = new Attachment();
        // Expected name: screenshot_<part>_<part>, with an optional overlay_<part>_<part> beside it
        if (file.isDirectory()) {
            Logger.debug(TAG, "File " + file + " is a directory");
        } else {
            String[] parts = file.getName().split("_");
            if (parts.length != 3) {
                Logger.debug(TAG, "Not valid file name " + file.getName());
            } else if (!parts[0].equals("screenshot")) {
                Logger.debug(TAG, "File " + file + " is not a screenshot");
            } else {
                String overlayName = "overlay" + "_" + parts[1] + "_" + parts[2];
                File overlayFile = new File(file.getParentFile(), overlayName);
                if (overlayFile.exists() && overlayFile.isFile()) {
                    attachment = new Attachment(file, overlayFile);
                } else {
                    attachment = new Attachment(file, null);
                }
                Logger.debug(TAG, "From " + file + " got " + attachment);
            }
        }
        return attachment;
    }

    /**
     * Builds type_pos_key followed by whatever FileExtensions.getExtension gives for the original
     * name. For example, type "overlay", pos 1 and key "abc" give overlay_1_abc plus the
     * extension. A key containing an underscore yields more than three parts, which fromFile
     * rejects.
     */
    public static String attachmentName(File file, String type, int pos, String key) {
        return type + "_" + pos + "_" + key + FileExtensions.getExtension(file.getName());
    }

    /**
     * Null files are skipped, so an Attachment without an overlay moves only its screenshot. A
     * missing source or an existing destination is logged and left alone, so the destination is
     * never overwritten.
     */
    private void moveAttachment(File file, File dir, String prefix, int pos, String key) {
        if (file != null) {
            String name = attachmentName(file, prefix, pos, key);
            File out = new File(dir, name);
            if (!file.exists()) {
                Logger.error(TAG, "File " + file + " does not exist");
                return;
            }
            if (out.exists()) {
                Logger.error(TAG, "File " + out + " already exists");
                return;
            }
            boolean success = file.renameTo(out);
            if (!success) {
                Logger.error(TAG, "Failed to move attachment file from " + file + " to " + out.getAbsolutePath());
            }
        }
    }

    /**
     * Returns true once compress returns without throwing; any exception is printed and gives
     * false. The stream is closed in finally on both paths.
     */
    private boolean saveBitmap(Bitmap bitmap, File file) {
        boolean result = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private Bitmap mergeOverlay() {
        Bitmap bitmap = BitmapFactory.decodeFile(screenshot.getAbsolutePath());
        // decodeFile returns an immutable bitmap by default, and Canvas needs a mutable one, so
        // drawing happens on a mutable ARGB_8888 copy instead.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Bitmap overlayBitmap = BitmapFactory.decodeFile(overlay.getAbsolutePath());
        Canvas canvas = new Canvas(result);
        // The overlay is drawn at the top-left corner without scaling, so it lines up only when
        // both images have the same size. The default Paint blends it by its alpha.
        canvas.drawBitmap(overlayBitmap, 0, 0, new Paint());

        // Both decoded sources are recycled and only the copy is returned.
        bitmap.recycle();
        overlayBitmap.recycle();
        return result;
    }

    public File getScreenshot() {
        return screenshot;
    }

    public void moveTo(File dir, int pos, String key) {
        moveAttachment(screenshot, dir, "screenshot", pos, key);
        moveAttachment(overlay, dir, "overlay", pos, key);
    }

    /**
     * Each non-null file is deleted even if an earlier delete failed, because &= does not
     * short-circuit. Returns true when both files are absent.
     */
    public boolean delete() {
        boolean deleted = true;
        if (screenshot != null) {
            deleted &= screenshot.delete();
        }
        if (overlay != null) {
            deleted &= overlay.delete();
        }
        return deleted;
    }

    public boolean hasOverlay() {
        return overlay != null;
    }

    /**
     * Overwrites the screenshot file with the merged image; the overlay file stays on disk.
     */
    public boolean saveComposite() {
        if (!hasOverlay()) {
            return false;
        }
        return saveBitmap(mergeOverlay(), getScreenshot());
    }

    public boolean hasScreenshot() {
        return screenshot != null;
    }

    @Override
    public String toString() {
        return "Attachment{"
                + "screenshot=" + screenshot
                + ", overlay=" + overlay
                + '}';
    }
}
