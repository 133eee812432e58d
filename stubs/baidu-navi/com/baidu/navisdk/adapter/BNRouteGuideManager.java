// Stands for the Baidu navigation SDK's BNRouteGuideManager (not served). The guidance view is a
// renderer: this stand-in gives a plain text view naming the planned start and end, keeps the
// custom layer items it is given, and ends the guidance when back is pressed.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BNRouteGuideManager {
    public interface OnNavigationListener {
        void onNaviGuideEnd();
        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }

    public static class CustomizedLayerItem {
        private final double longitude;
        private final double latitude;
        private final BNRoutePlanNode.CoordinateType coordinateType;
        private final Drawable icon;
        private final int alignType;

        public CustomizedLayerItem(double longitude, double latitude,
                BNRoutePlanNode.CoordinateType coordinateType, Drawable icon, int alignType) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.coordinateType = coordinateType;
            this.icon = icon;
            this.alignType = alignType;
        }

        public double getLongitude() { return longitude; }
        public double getLatitude() { return latitude; }
    }

    private static BNRouteGuideManager instance;
    private OnNavigationListener listener;
    private TextView guideView;
    private List<CustomizedLayerItem> layerItems = new ArrayList<CustomizedLayerItem>();
    private boolean layerShown;
    private BNRoutePlanNode startNode;
    private BNRoutePlanNode endNode;

    public static synchronized BNRouteGuideManager getInstance() {
        if (instance == null) {
            instance = new BNRouteGuideManager();
        }
        return instance;
    }

    public View onCreate(Activity activity, OnNavigationListener listener) {
        this.listener = listener;
        List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getCurrentRoute();
        if (route == null || route.size() < 2) {
            return null;
        }
        startNode = route.get(0);
        endNode = route.get(route.size() - 1);
        guideView = new TextView(activity);
        showRoute();
        return guideView;
    }

    private void showRoute() {
        if (guideView != null) {
            guideView.setText(startNode.getName() + " → " + endNode.getName());
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        guideView = null;
        listener = null;
    }

    public void onBackPressed(boolean confirmed) {
        if (listener != null) {
            listener.onNaviGuideEnd();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void setCustomizedLayerItems(List<CustomizedLayerItem> items) {
        layerItems = new ArrayList<CustomizedLayerItem>(items);
    }

    public void showCustomizedLayer(boolean show) {
        layerShown = show;
    }

    public boolean resetEndNodeInNavi(BNRoutePlanNode node) {
        if (node == null) {
            return false;
        }
        endNode = node;
        showRoute();
        return true;
    }
}
