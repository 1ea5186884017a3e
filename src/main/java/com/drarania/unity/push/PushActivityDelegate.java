/*
 * Reports push-related app starts from activity lifecycle callbacks and logs each callback through
 * PushUnityHelper.i. onCreate always reports a start. After that, a start is reported on resume
 * only if onNewIntent has delivered an intent with a non-empty HMS id since the last pause.
 * isColdStart and intentCache carry this state between the callbacks.
 */
package com.drarania.unity.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalriren.unity.delegate.unity.DelegateActivity;
import com.dalriren.unity.delegate.unity.IActivityDelegate;
import com.minovex.push.PushUtil;
import com.minovex.push.analyze.PushEvent;

public class PushActivityDelegate implements IActivityDelegate {

    /**
     * True from onCreate until the first onResume, so that first resume does not report a second
     * start after the one onCreate already sent.
     */
    Boolean isColdStart;
    Intent intentCache;

    @Override
    public void willOnCreate(DelegateActivity delegateActivity, Bundle savedInstanceState) {
        PushUnityHelper.i("Acvitiy willOnCreate");
    }

    @Override
    public void willOnDestroy(DelegateActivity delegateActivity) {
        PushUnityHelper.i("Activity willOnDestroy");
    }


    @Override
    public void onCreate(DelegateActivity delegateActivity, Bundle savedInstanceState) {
        isColdStart = true;
        PushUnityHelper.i("Activity onCreate");

        PushEvent.appStart(delegateActivity.getApplicationContext(),delegateActivity.getIntent());
    }

    @Override
    public void onStart(DelegateActivity delegateActivity) {
        PushUnityHelper.i("Activity onStart");
    }

    @Override
    public void onPause(DelegateActivity delegateActivity) {
        PushUnityHelper.i("Activity onPause");

        // Clearing here means only an intent delivered between this pause and the next resume can
        // trigger a report; Android delivers onNewIntent in that window.
        intentCache = null;
    }

    @Override
    public void onResume(DelegateActivity delegateActivity) {
        PushUnityHelper.i("Activity onResume");

        // on a warm start, report app start only when the new intent carries an HMS id
        if (!isColdStart && isIntentHms(intentCache)) {
            // The report passes the activity's current intent, not the cached one.
            PushEvent.appStart(delegateActivity.getApplicationContext(), delegateActivity.getIntent());
        }
        isColdStart = false;
        intentCache = null;
    }


    private Boolean isIntentHms(Intent intent) {

        // A null cache (no new intent since the last pause) and an empty or null id both count as
        // no HMS id.
        if (intent == null) {
            return false;
        }

        String hmsid = PushUtil.getHmsId(intent);

        if (TextUtils.isEmpty(hmsid)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRestart(DelegateActivity delegateActivity) {
        PushUnityHelper.i("Activity onRestart");
    }

    @Override
    public void onStop(DelegateActivity delegateActivity) {
        PushUnityHelper.i("Activity onStop");
    }

    @Override
    public void onDestroy(DelegateActivity delegateActivity) {
        PushUnityHelper.i("Activity onDestroy");
    }

    @Override
    public void onNewIntent(Activity delegateActivity, Intent intent) {
        PushUnityHelper.i("Activity onNewIntent");
        intentCache = intent;
    }
}
