package com.quatadex.android.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quatadex.android.Core;
import com.quatadex.android.Prefs;
import com.quatadex.android.auth.CredentialStore;
import com.quatadex.android.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionManager {
    private final AlertHolder feedback;
    private static SessionManager instance = null;
    private SensorManager sensorManager;
    private final SensorEventListener sensorListener = new ShakeSensorListener(this);
    private boolean registered = false;

    boolean enabled = false;
    boolean suppressed = false;
    float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
    long lastSensorTime;
    long lastShakeTime;
    long firstShakeTime;
    int shakeCount = 0;
    List<ShakeListener> listeners = Collections
            .synchronizedList(new ArrayList<ShakeListener>());

    private SessionManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        feedback = new AlertHolder(context);
        this.addListener(feedback);
    }

    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    public interface ShakeListener {

        public abstract boolean onShake();
    }

    public void setEnabledPreference(Context context, boolean enabled) {
        context.getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE).edit().putBoolean("ShakeEnable", enabled).commit();
    }

    public void addListener(SessionManager.ShakeListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("Listener must not be null");
        synchronized (SessionManager.class) {
            listeners.add(listener);
        }
    }

    void setEnabled(boolean enabled) {
        if (Core.Config.environment != Prefs.Mode.QA
                || !Core.Config.shakeEnabled || suppressed) {
            return;
        }
        this.enabled = enabled;
        Logger.debug("QuataDex", "Is shake detector enabled? : " + enabled);
        if (enabled)
            registerSensor();
        else
            unregisterSensor();
    }

    public boolean readEnabledPreference(Context context) {
        return context.getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE).getBoolean("ShakeEnable", true);
    }

    /**
     * Whether a tester's credentials are stored from an earlier login.
     */
    public boolean isSessionValid(Context context) {
        return !android.text.TextUtils.isEmpty(CredentialStore.getInstance(context).getUsername());
    }

    /**
     * Ends shake reporting for this session.
     */
    public void clearSession() {
        disable();
    }

    /**
     * Resumes shake reporting for this session.
     */
    public void restoreSession() {
        enable();
    }

    public void pause() {
        suppressed = true;
    }

    public void resume() {
        suppressed = false;
    }

    public void unregisterSensor() {
        if (registered) {
            sensorManager.unregisterListener(sensorListener);
            registered = false;
        }
    }

    public void registerSensor() {
        if (enabled && !registered) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            registered = true;
        }
    }

    @Override
    protected void finalize() {
        disable();
        try {
            super.finalize();
        } catch (Throwable t) {
        }
    }
}
