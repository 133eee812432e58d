// Stands for the Baidu search SDK's PoiSearch (not served). Details come from the places given
// to com.baidu.mapapi.search.core.Places, found by uid.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchCallbacks;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final PoiDetailResult result = new PoiDetailResult();
        PoiInfo place = Places.byUid(option.uid);
        if (place != null) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.setUid(place.uid);
            result.setName(place.name);
            result.setAddress(place.address);
            result.setTelephone(place.phoneNum);
            result.setLocation(place.location);
            result.setDetailUrl("https://map.baidu.com/?uid=" + place.uid);
        }
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
