// Replacement for the bidding kit's AuctionListener: the ranked waterfall of a finished auction.
package com.facebook.biddingkit.auction;

import com.facebook.biddingkit.waterfall.Waterfall;

public interface AuctionListener {
    void onAuctionCompleted(Waterfall waterfall);
}
