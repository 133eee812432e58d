// Stands for the Baidu cloud search SDK's listener (not served).
package com.baidu.mapapi.cloud;

public interface CloudListener {
    void onGetSearchResult(CloudSearchResult result, int error);
    void onGetDetailSearchResult(DetailSearchResult result, int error);
    void onGetCloudRgcResult(CloudRgcResult result, int error);
}
