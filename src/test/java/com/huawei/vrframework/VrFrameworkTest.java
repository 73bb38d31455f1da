/*
 * Checks the static VrFramework API against the fakes Host.install puts into the application: a
 * vr_display service that records calls and returns a settable status, a vr_system service holding
 * VR mode, contacts and registered listeners, and the NativeEngine call log. Broadcasts and posted
 * work run only when the main looper is idled, which is why send, engine and vrListener all idle
 * before returning. tearDown unregisters both receiver groups, so each test starts with an empty
 * receiver mask and listener list.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.vrsystem.IVRListener;

import com.huawei.vrhost.Host;
import com.huawei.vrhost.NativeEngine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VrFrameworkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        Host.install(app);
        // Both permissions are granted for every test; no test covers the calls without them.
        shadowOf(app).grantPermissions("com.huawei.android.permission.VR",
                "com.huawei.vrsdk.permission.thermal");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Unregistering here keeps receivers, the VR listener and the receiver mask from leaking
        // into the next test, whether or not the test registered them.
        VrFramework.unregisterMobileReceivers(activity);
        VrFramework.unregisterSystemReceivers(activity);
        idle();
    }

    private static void idle() {
        // idle runs every message already due without moving the clock; delayed ones, such as
        // frame callbacks, need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> engine() {
        // Idling first lets posted engine calls land before the copy; clearing afterwards makes
        // the next call return only newer entries.
        idle();
        List<String> calls = new ArrayList<String>(NativeEngine.calls);
        NativeEngine.calls.clear();
        return calls;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private IVRListener vrListener() {
        // The listener is read only after the looper has run, and get(0) throws if registration
        // added none.
        VrFramework.registerSystemReceivers(activity);
        idle();
        return Host.vrSystem.listeners.get(0);
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * With the service removed from the base context, getSystemService for that name returns null,
     * which drives the RET_SERVICE_NOT_EXIST and false paths.
     */
    private void removeService(String name) {
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(name);
    }

    @Test
    public void displayControlGoesToVrDisplay() {
        assertEquals(VrFramework.RET_SUCCESS, VrFramework.setThreadPriority(activity, 12, 3));
        // Levels up to 3 are accepted; (4, 0) and (0, -1) give RET_FAILURE without reaching the
        // service, as the recorded calls below hold only setVrPlatPerf(2, 3).
        assertEquals(VrFramework.RET_SUCCESS, VrFramework.setSystemFreqLevels(activity, 2, 3));
        assertEquals(VrFramework.RET_FAILURE, VrFramework.setSystemFreqLevels(activity, 4, 0));
        assertEquals(VrFramework.RET_FAILURE, VrFramework.setSystemFreqLevels(activity, 0, -1));
        assertEquals(VrFramework.RET_SUCCESS, VrFramework.releaseSystemFreqLock(activity));
        assertTrue(VrFramework.startFrontBufferDisplay(activity));
        assertTrue(VrFramework.stopFrontBufferDisplay(activity));
        assertEquals(List.of("setSchedFifo(12, 3)", "setVrPlatPerf(2, 3)", "releaseVrPlatPerf()",
                "startFrontBufferDisplay()", "stopFrontBufferDisplay()"), Host.vrDisplay.calls);
        // A nonzero service status turns the int methods into RET_FAILURE, since the service
        // reports success as 0.
        Host.vrDisplay.status = 5;
        assertEquals(VrFramework.RET_FAILURE, VrFramework.setThreadPriority(activity, 12, 3));
        assertEquals(VrFramework.RET_FAILURE, VrFramework.releaseSystemFreqLock(activity));
    }

    @Test
    public void displayControlWithoutTheService() {
        // Int methods return RET_SERVICE_NOT_EXIST and boolean ones false, even for levels that
        // would otherwise be rejected.
        removeService("vr_display");
        assertEquals(VrFramework.RET_SERVICE_NOT_EXIST, VrFramework.setThreadPriority(activity, 1, 1));
        assertEquals(VrFramework.RET_SERVICE_NOT_EXIST, VrFramework.setSystemFreqLevels(activity, 9, 9));
        assertEquals(VrFramework.RET_SERVICE_NOT_EXIST, VrFramework.releaseSystemFreqLock(activity));
        assertFalse(VrFramework.startFrontBufferDisplay(activity));
        assertFalse(VrFramework.stopFrontBufferDisplay(activity));
    }

    @Test
    public void settings() {
        ContentResolver resolver = app.getContentResolver();
        // Automatic brightness is set first to check that setScreenBrightness switches the mode to
        // manual.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // 0 reads back as 1 and 256 then changes nothing, while 255 is kept as given.
        VrFramework.setScreenBrightness(activity, 0);
        assertEquals(1, VrFramework.getScreenBrightness(activity));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        VrFramework.setScreenBrightness(activity, 256);
        assertEquals(1, VrFramework.getScreenBrightness(activity));
        VrFramework.setScreenBrightness(activity, 255);
        assertEquals(255, VrFramework.getScreenBrightness(activity));

        assertEquals(0, VrFramework.getDoNotDisturbMode(activity));
        VrFramework.setDoNotDisturbMode(activity, 2);
        assertEquals(2, VrFramework.getDoNotDisturbMode(activity));

        VrFramework.setAirPlaneMode(activity, true);
        assertTrue(VrFramework.isAirPlaneModeOn(activity));
        VrFramework.setAirPlaneMode(activity, false);
        assertFalse(VrFramework.isAirPlaneModeOn(activity));

        // With no TIME_12_24 value set the format counts as 24-hour; the string "12" switches it
        // off.
        assertTrue(VrFramework.is24HourFormat(activity));
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "12");
        assertFalse(VrFramework.is24HourFormat(activity));

        // The default locale is JVM-wide, so it is reset after the check to keep it out of other
        // tests.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("de", VrFramework.getCurrentLanguage());
        Locale.setDefault(Locale.US);
    }

    /**
     * xxhdpi is 480 dpi, a density of 3, so 360 by 640 dp is 1080 by 1920 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenSizeInMetersOrPixels() {
        // Types 1 and 2 return pixels and type 0 meters: pixels / 480 dpi gives inches and *
        // 0.0254 meters, so the width is 2.25 in, about 0.0572 m.
        assertEquals(1080f, VrFramework.getScreenWidth(activity, 1), 0f);
        assertEquals(1920f, VrFramework.getScreenHeight(activity, 2), 0f);
        assertEquals(1080f / 480f * 0.0254f, VrFramework.getScreenWidth(activity, 0), 1e-6f);
        assertEquals(1920f / 480f * 0.0254f, VrFramework.getScreenHeight(activity, 0), 1e-6f);
    }

    @Test
    public void bluetooth() {
        VrFramework.setBluetoothState(true);
        assertTrue(VrFramework.isBluetoothOn());
        VrFramework.setBluetoothState(false);
        assertFalse(VrFramework.isBluetoothOn());
    }

    @Test
    public void packages() {
        assertTrue(VrFramework.isPackageInstalled(activity, "com.huawei.vrphone"));
        assertFalse(VrFramework.isPackageInstalled(activity, "no.such.app"));
        // The activity must be given by its full class name; the bare MainActivity and an unknown
        // package both give false.
        assertTrue(VrFramework.isDesActivityInPackage(activity, "com.huawei.vrphone",
                "com.huawei.vrphone.MainActivity"));
        assertFalse(VrFramework.isDesActivityInPackage(activity, "com.huawei.vrphone", "MainActivity"));
        assertFalse(VrFramework.isDesActivityInPackage(activity, "no.such.app", "a.B"));
    }

    @Test
    public void volumeAndMute() {
        int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volumes above the music stream's maximum or below 0 return -1; a valid one returns 0.
        assertEquals(-1, VrFramework.setSystemVolume(activity, max + 1));
        assertEquals(-1, VrFramework.setSystemVolume(activity, -1));
        assertEquals(0, VrFramework.setSystemVolume(activity, 7));
        VrFramework.setSystemMute(activity, true);
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        // Unmuting restores the earlier 7.
        VrFramework.setSystemMute(activity, false);
        assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        // After two mutes a single unmute still leaves the stream at 0.
        VrFramework.setSystemMute(activity, true);
        VrFramework.setSystemMute(activity, true);
        VrFramework.setSystemMute(activity, false);
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void mobileStateReachesTheEngine() {
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VrFramework.registerMobileStateReceivers(activity);
        // Registering twice keeps one set of receivers, since each broadcast below yields one
        // entry; engine() here discards the registration volume report.
        VrFramework.registerMobileStateReceivers(activity);
        engine();
        // Status 2 (charging) passes through; level 37 of scale 40 gives 37 * 100 / 40 = 92.5,
        // reported as 92; the temperature 310 is unchanged.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, 2)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 40)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));
        // Enabled Wi-Fi arrives as its state constant 3 with level 0; the RSSI of -50 then arrives
        // as level 4 with the same state.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
        ServiceState state = new ServiceState();
        // Out of service arrives as its constant 1 in broadcastCellularInfo(1, 0).
        state.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(state);
        // A volume change reports music volume 5, the music stream constant 3 and false; the
        // temperature broadcast passes its warning string unchanged.
        send(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        send(new Intent(VrFramework.TEMPERATURE_INTENT).putExtra("vr_warning_level", "high"));
        assertEquals(List.of("broadcastBatteryInfo(2, 92, 310)", "broadcastWifiInfo(3, 0)",
                "broadcastWifiInfo(3, 4)", "broadcastCellularInfo(1, 0)",
                "broadcastVolumeInfo(5, 3, false)", "broadcastTemperatureInfo(high)"), engine());

        // After unregistering, the mask is 0 and a battery broadcast no longer reaches the engine.
        VrFramework.unregisterMobileReceivers(activity);
        idle();
        assertEquals(0, VrFramework.registeredReceiversMask);
        send(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(List.of(), engine());
    }

    @Test
    public void registeringReportsTheVolumeOnce() {
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        VrFramework.registerMobileStateReceivers(activity);
        VrFramework.registerMobileStateReceivers(activity);
        // Two registrations report the volume once, and that report carries true where
        // broadcast-driven ones carry false.
        assertEquals(List.of("broadcastVolumeInfo(4, 3, true)"), engine());
    }

    @Test
    public void systemActivityAndVrListenerReachTheEngine() {
        IVRListener listener = vrListener();
        // Extras missing from the second broadcast arrive as empty strings; the third field is
        // empty in both.
        send(new Intent(VrFramework.SYSTEM_ACTIVITY_INTENT).putExtra("intent_from_package", "a.b")
                .putExtra("intent_content", "open"));
        send(new Intent(VrFramework.SYSTEM_ACTIVITY_INTENT));
        // Mode true arrives as broadcastGlassStateInfo(0, true); the helmet callback maps to
        // broadcastProximitySensorInfo and the notification to its package, title and text.
        listener.onModeChanged(true);
        listener.onHelmetChanged(true);
        listener.onHeartBeatChanged(false);
        Notification notification = new Notification.Builder(app, "c").setContentTitle("Hi")
                .setContentText("there").build();
        listener.onNewNotification(new StatusBarNotification("a.b", "a.b", 1, null, 0, 0,
                notification, UserHandle.of(0), null, 0));
        assertEquals(List.of("broadcastSystemActivityInfo(a.b, open, )",
                "broadcastSystemActivityInfo(, , )", "broadcastGlassStateInfo(0, true)",
                "broadcastProximitySensorInfo(true)", "broadcastHeartBeatInfo(false)",
                "broadcastOtherNofication(a.b, Hi, there)"), engine());

        // Unlike the mobile group, the mask is 0 and the listener gone without idling the looper.
        VrFramework.unregisterSystemReceivers(activity);
        assertEquals(0, VrFramework.registeredReceiversMask);
        assertTrue(Host.vrSystem.listeners.isEmpty());
        send(new Intent(VrFramework.SYSTEM_ACTIVITY_INTENT));
        assertEquals(List.of(), engine());
    }

    @Test
    public void lowPowerOnlyAtTenOrBelowWhileNotCharging() {
        IVRListener listener = vrListener();
        // Status 3 is discharging. 50 is dropped, the first 10 is reported, the repeated 10 is
        // dropped, 8 while charging is dropped and 7 is reported; with no scale extra the reports
        // show 100.
        for (int[] battery : new int[][] {{50, 3}, {10, 3}, {10, 3}, {8, BatteryManager.BATTERY_STATUS_CHARGING}, {7, 3}}) {
            listener.onBatteryChanged(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, battery[0])
                    .putExtra(BatteryManager.EXTRA_STATUS, battery[1]));
        }
        assertEquals(List.of("broadcastLowpowerNofication(10, 100)", "broadcastLowpowerNofication(7, 100)"),
                engine());
    }

    @Test
    public void networkOnlyWhenConnectedOrDisconnected() {
        IVRListener listener = vrListener();
        // CONNECTING produces nothing; CONNECTED reports true and DISCONNECTED false.
        for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.CONNECTING,
                NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
            listener.onNetworkStateChanged(new Intent().putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
        }
        assertEquals(List.of("broadcastNetworkChanged(true)", "broadcastNetworkChanged(false)"), engine());
    }

    @Test
    public void offHookReportsTheVoiceCallVolume() {
        audio().setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        VrFramework.registerMobileStateReceivers(activity);
        IVRListener listener = vrListener();
        engine();
        // Only two reports come out of these steps: the voice-call stream (0) at 12 while phone 0
        // is off hook, and the music stream (3) at its volume 6 once phone 0 is idle again; phone
        // 1's changes and the repeated idle add nothing.
        listener.onPhoneStateChanged(0, TelephonyManager.CALL_STATE_OFFHOOK, "1");
        listener.onPhoneStateChanged(1, TelephonyManager.CALL_STATE_OFFHOOK, "2");
        listener.onPhoneStateChanged(1, TelephonyManager.CALL_STATE_IDLE, "2");
        send(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        listener.onPhoneStateChanged(0, TelephonyManager.CALL_STATE_IDLE, "1");
        listener.onPhoneStateChanged(0, TelephonyManager.CALL_STATE_IDLE, "1");
        send(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertEquals(List.of("broadcastVolumeInfo(12, 0, false)", "broadcastVolumeInfo(6, 3, false)"), engine());
    }

    @Test
    public void smsCarriesTheContactName() {
        // SMS-DELIVER from +31641600986: "How are you?"
        String hex = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
        // Each hex pair becomes one byte; the cast wraps values above 0x7F to negative.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The contact entry lets the SMS report carry a name besides the sender number.
        Host.vrSystem.contacts.put("+31641600986", "Jan");
        ShadowChoreographer.setPaused(true);
        VrFramework.startVsync(activity);
        VrFramework.stopVsync(activity);
        IVRListener listener = vrListener();
        engine();
        listener.onNewSMS(new Intent().putExtra("pdus", new Object[] {pdu}));
        // The engine receives sender number, contact name and message text, in that order.
        assertEquals(List.of("broadcastSmsNofication(+31641600986, Jan, How are you?)"), engine());
    }

    @Test
    public void intents() {
        // The started intent names the component, carries the URI as data and sets intent_content
        // and intent_from_package, the latter to this app's package.
        VrFramework.sendIntent(activity, "a.b", "a.b.Main", "hello", "vr://x");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("a.b.Main", started.getComponent().getClassName());
        assertEquals(Uri.parse("vr://x"), started.getData());
        assertEquals("hello", started.getStringExtra("intent_content"));
        assertEquals(app.getPackageName(), started.getStringExtra("intent_from_package"));
        // A null package starts nothing.
        VrFramework.sendIntent(activity, null, "a.b.Main", "hello", "");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The empty URI string leaves the broadcast without data.
        VrFramework.broadcastIntent(activity, "a.b.PING", "a.b", "a.b.Receiver", "hi", "");
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("a.b.PING", broadcast.getAction());
        assertNull(broadcast.getData());

        // The launch intent resolves to the package's MainActivity; an unknown package starts
        // nothing.
        VrFramework.sendLaunchIntent(activity, "com.huawei.vrphone", "go", "");
        assertEquals("com.huawei.vrphone.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        VrFramework.sendLaunchIntent(activity, "no.such.app", "go", "");
        assertNull(shadowOf(activity).getNextStartedActivity());

        VrFramework.finishCurrentActivity(activity);
        idle();
        assertTrue(activity.isFinishing());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // finishVrAllActivity is given a fresh activity and still leaves it finishing.
        VrFramework.finishVrAllActivity(other);
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void vsyncEachFrameUntilStopped() {
        // With the choreographer paused, frame callbacks run only as idleFor advances the clock,
        // one per 16 ms here.
        ShadowChoreographer.setPaused(true);
        VrFramework.startVsync(activity);
        // The second start adds no second callback: two frames give two entries, not four.
        VrFramework.startVsync(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // The clock read after the first frame equals the first reported timestamp and the next is
        // 16,000,000 ns later; 16666667 ns is one sixtieth of a second, rounded.
        long vsync = SystemClock.elapsedRealtimeNanos();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(List.of("NotifyFrameVsync(" + vsync + ", 16666667)",
                "NotifyFrameVsync(" + (vsync + 16000000) + ", 16666667)"), engine());
        // Without vr_display the frame still reaches the engine, and the display service's record
        // stays at its two earlier calls.
        removeService("vr_display");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(1, engine().size());
        assertEquals(2, Host.vrDisplay.calls.size());
        VrFramework.stopVsync(activity);
        // After stopVsync, 32 ms of clock produce no engine call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        assertEquals(List.of(), engine());
    }

    @Test
    public void vrServiceQueries() {
        assertFalse(VrFramework.isVRMode(activity));
        // isVRMode reports the fake's flag; an unknown contact gives "" while a missing vr_system
        // service gives null and false.
        Host.vrSystem.vrMode = true;
        assertTrue(VrFramework.isVRMode(activity));
        Host.vrSystem.contacts.put("555", "Ann");
        assertEquals("Ann", VrFramework.getContactName("555", activity));
        assertEquals("", VrFramework.getContactName("556", activity));
        VrFramework.RegisterVrListener(activity);
        // Registering twice leaves one listener, and one unregister removes it.
        VrFramework.RegisterVrListener(activity);
        assertEquals(1, Host.vrSystem.listeners.size());
        VrFramework.UnRegisterVrListener(activity);
        assertTrue(Host.vrSystem.listeners.isEmpty());

        removeService("vr_system");
        assertFalse(VrFramework.isVRMode(activity));
        assertNull(VrFramework.getContactName("555", activity));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void icons() {
        byte[] png = VrFramework.getIconBytes("com.huawei.vrphone", activity);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // An unknown package yields an empty array, not null, and drawIconTexture returns -1 for
        // it against 0 on success.
        assertEquals(0, VrFramework.getIconBytes("no.such.app", activity).length);
        assertEquals(0, VrFramework.drawIconTexture(3, "com.huawei.vrphone", activity));
        assertEquals(-1, VrFramework.drawIconTexture(3, "no.such.app", activity));
    }
}
