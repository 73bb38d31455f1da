package android.vr;

/**
 * The "vr_display" system service; the int methods return 0 on success.
 */
public interface IVrServiceManager {
    public int setSchedFifo(int tid, int priority);

    public int releaseVrPlatPerf();

    public int setVrPlatPerf(int cpuLevel, int gpuLevel);

    public boolean startFrontBufferDisplay();

    public boolean stopFrontBufferDisplay();

    public double getVsync();
}
