// Replacement for the bidding kit's WaterfallEntry: a named price (CPM in cents), with the bid when
// a bidder made it.
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

public interface WaterfallEntry {
    Bid getBid();

    double getCPMCents();

    String getEntryName();
}
