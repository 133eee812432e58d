package com.velnorel.android.activity.crm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports itself as focused so that marquee scrolling keeps running.
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Android only scrolls ellipsized marquee text while the view is focused or selected, so
     * answering true here keeps the marquee running even when another view holds input focus.
     */
    @Override
    public boolean isFocused(){
        return true;
    }
}
