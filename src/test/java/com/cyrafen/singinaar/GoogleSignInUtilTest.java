/*
 * Robolectric tests of GoogleSignInUtil's sign-in flow on a DelegateActivity. The first sign-in
 * starts the sign-in screen and delivers the account only when that screen's result comes back. A
 * later sign-in delivers the signed-in account without a screen. A cancelled result delivers null,
 * and a result under another request code delivers nothing. Delivered accounts are collected in a
 * list so they can be counted and inspected.
 */
package com.cyrafen.singinaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalriren.unity.delegate.unity.DelegateActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInUtilTest {
    private static final String CLIENT_ID = "web-client-1";

    private final Activity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);
    private final List<GoogleSignInAccount> delivered = new ArrayList<>();

    /** Signs in; returns the sign-in screen's intent, or null when no screen was started. */
    private Intent signIn() {
        GoogleSignInUtil.signIn(activity, CLIENT_ID, delivered::add);
        // Runs the tasks posted to the main looper, so any asynchronous delivery happens before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the next started intent consumes it, so each signIn call sees only the screen it
        // started itself.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    @Test
    public void signInThroughScreenThenSignedInAccountAtOnce() {
        Intent screen = signIn();
        assertTrue(delivered.isEmpty());
        // Returns the screen's result under the request code it was started with; this is what
        // triggers delivery.
        shadow.receiveResult(screen, Activity.RESULT_OK, GoogleSignIn.signInResult(activity, screen, "ann@example.com"));
        assertEquals(1, delivered.size());
        // The id token joins the client id and the account's email with a slash.
        assertEquals(CLIENT_ID + "/ann@example.com", delivered.get(0).getIdToken());
        assertEquals("ann@example.com", delivered.get(0).getEmail());

        // Second sign-in: the account is already signed in, so no screen starts and the account is
        // delivered at once.
        assertNull(signIn());
        assertEquals(2, delivered.size());
        assertEquals(CLIENT_ID + "/ann@example.com", delivered.get(1).getIdToken());
    }

    @Test
    public void failedResultDeliversNullAndOtherRequestCodeNothing() {
        Intent screen = signIn();
        shadow.receiveResult(screen, Activity.RESULT_CANCELED, GoogleSignIn.signInResult(activity, screen, null));
        assertEquals(1, delivered.size());
        assertNull(delivered.get(0));

        // signIn here starts a fresh screen only to get an intent from which to build a successful
        // answer.
        Intent answer = GoogleSignIn.signInResult(activity, signIn(), "ann@example.com");
        // Request code 2 is not the code the callback handles, so even a successful answer adds
        // nothing to the list.
        GoogleSignInUtil.getSignInCallback(delivered::add).onActivityResult(2, Activity.RESULT_OK, answer);
        assertEquals(1, delivered.size());
    }
}
