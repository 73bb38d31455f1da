package com.huawei.vrhost;

import android.content.Context;
import android.util.Log;
import android.vrsystem.IVRListener;
import android.vrsystem.IVRSystemServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ROM's "vr_system" service. VR mode is what the run sets; contact names come
 * from the number-to-name table the run fills; registered listeners are kept so that the run can
 * deliver the service's callbacks to them.
 */
public class VrSystemService implements IVRSystemServiceManager {
    public static final String TAG = "VrSystemService";
    public boolean vrMode;
    public final Map<String, String> contacts = new HashMap<String, String>();
    public final List<IVRListener> listeners = new CopyOnWriteArrayList<IVRListener>();

    @Override
    public String getContactName(Context context, String phoneNumber) {
        return contacts.get(phoneNumber);
    }

    @Override
    public boolean isVRMode() {
        return vrMode;
    }

    @Override
    public void acceptInCall(Context context) {
        Log.i(TAG, "acceptInCall");
    }

    @Override
    public void endInCall(Context context) {
        Log.i(TAG, "endInCall");
    }

    @Override
    public void registerVRListener(Context context, IVRListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterVRListener(Context context, IVRListener listener) {
        listeners.remove(listener);
    }
}
