// Stand-in for Google Sign-In (play-services-auth): the sign-in service is not rebuilt. Nobody is
// signed in until the sign-in screen signs an account in; here a test's own call to signInResult
// plays that screen. The signed-in account is kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final String EXTRA_STATUS = "status";
    private static final String KEY_SIGNED_IN = "signedIn";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final int INTERNAL_ERROR = 8;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean(KEY_SIGNED_IN, false)) {
            return null;
        }
        return new GoogleSignInAccount(prefs.getString(EXTRA_EMAIL, null), prefs.getString(EXTRA_ID_TOKEN, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.hasExtra(EXTRA_STATUS)) {
            int status = data == null ? INTERNAL_ERROR : data.getIntExtra(EXTRA_STATUS, INTERNAL_ERROR);
            return new Task<>(null, new ApiException(status));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN));
        return new Task<>(account, null);
    }

    /**
     * The sign-in screen's answer to signInIntent (for tests): the user picks the account email,
     * which is signed in, or backs out (email null) and the result carries the cancelled status.
     * The ID token, when asked for, is issued for the asked server client id.
     */
    public static Intent signInResult(Context context, Intent signInIntent, String email) {
        if (email == null) {
            return new Intent().putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
        }
        String clientId = signInIntent.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        String idToken = clientId == null ? null : clientId + "/" + email;
        String shownEmail = signInIntent.getBooleanExtra(EXTRA_REQUEST_EMAIL, false) ? email : null;
        prefs(context).edit().putBoolean(KEY_SIGNED_IN, true)
                .putString(EXTRA_EMAIL, shownEmail).putString(EXTRA_ID_TOKEN, idToken).apply();
        return new Intent().putExtra(EXTRA_EMAIL, shownEmail).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
