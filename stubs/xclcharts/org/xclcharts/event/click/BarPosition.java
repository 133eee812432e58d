// Stand-in for the XCL-Charts library's BarPosition (org.xclcharts, not served): where a drawn bar lies and which value it shows.
package org.xclcharts.event.click;

import android.graphics.RectF;

public class BarPosition {
    private final int dataID;
    private final int dataChildID;
    private final RectF rectF;

    public BarPosition(int dataID, int dataChildID, RectF rectF) {
        this.dataID = dataID;
        this.dataChildID = dataChildID;
        this.rectF = rectF;
    }

    public int getDataID() {
        return dataID;
    }

    public int getDataChildID() {
        return dataChildID;
    }

    public RectF getRectF() {
        return rectF;
    }
}
