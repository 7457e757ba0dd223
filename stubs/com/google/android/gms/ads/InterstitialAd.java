// Stand-in for Google Mobile Ads' InterstitialAd. No ad service is reached: a load leaves it
// unloaded, unless a test has handed it an ad through serveNextLoad; then that load
// makes it loaded. show() uses the ad up and reports the close to the listener, as a user
// closing the ad at once would.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** Test hook: when true, the next loadAd of any interstitial makes it loaded (used once). */
    public static boolean serveNextLoad;

    public Context context;
    public String adUnitId;
    public AdListener adListener;
    public boolean loaded;
    public int shownCount;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, whose load runs in the background and ends in onAdLoaded or
     * onAdFailedToLoad, this sets the flag at once and calls no listener.
     */
    public void loadAd(AdRequest request) {
        if (serveNextLoad) {
            serveNextLoad = false;
            loaded = true;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shownCount++;
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClosed();
                }
            });
        }
    }
}
