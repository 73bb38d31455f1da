/*
 * Bridges a native VR runtime to Android: static methods taking the caller's Activity change
 * device settings, call the "vr_display" service, start other components and turn app icons into
 * PNG bytes or GL textures. Receivers and a "vr_system" listener report system events to native
 * code through the broadcast* natives. registeredReceiversMask keeps one bit per live source, so
 * repeated register and unregister calls act only where needed. startVsync saves act and posts
 * vrFrameHandler, which feeds NotifyFrameVsync and re-posts itself each frame until stopVsync
 * removes it. Except unregisterSystemReceivers, every register, unregister, finish and vsync call
 * posts its work to the UI thread and returns before it runs.
 */
package com.huawei.vrframework;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.vr.IVrServiceManager;
import android.vrsystem.IVRListener;
import android.vrsystem.IVRSystemServiceManager;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Everything here is static and shared by all callers; the one instance, vrFrameHandler, exists
 * only to serve as the Choreographer frame callback.
 */
public class VrFramework implements Choreographer.FrameCallback {

    public static final String LogTag = "VrFramework";
    /**
     * Last raw battery level seen by VRPhoneStateListener.onBatteryChanged. Because it starts at
     * 0, a first report of level 0 matches it and sends no low-power notice.
     */
    private static int mLastBatteryLevel = 0;
    /**
     * Set by startVsync on the UI thread and read by doFrame and stopVsync, so it stays null until
     * startVsync's runnable has run.
     */
    public static Choreographer mchoreographer;

    /**
     * The sizeLevel value that getScreenWidth and getScreenHeight treat as meters.
     */
    static final int SCREEN_SIZE_IN_METERS = 0;
    /**
     * Music stream volume saved by setSystemMute(true) and written back by setSystemMute(false);
     * unmuting before any mute restores this initial 10.
     */
    static int currentVolume = 10;

    // call state
    static int mCallState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Return codes shared by the service wrappers. Any nonzero result from the service is
     * collapsed to RET_FAILURE rather than passed through, and getScreenBrightness reuses
     * RET_SERVICE_NOT_EXIST for a missing setting.
     */
    static final int RET_SUCCESS = 0;
    static final int RET_FAILURE = -1;
    static final int RET_API_NOT_EXSIT = -2;
    static final int RET_SERVICE_NOT_EXIST = -3;

    /* receiver mask */
    static final int BATTERY_RECEIVER = 1 << 0;
    /**
     * Each source owns one bit of registeredReceiversMask, so bits can be tested and cleared
     * independently; bit 7 is not assigned to any source.
     */
    static final int WIFI_RECEIVER = 1 << 1;
    static final int CELLULAR_RECEIVER = 1 << 2;
    static final int VOLUME_RECEIVER = 1 << 3;
    static final int HEARBEAT_RECEIVER = 1 << 4;
    static final int GLASS_CONNECT_RECEIVER = 1 << 5;
    static final int PROXIMITY_SENSOR_RECEIVER = 1 << 6;
    static final int SYSTEM_ACTIVITY_RECEIVER = 1 << 8;
    static final int TEMPERATURE_RECEIVER = 1 << 9;
    static final int VR_SYSTEM_RECEIVER = 1 << 10;

    // register status
    public static int registeredReceiversMask = 0;

    // register intent
    public static String GLASS_CONNECT_INTENT = "com.android.vrservice.glass";
    /**
     * Actions matched against incoming intents: registerSystemReceivers registers
     * SYSTEM_ACTIVITY_INTENT and registerMobileStateReceivers registers TEMPERATURE_INTENT.
     */
    public static String PROXIMITY_SENSOR_INTENT = "com.android.vrservice.helmet";
    public static String HEART_BEAT_INTENT = "com.android.vrservice.heartbeat";
    public static String SYSTEM_ACTIVITY_INTENT = "com.android.system.activity";

    /* "huawei.intent.action.VR_THERMAL_WARNING" */
    public static String TEMPERATURE_INTENT = "huawei.intent.action.VR_THERMAL_WARNING";

    // receiver instance
    public static BatteryReceiver batteryReceiver = null;
    /**
     * These are created lazily on the UI thread by the register methods and reset to null when
     * unregistered, so a later register builds fresh instances; cellularListener is kept across
     * unregister and reused.
     */
    public static WifiReceiver wifiReceiver = null;
    public static CellularListener cellularListener = null;
    public static VolumeReceiver volumeReceiver = null;
    public static SystemActivityReceiver sysActReceiver = null;
    public static TemperatureReceiver temperatureReceiver = null;
    /**
     * The single frame callback; startVsync removes it before posting it, so repeated startVsync
     * calls still leave at most one pending callback.
     */
    public static VrFramework vrFrameHandler = new VrFramework();
    /**
     * Activity saved by startVsync. doFrame reads its display refresh rate and onNewSMS passes it
     * to getContactName, so both depend on startVsync having run.
     */
    static Activity act = null;
    // phone state listener instance
    private static VRPhoneStateListener vrPhoneStateListener = null;
    /**
     * Off-hook reports minus idle reports across every phone id, floored at 0; mCallState reads
     * OFFHOOK while this count is positive.
     */
    static int mOffHookCount = 0;

    /**
     * Receivers registered here with no handler call these natives on the main thread, while
     * VRPhoneStateListener, being a binder stub, calls them from binder threads.
     */
    public static native void broadcastGlassStateInfo(int ErrorCode, boolean isGlassConnect);
    public static native void broadcastBatteryInfo(int status, int level, int temperature);
    public static native void broadcastWifiInfo(int wifiState, int wifiLevel);
    public static native void broadcastCellularInfo(int cellularState, int cellularStrength);
    public static native void broadcastVolumeInfo(int level, int origin, boolean isInit);
    public static native void broadcastSystemActivityInfo(String fromPackageName, String intentContent, String intentData);
    public static native void broadcastProximitySensorInfo(boolean isActionUp);
    public static native void broadcastHeartBeatInfo(boolean isHeartBeat);
    public static native void broadcastTemperatureInfo(String level);
    public static native void broadcastSmsNofication(String sourceNumber, String contactName,
            String content);
    public static native void broadcastOtherNofication(String packageName, String title, String content);
    public static native void broadcastLowpowerNofication(int percent, int scale);
    public static native void broadcastNetworkChanged(boolean connected);
    /**
     * Receives the frame time and the display's frame interval from doFrame, both as long values,
     * once per vsync while the callback is posted.
     */
    public static native void NotifyFrameVsync(long frameTimeNanos, long frameIntervalNanos);

    /**
     * Looks up the "vr_display" service and passes tid and priority to its setSchedFifo. Result:
     * RET_SERVICE_NOT_EXIST when the service is absent, RET_API_NOT_EXSIT when the method is
     * missing, RET_FAILURE for any nonzero service result, otherwise RET_SUCCESS.
     */
    public static int setThreadPriority(Activity ac, int tid,
            int priorty) {
        Log.i(LogTag, "setThreadPriority: tid=" + tid + ", priorty=" + priorty);
        int ret = RET_SUCCESS;
        String vrDisplayServerName = "vr_display";
        IVrServiceManager vrService = (IVrServiceManager) ac.getSystemService(vrDisplayServerName);
        if (vrService == null) {
            Log.e(LogTag, "service not exist");
            ret = RET_SERVICE_NOT_EXIST;
        } else {
            try {
                ret = vrService.setSchedFifo(tid, priorty);
                if (0 != ret) {
                    Log.i(LogTag, "setThreadPriority fail");
                    ret = RET_FAILURE;
                } else {
                    Log.i(LogTag, "setThreadPriority success");
                }
            } catch (NoSuchMethodError e) {
                Log.e(LogTag, "No setSchedFifo() method in IVrServiceManager");
                ret = RET_API_NOT_EXSIT;
            }
        }
        return ret;
    }

    /**
     * Same service lookup and error mapping as setThreadPriority, calling releaseVrPlatPerf with
     * no arguments.
     */
    public static int releaseSystemFreqLock(Activity ac) {
        Log.i(LogTag, "releaseSystemFreqLock enter");
        int ret = RET_SUCCESS;
        String vrDisplayServerName = "vr_display";
        IVrServiceManager vrService = (IVrServiceManager) ac.getSystemService(vrDisplayServerName);
        if (vrService == null) {
            Log.e(LogTag, "service not exist");
            ret = RET_SERVICE_NOT_EXIST;
        } else {
            try {
                ret = vrService.releaseVrPlatPerf();
                if (0 != ret) {
                    Log.i(LogTag, "releaseSystemFreqLock fail");
                    ret = RET_FAILURE;
                } else {
                    Log.i(LogTag, "releaseSystemFreqLock success");
                }
            } catch (NoSuchMethodError e) {
                Log.e(LogTag, "No releaseVrPlatPerf() method in IVrServiceManager");
                ret = RET_API_NOT_EXSIT;
            }
        }
        return ret;
    }

    /**
     * Service absence is checked before the range, so a missing service reports
     * RET_SERVICE_NOT_EXIST even for bad levels.
     */
    public static int setSystemFreqLevels(Activity ac, int cpuLevel, int gpuLevel) {
        Log.i(LogTag, "setSystemFreqLevels cpu=" + cpuLevel + ", gpu=" + gpuLevel);
        int ret = RET_FAILURE;
        String vrDisplayServerName = "vr_display";
        IVrServiceManager vrService = (IVrServiceManager) ac.getSystemService(vrDisplayServerName);
        if (vrService == null) {
            Log.e(LogTag, "service not exist");
            ret = RET_SERVICE_NOT_EXIST;
        } else {
            // Both levels must lie in 0..3 inclusive; otherwise the service is not called. For
            // example (3, 0) is passed on, while (2, 4) or (-1, 1) returns RET_FAILURE at once.
            if (cpuLevel > 3 || cpuLevel < 0 || gpuLevel < 0 || gpuLevel > 3) {
                ret = RET_FAILURE;
            } else {
                try {
                    ret = vrService.setVrPlatPerf(cpuLevel, gpuLevel);
                    if (0 != ret) {
                        Log.i(LogTag, "setSystemFreqLevels fail");
                        ret = RET_FAILURE;
                    } else {
                        Log.i(LogTag, "setSystemFreqLevels success");
                        ret = RET_SUCCESS;
                    }
                } catch (NoSuchMethodError e) {
                    Log.e(LogTag, "No setVrPlatPerf() method in IVrServiceManager");
                    ret = RET_API_NOT_EXSIT;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the service's boolean result, or false when the service is absent or lacks the
     * method, so a false return alone does not say which case occurred.
     */
    public static boolean startFrontBufferDisplay(Activity ac) {
        Log.i(LogTag, "startFrontBufferDisplay enter");
        boolean ret = false;
        String vrDisplayServerName = "vr_display";
        IVrServiceManager vrService = (IVrServiceManager) ac.getSystemService(vrDisplayServerName);
        if (vrService == null) {
            Log.e(LogTag, "service not exist");
        } else {
            try {
                ret = vrService.startFrontBufferDisplay();
                Log.i(LogTag, "startFrontBufferDisplay leave, ret=" + ret);
            } catch (NoSuchMethodError e) {
                Log.e(LogTag, "No startFrontBufferDisplay() method in IVrServiceManager");
            }
        }
        return ret;
    }
    /**
     * Mirror of startFrontBufferDisplay, with false returned for a missing service, a missing
     * method or a refusal alike.
     */
    public static boolean stopFrontBufferDisplay(Activity ac) {
        Log.i(LogTag, "stopFrontBufferDisplay enter");
        boolean ret = false;
        String vrDisplayServerName = "vr_display";
        IVrServiceManager vrService = (IVrServiceManager) ac.getSystemService(vrDisplayServerName);
        if (vrService == null) {
            Log.e(LogTag, "service not exist");
        } else {
            try {
                ret = vrService.stopFrontBufferDisplay();
                Log.i(LogTag, "stopFrontBufferDisplay leave, ret=" + ret);
            } catch (NoSuchMethodError e) {
                Log.e(LogTag, "No stopFrontBufferDisplay method in IVrServiceManager");
            }
        }
        return ret;
    }

    // system settings
    public static int getScreenBrightness(Activity ac) {
        // Returns the raw SCREEN_BRIGHTNESS value, which is 0..255 on Android, or
        // RET_SERVICE_NOT_EXIST (-3) when the setting is missing, so a negative result marks the
        // failure case.
        Log.i(LogTag, "getScreenBrightness enter");
        ContentResolver cr = ac.getContentResolver();
        int value = 0;
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
            Log.i(LogTag, "getScreenBrightness value=" + value);
        } catch (Settings.SettingNotFoundException snfe) {
            value = RET_SERVICE_NOT_EXIST;
            Log.e(LogTag, "getScreenBrightness:No Setting was found");
        }

        return value;
    }

    // system settings
    public static void setScreenBrightness(Activity ac, int value) {
        Log.i(LogTag, "setScreenBrightness value=" + value);
        // Only 0..255 is accepted; any other value is logged and nothing is written. Writing
        // Settings.System needs the WRITE_SETTINGS grant.
        int ajustMode = 0;
        ContentResolver cr = ac.getContentResolver();
        if (value >= 0 && value <= 255) {
            try {
                // Automatic mode would override a manual value, so it is switched to manual before
                // writing; if the mode setting is missing the brightness is still written below.
                ajustMode = Settings.System.getInt(cr,
                        Settings.System.SCREEN_BRIGHTNESS_MODE);

                if (ajustMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(cr,
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
            } catch (Settings.SettingNotFoundException snfe) {
                Log.e(LogTag, "setScreenBrightness:No Setting was found");
            }
            // Values 0 and 1 both become 1, so the screen is never set to 0; for example 0 writes
            // 1 and 200 writes 200.
            Settings.System.putInt(cr,
                    Settings.System.SCREEN_BRIGHTNESS, value > 1 ? value : 1);
            Log.i(LogTag, "setScreenBrightness leave");
        } else {
            Log.e(LogTag, "setScreenBrightness->value:" + value);
        }
    }

    // system settings
    public static void setDoNotDisturbMode(Activity ac, int mode) {
        Log.i(LogTag, "setDoNotDisturbMode mode=" + mode);
        // Writes the mode without checking its value into the global key that getDoNotDisturbMode
        // reads.
        Settings.Global.putInt(ac.getContentResolver(),
                "vr_not_disturb_mode", mode);
        Log.i(LogTag, "setDoNotDisturbMode leave");
    }

    // system settings
    public static int getDoNotDisturbMode(Activity ac) {
        Log.i(LogTag, "getDoNotDisturbMode enter");
        // Stays 0 when the key has never been written, so an unset key reads the same as mode 0.
        int mode = 0;
        ContentResolver cr = ac.getContentResolver();
        try {
            mode = Settings.Global.getInt(cr, "vr_not_disturb_mode");
            Log.i(LogTag, "getDoNotDisturbMode mode=" + mode);
        } catch (Settings.SettingNotFoundException snfe) {
            Log.e(LogTag, "getDoNotDisturbMode:No Setting was found");
        }
        return mode;
    }

    /**
     * Uses the real metrics of the default display, system bars included. In meters, pixels over
     * dots per inch gives inches, times 0.0254 gives meters: 1440 px at 560 xdpi is 2.571 in,
     * about 0.0653 m. Any other sizeLevel returns the pixel count.
     */
    public static float getScreenWidth(Activity ac, int sizeLevel) {
        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        float ret = 0;
        if (sizeLevel == SCREEN_SIZE_IN_METERS) {
            ret = (metrics.widthPixels / metrics.xdpi) * 0.0254f;
        } else {
            ret = metrics.widthPixels;
        }
        return ret;
    }

    /**
     * Same as getScreenWidth on the vertical axis with ydpi; for example 2560 px at 560 ydpi is
     * 4.571 in, about 0.1161 m.
     */
    public static float getScreenHeight(Activity ac, int sizeLevel) {
        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        float ret = 0;
        if (sizeLevel == SCREEN_SIZE_IN_METERS) {
            ret = (metrics.heightPixels / metrics.ydpi) * 0.0254f;
        } else {
            ret = metrics.heightPixels;
        }
        return ret;
    }

    /**
     * Returns only the default locale's language code, such as "en", with no region part.
     */
    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Returns false both when Bluetooth is off and when the device has no adapter, so callers
     * cannot tell those apart.
     */
    public static boolean isBluetoothOn() {
        Log.i(LogTag, "isBluetoothOn enter");
        boolean isEnabled = false;
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.w(LogTag, "No Bluetooth was found");
        } else {
            isEnabled = mBluetoothAdapter.isEnabled();
            Log.i(LogTag, "isBluetoothOn isEnabled=" + isEnabled);
        }
        return isEnabled;
    }

    /**
     * enable and disable only start an asynchronous change, so the adapter may not have reached
     * the new state when this returns; with no adapter nothing happens beyond the log.
     */
    public static void setBluetoothState(boolean isEnable) {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.w(LogTag, "No Bluetooth was found");
        } else {
            if (isEnable) {
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        }
    }

    public static boolean isAirPlaneModeOn(Activity ac) {
        // A missing setting counts as off through the default 0, and only exactly 1 counts as on.
        int airPlaneMode = Settings.Global.getInt(ac.getContentResolver()
                , Settings.Global.AIRPLANE_MODE_ON, 0);

        return airPlaneMode == 1;
    }

    public static void setAirPlaneMode(Activity ac, boolean isEnable) {
        // Writes 1 or 0 to AIRPLANE_MODE_ON and nothing more; no broadcast is sent from here.
        Settings.Global.putInt(ac.getContentResolver()
                , Settings.Global.AIRPLANE_MODE_ON, isEnable ? 1 : 0);

    }

    public static boolean is24HourFormat(Activity ac) {
        // Only an explicit "12" means 12-hour; an unset (null) setting or "24" returns true.
        boolean ret = true;
        String strTimeFormat = android.provider.Settings.System.getString(ac.getContentResolver(),
                android.provider.Settings.System.TIME_12_24);
        if (strTimeFormat != null) {
            if (strTimeFormat.equals("12")) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Fetches the package's declared activities and compares each fully qualified name exactly
     * with desClassName, so a short name such as ".Main" never matches. A missing package returns
     * false, the same as a missing activity.
     */
    public static boolean isDesActivityInPackage(Activity ac, String sourcePackage,
            String desClassName) {
        boolean ret = false;
        PackageManager pm = ac.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(sourcePackage, PackageManager.GET_ACTIVITIES);
            if (null != info  && null != info.activities) {
                for (int i = 0; i < info.activities.length; i++) {
                    if (null != info.activities[i]) {
                        if (info.activities[i].name.equals(desClassName)) {
                            ret = true;
                            Log.w(LogTag, "activity:" + desClassName +
                                  " exist in the package:" + sourcePackage);
                            break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LogTag, "activity: " + desClassName + " dose not exist in the package:" +
                  sourcePackage);
        }
        return ret;
    }

    /**
     * The GET_META_DATA result is discarded; existence is decided only by whether
     * NameNotFoundException is thrown, which also happens for packages hidden from this app by
     * package visibility rules.
     */
    public static boolean isPackageInstalled(Activity ac, String packageName) {
        boolean ret = false;
        PackageManager pm = ac.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LogTag, "package is not installed");
        }
        return ret;
    }

    public static int setSystemVolume(Activity act, int value) {
        // Works on the music stream only, and the upper bound is read from the device at call
        // time, so the same value can pass on one device and fail on another.
        AudioManager audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.d(LogTag, "maxVolume:" + maxVolume + "setVolume:" + value);
        int ret = RET_SUCCESS;
        // Accepts 0 up to the music stream's maximum inclusive and returns RET_FAILURE otherwise.
        // Flags 0 shows no volume UI.
        if (value >= 0 && value <= maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        } else {
            ret = RET_FAILURE;
        }
        return ret;
    }

    /**
     * Mute saves the current music volume into currentVolume before setting 0; unmute writes
     * currentVolume back. Flags 0 show no volume UI, and the result is always RET_SUCCESS.
     */
    public static int setSystemMute(Activity act, boolean isMute) {
        AudioManager audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(LogTag, "currentVolume:" + volume);
        if (isMute) {
            currentVolume = volume;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
        return RET_SUCCESS;
    }

    /**
     * The Thread object is used only as a Runnable for runOnUiThread and is never started, so this
     * work runs on the UI thread after this method returns.
     */
    public static void registerSystemReceivers(final Activity activity) {
        Log.i(LogTag, "registerSystemReceivers enter");
        activity.runOnUiThread(new Thread() {
            public void run() {
                Log.i(LogTag, "registerSystemReceivers thread enter");
                if (sysActReceiver == null) {
                    sysActReceiver = new SystemActivityReceiver();
                }
                // Each block tests its bit first, so calling this again registers nothing twice.
                if ((registeredReceiversMask & SYSTEM_ACTIVITY_RECEIVER) == 0) {
                    IntentFilter sysActFilter = new IntentFilter();
                    sysActFilter.addAction(SYSTEM_ACTIVITY_INTENT);
                    // Only senders holding the given permission reach sysActReceiver.
                    activity.registerReceiver(sysActReceiver, sysActFilter,
                                              "com.huawei.android.permission.VR", null);
                    registeredReceiversMask |= SYSTEM_ACTIVITY_RECEIVER;
                }
                if ((registeredReceiversMask & VR_SYSTEM_RECEIVER) == 0) {
                    // The bit is set even if "vr_system" is absent; UnRegisterVrListener then
                    // finds no listener and does nothing.
                    RegisterVrListener(activity);
                    registeredReceiversMask |= VR_SYSTEM_RECEIVER;
                    Log.i(LogTag, "registerSystemReceivers VR_SYSTEM_RECEIVER");
                }
                Log.i(LogTag, "registerSystemReceivers thread leave");
            }
        });
        Log.i(LogTag, "registerSystemReceivers leave");
    }

    // need to call unregisterSystemReceivers() before finish activity.
    public static void unregisterSystemReceivers(final Activity activity) {
        // Runs on the calling thread rather than posting to the UI thread; the VR listener is
        // removed before the activity receiver.
        Log.i(LogTag, "unregisterSystemReceivers enter");

        if ((registeredReceiversMask & VR_SYSTEM_RECEIVER) != 0) {
            UnRegisterVrListener(activity);
            // Subtraction clears the bit only because the test above proves it is set; subtracting
            // a bit that was clear would change other bits.
            registeredReceiversMask -= VR_SYSTEM_RECEIVER;
            Log.i(LogTag, "unregisterSystemReceivers VR_SYSTEM_RECEIVER");
        }

        if ((registeredReceiversMask & SYSTEM_ACTIVITY_RECEIVER) != 0) {
            activity.unregisterReceiver(sysActReceiver);
            // Clearing the field lets the next registerSystemReceivers create a fresh receiver.
            sysActReceiver = null;
            registeredReceiversMask -= SYSTEM_ACTIVITY_RECEIVER;
        }
        Log.i(LogTag, "unregisterSystemReceivers leave");
    }

    /**
     * Posts to the UI thread, creates any missing instances, then registers every source whose bit
     * is clear; battery, volume and cellular also deliver an initial value to native code.
     */
    public static void registerMobileStateReceivers(final Activity activity) {
        Log.i(LogTag, "registerMobileStateReceivers enter");
        activity.runOnUiThread(new Thread() {
            public void run() {
                Log.i(LogTag, "registerMobileStateReceivers thread enter");
                if (batteryReceiver == null) {
                    batteryReceiver = new BatteryReceiver();
                }

                if (wifiReceiver == null) {
                    wifiReceiver = new WifiReceiver();
                }

                if (cellularListener == null) {
                    cellularListener = new CellularListener();
                }

                if (volumeReceiver == null) {
                    volumeReceiver = new VolumeReceiver();
                }
                if (temperatureReceiver == null) {
                    temperatureReceiver = new TemperatureReceiver();
                }

                if ((registeredReceiversMask & BATTERY_RECEIVER) == 0) {
                    IntentFilter batteryFilter = new IntentFilter();
                    batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    activity.registerReceiver(batteryReceiver, batteryFilter);
                    registeredReceiversMask |= BATTERY_RECEIVER;
                    Log.i(LogTag, "registerMobileStateReceivers BATTERY_RECEIVER");
                    // This is the Activity's own launch intent, not a sticky broadcast, so this
                    // initial report happens only if the Activity was started with
                    // ACTION_BATTERY_CHANGED; otherwise the sticky battery broadcast delivered to
                    // batteryReceiver on registration gives the first report.
                    Intent batteryIntent = activity.getIntent();
                    if (batteryIntent != null &&
                        Intent.ACTION_BATTERY_CHANGED.equals(batteryIntent.getAction())) {
                        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                        int currentlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        int totalscale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                        int temperature = batteryIntent.getIntExtra(
                                                 BatteryManager.EXTRA_TEMPERATURE,0);
                        // Scales the raw level to a percentage with integer division: level 37 of
                        // scale 50 gives 74, and level 1 of scale 3 gives 33.
                        int level = currentlevel * 100 / totalscale;
                        Log.i(LogTag, "Battery Register level=" + level + ", status=" + status +
                                      "temperature" + temperature);
                        broadcastBatteryInfo(status, level, temperature);
                    }

                }

                if ((registeredReceiversMask & WIFI_RECEIVER) == 0) {
                    IntentFilter wifiFilter = new IntentFilter();
                    // RSSI and on/off changes share one receiver, which keeps the last value of
                    // each so every report carries both.
                    wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                    wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    activity.registerReceiver(wifiReceiver, wifiFilter);
                    registeredReceiversMask |= WIFI_RECEIVER;
                    Log.i(LogTag, "registerMobileStateReceivers WIFI_RECEIVER");
                }

                if ((registeredReceiversMask & CELLULAR_RECEIVER) == 0) {
                    TelephonyManager telephonyManager =
                        (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    // The listener reads the phone type through this Activity on each signal
                    // change, so it is set before listening starts.
                    cellularListener.activity = activity;
                    // Starting to listen makes telephony call both callbacks promptly with current
                    // values, which serves as the initial cellular report.
                    telephonyManager.listen(cellularListener,
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
                            PhoneStateListener.LISTEN_SERVICE_STATE);
                    registeredReceiversMask |= CELLULAR_RECEIVER;
                    Log.i(LogTag, "registerMobileStateReceivers CELLULAR_RECEIVER");
                }

                if ((registeredReceiversMask & VOLUME_RECEIVER) == 0) {
                    IntentFilter volumeFilter = new IntentFilter();
                    // The volume action is spelled out because it is not a public SDK constant.
                    volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
                    activity.registerReceiver(volumeReceiver, volumeFilter);
                    registeredReceiversMask |= VOLUME_RECEIVER;
                    Log.i(LogTag, "registerMobileStateReceivers VOLUME_RECEIVER");
                    AudioManager audioManager =
                        (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    // The initial report uses the music stream with isInit true, while
                    // VolumeReceiver later passes false. This local currentVolume shadows the
                    // static one, so the value saved by setSystemMute is not touched.
                    int streamType = AudioManager.STREAM_MUSIC;
                    int currentVolume = audioManager.getStreamVolume(streamType);
                    broadcastVolumeInfo(currentVolume, streamType,true);
                }

                if ((registeredReceiversMask & TEMPERATURE_RECEIVER) == 0) {
                    IntentFilter temperatureFilter = new IntentFilter();
                    temperatureFilter.addAction(TEMPERATURE_INTENT);
                    // Thermal warnings are accepted only from senders holding the given
                    // permission.
                    activity.registerReceiver(temperatureReceiver, temperatureFilter,
                                              "com.huawei.vrsdk.permission.thermal", null);
                    registeredReceiversMask |= TEMPERATURE_RECEIVER;
                    Log.i(LogTag, "registerMobileStateReceivers TEMPERATURE_RECEIVER");
                }

                Log.i(LogTag, "registerMobileStateReceivers thread leave");

            }
        });
        Log.i(LogTag, "registerMobileStateReceivers leave");
    }

    // need to call unregisterMobileReceivers() before finish activity.
    public static void unregisterMobileReceivers(final Activity activity) {
        // Removal is posted to the UI thread, and each bit is tested before being cleared by
        // subtraction, so calling this twice is harmless.
        Log.i(LogTag, "unregisterMobileReceivers enter: " + registeredReceiversMask);
        activity.runOnUiThread(new Thread() {
            public void run() {
                Log.i(LogTag, "unregisterMobileReceivers thread enter: " + registeredReceiversMask);
                if ((registeredReceiversMask & BATTERY_RECEIVER) != 0) {
                    activity.unregisterReceiver(batteryReceiver);
                    batteryReceiver = null;
                    registeredReceiversMask -= BATTERY_RECEIVER;
                }

                if ((registeredReceiversMask & WIFI_RECEIVER) != 0) {
                    activity.unregisterReceiver(wifiReceiver);
                    wifiReceiver = null;
                    registeredReceiversMask -= WIFI_RECEIVER;
                }

                if ((registeredReceiversMask & CELLULAR_RECEIVER) != 0) {
                    TelephonyManager telephonyManager =
                        (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    // LISTEN_NONE stops all callbacks; cellularListener stays allocated, with its
                    // activity, and is reused by the next registration.
                    telephonyManager.listen(cellularListener, PhoneStateListener.LISTEN_NONE);
                    registeredReceiversMask -= CELLULAR_RECEIVER;
                }

                if ((registeredReceiversMask & VOLUME_RECEIVER) != 0) {
                    activity.unregisterReceiver(volumeReceiver);
                    volumeReceiver = null;
                    registeredReceiversMask -= VOLUME_RECEIVER;
                }

                if ((registeredReceiversMask & TEMPERATURE_RECEIVER) != 0) {
                    activity.unregisterReceiver(temperatureReceiver);
                    temperatureReceiver = null;
                    registeredReceiversMask -= TEMPERATURE_RECEIVER;
                }

                Log.i(LogTag, "unregisterMobileReceivers thread leave");
            }
        });
        Log.i(LogTag, "unregisterMobileReceivers leave");
    }

    /**
     * Builds an explicit intent for toPackageName/toClassName and returns silently if either is
     * null. intentData must not be null. The two extras use the same keys that
     * SystemActivityReceiver reads.
     */
    public static void sendIntent(Activity app_activity,
            String toPackageName, String toClassName,
            String intentContent, String intentData) {
        Intent intent = new Intent();
        if (null == toPackageName || null == toClassName) {
            return;
        }
        ComponentName component = new ComponentName(toPackageName, toClassName);
        intent.setComponent(component);
        // An empty string leaves the data unset; a non-empty one is parsed as a URI without
        // validation.
        if ( intentData.length() != 0 ) {
            intent.setData(Uri.parse(intentData));
        }
        String currentPackageName = app_activity.getApplicationContext().getPackageName();
        intent.putExtra("intent_content", intentContent);
        intent.putExtra("intent_from_package", currentPackageName);
        Log.d(LogTag,
                "sendIntent,toPackageName:" + toPackageName
                    + "toClassName:" + toClassName);

        // FLAG_ACTIVITY_NO_ANIMATION with overridePendingTransition(0, 0) suppresses the
        // transition on both sides; starting from an Activity needs no NEW_TASK flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            app_activity.startActivity(intent);
            app_activity.overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException ex) {
            // Only a missing target is caught; other failures from startActivity, such as
            // SecurityException, propagate to the caller.
            Log.w(LogTag,
                "sendIntent:Acitivity not found,toPackageName:" + toPackageName
                    + "toClassName:" + toClassName);
        }
    }

    /**
     * Sends with the given action to one explicit receiver class, with the same extras and data
     * handling as sendIntent; having no matching receiver is not reported.
     */
    public static void broadcastIntent(Activity app_activity, 
            String action, String toPackageName, String toClassName,
            String intentContent, String intentData) {
        Intent intent = new Intent(action);
        if (null == toPackageName || null == toClassName) {
            return;
        }
        ComponentName component = new ComponentName(toPackageName, toClassName);
        intent.setComponent(component);
        if ( intentData.length() != 0 ) {
            intent.setData(Uri.parse(intentData));
        }
        String currentPackageName = app_activity.getApplicationContext().getPackageName();
        intent.putExtra("intent_content", intentContent);
        intent.putExtra("intent_from_package", currentPackageName);
        app_activity.sendBroadcast(intent);
    }

    // Starts the package's default launch intent.
    public static void sendLaunchIntent(Activity activity,
            String toPackageName, String intentContent, String intentData) {
        // Unlike sendIntent, the target class comes from the package's launcher entry; a package
        // that is missing or has no launcher activity yields null, which is logged before
        // returning.
        if (null == toPackageName) {
            return;
        }
        Intent intent = activity.getPackageManager()
            .getLaunchIntentForPackage(toPackageName);
        if (intent == null) {
            Log.w(LogTag, "sendLaunchIntent:Acitivity not found,toPackageName:"
                    + toPackageName);
            return;
        }
        String currentPackageName = activity.getApplicationContext()
            .getPackageName();
        intent.putExtra("intent_content", intentContent);
        intent.putExtra("intent_from_package", currentPackageName);

        // As in sendIntent, an empty intentData leaves the launch intent's data unset, and
        // intentData must not be null.
        if ( intentData.length() != 0 ) {
            intent.setData(Uri.parse(intentData));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException ex) {
            Log.w(LogTag, "sendLaunchIntent:Acitivity not found,toPackageName:"
                    + toPackageName);
        }
    }

    public static void finishCurrentActivity(final Activity activity) {
        // Finishing is posted so native or render threads can call this; overridePendingTransition
        // after finish suppresses the exit animation. It returns before the Activity is finished.
        Log.i(LogTag, "Call in finishCurrentActivity");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(LogTag, "finish current activity finish begin");
                activity.finish();
                Log.i(LogTag, "overridePendingTransition");
                activity.overridePendingTransition(0, 0);
                Log.i(LogTag, "finish current activity finish end");
            }
        });

        Log.i(LogTag, "Call out finishCurrentActivity");
    }

    public static void finishVrAllActivity(final Activity activity) {
        // finishAffinity finishes this Activity and every Activity below it in the current task
        // that shares its affinity, with the exit animation suppressed the same way.
        Log.i(LogTag, "Call in finishVrAllActivity");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(LogTag, "finish all activity finish begin");
                activity.finishAffinity();
                Log.i(LogTag, "overridePendingTransition");
                activity.overridePendingTransition(0, 0);
                Log.i(LogTag, "finish all activity finish end");
            }
        });

        Log.i(LogTag, "Call out finishVrAllActivity");
    }

    public static void startVsync(final Activity activity) {
        // act is stored on the calling thread before posting. Choreographer.getInstance returns
        // the calling thread's instance, so the lookup must run on the UI thread's looper, hence
        // the post.
        act = activity;
        Log.i(LogTag, "startVsync enter");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(LogTag, "startVsync thread enter");
                mchoreographer = Choreographer.getInstance();
                mchoreographer.removeFrameCallback(vrFrameHandler);
                mchoreographer.postFrameCallback(vrFrameHandler);
                Log.i(LogTag, "startVsync thread leave");
            }
        });
        Log.i(LogTag, "startVsync leave");
    }

    public static void stopVsync(final Activity activity) {
        // Removal is posted, so a frame already due may still run doFrame first; mchoreographer
        // must already be set by startVsync.
        Log.i(LogTag, "stopVsync enter");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(LogTag, "stopVsync thread enter");
                mchoreographer.removeFrameCallback(vrFrameHandler);
                Log.i(LogTag, "stopVsync thread leave");
            }
        });
        Log.i(LogTag, "stopVsync leave");
    }

    /**
     * Runs on the UI thread once per vsync while posted.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        // Prefer the vsync time reported by the VR display service when available.
        long frameIntervalNanos = (long) (1000000000 / act.getWindowManager()
                .getDefaultDisplay().getRefreshRate());
        // When the service exists, its getVsync value replaces the Choreographer time after a cast
        // to long; otherwise the Choreographer's own frame time is kept.
        String vrDisplayServerName = "vr_display";
        IVrServiceManager vrService = (IVrServiceManager) act
                .getSystemService(vrDisplayServerName);
        if (vrService != null) {
            double timeVsync = vrService.getVsync();
            frameTimeNanos = (long) timeVsync;
        }

        // The interval is derived from the refresh rate above with truncation: 60 Hz gives
        // 16666666 ns and 90 Hz gives 11111111 ns.
        NotifyFrameVsync(frameTimeNanos, frameIntervalNanos);
        // A Choreographer frame callback fires once, so re-posting here keeps the per-frame stream
        // going until stopVsync removes the pending post.
        mchoreographer.postFrameCallback(this);
    }

    /**
     * Registers at most one listener, with the application context, and a second call while it
     * exists does nothing; a missing "vr_system" service leaves the field null.
     */
    public static void RegisterVrListener(Activity act) {
        Log.i(LogTag, "VRPrint, RegisterVrListener");
        IVRSystemServiceManager vr = (IVRSystemServiceManager) act.getSystemService("vr_system");
        if (vr == null) {
            Log.e(LogTag, "IVRSystemServiceManager doesn't exist!");
        } else {
            if (vrPhoneStateListener == null) {
                vrPhoneStateListener = new VRPhoneStateListener();
                vr.registerVRListener(act.getApplicationContext(),
                        vrPhoneStateListener);
            }
        }
    }

    /**
     * Unregisters with the application context as registration did, then clears the field so
     * RegisterVrListener can register again.
     */
    public static void UnRegisterVrListener(Activity act) {
        Log.i(LogTag, "VRPrint, UnRegisterVrListener");
        IVRSystemServiceManager vr = (IVRSystemServiceManager) act.getSystemService("vr_system");
        if (vr == null) {
            Log.e(LogTag, "IVRSystemServiceManager doesn't exist!");
        } else {
            if (vrPhoneStateListener != null) {
                vr.unregisterVRListener(act.getApplicationContext(),
                        vrPhoneStateListener);
                vrPhoneStateListener = null;
            }
        }
    }

    /**
     * Returns false when the "vr_system" service is absent; otherwise it returns the service's
     * answer.
     */
    public static boolean isVRMode(Activity act) {
        IVRSystemServiceManager vr = (IVRSystemServiceManager) act.getSystemService("vr_system");
        if (vr == null) {
            return false;
        } else {
            return vr.isVRMode();
        }
    }

    /**
     * Returns null when the service is absent but "" when the service finds no name, so the two
     * cases stay distinguishable; onNewSMS passes either on to native code.
     */
    public static String getContactName(String incomingNumber, Activity act) {
        Log.i(LogTag, "VRPrint, getContactName");
        IVRSystemServiceManager vr = (IVRSystemServiceManager) act.getSystemService("vr_system");
        if (vr == null) {
            Log.e(LogTag, "IVRSystemServiceManager doesn't exist!");
            return null;
        } else {
            String name = vr.getContactName(act.getApplicationContext(), incomingNumber);
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            return name;
        }
    }

    /**
     * Loads the app's icon, renders it into a new ARGB_8888 bitmap through drawableToBitmap and
     * encodes it as PNG bytes.
     */
    public static byte[] getIconBytes(String packagename, Activity act) {
        Log.i(LogTag, "VRPrint, getTexture");
        ApplicationInfo info;
        try {
            info = act.getApplicationContext().getPackageManager()
                    .getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LogTag, packagename + " not found");
            // An unknown package gives an empty array rather than null, so native code can test
            // its length.
            return new byte[0];
        }
        Drawable drawable = info.loadIcon(act.getApplicationContext()
                .getPackageManager());
        Bitmap bitmap = drawableToBitmap(drawable);
        return bitmapToByteArray(bitmap);
    }

    /**
     * Issues GLES calls, so it needs a current GL context on the calling thread and a texture id
     * the caller has already generated; texImage2D sets the texture's size and format from the
     * bitmap.
     */
    public static int drawIconTexture(int textureId, String packagename, Activity act) {
        Log.i(LogTag, "VRPrint, getTexture");
        ApplicationInfo info;
        try {
            info = act.getApplicationContext().getPackageManager()
                    .getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LogTag, packagename + " not found");
            // Returns RET_FAILURE for an unknown package and RET_SUCCESS after the upload.
            return RET_FAILURE;
        }
        Drawable drawable = info.loadIcon(act.getApplicationContext()
                .getPackageManager());
        Bitmap bitmap = drawableToBitmap(drawable);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Recycling is possible because drawableToBitmap returns a bitmap owned by this caller;
        // binding 0 afterward leaves no texture bound.
        bitmap.recycle();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return RET_SUCCESS;
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * Always returns a new mutable ARGB_8888 bitmap owned by the caller; a drawable with no
     * positive intrinsic size, such as a ColorDrawable reporting -1, gets a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() != null) {
            // A resource's bitmap is immutable and shared, so it is copied before it is drawn on
            // and recycled.
            bitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        } else if (drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        // Bounds cover the whole canvas so the drawable scales to fill it; for the copied bitmap
        // this redraws the icon over its own pixels at the same size.
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Binder callbacks from the "vr_system" service, turned into native broadcasts; fields it
     * changes, such as mCallState, are read by VolumeReceiver on the main thread.
     */
    private static class VRPhoneStateListener extends IVRListener.Stub {
        public void onModeChanged(boolean currentVRMode) {
            Log.i(LogTag, "glass connect state is changing");
            final int GLASS_DEVICE = 0;
            broadcastGlassStateInfo(GLASS_DEVICE, currentVRMode);
            return;
        }

        public void onNewSMS(Intent newSMSIntent) {
            // Intents without extras are ignored.
            Bundle bundle = newSMSIntent.getExtras();
            if (bundle == null) {
                return;
            }
            Object messages[] = (Object[]) bundle.get("pdus");
            // Each PDU is decoded and reported separately, so a multipart message reaches native
            // code as one notification per part, each with its own contact lookup through act.
            for (int i = 0; i < messages.length; i++) {
                byte[] pdu = (byte[]) messages[i];
                SmsMessage sms = SmsMessage.createFromPdu(pdu);
                String sourceNumber = sms.getDisplayOriginatingAddress();
                String content = sms.getDisplayMessageBody();
                String contactName = getContactName(sourceNumber, act);
                broadcastSmsNofication(sourceNumber, contactName, content);
            }
        }

        public void onNewNotification(StatusBarNotification sbn) {
            String title = null;
            String content = null;
            Notification nf = sbn.getNotification();
            Bundle bundle = nf.extras;
            // Missing extras leave title and content null, and they are passed to native code as
            // null.
            if (bundle != null) {
                title = bundle.getString(Notification.EXTRA_TITLE);
                content = bundle.getString(Notification.EXTRA_TEXT);
            }
            broadcastOtherNofication(sbn.getPackageName(), title, content);
        }

        public void onBatteryChanged(Intent batteryIntent) {
            int intLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int intScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            // mLastBatteryLevel holds the last raw EXTRA_LEVEL, not a percentage, so the
            // threshold of 10 means 10 percent only when the scale is 100. A notice goes out once
            // per level change at or below 10 while not charging. A missing status reads as -1 and
            // counts as not charging, and so does a full battery.
            if (intLevel != mLastBatteryLevel) {
                mLastBatteryLevel = intLevel;
                // Trace: while discharging, reports of 12, 10, 10, 9 send notices for 10 and 9
                // only, since the repeated 10 is filtered by the check above.
                if (mLastBatteryLevel <= 10) {
                   if (batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                       != BatteryManager.BATTERY_STATUS_CHARGING) {
                        broadcastLowpowerNofication(intLevel, intScale);
                   }
                }
            }
        }

        public void onNetworkStateChanged(Intent netIntent) {
            Parcelable parcelableExtra = netIntent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // An intent without network info reports nothing.
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                boolean isDisconnected = state == NetworkInfo.State.DISCONNECTED;

                // Only CONNECTED and DISCONNECTED are reported; transitional states such as
                // CONNECTING send nothing.
                if (isConnected) {
                    broadcastNetworkChanged(true);
                } else if (isDisconnected) {
                    broadcastNetworkChanged(false);
                }
            }
        }

        public void onPhoneStateChanged(int phoneId, int callState,
                                        String incomingNumber) {
            // For example, two OFFHOOK reports then one IDLE leave the count at 1, still OFFHOOK;
            // RINGING leaves the count unchanged.
            if (callState == TelephonyManager.CALL_STATE_IDLE) {
                mOffHookCount--;
            } else if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                mOffHookCount++;
            }
            // Extra IDLE reports would otherwise drive the count negative and delay the next
            // OFFHOOK state.
            if (mOffHookCount < 0) {
                mOffHookCount = 0;
            }

            if (mOffHookCount > 0) {
                Log.i(LogTag, "into CALL_STATE_OFFHOOK");
                mCallState = TelephonyManager.CALL_STATE_OFFHOOK;
            } else {
                Log.i(LogTag, "into CALL_STATE_IDLE");
                mCallState = TelephonyManager.CALL_STATE_IDLE;
            }
            return;
        }

        public void onHelmetChanged(boolean isActionUp) {
            Log.i(LogTag, "proximity sensor state is changing");
            // Forwards the flag unchanged to native code.
            broadcastProximitySensorInfo(isActionUp);
            return;
        }

        public void onHeartBeatChanged(boolean isHeartBeat) {
            Log.i(LogTag, "heartbeat state is changing");
            // Forwards the flag unchanged to native code.
            broadcastHeartBeatInfo(isHeartBeat);
            return;
        }
    }

    /**
     * Each action carries only one of the two values, so the last state and level are kept in
     * fields and both are sent on every report; both read 0 until their first broadcast.
     */
    private static class WifiReceiver extends BroadcastReceiver {
        public int wifiState = 0;
        public int wifiLevel = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                Log.i(LogTag, "wifi rssi is changing");
                int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
                // Maps RSSI onto five levels, 0..4; for example -50 dBm gives 4 and -100 dBm or
                // lower gives 0.
                wifiLevel = WifiManager.calculateSignalLevel(newRssi, 5);
                broadcastWifiInfo(wifiState, wifiLevel);
            }

            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log.i(LogTag, "wifi state is changing");
                // A missing extra reads as 0, the same value as WIFI_STATE_DISABLING.
                wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                broadcastWifiInfo(wifiState, wifiLevel);
            }
        }
    }

    /**
     * Keeps the last service state and signal strength so each callback reports both; activity is
     * set by registerMobileStateReceivers before listening starts.
     */
    private static class CellularListener extends PhoneStateListener {
        public int cellularState = 0;
        public int cellularStrength = 0;
        public Activity activity;

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            Log.i(LogTag, "cellular service state is changing");
            super.onServiceStateChanged(serviceState);
            // getState returns a ServiceState state code, which is sent with the last stored
            // strength.
            cellularState = serviceState.getState();
            broadcastCellularInfo(cellularState, cellularStrength);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.i(LogTag, "cellular signal strength is changing");
            int currentSignalStrength = 0;
            super.onSignalStrengthsChanged(signalStrength);
            TelephonyManager telephonyManager =
                (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // CDMA reports strength in dBm, GSM in ASU (0 to 31, or 99 when unknown), and any other
            // phone type reports 0, so the native side sees different units per device.
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA){
                currentSignalStrength =  signalStrength.getCdmaDbm();
            } else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM){
                currentSignalStrength =  signalStrength.getGsmSignalStrength();
            }

            // The stored strength is sent with the last service state.
            cellularStrength = currentSignalStrength;
            broadcastCellularInfo(cellularState, cellularStrength);
        }
    }

    /**
     * While mCallState is OFFHOOK, a music-stream change is reported as the voice call stream, and
     * voice call volume is sent multiplied by 3, so index 5 is reported as 15.
     */
    private static class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                Log.i(LogTag, "volume is changing");
                // A missing stream type defaults to the music stream.
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC);
                // reset streamtype for call
                if (streamType == AudioManager.STREAM_MUSIC && mCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    streamType = AudioManager.STREAM_VOICE_CALL;
                }
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audioManager.getStreamVolume(streamType);
                if (streamType == AudioManager.STREAM_VOICE_CALL) {
                    currentVolume = currentVolume * 3;
                }
                broadcastVolumeInfo(currentVolume, streamType, false);
            }
        }
    }

    /**
     * Converts the sender package, content and data URI to strings, with "" for anything missing,
     * so native code never receives null.
     */
    private static class SystemActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SYSTEM_ACTIVITY_INTENT)) {
                Log.i(LogTag, "system setting is changing");
                String fromPackageName = intent.getStringExtra("intent_from_package");
                if (null == fromPackageName) {
                    fromPackageName = "";
                }
                String intentContent = intent.getStringExtra("intent_content");
                if (null == intentContent) {
                    intentContent = "";
                }
                String intentData = "";
                Uri intentUri = intent.getData();
                if (null != intentUri) {
                    intentData = intentUri.toString();
                }
                if (null == intentData) {
                    intentData = "";
                }

                broadcastSystemActivityInfo(fromPackageName, intentContent, intentData);
            }
        }
    }

    /**
     * A missing status reads as 0 here, unlike -1 in the launch-intent path. The percentage uses
     * integer division, so level 5 of scale 10 gives 50.
     */
    private static class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                Log.i(LogTag, "battery is changing");
                int currentStatus =
                    intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int currentLevel =
                    intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int totalScale =
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int curTemperature =
                    intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0);
                int level = (currentLevel * 100 / totalScale);
                Log.i(LogTag, "Battery onRecieve level=" + level + ", status=" + currentStatus +
                              "temperature" + curTemperature);

                broadcastBatteryInfo(currentStatus, level, curTemperature);
            }
        }
    }

    /**
     * The level string is passed on as is, so it is null when the "vr_warning_level" extra is
     * missing.
     */
    private static class TemperatureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TEMPERATURE_INTENT)) {
                Log.i(LogTag, "temperature is changing");
                String currentLevel = intent.getStringExtra("vr_warning_level");
                broadcastTemperatureInfo(currentLevel);
            }
        }
    }
}
