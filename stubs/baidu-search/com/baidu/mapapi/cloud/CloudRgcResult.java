// Stands for the Baidu cloud search SDK's CloudRgcResult (not served); this stand-in searches no cloud.
package com.baidu.mapapi.cloud;

public class CloudRgcResult {
    public int status = 1;
}
