/*
 * Robolectric shadows that replace the native methods of VrFramework and VrActivity. None of them
 * does any engine work. Each one only passes its name and arguments to record, which builds a
 * "name(a, b)" string, logs it under NativeEngine and appends it to the synchronized calls list.
 * notifySurfaceChanged records the word surface, or null, in place of the Surface itself.
 */
package com.huawei.vrhost;

import android.util.Log;
import android.view.Surface;

import com.huawei.vrframework.VrActivity;
import com.huawei.vrframework.VrFramework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Stand-in for the native VR engine (not rebuilt here): Robolectric shadows of the native methods
 * of VrFramework and VrActivity, listed in robolectric.properties. Each call that reaches the
 * engine is recorded in order, as "name(arg, ...)", and logged.
 */
public final class NativeEngine {
    public static final String TAG = "NativeEngine";
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private NativeEngine() {
    }

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        Log.i(TAG, call.append(')').toString());
        calls.add(call.toString());
    }

    @Implements(VrFramework.class)
    public static class Framework {
        @Implementation
        protected static void broadcastGlassStateInfo(int errorCode, boolean isGlassConnect) {
            record("broadcastGlassStateInfo", errorCode, isGlassConnect);
        }

        @Implementation
        protected static void broadcastBatteryInfo(int status, int level, int temperature) {
            record("broadcastBatteryInfo", status, level, temperature);
        }

        @Implementation
        protected static void broadcastWifiInfo(int wifiState, int wifiLevel) {
            record("broadcastWifiInfo", wifiState, wifiLevel);
        }

        @Implementation
        protected static void broadcastCellularInfo(int cellularState, int cellularStrength) {
            record("broadcastCellularInfo", cellularState, cellularStrength);
        }

        @Implementation
        protected static void broadcastVolumeInfo(int level, int origin, boolean isInit) {
            record("broadcastVolumeInfo", level, origin, isInit);
        }

        @Implementation
        protected static void broadcastSystemActivityInfo(String fromPackageName,
                String intentContent, String intentData) {
            record("broadcastSystemActivityInfo", fromPackageName, intentContent, intentData);
        }

        @Implementation
        protected static void broadcastProximitySensorInfo(boolean isActionUp) {
            record("broadcastProximitySensorInfo", isActionUp);
        }

        @Implementation
        protected static void broadcastHeartBeatInfo(boolean isHeartBeat) {
            record("broadcastHeartBeatInfo", isHeartBeat);
        }

        @Implementation
        protected static void broadcastTemperatureInfo(String level) {
            record("broadcastTemperatureInfo", level);
        }

        @Implementation
        protected static void broadcastSmsNofication(String sourceNumber, String contactName,
                String content) {
            record("broadcastSmsNofication", sourceNumber, contactName, content);
        }

        @Implementation
        protected static void broadcastOtherNofication(String packageName, String title,
                String content) {
            record("broadcastOtherNofication", packageName, title, content);
        }

        @Implementation
        protected static void broadcastLowpowerNofication(int percent, int scale) {
            record("broadcastLowpowerNofication", percent, scale);
        }

        @Implementation
        protected static void broadcastNetworkChanged(boolean connected) {
            record("broadcastNetworkChanged", connected);
        }

        @Implementation
        protected static void NotifyFrameVsync(long frameTimeNanos, long frameIntervalNanos) {
            record("NotifyFrameVsync", frameTimeNanos, frameIntervalNanos);
        }
    }

    @Implements(VrActivity.class)
    public static class Activity extends ShadowActivityGroup {
        @Implementation
        protected static void notifyActivityResumeEvent(long appPtr) {
            record("notifyActivityResumeEvent", appPtr);
        }

        @Implementation
        protected static void notifyActivityPauseEvent(long appPtr) {
            record("notifyActivityPauseEvent", appPtr);
        }

        @Implementation
        protected static void notifyActivityDestroyEvent(long appPtr) {
            record("notifyActivityDestroyEvent", appPtr);
        }

        @Implementation
        protected static void notifyActivityNewIntentEvent(long appPtr, String action,
                String data, String extra) {
            record("notifyActivityNewIntentEvent", appPtr, action, data, extra);
        }

        @Implementation
        protected static void notifysurfaceDestroyed(long appPtr) {
            record("notifysurfaceDestroyed", appPtr);
        }

        @Implementation
        protected static void notifySurfaceChanged(long appPtr, Surface surface) {
            record("notifySurfaceChanged", appPtr, surface != null ? "surface" : null);
        }

        @Implementation
        protected static void notifyKeyEvent(long appPtr, int keyCode, int action, int repeat) {
            record("notifyKeyEvent", appPtr, keyCode, action, repeat);
        }

        @Implementation
        protected static void notifyTouchEvent(long appPtr, int action, float x, float y) {
            record("notifyTouchEvent", appPtr, action, x, y);
        }

        @Implementation
        protected static void notifyMotionEvent(long appPtr, float leftX, float leftY,
                float rightX, float rightY) {
            record("notifyMotionEvent", appPtr, leftX, leftY, rightX, rightY);
        }
    }
}
