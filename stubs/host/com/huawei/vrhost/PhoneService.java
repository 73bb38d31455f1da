package com.huawei.vrhost;

import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the platform's "phone" service: there is no modem, so each answer or end request
 * is only recorded, with its sub id, in the order it arrives, and logged.
 */
public class PhoneService extends ITelephony.Stub {
    public static final String TAG = "PhoneService";
    public final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

    @Override
    public void answerRingingCallForSubscriber(int subId) {
        record("answerRingingCallForSubscriber(" + subId + ")");
    }

    @Override
    public boolean endCallForSubscriber(int subId) {
        record("endCallForSubscriber(" + subId + ")");
        return true;
    }

    private void record(String call) {
        Log.i(TAG, call);
        calls.add(call);
    }
}
