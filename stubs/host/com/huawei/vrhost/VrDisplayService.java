package com.huawei.vrhost;

import android.os.SystemClock;
import android.util.Log;
import android.vr.IVrServiceManager;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ROM's "vr_display" service. There is no display to drive: each call is
 * recorded and logged, the int calls answer with the status the run sets (0, success, by
 * default), the front buffer calls with true, and getVsync with the monotonic clock in
 * nanoseconds.
 */
public class VrDisplayService implements IVrServiceManager {
    public static final String TAG = "VrDisplayService";
    public int status = 0;
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public int setSchedFifo(int tid, int priority) {
        record("setSchedFifo(" + tid + ", " + priority + ")");
        return status;
    }

    @Override
    public int releaseVrPlatPerf() {
        record("releaseVrPlatPerf()");
        return status;
    }

    @Override
    public int setVrPlatPerf(int cpuLevel, int gpuLevel) {
        record("setVrPlatPerf(" + cpuLevel + ", " + gpuLevel + ")");
        return status;
    }

    @Override
    public boolean startFrontBufferDisplay() {
        record("startFrontBufferDisplay()");
        return true;
    }

    @Override
    public boolean stopFrontBufferDisplay() {
        record("stopFrontBufferDisplay()");
        return true;
    }

    @Override
    public double getVsync() {
        record("getVsync()");
        return SystemClock.elapsedRealtimeNanos();
    }

    private void record(String call) {
        Log.i(TAG, call);
        calls.add(call);
    }
}
