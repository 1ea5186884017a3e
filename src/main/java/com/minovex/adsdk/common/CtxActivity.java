package com.minovex.adsdk.common;

import android.app.Activity;

/**
 * An Activity that only carries a context, for loads made without a real activity; the adapters
 * refuse full-screen loads on it.
 */
public class CtxActivity extends Activity {
}
