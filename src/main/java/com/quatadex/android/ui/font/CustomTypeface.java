/*
 * Copies the raw font resource chosen by the subclass into a cache file named "font" plus its
 * resource id, then builds a Typeface from that file. If an IOException occurs, typeface stays
 * null, and applyTo passes that null to the text view.
 */
package com.quatadex.android.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CustomTypeface {

    public Typeface typeface;

    /**
     * This is called from the base constructor before the subclass's fields are initialized, so it
     * must not depend on them.
     */
    abstract int getFontResourceId();

    public CustomTypeface(Context context) {
        InputStream inputStream = context.getResources().openRawResource(getFontResourceId());
        File font = new File(context.getCacheDir(), "font" + getFontResourceId());
        try {
            byte[] b = new byte[inputStream.available()];
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(font));

            int read;
            // Copies the resource in chunks until read returns no more bytes.
            while ((read = inputStream.read(b)) > 0) {
                bos.write(b, 0, read);
            }

            bos.close();

            typeface = Typeface.createFromFile(font);
        } catch (IOException ignored) {

        }
    }

    public void applyTo(TextView textView) {
        textView.setTypeface(this.typeface);
    }
}
