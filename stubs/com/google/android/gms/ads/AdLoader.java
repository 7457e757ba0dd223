// Stand-in for Google Mobile Ads' AdLoader. No ad service is reached: a load serves nothing and
// calls no listener, unless a test has handed an ad to serveNextLoad; that ad goes to
// the native-ad listener of the next load, posted to the main looper as the SDK calls back
// after loadAd returns. A failure is reported only while a test's failNextLoads counts down.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    /** Test hook: the ad the next loadAd delivers (used once); null serves nothing. */
    public static UnifiedNativeAd serveNextLoad;

    /** Test hook: how many of the next loads fail, each reported to the ad listener as no fill (3). */
    public static int failNextLoads;

    public final Context context;
    public final String adUnitId;
    public final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    public final AdListener adListener;

    AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        if (failNextLoads > 0 && adListener != null) {
            failNextLoads--;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdFailedToLoad(3);
                }
            });
            return;
        }
        final UnifiedNativeAd ad = serveNextLoad;
        if (ad == null || nativeListener == null) {
            return;
        }
        serveNextLoad = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nativeListener.onUnifiedNativeAdLoaded(ad);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        /**
         * The options are dropped here, while the SDK applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
