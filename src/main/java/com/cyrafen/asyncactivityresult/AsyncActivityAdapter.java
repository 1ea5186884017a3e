package com.cyrafen.asyncactivityresult;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an intent for a result from any Activity and hands the result to a Callback. A headless
 * fragment that the adapter adds to the activity starts the intent and receives its result.
 */
public class AsyncActivityAdapter {
    private final Activity activity;

    public AsyncActivityAdapter(Activity activity) {
        this.activity = activity;
    }

    public void startForResult(Intent intent, int requestCode, Callback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.requestCode = requestCode;
        fragment.callback = callback;
        // commit() runs on the activity's main thread, so this may be called from any thread (Unity's).
        activity.getFragmentManager().beginTransaction().add(fragment, null).commit();
    }

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static class ResultFragment extends Fragment {
        private Intent intent;
        private int requestCode;
        private Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept with its callback when the activity is recreated, so the result still arrives.
            setRetainInstance(true);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
