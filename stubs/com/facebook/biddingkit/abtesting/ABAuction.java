// Replacement for the bidding kit's ABAuction: each bidder joins under a segment; those whose
// segment the A/B test holds run as one Auction.
package com.facebook.biddingkit.abtesting;

import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

public class ABAuction {
    private final Auction auction;

    private ABAuction(Auction auction) {
        this.auction = auction;
    }

    public void startABAuction(Waterfall waterfall, AuctionListener listener) {
        auction.startAuction(waterfall, listener);
    }

    public void notifyDisplayWinner(WaterfallEntry entry) {
        auction.notifyDisplayWinner(entry);
    }

    public static class Builder {
        private final ABTest abTest;
        private final Auction.Builder auctionBuilder = new Auction.Builder();

        public Builder(ABTest abTest) {
            this.abTest = abTest;
        }

        public Builder addBidder(ABTestSegment segment, Bidder bidder) {
            if (abTest.getSegments().contains(segment)) {
                auctionBuilder.addBidder(bidder);
            }
            return this;
        }

        public ABAuction build() {
            return new ABAuction(auctionBuilder.build());
        }
    }
}
