/*
 * Drives a VrActivity through its lifecycle, surface callbacks, keys, touch and joystick moves and
 * checks the exact strings NativeEngine records for each engine call. Each test starts from an
 * activity whose appPtr is 77 and an empty call log. engine() takes the log and empties it, so
 * each assertion covers only the calls since the previous one.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.vrhost.Host;
import com.huawei.vrhost.NativeEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class VrActivityTest {
    private ActivityController<VrActivity> controller;
    private VrActivity activity;

    @Before
    public void setUp() {
        Host.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(VrActivity.class);
        activity = controller.get();
        // Set before setup so engine calls made during creation already carry 77; the log is then
        // cleared so no test sees those setup calls.
        activity.appPtr = 77;
        controller.setup();
        NativeEngine.calls.clear();
    }

    private static List<String> engine() {
        List<String> calls = new ArrayList<String>(NativeEngine.calls);
        NativeEngine.calls.clear();
        return calls;
    }

    private void key(int action, int code, int repeat, int source, int flags) {
        // Down and event time 0, no meta state, device 0 and scan code 0; only action, code,
        // repeat count, flags and source vary.
        KeyEvent event = new KeyEvent(0, 0, action, code, repeat, 0, 0, 0, flags, source);
        activity.dispatchKeyEvent(event);
    }

    /**
     * Builds a one-pointer joystick ACTION_MOVE with the five axes the tests use; other axes stay
     * 0.
     */
    private void stick(float x, float y, float z, float rz, float hatX) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_Z, z);
        coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_JOYSTICK, 0));
    }

    @Test
    public void lifecycleReachesTheEngine() {
        // Stop adds no engine call and the resume from setup was cleared, so the log holds two
        // pauses, one resume, the new intent with empty fields for its missing extras, and the
        // destroy.
        controller.pause().resume().newIntent(new Intent());
        controller.pause().stop().destroy();
        // Called directly with no holder; the expected entry carries 0, not the appPtr.
        activity.surfaceDestroyed(null);
        assertEquals(List.of("notifyActivityPauseEvent(77)", "notifyActivityResumeEvent(77)",
                "notifyActivityNewIntentEvent(77, , , )", "notifyActivityPauseEvent(77)",
                "notifyActivityDestroyEvent(77)",
                "notifysurfaceDestroyed(0)"), engine());
    }

    @Test
    public void onlyLandscapeOrSquareSurfacesAreForwarded() {
        // A SurfaceTexture-backed Surface gives the fake holder a real Surface, which the engine
        // log prints as "surface".
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // 1080 wide by 1920 high is portrait and is dropped; 1920 by 1080 and 1080 by 1080 pass
        // because width is at least height.
        activity.surfaceChanged(holder, 1, 1080, 1920);
        activity.surfaceChanged(holder, 1, 1920, 1080);
        activity.surfaceChanged(holder, 1, 1080, 1080);
        assertEquals(List.of("notifySurfaceChanged(77, surface)", "notifySurfaceChanged(77, surface)"),
                engine());
    }

    @Test
    public void keysReachTheEngine() {
        int gamepad = VrActivity.JOYPAD_SOURCE;
        // The expected entries show DOWN recorded as 1, UP as 0 and the repeat count passed
        // through (2 here).
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 2, InputDevice.SOURCE_KEYBOARD, 0);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 2, InputDevice.SOURCE_KEYBOARD, 0);
        // From the gamepad-only source the key code arrives 4096 higher (19 becomes 4115, 4
        // becomes 4100), but adding the d-pad source bit keeps the plain 19.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, gamepad, 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, gamepad | InputDevice.SOURCE_DPAD, 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, gamepad, 0);
        assertEquals(List.of("notifyKeyEvent(77, 19, 1, 2)", "notifyKeyEvent(77, 19, 0, 0)",
                "notifyKeyEvent(77, 4115, 1, 0)", "notifyKeyEvent(77, 19, 1, 0)",
                "notifyKeyEvent(77, 4100, 1, 0)"), engine());
    }

    @Test
    public void backGoesThroughOnKeyDownAndLongPress() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, InputDevice.SOURCE_KEYBOARD, 0);
        // The long-press repeat yields two entries: the repeated DOWN (1, repeat 1) and a second
        // with action 2 and the same repeat count.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, InputDevice.SOURCE_KEYBOARD,
                KeyEvent.FLAG_LONG_PRESS);
        assertEquals(List.of("notifyKeyEvent(77, 4, 1, 0)", "notifyKeyEvent(77, 4, 1, 1)",
                "notifyKeyEvent(77, 4, 2, 1)"), engine());
    }

    @Test
    public void volumeKeysMoveTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Each volume key moves the music stream by one step, 5 to 7 to 6, and is still forwarded
        // to the engine.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, InputDevice.SOURCE_KEYBOARD, 0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, InputDevice.SOURCE_KEYBOARD, 0);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0, InputDevice.SOURCE_KEYBOARD, 0);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(List.of("notifyKeyEvent(77, 24, 1, 0)", "notifyKeyEvent(77, 24, 1, 0)",
                "notifyKeyEvent(77, 25, 1, 0)"), engine());
    }

    @Test
    public void touchReachesTheEngineWithRawCoordinates() {
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0);
        // offsetLocation moves getX/getY to 6 and 12; the engine still receives 10 and 20, the raw
        // coordinates.
        touch.offsetLocation(-4f, -8f);
        activity.dispatchTouchEvent(touch);
        assertEquals(List.of("notifyTouchEvent(77, 0, 10.0, 20.0)"), engine());
    }

    @Test
    public void joystickMovesBecomeMotionAndKeys() {
        // 0.04 and -0.04 on X and Y are reported as 0.0 while 0.3 on Z passes, so small stick
        // values are zeroed.
        stick(0.04f, -0.04f, 0.3f, 0f, 0f);
        // Key events follow the motion call of the same event: X 0.7 presses the right d-pad, and
        // RZ -0.6 and hat X -1 press the other two codes.
        stick(0.7f, 0f, 0f, -0.6f, -1f);
        // With RZ back to 0 only DOWN_R is released; X 0.6 keeps the right d-pad held and hat X -1
        // keeps LEFT_L.
        stick(0.6f, 0f, 0f, 0f, -1f);
        // X 0.5 releases the right d-pad and hat X 0 releases LEFT_L, both after the motion call.
        stick(0.5f, 0f, 0f, 0f, 0f);
        assertEquals(List.of("notifyMotionEvent(77, 0.0, 0.0, 0.3, 0.0)",
                "notifyMotionEvent(77, 0.7, 0.0, 0.0, -0.6)",
                "notifyKeyEvent(77, " + VrActivity.KEYCODE_DPAD_RIGHT + ", 1, 0)",
                "notifyKeyEvent(77, " + VrActivity.KEYCODE_LEFT_L + ", 1, 0)",
                "notifyKeyEvent(77, " + VrActivity.KEYCODE_DOWN_R + ", 1, 0)",
                "notifyMotionEvent(77, 0.6, 0.0, 0.0, 0.0)",
                "notifyKeyEvent(77, " + VrActivity.KEYCODE_DOWN_R + ", 0, 0)",
                "notifyMotionEvent(77, 0.5, 0.0, 0.0, 0.0)",
                "notifyKeyEvent(77, " + VrActivity.KEYCODE_DPAD_RIGHT + ", 0, 0)",
                "notifyKeyEvent(77, " + VrActivity.KEYCODE_LEFT_L + ", 0, 0)"), engine());
    }
}
