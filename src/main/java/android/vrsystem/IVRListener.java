package android.vrsystem;

import android.content.Intent;
import android.os.Binder;
import android.service.notification.StatusBarNotification;

/**
 * Callbacks of the VR system service; register one with IVRSystemServiceManager.registerVRListener.
 */
public interface IVRListener {

    public void onModeChanged(boolean currentVRMode);

    public void onNewSMS(Intent newSMSIntent);

    public void onNewNotification(StatusBarNotification sbn);

    public void onBatteryChanged(Intent batteryIntent);

    public void onNetworkStateChanged(Intent netIntent);

    public void onPhoneStateChanged(int phoneId, int callState, String incomingNumber);

    public void onHelmetChanged(boolean isActionUp);

    public void onHeartBeatChanged(boolean isHeartBeat);

    /**
     * Base class of a listener that the service can hold as a Binder.
     */
    public static abstract class Stub extends Binder implements IVRListener {
    }
}
