package com.minovex.adsdk.mediation.facebook.biddering;

import com.facebook.biddingkit.abtesting.ABTest;
import com.facebook.biddingkit.abtesting.ABTestSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * The bidding segments of an auction; the bidders of an added segment take part.
 */
public class ABTestImpl implements ABTest {
    private final List<ABTestSegment> segments = new ArrayList<>();
    private ABTestSegment current;

    public void addSegment(ABTestSegment segment) {
        segments.add(segment);
    }

    public void setCurrent(ABTestSegment segment) {
        current = segment;
    }

    @Override
    public List<ABTestSegment> getSegments() {
        return segments;
    }
}
