package com.cyrafen.singinaar;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Receives the result of GoogleSignInUtil.signIn: the signed-in account, or null when sign-in failed.
 */
public interface SignInCallback {
    void OnGoogleSignIn(GoogleSignInAccount account);
}
