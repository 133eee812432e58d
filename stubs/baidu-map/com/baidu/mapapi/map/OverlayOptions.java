// Stands for the Baidu map SDK's OverlayOptions (not served): what an overlay is built from.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {
    int zIndex;
    Bundle extraInfo;

    abstract Overlay createOverlay();
}
