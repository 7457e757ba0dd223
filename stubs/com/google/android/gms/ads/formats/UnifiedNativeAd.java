// Stand-in for Google Mobile Ads' UnifiedNativeAd: the texts and icon of one native ad. The
// stand-in never makes one itself; a test builds one and hands it to AdLoader.serveNextLoad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;
    private final NativeAd.Image icon;
    private final VideoController videoController = new VideoController();

    /** icon may be null: an ad without an icon. */
    public UnifiedNativeAd(String headline, String body, String callToAction, Drawable icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon == null ? null : new NativeAd.Image(icon);
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    /** The SDK releases the ad's resources here; the stand-in holds none. */
    public void destroy() {
    }
}
