// Stands for the Baidu navigation SDK's BaiduNaviManager (not served). The navigation engine is
// a device-side engine: this stand-in initialises at once (it checks no key and reports no
// authorisation) and plans a navigation between the first and last node given, failing when
// there are fewer than two nodes or one lacks a position.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {
    public interface NaviInitListener {
        void onAuthResult(int status, String msg);
        void initStart();
        void initSuccess();
        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();
        void onRoutePlanFailed();
    }

    private static BaiduNaviManager instance;
    private static boolean inited;
    private List<BNRoutePlanNode> currentRoute;

    public static synchronized BaiduNaviManager getInstance() {
        if (instance == null) {
            instance = new BaiduNaviManager();
        }
        return instance;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName,
            NaviInitListener listener, Object ttsCallback, Handler ttsHandler, Object ttsStatusListener) {
        if (listener != null) {
            listener.initStart();
        }
        if (sdcardRootPath == null || appFolderName == null) {
            if (listener != null) {
                listener.initFailed();
            }
            return;
        }
        inited = true;
        if (listener != null) {
            listener.initSuccess();
        }
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
            boolean isGPSNav, RoutePlanListener listener) {
        if (!inited) {
            return false;
        }
        boolean planned = nodes != null && nodes.size() >= 2;
        if (planned) {
            for (BNRoutePlanNode node : nodes) {
                if (node == null || (node.getLatitude() == 0 && node.getLongitude() == 0)) {
                    planned = false;
                }
            }
        }
        if (planned) {
            currentRoute = new ArrayList<BNRoutePlanNode>(nodes);
            if (listener != null) {
                listener.onJumpToNavigator();
            }
        } else if (listener != null) {
            listener.onRoutePlanFailed();
        }
        return planned;
    }

    List<BNRoutePlanNode> getCurrentRoute() {
        return currentRoute;
    }
}
