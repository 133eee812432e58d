package com.velnorel.android.activity.crm.map.adapter;

import android.widget.RelativeLayout;

/**
 * Read access to the pages of a POI pager.
 */
public interface PoiPagerSource {

    /**
     * PoiPagerAdapter always returns 0 here, since its scale is never set.
     */
    float getScale();

    /**
     * Returns null while that page is not created.
     */
    RelativeLayout getItemView(int pos);

    int getCount();

    /**
     * Puts every created page back to its initial size and opacity.
     */
    void refreshCards();

}
