/*
 * Robolectric tests of MainActivity's call screen. Each test installs fresh services, builds the
 * activity with a set number of SIM cards and caller extras, then clears the log. It then feeds in
 * call states and lifecycle steps. Results are read from the messages logged under UnityPlayer.TAG
 * as "HomeController.method(args)", from whether the activity finishes or starts InCallActivity,
 * and from the requests queued on Host.phone.
 */
package com.huawei.vrphone;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.huawei.vrhost.Host;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String OTHER_CALL = "HomeController.ShowPhoneStateMessage(Another call is coming in)";
    private static final String DISMISS = "HomeController.DismissPhoneStateMessage()";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Gives each test a new phone service with an empty request queue, new VR services and a
        // cleared NativeEngine.calls.
        Host.install(app);
    }

    private void start(int cards, Intent intent) {
        // The card count is set before the activity is built, so it is already in place while
        // setup runs.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(cards);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Clears what setup logged, so scene() lists only later messages. In
        // sendsCallerInfoOnEachResume, the handleCallerInfo from setup's own resume is gone, and
        // the single expected entry comes from the pause-resume pair.
        ShadowLog.reset();
    }

    private void start(int cards) {
        start(cards, new Intent().putExtra("callerName", "Ann").putExtra("callerNumber", "555"));
    }

    private void card(int subId, int state, String number) {
        // Reaches only the listeners registered for subId, so dual-card tests can drive each card
        // separately.
        Host.callState(activity, subId, state, number);
    }

    private static List<String> scene() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private String unityCalls(String method) throws Exception {
        ReflectionHelpers.callInstanceMethod(activity, method);
        // poll waits up to five seconds, so a request sent from another thread still counts; if
        // none arrives it returns null and the caller's assertEquals fails.
        return Host.phone.calls.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void sendsCallerInfoOnEachResume() {
        start(1);
        controller.pause().resume();
        assertEquals(List.of("HomeController.handleCallerInfo({\"callerName\":\"Ann\",\"callerNumber\":\"555\"})"),
                scene());
    }

    @Test
    public void missingExtraIsLeftOutOfCallerInfo() {
        // Without a callerName extra, the key is absent from the JSON rather than sent as null.
        start(1, new Intent().putExtra("callerNumber", "555"));
        controller.pause().resume();
        assertEquals(List.of("HomeController.handleCallerInfo({\"callerNumber\":\"555\"})"), scene());
    }

    @Test
    public void callStatesReachTheScene() {
        start(1);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(CALL_STATE_RINGING, "123");
        shadowOf(telephony).setCallState(CALL_STATE_OFFHOOK, "123");
        shadowOf(telephony).setCallState(CALL_STATE_RINGING, "456");
        assertFalse(activity.isFinishing());
        // Until idle the activity stays open. Ringing 123 gives handleRinging, off-hook gives
        // AnswerAnimation, and a second ringing during the call gives the other-call message; idle
        // then finishes with the fade animations.
        shadowOf(telephony).setCallState(CALL_STATE_IDLE, "123");
        assertEquals(List.of("HomeController.handleRinging(123)", "HomeController.AnswerAnimation()", OTHER_CALL),
                scene());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void nullNumberRingsAsEmpty() {
        start(1);
        // A null number is expected to give an empty argument.
        card(0, CALL_STATE_RINGING, null);
        assertEquals(List.of("HomeController.handleRinging()"), scene());
    }

    @Test
    public void otherCardIdleDismissesTheMessage() {
        start(2);
        card(0, CALL_STATE_RINGING, "111");
        // Card 1 going off-hook while card 0 rings shows the other-call message, and its later
        // ringing adds nothing. Its idle then dismisses the message, while card 0's call keeps the
        // activity open.
        card(1, CALL_STATE_OFFHOOK, "222");
        card(1, CALL_STATE_RINGING, "222");
        card(1, CALL_STATE_IDLE, "");
        assertEquals(List.of("HomeController.handleRinging(111)", OTHER_CALL, DISMISS), scene());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherCardIdleShowsTheMessageAgainWhileACallWaits() {
        start(2);
        card(0, CALL_STATE_RINGING, "111");
        card(0, CALL_STATE_OFFHOOK, "111");
        card(0, CALL_STATE_RINGING, "333");
        card(1, CALL_STATE_RINGING, "222");
        // Card 0 has a waiting call (333) during its active one. So card 1 ringing, and even card
        // 1 going idle, each show the other-call message again instead of dismissing it; only card
        // 0 going idle finishes.
        card(1, CALL_STATE_IDLE, "");
        assertEquals(List.of("HomeController.handleRinging(111)", "HomeController.AnswerAnimation()",
                OTHER_CALL, OTHER_CALL, OTHER_CALL), scene());
        card(0, CALL_STATE_IDLE, "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringingOtherCardIsHandedOverWhenTheCurrentCallEnds() {
        start(2);
        card(0, CALL_STATE_RINGING, "111");
        card(0, CALL_STATE_OFFHOOK, "111");
        card(1, CALL_STATE_RINGING, "222");
        // The active card ends while card 1 still rings, so the activity finishes and on pause
        // hands over to InCallActivity.
        card(0, CALL_STATE_IDLE, "");
        assertTrue(activity.isFinishing());
        controller.pause();
        Intent handOver = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.incallui.InCallActivity", handOver.getComponent().getClassName());
    }

    @Test
    public void answerCallAsksThePhoneServiceForTheCurrentCard() throws Exception {
        start(2);
        card(1, CALL_STATE_RINGING, "111");
        // Sub id 1 is the card that rang, so the answer request is expected to name it.
        assertEquals("answerRingingCallForSubscriber(1)", unityCalls("answerCall"));
    }

    @Test
    public void refuseCallAsksThePhoneServiceToEndTheCall() throws Exception {
        start(1);
        card(0, CALL_STATE_RINGING, "111");
        assertEquals("endCallForSubscriber(0)", unityCalls("refuseCall"));
    }

    @Test
    public void leavingWhileRingingHandsOverToTheInCallScreen() {
        start(1);
        card(0, CALL_STATE_RINGING, "111");
        // Pausing while a call rings starts InCallActivity once; stop and destroy are expected not
        // to start it again.
        controller.pause();
        Intent handOver = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.incallui.InCallActivity", handOver.getComponent().getClassName());
        controller.stop().destroy();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noHandOverInVrMode() {
        start(1);
        // With the VR system service reporting VR mode, leaving the ringing screen is expected to
        // start nothing.
        Host.vrSystem.vrMode = true;
        card(0, CALL_STATE_RINGING, "111");
        controller.pause().stop().destroy();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void givesStringsAndLanguageToTheScene() {
        start(1);
        assertEquals("Incoming call", activity.getStringByName("phone_calling"));
        // Locale.setDefault is JVM-wide, hence the reset to US after the check.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", activity.getSystemLanguage());
        Locale.setDefault(Locale.US);
    }

    @Test(expected = Resources.NotFoundException.class)
    public void unknownStringNameThrows() {
        start(1);
        activity.getStringByName("no_such_string");
    }
}
