// Stand-in for the bidding kit's Facebook bidder (ad service): it bids nothing unless a test's
// own call to setPriceCents sets a price; a bid needs a token and names the builder's placement.
package com.facebook.biddingkit.facebook.bidder;

import android.text.TextUtils;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

public class FacebookBidder implements Bidder {
    private static Double priceCents;

    private final String placementId;
    private final String bidToken;

    private FacebookBidder(Builder builder) {
        placementId = builder.placementId;
        bidToken = builder.bidToken;
    }

    /**
     * Null: no bid.
     */
    public static void setPriceCents(Double cents) {
        priceCents = cents;
    }

    @Override
    public String getBidderName() {
        return "FACEBOOK_BIDDER";
    }

    @Override
    public Bid requestBid() {
        if (priceCents == null || TextUtils.isEmpty(bidToken)) {
            return null;
        }
        return new Bid(placementId, bidToken, priceCents);
    }

    public static class Builder {
        private final String placementId;
        private final String bidToken;
        private boolean testMode;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String bidToken) {
            this.placementId = placementId;
            this.bidToken = bidToken;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public FacebookBidder build() {
            return new FacebookBidder(this);
        }
    }
}
