// Stand-in for the bidding kit's Tapjoy bidder (ad service): no test sets it a price, so it bids
// nothing.
package com.facebook.biddingkit.tapjoy;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.TapjoyAdFormat;

public class TapjoyBidder implements Bidder {
    @Override
    public String getBidderName() {
        return "TAPJOY_BIDDER";
    }

    @Override
    public Bid requestBid() {
        return null;
    }

    public static class Builder {
        public Builder(String sdkKey, String placementId, TapjoyAdFormat format, String bidToken) {
        }

        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public TapjoyBidder build() {
            return new TapjoyBidder();
        }
    }
}
