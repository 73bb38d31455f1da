package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the old platform's phone service interface (gone from SDK 35), with only the
 * members the app calls. Stub.asInterface finds a service in this process; there is no proxy to
 * another one.
 */
public interface ITelephony extends IInterface {

    void answerRingingCallForSubscriber(int subId) throws RemoteException;

    boolean endCallForSubscriber(int subId) throws RemoteException;

    abstract class Stub extends Binder implements ITelephony {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITelephony asInterface(IBinder obj) {
            return obj == null ? null : (ITelephony) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
