// Stand-in for the XCL-Charts library's IFormatterDoubleCallBack (org.xclcharts, not served): formats a bar's value label.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
    String doubleFormatter(Double value);
}
