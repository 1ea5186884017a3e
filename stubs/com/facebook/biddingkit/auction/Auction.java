// Replacement for the bidding kit's Auction: asks its bidders, puts their bids among the
// waterfall's entries, orders them by CPM (cents), highest first (a tie keeps the waterfall's entry
// ahead), and reports on the main looper. notifyDisplayWinner records the entry that was shown.
package com.facebook.biddingkit.auction;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.facebook.biddingkit.waterfall.Waterfall;

import java.util.ArrayList;
import java.util.List;

public class Auction {
    private static WaterfallEntry displayWinner;

    private final List<Bidder> bidders;

    private Auction(List<Bidder> bidders) {
        this.bidders = bidders;
    }

    public void startAuction(Waterfall waterfall, AuctionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<WaterfallEntry> entries = new ArrayList<>();
            for (WaterfallEntry entry : waterfall.entries()) {
                entries.add(entry);
            }
            for (Bidder bidder : bidders) {
                Bid bid = bidder.requestBid();
                if (bid != null) {
                    entries.add(new BidEntry(bidder.getBidderName(), bid));
                }
            }
            entries.sort((a, b) -> Double.compare(b.getCPMCents(), a.getCPMCents()));
            listener.onAuctionCompleted(() -> entries);
        });
    }

    public void notifyDisplayWinner(WaterfallEntry entry) {
        displayWinner = entry;
    }

    /**
     * The entry that the last notifyDisplayWinner reported, of any auction.
     */
    public static WaterfallEntry getDisplayWinner() {
        return displayWinner;
    }

    public static class Builder {
        private final List<Bidder> bidders = new ArrayList<>();

        public Builder addBidder(Bidder bidder) {
            bidders.add(bidder);
            return this;
        }

        public Auction build() {
            return new Auction(bidders);
        }
    }

    private static class BidEntry implements WaterfallEntry {
        private final String name;
        private final Bid bid;

        BidEntry(String name, Bid bid) {
            this.name = name;
            this.bid = bid;
        }

        @Override
        public Bid getBid() {
            return bid;
        }

        @Override
        public double getCPMCents() {
            return bid.getPrice();
        }

        @Override
        public String getEntryName() {
            return name;
        }
    }
}
