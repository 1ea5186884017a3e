// Stand-in for the Google Mobile Ads reward (com.google.android.gms.ads.rewarded.RewardItem) that a
// rewarded ad grants; the SDK code reads nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
