// Stands for the Baidu cloud search SDK's CloudManager (not served). The app only registers
// with it and starts no cloud search, so it holds the listener and nothing else.
package com.baidu.mapapi.cloud;

public class CloudManager {
    private static CloudManager instance;
    private CloudListener listener;

    public static synchronized CloudManager getInstance() {
        if (instance == null) {
            instance = new CloudManager();
        }
        return instance;
    }

    public void init() {
    }

    public void registerListener(CloudListener listener) {
        this.listener = listener;
    }

    public void unregisterListener() {
        listener = null;
    }

    public void destroy() {
        listener = null;
        instance = null;
    }
}
