package com.huawei.vrphone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.huawei.vrhost.Host;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.install(RuntimeEnvironment.getApplication());
    }

    private static List<String> scene() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void sendsCallerInfoOnEachResume() {
        Intent intent = new Intent().putExtra("callerName", "Ann").putExtra("callerNumber", "555");
        start(intent).pause().resume();
        String info = "HomeController.handleCallerInfo({\"callerName\":\"Ann\",\"callerNumber\":\"555\"})";
        assertEquals(List.of(info, info), scene());
    }
}
