// Stands for the Baidu map SDK's BitmapDescriptor (not served): the picture of a marker or info
// window, kept as a resource id or a view.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void recycle() {
    }
}
