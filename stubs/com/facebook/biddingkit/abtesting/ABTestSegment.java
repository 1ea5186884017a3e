// Replacement for the bidding kit's ABTestSegment: a named group of bidders in an A/B test.
package com.facebook.biddingkit.abtesting;

public interface ABTestSegment {
    String getSegment();
}
