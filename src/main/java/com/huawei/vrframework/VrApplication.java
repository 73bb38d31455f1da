/*
 * Keeps a single VrActivity reference, starting null, replaced by each setHostActivity call and
 * returned by getHostActivity.
 */
package com.huawei.vrframework;

import android.app.Application;

public class VrApplication extends Application {
    // save the parent VrActivity
    protected VrActivity hostActivity;

    public void setHostActivity(VrActivity anActivity) {
        hostActivity = anActivity;
    }

    public VrActivity getHostActivity() {
        return hostActivity;
    }
}
