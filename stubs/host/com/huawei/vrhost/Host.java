package com.huawei.vrhost;

import android.app.Application;
import android.vrsystem.IVRSystemServiceManager;

import com.android.internal.telephony.ITelephony;

import dalvik.system.VMRuntime;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;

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
}
