package com.dalriren.unity.delegate;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application hooks, called by DelegateApplication for each delegate that the manifest lists.
 */
public interface IAppDelegate {

    void onAttachBaseContext(Context context);

    void onCreate(Application application);

    void onTerminate(Application application);

    void onLowMemory(Application application);

    void onTrimMemory(Application application, int level);

    void onConfigurationChanged(Application application, Configuration newConfig);
}
