/*
 * Builds the delegate lists once, while the base context is attached, by instantiating each class
 * that the manifest's meta-data marks. It then forwards every application lifecycle callback to
 * the IAppDelegate list, in the order the delegates were added. Activity delegates are only
 * collected here; DelegateActivity reads them through getActivityDelegates. createDelegates must
 * run before the first forwarding loop, because every later callback reads the lists it fills.
 */
package com.dalriren.unity.delegate;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.dalriren.unity.delegate.unity.IActivityDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The application that the manifest names. Every meta-data entry whose value is the delegate mark
 * (R.string.app_delegate_mark) names a delegate class: an IAppDelegate is called here, an
 * IActivityDelegate by DelegateActivity.
 */
public class DelegateApplication extends Application {
    private static final String TAG = "DelegateApplication";

    /**
     * Filled only by createDelegates; an object implementing both interfaces is added to both
     * lists, so app and activity hooks reach the same instance.
     */
    private final List<IAppDelegate> appDelegates = new ArrayList<>();
    private final List<IActivityDelegate> activityDelegates = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Delegates are created here rather than in onCreate so that their onAttachBaseContext can
        // run; attachBaseContext comes before onCreate, so the lists are ready for every later
        // callback.
        createDelegates();
        for (IAppDelegate delegate : appDelegates) {
            delegate.onAttachBaseContext(base);
        }
    }

    private void createDelegates() {
        Bundle metaData;
        try {
            // Without GET_META_DATA, info.metaData stays null and no delegate would be found.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no application info", e);
            // On this path no delegate is created and both lists stay empty; the application still
            // runs with plain lifecycle behaviour.
            return;
        }
        if (metaData == null) {
            return;
        }
        // Only entries whose value equals this string are treated as class names; any other
        // meta-data entry is skipped.
        String mark = getString(R.string.app_delegate_mark);
        for (String key : metaData.keySet()) {
            // String.valueOf turns non-string values such as numbers or booleans into text, so
            // they are compared without a cast and simply fail to match.
            if (!mark.equals(String.valueOf(metaData.get(key)))) {
                continue;
            }
            try {
                // The key must be a fully qualified class name with an accessible no-argument
                // constructor; any reflection failure is caught below, so one bad entry skips only
                // that delegate.
                Object delegate = Class.forName(key).getDeclaredConstructor().newInstance();
                if (delegate instanceof IAppDelegate) {
                    appDelegates.add((IAppDelegate) delegate);
                }
                // Not else-if: a class implementing both interfaces is registered in both lists.
                if (delegate instanceof IActivityDelegate) {
                    activityDelegates.add((IActivityDelegate) delegate);
                }
            } catch (Exception e) {
                Log.e(TAG, "cannot create delegate " + key, e);
            }
        }
    }

    public List<IActivityDelegate> getActivityDelegates() {
        // Returns the live list rather than a copy, so callers share it with this application.
        return activityDelegates;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (IAppDelegate delegate : appDelegates) {
            delegate.onCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IAppDelegate delegate : appDelegates) {
            delegate.onTerminate(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IAppDelegate delegate : appDelegates) {
            delegate.onLowMemory(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IAppDelegate delegate : appDelegates) {
            delegate.onTrimMemory(this, level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IAppDelegate delegate : appDelegates) {
            delegate.onConfigurationChanged(this, newConfig);
        }
    }
}
