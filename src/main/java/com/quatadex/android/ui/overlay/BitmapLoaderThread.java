/*
 * Decodes the screenshot and overlay files off the UI thread. If decoding either one throws
 * OutOfMemoryError, the warning drawable is used in its place. The pair is then posted through the
 * editor's main-looper handler, so the views are set on the UI thread.
 */
package com.quatadex.android.ui.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quatadex.android.R;

class BitmapLoaderThread extends Thread {
    final EditorOverlay editor;
    final String screenshotPath;
    final String overlayPath;

    BitmapLoaderThread(EditorOverlay editor, String screenshotPath, String overlayPath) {
        this.editor = editor;
        this.screenshotPath = screenshotPath;
        this.overlayPath = overlayPath;
    }

    @Override
    public void run() {
        Bitmap[] bitmaps = new Bitmap[2];
        try {
            // A file that cannot be decoded gives null here, and that null is passed on.
            bitmaps[0] = BitmapFactory.decodeFile(screenshotPath);
        } catch (OutOfMemoryError error) {
            bitmaps[0] = BitmapFactory.decodeResource(editor.editorView.getResources(),
                    R.drawable.quatadex_ic_warn);
        }

        try {
            bitmaps[1] = BitmapFactory.decodeFile(overlayPath);
        } catch (OutOfMemoryError error) {
            bitmaps[1] = BitmapFactory.decodeResource(editor.editorView.getResources(),
                    R.drawable.quatadex_ic_warn);
        }

        // Slot 0 holds the screenshot and slot 1 the overlay, matching the order that
        // SetBitmapsTask reads them in.
        editor.handler.post(editor.new SetBitmapsTask(bitmaps));
        super.run();
    }
}
