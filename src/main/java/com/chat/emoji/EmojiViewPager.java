/*
 * A ViewPager that can be inflated from XML through its two-argument constructor.
 */
package com.chat.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class EmojiViewPager extends ViewPager {

    private int pageIndex = 0;

    public EmojiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
