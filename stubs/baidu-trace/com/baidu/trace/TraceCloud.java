// Not a Baidu class: stands for the Baidu trace (Yingyan) cloud that keeps the uploaded track
// points of each entity, in memory.
package com.baidu.trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TraceCloud {
    /** One uploaded point: where and when (ms). */
    public static final class Point {
        public final double latitude;
        public final double longitude;
        public final long time;

        Point(double latitude, double longitude, long time) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.time = time;
        }
    }

    private static final Map<String, List<Point>> tracks = new HashMap<String, List<Point>>();

    private TraceCloud() {
    }

    static synchronized void upload(Trace trace, List<Point> points) {
        String key = trace.getServiceId() + "/" + trace.getEntityName();
        List<Point> track = tracks.get(key);
        if (track == null) {
            track = new ArrayList<Point>();
            tracks.put(key, track);
        }
        track.addAll(points);
    }

    public static synchronized List<Point> track(long serviceId, String entityName) {
        List<Point> track = tracks.get(serviceId + "/" + entityName);
        return track == null ? new ArrayList<Point>() : new ArrayList<Point>(track);
    }

    public static synchronized void clear() {
        tracks.clear();
    }
}
