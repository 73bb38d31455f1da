/*
 * Runs one Robolectric test that boots a VrActivity, starts vsync and both receiver groups, then
 * pushes a battery broadcast, an SMS, performance and brightness settings, a key press, a touch
 * and a stick move through the framework before stopping vsync. The settings calls return their
 * results directly. Everything else is read back afterwards from NativeEngine.calls, the log the
 * engine stub appends to. With the choreographer paused, frame callbacks run only when frames()
 * moves the main looper clock.
 */
package com.huawei.vrframework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.vrhost.Host;
import com.huawei.vrhost.NativeEngine;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The library's example: plays the native engine on a VrActivity. Values come from the command
 * line: -Dlevel (battery level of 40), -Dcpu, -Dgpu, -Dbrightness, -Dkey (a key code), -DtouchX,
 * -DtouchY, -DstickX, -DstickY (left stick). Prints each call that reached the engine and each
 * result.
 */
@RunWith(RobolectricTestRunner.class)
public class VrFrameworkExample {
    // SMS-DELIVER from +31641600986: "How are you?"
    private static final String SMS_PDU =
            "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    /**
     * Integer.getInteger reads the system property and falls back to value when it is absent or
     * not a valid integer, so -Dcpu=abc quietly means 2.
     */
    private static int arg(String name, int value) {
        return Integer.getInteger(name, value);
    }

    /**
     * Unlike the int overload, a property that is not a float makes Float.parseFloat throw
     * NumberFormatException and ends the run.
     */
    private static float arg(String name, float value) {
        return Float.parseFloat(System.getProperty(name, String.valueOf(value)));
    }

    /**
     * Each step advances the paused main looper by 16 ms and runs what fell due; VrFrameworkTest
     * sees one engine vsync call per such step, so frames(3) amounts to about three frames.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Host.install(app);
        shadowOf(app).grantPermissions("com.huawei.android.permission.VR");
        ShadowChoreographer.setPaused(true);
        VrActivity activity = Robolectric.buildActivity(VrActivity.class).setup().get();

        // Vsync and the receivers start before any broadcast or listener call, since events sent
        // earlier would find nothing registered.
        VrFramework.startVsync(activity);
        VrFramework.registerMobileStateReceivers(activity);
        VrFramework.registerSystemReceivers(activity);
        frames(3);

        // The level is read against a scale of 40, not 100; VrFrameworkTest expects 37 of 40 to
        // reach the engine as 92 (37 * 100 / 40 = 92.5, truncated).
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, arg("level", 37))
                .putExtra(BatteryManager.EXTRA_SCALE, 40)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Host.vrSystem.contacts.put("+31641600986", "Jan");
        byte[] pdu = new byte[SMS_PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            // Each pair of hex digits becomes one byte; the cast wraps values above 0x7F to
            // negative, so 0xFF = 255 becomes -1.
            pdu[i] = (byte) Integer.parseInt(SMS_PDU.substring(2 * i, 2 * i + 2), 16);
        }
        // The listener exists only after registerSystemReceivers and a looper run, which frames(3)
        // provided; the PDUs go in as an Object[] of byte arrays under "pdus", the layout of a
        // received-SMS broadcast.
        Host.vrSystem.listeners.get(0).onNewSMS(new Intent().putExtra("pdus", new Object[] {pdu}));
        frames(1);

        // Returns one of the framework's RET codes; in VrFrameworkTest a CPU level of 4 or a GPU
        // level of -1 gives RET_FAILURE without reaching the display service.
        int freq = VrFramework.setSystemFreqLevels(activity, arg("cpu", 2), arg("gpu", 2));
        VrFramework.setScreenBrightness(activity, arg("brightness", 128));
        int brightness = VrFramework.getScreenBrightness(activity);

        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN,
                arg("key", KeyEvent.KEYCODE_DPAD_UP), 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                arg("touchX", 100f), arg("touchY", 200f), 0));
        MotionEvent.PointerCoords stick = new MotionEvent.PointerCoords();
        stick.setAxisValue(MotionEvent.AXIS_X, arg("stickX", 0.8f));
        stick.setAxisValue(MotionEvent.AXIS_Y, arg("stickY", 0f));
        // A one-pointer ACTION_MOVE from a joystick source goes through
        // dispatchGenericMotionEvent; in VrActivityTest an X of 0.7 yields both a motion call and
        // a right d-pad key press.
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[] {stick}, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_JOYSTICK, 0));
        // VrFrameworkTest sees no frame calls after stopVsync, so this last step only drains work
        // that is already posted.
        VrFramework.stopVsync(activity);
        frames(1);

        for (String call : NativeEngine.calls) {
            System.out.println("engine <- " + call);
        }
        System.out.println("setSystemFreqLevels -> " + freq);
        System.out.println("getScreenBrightness -> " + brightness);
    }
}
