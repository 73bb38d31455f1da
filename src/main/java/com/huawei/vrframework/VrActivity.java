/*
 * Hosts a full-screen SurfaceView and forwards lifecycle, surface, key, touch and joystick events
 * to native code through static native methods, each given appPtr as its handle. This class only
 * reads appPtr and zeroes it in onDestroy. Key events whose source is exactly gamepad plus
 * keyboard get JOYPADMASK added to their code. Joystick axis swings past ±0.5 become synthetic key
 * down and up events, deduplicated through the static motionMap. Volume keys also step the music
 * stream volume locally before the event is forwarded.
 */
package com.huawei.vrframework;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.LinkedHashMap;

public class VrActivity extends ActivityGroup implements SurfaceHolder.Callback {

    private static final String TAG = "VrActivity";
    /**
     * Handle passed as the first argument of every native call; after onDestroy it is 0, so any
     * later callback passes 0.
     */
    public long appPtr;

    // Last reported direction (-1, 0, 1) for each tracked axis
    public static LinkedHashMap<Integer, Integer> motionMap = new LinkedHashMap<Integer, Integer>() {
        {
            // Static, so the state is shared by every instance; starting all six axes at 0 means
            // the first deflection past ±0.5 sends a key down, and get never returns null in the
            // loop below.
            put(MotionEvent.AXIS_HAT_X, 0);
            put(MotionEvent.AXIS_HAT_Y, 0);
            put(MotionEvent.AXIS_X, 0);
            put(MotionEvent.AXIS_Y, 0);
            put(MotionEvent.AXIS_Z, 0);
            put(MotionEvent.AXIS_RZ, 0);
        }
    };

    /**
     * Stick direction codes: the L codes are sent for AXIS_X and AXIS_Y, the R codes for AXIS_Z
     * and AXIS_RZ, as paired in the arrays below.
     */
    public static final int KEYCODE_UP_L = 4266;
    public static final int KEYCODE_DOWN_L = 4267;
    public static final int KEYCODE_LEFT_L = 4268;
    public static final int KEYCODE_RIGHT_L = 4269;
    public static final int KEYCODE_UP_R = 4270;
    public static final int KEYCODE_DOWN_R = 4271;
    public static final int KEYCODE_LEFT_R = 4272;
    public static final int KEYCODE_RIGHT_R = 4273;
    /**
     * Parallel arrays indexed by axis: entry i of negativeKeycode is sent when positionType[i]
     * drops below -0.5, entry i of positiveKeycode when it rises above 0.5; e.g. AXIS_HAT_Y at
     * -1.0 sends KEYCODE_DPAD_DOWN.
     */
    int[] positionType = {MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_X,
        MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ};
    int[] negativeKeycode = {KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_RIGHT_L, KEYCODE_DOWN_L,
            KEYCODE_RIGHT_R, KEYCODE_DOWN_R};
    int[] positiveKeycode = {KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_LEFT_L, KEYCODE_UP_L,
            KEYCODE_LEFT_R, KEYCODE_UP_R};

    /**
     * Action values handed to notifyKeyEvent.
     */
    static final int KEY_UP = 0;
    static final int KEY_DOWN = 1;
    static final int KEY_LONG_PRESS = 2;
    /**
     * Offset added to Android key codes so gamepad keys differ from the same keys from other
     * sources, e.g. KEYCODE_DPAD_UP 19 becomes 4096 + 19 = 4115; the |= in dispatchKeyEvent gives
     * the same sum for any code below 4096.
     */
    static final int JOYPADMASK = 0x1000;
    /**
     * Compared with == in dispatchKeyEvent, so only a source equal to exactly this combination
     * gets the mask.
     */
    static final int JOYPAD_SOURCE = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD;
    public static final int KEYCODE_DPAD_UP = JOYPADMASK + KeyEvent.KEYCODE_DPAD_UP;
    public static final int KEYCODE_DPAD_DOWN = JOYPADMASK + KeyEvent.KEYCODE_DPAD_DOWN;
    public static final int KEYCODE_DPAD_LEFT = JOYPADMASK + KeyEvent.KEYCODE_DPAD_LEFT;
    public static final int KEYCODE_DPAD_RIGHT = JOYPADMASK + KeyEvent.KEYCODE_DPAD_RIGHT;

    /**
     * Empty hook, called from onCreate and again from onNewIntent.
     */
    public static void processExtraData() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SurfaceView view = new SurfaceView(this);
        setContentView(view);
        // Registers this activity so surfaceChanged and surfaceDestroyed reach the native side.
        view.getHolder().addCallback(this);

        // Keep the screen on and remove notification bar
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);

        processExtraData();
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onResume() {
        super.onResume();
        // Native is told after the framework's own resume; pause below follows the same order.
        notifyActivityResumeEvent(appPtr);
    }

    @Override public void onPause() {
        super.onPause();
        notifyActivityPauseEvent(appPtr);
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onRestart() {
        super.onRestart();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Copies the handle so native receives it one last time while any callback arriving
        // afterwards passes 0.
        long tempPtr = appPtr;
        appPtr = 0;
        notifyActivityDestroyEvent(tempPtr);
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processExtraData();
        // Intent contents are not read; native always receives three empty strings.
        String mAction = "";
        String mData = "";
        String mExtra = "";
        notifyActivityNewIntentEvent(appPtr, mAction, mData, mExtra);
    }

    @Override public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, this + " surfaceChanged() format: " + format + " width: " + width + " height: " + height);
        if (holder.getSurface() != null) {
            // Portrait surfaces are not forwarded: 1080x1920 is skipped, 1920x1080 reaches
            // notifySurfaceChanged.
            if (width < height) {
                Log.d(TAG, "Ignoring a surface that is not in landscape mode");
            }
            else {
                notifySurfaceChanged(appPtr, holder.getSurface());
            }
        }
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        // Forwarded unconditionally, so native may see a destroy without having received a
        // surface.
        notifysurfaceDestroyed(appPtr);
    }

    /**
     * true steps the music stream one notch up, false one notch down, playing the feedback sound.
     */
    public void raiseSystemVolume(boolean raiseFlag) {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (raiseFlag) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_PLAY_SOUND);
        }
        else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_PLAY_SOUND);
        }

    }

    @Override public boolean dispatchKeyEvent(KeyEvent keyevent) {
        int keycode = keyevent.getKeyCode();
        int action;
        int count;
        Log.d(TAG, "KeyEvent:souce:" + keyevent.getSource() + "action:" + keyevent.getAction());

        // Masking happens before the checks below, so a gamepad BACK (4 becomes 4100) or volume
        // key matches none of them and goes straight to native.
        if (JOYPAD_SOURCE == keyevent.getSource()) {
            Log.d(TAG, "KeyEvent:keycode:" + keycode);
            keycode |= JOYPADMASK;
        }
        switch (keyevent.getAction()) {
            case KeyEvent.ACTION_DOWN:
                action = KEY_DOWN;
                count = keyevent.getRepeatCount();
                // A BACK down from other sources goes to default dispatch, which reaches
                // onKeyDown, where native is notified.
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    return super.dispatchKeyEvent(keyevent);
                }
                // Volume keys change the volume here and still fall through to notifyKeyEvent.
                if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    raiseSystemVolume(false);
                }
                if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {
                    raiseSystemVolume(true);
                }
                break;
            case KeyEvent.ACTION_UP:
                action = KEY_UP;
                count = 0;
                break;
            // Actions other than down and up get default handling and are not sent to native.
            default:
                return super.dispatchKeyEvent(keyevent);
        }
        // Returning true consumes the event; every key up, BACK included, is sent to native with
        // count 0 and never reaches default handling.
        notifyKeyEvent(appPtr, keycode, action, count);
        return true;
    }

    /**
     * Reached for BACK through super.dispatchKeyEvent; native gets KEY_DOWN with the repeat count,
     * then default handling still runs.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            notifyKeyEvent(appPtr, keyCode, KEY_DOWN, event.getRepeatCount());
            return super.onKeyDown(keyCode, event);
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A BACK long press goes to native as KEY_LONG_PRESS and is consumed; other keys get default
     * handling.
     */
    @Override public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            notifyKeyEvent(appPtr, keyCode, KEY_LONG_PRESS, event.getRepeatCount());
            return true;
        }
        else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    /**
     * Every touch is sent with raw screen coordinates and getAction's value, which includes
     * pointer-index bits, then consumed, so no view receives touches.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent touchevent) {
        int action = touchevent.getAction();
        float x = touchevent.getRawX();
        float y = touchevent.getRawY();
        notifyTouchEvent(appPtr, action, x, y);
        return true;
    }

    @Override public boolean dispatchGenericMotionEvent(MotionEvent JoyEvent) {
        Log.d(TAG, "MotionEvent:souce:" + JoyEvent.getSource() + "action:" + JoyEvent.getAction());
        // Tests the joystick class bit, so any source carrying it qualifies; other sources and
        // non-move actions get default handling.
        if (0 != (JoyEvent.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)) {
            if (MotionEvent.ACTION_MOVE == JoyEvent.getAction()) {
                float left_x = JoyEvent.getAxisValue(MotionEvent.AXIS_X);
                float left_y = JoyEvent.getAxisValue(MotionEvent.AXIS_Y);
                float right_x = JoyEvent.getAxisValue(MotionEvent.AXIS_Z);
                float right_y = JoyEvent.getAxisValue(MotionEvent.AXIS_RZ);
                // Dead zone around the stick center
                if ((-0.05 < left_x && left_x < 0.05)) {
                    left_x = 0;
                }
                if ((-0.05 < left_y && left_y < 0.05)) {
                    left_y = 0;
                }
                if ((-0.05 < right_x && right_x < 0.05)) {
                    right_x = 0;
                }
                if ((-0.05 < right_y && right_y < 0.05)) {
                    right_y = 0;
                }
                // Only these four values pass the ±0.05 dead zone: 0.03 is sent as 0, -0.2
                // unchanged; the loop below re-reads the raw axes.
                notifyMotionEvent(appPtr, left_x, left_y, right_x, right_y);
                // Translate axis deflections into key down/up events
                for (int axisIndex = 0; axisIndex < 6; axisIndex++) {
                    // Hysteresis per axis: crossing a threshold sends one KEY_DOWN, staying there
                    // sends nothing, and returning within ±0.5 sends KEY_UP for the stored side.
                    // For example, AXIS_X going -0.8, -0.9, 0.1 sends KEYCODE_RIGHT_L down once,
                    // then up. A direct swing from -1 to +1 sends the positive down with no
                    // negative up.
                    if (JoyEvent.getAxisValue(positionType[axisIndex]) < -0.5) {
                        // The stored Integer is unboxed against the int literal, so this compares
                        // values, not references.
                        if (motionMap.get(positionType[axisIndex]) != -1) {
                            notifyKeyEvent(appPtr, negativeKeycode[axisIndex], KEY_DOWN, 0);
                            motionMap.remove(positionType[axisIndex]);
                            motionMap.put(positionType[axisIndex], -1);
                        }
                    }
                    else if (JoyEvent.getAxisValue(positionType[axisIndex]) > 0.5) {
                        if (motionMap.get(positionType[axisIndex]) != 1) {
                            notifyKeyEvent(appPtr, positiveKeycode[axisIndex], KEY_DOWN, 0);
                            motionMap.remove(positionType[axisIndex]);
                            motionMap.put(positionType[axisIndex], 1);
                        }
                    }
                    else {
                        if (motionMap.get(positionType[axisIndex]) == -1) {
                            notifyKeyEvent(appPtr, negativeKeycode[axisIndex], KEY_UP, 0);
                        }
                        if (motionMap.get(positionType[axisIndex]) == 1) {
                            notifyKeyEvent(appPtr, positiveKeycode[axisIndex], KEY_UP, 0);
                        }
                        motionMap.remove(positionType[axisIndex]);
                        motionMap.put(positionType[axisIndex], 0);
                    }
                }
                return true;
            }
            else
                return super.dispatchGenericMotionEvent(JoyEvent);
        }
        else {
            return super.dispatchGenericMotionEvent(JoyEvent);
        }
    }

    /**
     * Static natives; the target instance is identified only by the appPtr argument.
     */
    public static native void notifyActivityResumeEvent(long appPtr);

    public static native void notifyActivityPauseEvent(long appPtr);

    public static native void notifyActivityDestroyEvent(long appPtr);

    public static native void notifyActivityNewIntentEvent(long appPtr, String action, String data,
            String extra);

    public static native void notifysurfaceDestroyed(long appPtr);

    public static native void notifySurfaceChanged(long appPtr, Surface surface);

    public static native void notifyKeyEvent(long appPtr, int keyCode, int action, int repeat);

    public static native void notifyTouchEvent(long appPtr, int action, float x, float y);

    public static native void notifyMotionEvent(long appPtr, float left_x, float left_y,
            float right_x, float right_y);
}
