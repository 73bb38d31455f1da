/*
 * Runs a VR scene for incoming calls on each SIM slot and keeps it in step with the system call
 * state. onCreate registers one call-state listener per phone slot, each with a matching
 * PhoneState entry. Each callback updates its entry, picks or switches the current call in
 * mCurrentPhoneState, and sends messages to the Unity object HomeController for ringing, the
 * answer animation, the other-call notice and, on resume, the caller details. While a ringing or
 * answered call is current, isOffHockAndRinging makes onPause and onDestroy hand over to the
 * system in-call screen unless VR mode is on. When the current call ends, the activity finishes
 * and drops its listeners.
 */
package com.huawei.vrphone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.vrsystem.IVRSystemServiceManager;

import com.android.internal.telephony.ITelephony;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    public static final String TAG = "VRPhone";

    /**
     * Set to null by unRegisterPhoneStateListener; answerCall and refuseCall then return without
     * doing anything.
     */
    private TelephonyManager telephonyMgr = null;

    /**
     * 根据电话状态改变该变量状态。即：只有当前手机处于对方来电响铃状态 or 对方来电并接听之后才会为true，
     * 其它情况均保持为false
     */
    private boolean isOffHockAndRinging = false;

    /**
     * Set once by startNormalPhoneApp, so the in-call screen is launched at most once per activity
     * instance, even though onPause and onDestroy may both ask for it.
     */
    private boolean isNormalAppStarted = false;

    /**
     * Set to null by unRegisterPhoneStateListener, which is how a second unregister call becomes a
     * no-op.
     */
    private ArrayList<PhoneStateListener> phoneListeners = new ArrayList<PhoneStateListener>();

    /**
     * Holds one entry per phone slot, indexed by slot number; getPhoneStateBySubId and
     * getTheOtherCard rely on entry i belonging to slot i.
     */
    private ArrayList<PhoneState> phoneStateLists = new ArrayList<PhoneState>();

    /**
     * The call the VR scene is showing; it is null or one of the phoneStateLists entries, and it
     * is compared by mSubID through isSameCard.
     */
    private PhoneState mCurrentPhoneState = null;

    /**
     * Call record for one slot: mPhoneState and mIncomingNumber describe the slot's first call,
     * and mOtherState and mOtherIncomingNumber describe a second call that rings while the first
     * is off hook; -1 means no state has been seen yet.
     */
    private class PhoneState {
        public int mSubID = -1;

        public int mPhoneState = -1;
        public int mOtherState = -1;

        public String mIncomingNumber = "";
        public String mOtherIncomingNumber = "";

        public PhoneState(int subId) {
            mSubID = subId;
        }

        /**
         * A null argument gives false, so comparing against an mCurrentPhoneState that is not yet
         * chosen never matches.
         */
        public boolean isSameCard(PhoneState state) {
            if (null == state) {
                return false;
            } else {
                return mSubID == state.mSubID;
            }
        }

        /**
         * The number is kept only while this slot is off hook, which is the call-waiting case; for
         * a ringing or idle slot it is dropped.
         */
        public void setTheOtherNumber(String otherNumber) {
            if (mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                mOtherIncomingNumber = otherNumber;
            }
        }

        public void setTheOtherState(int phoneState) {
            if (mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                mOtherState = phoneState;
            }
        }

        public boolean isRing() {
            return mPhoneState == TelephonyManager.CALL_STATE_RINGING;
        }

        public boolean hasOtherRinging() {
            return mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK
                    && mOtherState == TelephonyManager.CALL_STATE_RINGING;
        }

        public boolean hasCall() {
            return mPhoneState == TelephonyManager.CALL_STATE_RINGING
                    || mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK
                    || mOtherState == TelephonyManager.CALL_STATE_RINGING
                    || mOtherState == TelephonyManager.CALL_STATE_OFFHOOK;
        }

        /**
         * The first and the waiting call are reset together, because the listener reports only one
         * state per slot; after an idle state, hasCall and hasOtherRinging both return false.
         */
        public void idle(int state, String number) {
            mPhoneState = state;
            mIncomingNumber = number;

            mOtherState = state;
            mOtherIncomingNumber = number;
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        Log.d(TAG, "onCreate");
        // Builds phoneStateLists and the per-slot listeners that the call-state callbacks index by
        // slot.
        registerPhoneStateListener();
        super.onCreate(paramBundle);

        // Lets the call screen appear over the lock screen, wake the display and keep it on while
        // the call is handled.
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(paramIntent);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // Example: a call rings and the user leaves the activity; the flag is true, so the system
        // in-call screen is brought up unless VR mode is on or it was already started.
        if (isOffHockAndRinging) {
            /*
             * When a call incoming, we should check the ringing screen if is
             * occupied by the app,if it is, we should start the normal phone
             * app and notice the user.
             */
            startNormalPhoneApp();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Caller details are sent to Unity again on every resume, not only when the activity is
        // created.
        processExtraData();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (isOffHockAndRinging) {
            /*
             * When a call incoming, we should check the ringing screen if is
             * occupied by the app,if it is, we should start the normal phone
             * app and notice the user.
             */
            startNormalPhoneApp();
        }
        unRegisterPhoneStateListener();
        super.onDestroy();
    }

    private void processExtraData() {
        // onNewIntent does not call setIntent, so this still returns the intent that started the
        // activity.
        Intent intent = getIntent();
        if (null == intent) {
            Log.d(TAG, "processExtraData intent is null");
            finishSelf();
            return;
        }

        Bundle bundle = intent.getExtras();

        String callerName = "";
        String callerNumber = "";

        if (bundle != null) {
            // A missing extra gives null here; JSONObject.put with a null value removes the key,
            // so Unity then receives an object without it.
            callerName = bundle.getString("callerName");
            callerNumber = bundle.getString("callerNumber");
        }

        JSONObject callerInfos = new JSONObject();
        String methodName = "handleCallerInfo";

        try {
            Log.d(TAG, "processExtraData");
            callerInfos.put("callerName", callerName);
            callerInfos.put("callerNumber", callerNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage("HomeController", methodName, callerInfos.toString());
    }

    private void answerCall() {
        Log.d(TAG, "answerCall");
        if (telephonyMgr == null)
            return;

        // The binder call runs off the main thread. mCurrentPhoneState is read when the thread
        // runs, so the call answered is on whichever slot is current at that moment, and nothing
        // is answered if no slot is current.
        new Thread() {
            public void run() {
                super.run();
                try {
                    ITelephony iTelephony = ITelephony.Stub
                            .asInterface(ServiceManager.getService("phone"));
                    if (mCurrentPhoneState != null && iTelephony != null) {
                        iTelephony.answerRingingCallForSubscriber(mCurrentPhoneState.mSubID);
                    }
                    Log.v(TAG, "answerCall success");
                } catch (Exception e) {
                    Log.e(TAG, "answerCall error");
                }
            };
        }.start();
    }

    private void refuseCall() {
        Log.d(TAG, "refuseCall");
        if (telephonyMgr == null)
            return;

        // Follows the same pattern as answerCall but ends the call on the current slot's
        // subscription through endCallForSubscriber.
        new Thread() {
            public void run() {
                super.run();
                try {
                    ITelephony iTelephony = ITelephony.Stub
                            .asInterface(ServiceManager.getService("phone"));
                    if (mCurrentPhoneState != null && iTelephony != null) {
                        iTelephony.endCallForSubscriber(mCurrentPhoneState.mSubID);
                    }
                    Log.v(TAG, "refuseCall success");
                } catch (Exception e) {
                    Log.e(TAG, "refuseCall error");
                }
            };
        }.start();

    }

    private void finishSelf() {
        Log.d(TAG, "finishSelf");
        finish();
        // Listeners are dropped right away so no further call-state callbacks reach an activity
        // that is closing; the later call from onDestroy then returns early.
        unRegisterPhoneStateListener();
        // The animations are looked up by name; getIdentifier returns 0 when a name is missing,
        // and 0 means no animation for that side of the transition.
        overridePendingTransition(
                getResources().getIdentifier("fade_in", "anim",
                        getApplicationInfo().packageName),
                getResources().getIdentifier("fade_out", "anim",
                        getApplicationInfo().packageName));
    }

    private void startNormalPhoneApp() {
        // if is vr mode , when phone come , we should not start normal phone
        // app
        if (isNormalAppStarted || isVRMode()) {
            return;
        }

        // The flag is set before launching, so the call from onDestroy that follows onPause does
        // nothing more.
        Log.d(TAG, "startNormalPhoneApp");
        isNormalAppStarted = true;
        Intent it = new Intent("android.intent.action.MAIN", null);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // Targets the system in-call activity by component name, and the extra marks the call as
        // not a new outgoing one.
        ComponentName comN = new ComponentName("com.android.incallui",
                "com.android.incallui.InCallActivity");
        it.setComponent(comN);
        it.putExtra("InCallActivity.new_outgoing_call", false);
        startActivity(it);
    }

    public String getStringByName(String name) {
        String packName = this.getApplicationInfo().packageName;
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int resId = getResources().getIdentifier(name, "string", packName);
        return getResources().getString(resId);
    }

    public String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        // Gives the language code of the default locale, for example en for English.
        return locale.getLanguage();
    }

    private void registerPhoneStateListener() {
        Log.v(TAG, "registerPhoneStateListener");
        telephonyMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyMgr == null)
            return;

        // getPhoneCount gives the number of phone slots, so a dual-SIM device gets entries 0 and
        // 1. The slot index i is both the list index and the listener's subscription id, so mSubId
        // in a callback maps straight back to the entry made in the same pass.
        int phoneCount = telephonyMgr.getPhoneCount();
        for (int i = 0; i < phoneCount; i++) {
            PhoneState phoneState = new PhoneState(i);
            phoneStateLists.add(phoneState);

            TeleListener listener = new TeleListener(i);
            telephonyMgr.listen(listener,
                    PhoneStateListener.LISTEN_CALL_STATE);
            phoneListeners.add(listener);
        }
    }

    private void unRegisterPhoneStateListener() {
        // phoneListeners is set to null below, so repeated calls from finishSelf and onDestroy
        // stop here.
        if (telephonyMgr == null || phoneListeners == null)
            return;

        Log.v(TAG, "unRegisterPhoneStateListener");
        for (PhoneStateListener listener : phoneListeners) {
            telephonyMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        telephonyMgr = null;
        phoneListeners = null;
    }

    /**
     * Shows the "other call" message in the VR scene while a call is already
     * being handled.
     */
    private void showPhoneStateMessage(String incomingNumber) {

        Log.v(TAG, "showPhoneStateMessage");
        String methodName = "ShowPhoneStateMessage";

        // The notice is the localized phone_othercall_message string, looked up by name, so it
        // follows the device language.
        int resId = getResources().getIdentifier("phone_othercall_message", "string", getApplicationInfo().packageName);
        String text = getString(resId);

        UnityPlayer.UnitySendMessage("HomeController", methodName, text);
    }

    public PhoneState getPhoneStateBySubId(int subId) {
        // The index equals the slot number, as set up in registerPhoneStateListener.
        return phoneStateLists.get(subId);
    }

    public PhoneState getTheOtherCard(int subId) {

        // Applies only with exactly two slots: subId 0 gives entry 1, and any other subId gives
        // entry 0. A single-slot device gets null, which the idle handling treats as having no
        // second card.
        if (phoneStateLists.size() == 2) {
            if (subId == 0) {
                return phoneStateLists.get(1);
            } else {
                return phoneStateLists.get(0);
            }
        }

        return null;
    }

    /* VRMode not start system Phone */
    private boolean isVRMode() {
        boolean isVRMode = false;
        // The service is looked up by the vr_system name; if it is absent, VR mode counts as off
        // and the in-call screen may be started.
        IVRSystemServiceManager vrService = (IVRSystemServiceManager) getSystemService("vr_system");

        if (vrService != null && vrService.isVRMode()) {
            isVRMode = true;
        }

        return isVRMode;
    }

    /**
     * Used to monitor the status of the system call.
     *
     */
    class TeleListener extends PhoneStateListener {

        public TeleListener(int subId) {
            super(subId);
            Log.d(TAG, "TeleListener subId : " + subId);
        }

        /**
         * Runs for slot mSubId. sameCard says whether this slot holds the current call; it stays
         * false until some slot has rung, because mCurrentPhoneState starts out null.
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d(TAG, "onCallStateChanged state = " + state + " mSubId : " + mSubId);
            PhoneState phoneState = getPhoneStateBySubId(mSubId);
            PhoneState otherCard = getTheOtherCard(mSubId);
            boolean sameCard = phoneState.isSameCard(mCurrentPhoneState);

            String methodName = "";

            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_IDLE card " + mSubId);
                // The current call ended. With one slot, or with no other slot ringing, the flag
                // is cleared and the activity closes. If the other slot still rings, it becomes
                // current and the flag stays true, so the onPause that follows finishSelf opens
                // the in-call screen for that call.
                if (sameCard) {
                    phoneState.idle(state, incomingNumber);
                    if (null == otherCard) {
                        Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_IDLE card " + mSubId + " only one card ");
                        // show nothing, when phone hung up, close the screen.
                        isOffHockAndRinging = false;
                        finishSelf();
                    } else if (otherCard.isRing()) {
                        mCurrentPhoneState = otherCard;
                        // The other card still rings, so leaving hands it to the in-call UI.
                        isOffHockAndRinging = true;
                        Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_IDLE card " + mSubId + ",the other card is running");
                        finishSelf();
                    } else {
                        Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_IDLE card " + mSubId + ",has two card");
                        isOffHockAndRinging = false;
                        finishSelf();
                    }
                } else {
                    // A slot other than the current one went idle. The notice stays if the
                    // remaining slot still has a waiting call ringing; otherwise Unity dismisses
                    // it.
                    phoneState.idle(state, incomingNumber);
                    Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_IDLE card " + mSubId + " by others ");
                    if (otherCard != null) {
                        if (!otherCard.hasOtherRinging()) {
                            Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_IDLE card " + mSubId + ", DismissPhoneStateMessage");
                            UnityPlayer.UnitySendMessage("HomeController", "DismissPhoneStateMessage", "");
                        } else {
                            Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_IDLE card " + mSubId + ",the other card has other ringing ");
                            showPhoneStateMessage(otherCard.mOtherIncomingNumber);
                        }
                    }
                }
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_RINGING card " + mSubId);
                // The flag is false only when no ringing or answered call is current, so this ring
                // becomes the current call. Example: slot 1 rings first, so mCurrentPhoneState
                // becomes entry 1 and Unity gets handleRinging with the number.
                if (!isOffHockAndRinging) {
                    // first ringing call: take it as the current call and
                    // update the captions of the vr display
                    isOffHockAndRinging = true;
                    // A null number is sent to Unity as an empty string.
                    if (null == incomingNumber) {
                        incomingNumber = "";
                    }
                    phoneState.mPhoneState = state;
                    phoneState.mIncomingNumber = incomingNumber;
                    mCurrentPhoneState = phoneState;
                    Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_RINGING card " + mSubId + " first ");
                    methodName = "handleRinging";
                    UnityPlayer.UnitySendMessage("HomeController", methodName, incomingNumber);
                } else {
                    // we should know how many cards ringing. (sim1 or sim2 or all sims)
                    if (sameCard) {
                        // if a call is calling, and the other is coming
                        phoneState.setTheOtherState(state);
                        phoneState.setTheOtherNumber(incomingNumber);
                        Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_RINGING card " + mSubId + " wait calling ");
                    } else {
                        // Another slot rings during the current call; its first-call state is
                        // recorded so that a later idle on the current slot can switch to it.
                        phoneState.mPhoneState = state;
                        phoneState.mIncomingNumber = incomingNumber;
                        Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_RINGING card " + mSubId + " the other card ");
                    }
                    // In both cases the scene only shows the other-call notice, and the current
                    // call stays as it is.
                    showPhoneStateMessage(incomingNumber);
                }
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                Log.d(TAG, "onCallStateChanged ---------------->CALL_STATE_OFFHOOK card " + mSubId);
                // Only an off-hook on the current slot is handled; an off-hook on another slot, or
                // before any slot has rung, leaves the scene unchanged. The flag stays true, so
                // leaving the activity during an answered call opens the in-call screen.
                if (sameCard) {
                    // the current call went off hook: play the answer animation
                    isOffHockAndRinging = true;
                    mCurrentPhoneState.mPhoneState = state;

                    methodName = "AnswerAnimation";
                    UnityPlayer.UnitySendMessage("HomeController", methodName, "");
                }
                break;
            }
            default:
                break;
            }
        }
    }
}
