// Replacement for the bidding kit's Bidder: one network that an auction asks for a bid.
package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.Bid;

public interface Bidder {
    /**
     * The name of the waterfall entry that carries this bidder's bid.
     */
    String getBidderName();

    /**
     * Null when the network bids nothing.
     */
    Bid requestBid();
}
