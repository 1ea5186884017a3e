package com.minovex.adsdk.mediation.facebook.biddering;

import com.facebook.biddingkit.abtesting.ABTest;
import com.facebook.biddingkit.abtesting.ABTestSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * The bidding segments of an auction; the bidders of every added segment take part, so the
 * current segment changes nothing.
 */
public class ABTestImpl implements ABTest {
    private final List<ABTestSegment> segments = new ArrayList<>();

    public void addSegment(ABTestSegment segment) {
        segments.add(segment);
    }

    public void setCurrent(ABTestSegment segment) {
    }

    @Override
    public List<ABTestSegment> getSegments() {
        return segments;
    }
}
