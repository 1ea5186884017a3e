// Stand-in for the bidding kit's AppLovin bidder (ad service): it bids nothing unless a test's own
// call to setPriceCents sets a price; a bid needs a token.
package com.facebook.biddingkit.applovin;

import android.text.TextUtils;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.AppLovinAdFormat;
import com.facebook.biddingkit.gen.Bid;

public class AppLovinBidder implements Bidder {
    private static Double priceCents;

    private final String bidToken;

    private AppLovinBidder(String bidToken) {
        this.bidToken = bidToken;
    }

    /**
     * Null: no bid.
     */
    public static void setPriceCents(Double cents) {
        priceCents = cents;
    }

    @Override
    public String getBidderName() {
        return "APPLOVIN_BIDDER";
    }

    @Override
    public Bid requestBid() {
        if (priceCents == null || TextUtils.isEmpty(bidToken)) {
            return null;
        }
        return new Bid(null, bidToken, priceCents);
    }

    public static class Builder {
        private final String bidToken;

        public Builder(String bundle, String platform, AppLovinAdFormat format, String bidToken) {
            this.bidToken = bidToken;
        }

        public AppLovinBidder build() {
            return new AppLovinBidder(bidToken);
        }
    }
}
