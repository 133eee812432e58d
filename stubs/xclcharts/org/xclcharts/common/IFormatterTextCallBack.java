// Stand-in for the XCL-Charts library's IFormatterTextCallBack (org.xclcharts, not served): formats an axis label.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
