package com.huawei.vrphone;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.huawei.vrhost.Host;
import com.huawei.vrhost.PhoneService;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The VR phone app's start: Android starts MainActivity on an incoming call from the caller given
 * as -DcallerName=... -DcallerNumber=...; the first card rings, the scene answers, the call goes
 * off hook and then hangs up. Prints what reached the Unity scene and the phone service, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class VrPhoneExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.install(app);
        String name = System.getProperty("callerName", "Ann");
        String number = System.getProperty("callerNumber", "5550100");
        Intent call = new Intent().putExtra("callerName", name).putExtra("callerNumber", number);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, call).setup();
        MainActivity activity = controller.get();

        Host.callState(activity, 0, TelephonyManager.CALL_STATE_RINGING, number);
        ReflectionHelpers.callInstanceMethod(activity, "answerCall");
        Host.phone.calls.poll(5, TimeUnit.SECONDS);
        Host.callState(activity, 0, TelephonyManager.CALL_STATE_OFFHOOK, number);
        Host.callState(activity, 0, TelephonyManager.CALL_STATE_IDLE, number);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(UnityPlayer.TAG)) {
                System.out.println("scene <- " + item.msg);
            } else if (item.tag.equals(PhoneService.TAG)) {
                System.out.println("phone <- " + item.msg);
            }
        }
        System.out.println("activity finishing: " + activity.isFinishing());
    }
}
