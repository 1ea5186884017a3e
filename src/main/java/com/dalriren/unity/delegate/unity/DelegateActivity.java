/*
 * Wraps each activity lifecycle callback so that every IActivityDelegate held by
 * DelegateApplication runs around the framework call. For creation and destruction, willOnCreate
 * and willOnDestroy run before super and the plain hooks after it; every other hook runs after
 * super. The list is looked up again on each callback. An application of another type yields an
 * empty list, so the activity still works without DelegateApplication.
 */
package com.dalriren.unity.delegate.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalriren.unity.delegate.DelegateApplication;

import java.util.Collections;
import java.util.List;

/**
 * The launcher activity (Unity's player activity extends it): calls each IActivityDelegate that
 * the application created at its point in the lifecycle.
 */
public class DelegateActivity extends Activity {

    private List<IActivityDelegate> delegates() {
        if (getApplication() instanceof DelegateApplication) {
            return ((DelegateApplication) getApplication()).getActivityDelegates();
        }
        return Collections.emptyList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // willOnCreate runs before super.onCreate, so a delegate can act before the framework
        // creates the activity and restores its state; onCreate follows once creation is done.
        for (IActivityDelegate delegate : delegates()) {
            delegate.willOnCreate(this, savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        for (IActivityDelegate delegate : delegates()) {
            delegate.onCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (IActivityDelegate delegate : delegates()) {
            delegate.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (IActivityDelegate delegate : delegates()) {
            delegate.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IActivityDelegate delegate : delegates()) {
            delegate.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IActivityDelegate delegate : delegates()) {
            delegate.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (IActivityDelegate delegate : delegates()) {
            delegate.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        // willOnDestroy lets delegates release what they hold while the activity is still intact,
        // before super.onDestroy tears it down.
        for (IActivityDelegate delegate : delegates()) {
            delegate.willOnDestroy(this);
        }
        super.onDestroy();
        for (IActivityDelegate delegate : delegates()) {
            delegate.onDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The delegates read getIntent() in onResume, so it must be the new intent.
        setIntent(intent);
        // Delegates are called after setIntent, so the argument they get and getIntent() are the
        // same intent.
        for (IActivityDelegate delegate : delegates()) {
            delegate.onNewIntent(this, intent);
        }
    }
}
