/*
 * Tracks whether any of the app's activities is started, using a process-wide counter that
 * lifecycle callbacks raise on each start and lower on each stop. The provider is created at app
 * start, and its only work happens in onCreate, which registers those callbacks. Its data methods
 * answer every query, insert, update and delete with null or zero. appIsBackground reads the
 * counter, so its answer is as current as the last start or stop callback.
 */
package com.minovex.push;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Created by the system at app start (declared in the manifest); counts the app's started
 * activities so the push service can tell background from foreground.
 */
public class HmsContentProvider extends ContentProvider {
    private static int startedActivities;

    /**
     * Uses <= rather than ==, so any count at or below zero reads as background; before onCreate
     * has run the field is 0 and the answer is true.
     */
    public static boolean appIsBackground() {
        return startedActivities <= 0;
    }

    @Override
    public boolean onCreate() {
        // Resets the count for this process; only the callbacks registered below change it
        // afterwards.
        startedActivities = 0;
        ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // When one activity opens another, Android starts the new one before it stops the
                // old one, so the count stays above zero while the switch happens.
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Returning true tells the system the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
