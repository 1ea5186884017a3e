package com.minovex.adsdk.mediation.facebook.biddering;

import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The config's fixed-price entries that the bids of an auction compete against.
 */
public class WaterfallImpl implements Waterfall {
    private final List<WaterfallEntry> entries = new ArrayList<>();

    public void insert(WaterfallEntry entry) {
        entries.add(entry);
    }

    @Override
    public Iterable<WaterfallEntry> entries() {
        return entries;
    }
}
