// Stand-in for the XCL-Charts library's DensityUtil (org.xclcharts, not served): dip to pixel conversion.
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
