// Stand-in for the XCL-Charts library's StackBarChart (org.xclcharts, not served): the bar renderer with one category's bars piled up.
package org.xclcharts.chart;

public class StackBarChart extends BarChart {
    private boolean totalLabelVisible = true;

    public void setTotalLabelVisible(boolean visible) {
        totalLabelVisible = visible;
    }

    public boolean getTotalLabelVisible() {
        return totalLabelVisible;
    }

    @Override
    protected boolean isStacked() {
        return true;
    }
}
