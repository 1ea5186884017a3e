// Replacement for the bidding kit's A/B test: the segments whose bidders take part.
package com.facebook.biddingkit.abtesting;

import java.util.List;

public interface ABTest {
    List<ABTestSegment> getSegments();
}
