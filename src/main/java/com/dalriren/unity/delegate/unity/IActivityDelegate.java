/*
 * Lifecycle hooks that a DelegateActivity forwards to delegates, each receiving that activity;
 * onCreate and onDestroy also have will-prefixed variants.
 */
package com.dalriren.unity.delegate.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IActivityDelegate {

    void onCreate(DelegateActivity delegateActivity, Bundle savedInstanceState);

    void willOnCreate(DelegateActivity delegateActivity, Bundle savedInstanceState);

    void willOnDestroy(DelegateActivity delegateActivity);

    void onDestroy(DelegateActivity delegateActivity);

    void onStart(DelegateActivity delegateActivity);

    void onPause(DelegateActivity delegateActivity);

    void onResume(DelegateActivity delegateActivity);

    void onRestart(DelegateActivity delegateActivity);

    void onStop(DelegateActivity delegateActivity);

    /**
     * Unlike the other hooks, this one takes a plain Activity together with the newly delivered
     * intent.
     */
    void onNewIntent(Activity delegateActivity, Intent intent);
}
