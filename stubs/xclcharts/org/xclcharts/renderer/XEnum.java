// Stand-in for the XCL-Charts library's XEnum (org.xclcharts, not served): the option names the charts take.
package org.xclcharts.renderer;

public class XEnum {
    public enum Direction { HORIZONTAL, VERTICAL }

    public enum DyLineStyle { Horizontal, Vertical, Cross }

    public enum LineStyle { SOLID, DOT, DASH }

    public enum BarCenterStyle { LABELS, TICKMARKS }

    public enum PanMode { HORIZONTAL, VERTICAL, FREE }

    public enum DotStyle { HIDE, DOT, RECT }

    public enum DyInfoStyle { RECT, ROUNDRECT, CIRCLE }
}
