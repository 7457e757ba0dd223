// Stand-in for Google Mobile Ads' AdListener. The stand-in reports a failure only when a test asks
// AdLoader for one; it reports a close after a handed interstitial is shown.
package com.google.android.gms.ads;

/**
 * Carries only onAdClosed and onAdFailedToLoad; the SDK's AdListener also has onAdLoaded and
 * onAdOpened, which nothing here calls.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
