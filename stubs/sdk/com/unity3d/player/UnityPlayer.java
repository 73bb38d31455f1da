package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player (Unity is not rebuilt here). No scene receives the messages: each
 * one is logged under TAG as "gameObject.method(message)" so that runs and tests can read what
 * reached the scene.
 */
public class UnityPlayer {
    public static final String TAG = "UnityScene";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
