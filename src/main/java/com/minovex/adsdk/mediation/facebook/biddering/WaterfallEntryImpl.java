package com.minovex.adsdk.mediation.facebook.biddering;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

/**
 * A waterfall entry: its price in CPM cents, its name (the platform of a config entry) and its bid,
 * null for a config entry.
 */
public class WaterfallEntryImpl implements WaterfallEntry {
    private final Bid bid;
    private final double cpmCents;
    private final String entryName;

    public WaterfallEntryImpl(Bid bid, double cpmCents, String entryName) {
        this.bid = bid;
        this.cpmCents = cpmCents;
        this.entryName = entryName;
    }

    @Override
    public Bid getBid() {
        return bid;
    }

    @Override
    public double getCPMCents() {
        return cpmCents;
    }

    @Override
    public String getEntryName() {
        return entryName;
    }
}
