// Stand-in for the Google Mobile Ads initialization status
// (com.google.android.gms.ads.initialization.InitializationStatus); the SDK code only logs it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
