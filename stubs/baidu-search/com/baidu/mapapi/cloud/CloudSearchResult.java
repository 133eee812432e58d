// Stands for the Baidu cloud search SDK's CloudSearchResult (not served); this stand-in searches no cloud.
package com.baidu.mapapi.cloud;

public class CloudSearchResult {
    public int status = 1;
}
