// Stand-in for Google Mobile Ads' AdListener: ad life-cycle callbacks, each a no-op unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
