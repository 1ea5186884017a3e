// Replacement for the bidding kit's Waterfall: the entries an auction ranks.
package com.facebook.biddingkit.waterfall;

public interface Waterfall {
    Iterable<WaterfallEntry> entries();
}
