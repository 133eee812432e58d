// Stand-in for the XCL-Charts library's BarChart3D (org.xclcharts, not served): drawn flat, as the plain bar renderer.
package org.xclcharts.chart;

public class BarChart3D extends BarChart {
}
