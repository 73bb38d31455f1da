package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity (Unity is not rebuilt here): a plain Activity with no
 * scene. The scene's side is UnityPlayer.UnitySendMessage.
 */
public class UnityPlayerActivity extends Activity {
}
