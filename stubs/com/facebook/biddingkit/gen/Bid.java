// Replacement for the bidding kit's Bid: a network's offer, its price (CPM in cents) and the
// payload that loads the ad.
package com.facebook.biddingkit.gen;

public class Bid {
    private final String placementId;
    private final String payload;
    private final double price;

    public Bid(String placementId, String payload, double price) {
        this.placementId = placementId;
        this.payload = payload;
        this.price = price;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return payload;
    }

    public double getPrice() {
        return price;
    }
}
