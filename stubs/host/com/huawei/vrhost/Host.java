package com.huawei.vrhost;

import android.app.Application;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.vrsystem.IVRSystemServiceManager;

import com.android.internal.telephony.ITelephony;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.Map;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the host's start-up part under Robolectric, the one place that installs the other
 * stand-ins: sets the runtime's target SDK from the application's manifest (Android does this when
 * it starts an app, Robolectric does not), registers the phone service, and sets the ROM's
 * "vr_system" and "vr_display" services on the application's context, which every activity that
 * Robolectric builds shares. Call it before an activity is built.
 */
public final class Host {
    public static PhoneService phone;
    public static VrSystemService vrSystem;
    public static VrDisplayService vrDisplay;

    private Host() {
    }

    public static void install(Application app) {
        VMRuntime.getRuntime().setTargetSdkVersion(app.getApplicationInfo().targetSdkVersion);
        phone = new PhoneService();
        ShadowServiceManager.addBinderService("phone", ITelephony.class, phone);
        vrSystem = new VrSystemService();
        vrDisplay = new VrDisplayService();
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(IVRSystemServiceManager.VR_MANAGER, vrSystem);
        context.setSystemService("vr_display", vrDisplay);
        NativeEngine.calls.clear();
    }

    /**
     * The telephony service reporting one card's call state: only the call-state listeners made
     * for that card's sub id hear it (ShadowTelephonyManager.setCallState reaches them all).
     */
    public static void callState(Context context, int subId, int state, String number) {
        Map<PhoneStateListener, Integer> registrations = ReflectionHelpers.getField(
                Shadow.extract(context.getSystemService(Context.TELEPHONY_SERVICE)),
                "phoneStateRegistrations");
        for (Map.Entry<PhoneStateListener, Integer> entry
                : new ArrayList<>(registrations.entrySet())) {
            if ((entry.getValue() & PhoneStateListener.LISTEN_CALL_STATE) != 0
                    && Integer.valueOf(subId).equals(
                            ReflectionHelpers.getField(entry.getKey(), "mSubId"))) {
                entry.getKey().onCallStateChanged(state, number);
            }
        }
    }
}
