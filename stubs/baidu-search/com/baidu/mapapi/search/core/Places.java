// Not a Baidu class: the place data the search stand-ins (geocoding, reverse geocoding,
// suggestions, POI details, route node titles) answer from, in place of Baidu's place database.
// A test or a run adds the places; with none added, searches find nothing.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Places {
    private static final List<PoiInfo> places = new CopyOnWriteArrayList<PoiInfo>();

    private Places() {
    }

    public static void add(PoiInfo place) {
        places.add(place);
    }

    public static void clear() {
        places.clear();
    }

    public static List<PoiInfo> all() {
        return new ArrayList<PoiInfo>(places);
    }

    /** The place whose address (or name) is the given text, in the city when one is given. */
    public static PoiInfo byAddress(String city, String address) {
        if (address == null || address.trim().isEmpty()) {
            return null;
        }
        String wanted = address.trim();
        for (PoiInfo place : places) {
            boolean cityMatches = city == null || city.isEmpty() || city.equals(place.city);
            if (cityMatches && (wanted.equals(place.address) || wanted.equals(place.name))) {
                return place;
            }
        }
        for (PoiInfo place : places) {
            boolean cityMatches = city == null || city.isEmpty() || city.equals(place.city);
            if (cityMatches && place.address != null && place.address.contains(wanted)) {
                return place;
            }
        }
        return null;
    }

    /** The nearest place to a point, if one lies within maxMetres. */
    public static PoiInfo nearest(LatLng point, double maxMetres) {
        PoiInfo best = null;
        double bestDistance = maxMetres;
        for (PoiInfo place : places) {
            if (place.location == null) {
                continue;
            }
            double distance = DistanceUtil.getDistance(point, place.location);
            if (distance <= bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }

    public static PoiInfo byUid(String uid) {
        for (PoiInfo place : places) {
            if (uid != null && uid.equals(place.uid)) {
                return place;
            }
        }
        return null;
    }

    /** Places whose name or address holds the keyword. */
    public static List<PoiInfo> matching(String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (keyword == null || keyword.isEmpty()) {
            return found;
        }
        for (PoiInfo place : places) {
            if ((place.name != null && place.name.contains(keyword))
                    || (place.address != null && place.address.contains(keyword))) {
                found.add(place);
            }
        }
        return found;
    }
}
