// Stand-in for the Facebook Audience Network SDK (ad service): the token that a bid request carries.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return "fb-" + UUID.randomUUID();
    }
}
