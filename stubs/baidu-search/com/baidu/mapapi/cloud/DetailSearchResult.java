// Stands for the Baidu cloud search SDK's DetailSearchResult (not served); this stand-in searches no cloud.
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
    public int status = 1;
}
