// Stands for the Baidu search SDK's GeoCoder (not served). Answers from the places given to
// com.baidu.mapapi.search.core.Places: an address is found by its text, a point is named after
// the nearest place within 1000 m. Results come on the main thread after the call.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchCallbacks;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static final double REVERSE_RANGE_METRES = 1000;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final GeoCodeResult result = new GeoCodeResult();
        PoiInfo place = Places.byAddress(option.city, option.address);
        if (place != null && place.location != null) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.setLocation(place.location);
            result.setAddress(option.address);
        }
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        PoiInfo place = Places.nearest(option.location, REVERSE_RANGE_METRES);
        if (place != null) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.setLocation(option.location);
            result.setAddress(place.address);
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.province = place.province;
            detail.city = place.city;
            detail.district = place.area;
            result.setAddressDetail(detail);
            List<PoiInfo> near = new ArrayList<PoiInfo>();
            for (PoiInfo other : Places.all()) {
                if (other.location != null
                        && DistanceUtil.getDistance(option.location, other.location) <= REVERSE_RANGE_METRES) {
                    near.add(other);
                }
            }
            result.setPoiList(near);
        }
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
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
