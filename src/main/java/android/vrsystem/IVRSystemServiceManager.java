/*
 * Declares the VR system service contract: a name constant, contact lookup by phone number, a
 * VR-mode query, accepting and ending incoming calls, and listener registration.
 */
package android.vrsystem;

import android.content.Context;

public interface IVRSystemServiceManager {
    public static final String VR_MANAGER = "vr_system";

    public String getContactName(Context context, String phoneNumber);

    public boolean isVRMode ();

    public void acceptInCall(Context context);

    public void endInCall(Context context);

    public void registerVRListener(Context context, IVRListener listener);

    public void unregisterVRListener(Context context, IVRListener listener);
}
