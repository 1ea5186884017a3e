/*
 * Signs a user in with Google Sign-In and hands the resulting account, or null on failure, to a
 * SignInCallback. signIn first reuses any account already signed in on the device. Only when there
 * is none does it build sign-in options and launch the sign-in screen through
 * AsyncActivityAdapter. The result comes back through the callback made by getSignInCallback,
 * under request code SIGN_IN_CODE.
 */
package com.cyrafen.singinaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrafen.asyncactivityresult.AsyncActivityAdapter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInUtil {
    private static final int SIGN_IN_CODE = 1;

    public static void signIn(Activity activity, String web_client_id, SignInCallback signInCallback) {
        GoogleSignInAccount lastAccount = getLastSignedInAccount(activity);
        // A cached account short-circuits the flow: the callback fires at once and no sign-in
        // screen is shown.
        if (lastAccount != null) {
            signInCallback.OnGoogleSignIn(lastAccount);
            return;
        }
        // Requests an ID token for the given web client id and the email address, on top of the
        // default sign-in options.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(web_client_id)
                .requestEmail()
                .build();


        GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);
        new AsyncActivityAdapter(activity).startForResult(client.getSignInIntent(), SIGN_IN_CODE, getSignInCallback(signInCallback));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context activity) {
        return GoogleSignIn.getLastSignedInAccount(activity);
    }

    public static AsyncActivityAdapter.Callback getSignInCallback(SignInCallback signInCallback) {
        return new AsyncActivityAdapter.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results under any other request code are ignored, and the callback is not
                // invoked for them.
                if (requestCode == SIGN_IN_CODE) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        signInCallback.OnGoogleSignIn(account);
                    } catch (ApiException e) {
                        Log.w("GoogleSignInUtil", "signInResult:failed code=" + e.getStatusCode());
                        signInCallback.OnGoogleSignIn(null);
                    }
                }
            }
        };
    }
}
