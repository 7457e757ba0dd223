/*
 * Loads native ads with the Mobile Ads SDK through two paths that share the unit id, the retry
 * counter and the connectivity check. loadAdIntoContainer renders each loaded ad straight into the
 * container passed to the three-argument constructor. tryLoadAd only stores the ad in nativeAd and
 * sets adLoaded; showNativeAd later renders it into a container the caller passes in. The two
 * populate methods differ only in the layout ids they bind and in hiding the close view for inline
 * ads.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Loads native ads through the Mobile Ads SDK and fills either an inline container or a dialog
 * layout. Every load first checks for a connected network; while the network reports connected, a
 * failed load retries immediately, up to MAX_RETRIES times in a row.
 */
public class NativeAdManager {
    /** How often a failed load is retried in a row before the manager waits for the next call. */
    public static final int MAX_RETRIES = 3;

    /**
     * Set by each constructor; every AdLoader is built against it.
     */
    public String adUnitId = "";

    /**
     * Written only by tryLoadAd's callbacks: true after a load succeeds, false after one fails.
     * loadAdIntoContainer never changes it.
     */
    public boolean adLoaded;

    /** Failed loads since the last loaded ad. */
    public int failedLoads;

    /**
     * Passed to MobileAds.initialize by both constructors.
     */
    public String appId = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    public Context context;
    public LinearLayout container;

    /**
     * Holds the latest ad stored by tryLoadAd, which showNativeAd reads. It stays null until the
     * first successful load.
     */
    public UnifiedNativeAd nativeAd;

    /**
     * Use this constructor before loadAdIntoContainer, which adds the loaded ad into the container
     * stored here.
     */
    public NativeAdManager(Context mContext, LinearLayout ll_container, String unitid){
        context = mContext;
        container = ll_container;
        adUnitId = unitid;
        MobileAds.initialize(mContext, appId);
    }

    /**
     * Leaves container null, so loadAdIntoContainer would fail when its ad arrives. Pair it with
     * tryLoadAd and showNativeAd, which take the container as an argument.
     */
    public NativeAdManager(Context mContext,  String unitid){
        context = mContext;
        adUnitId = unitid;
        MobileAds.initialize(mContext, appId);
    }
    public void showNativeAd(LinearLayout ll_container){

            // nativeAd must already be set by a successful tryLoadAd, because populateDialogAdView
            // reads its assets. Each call appends a new ad view and leaves earlier children in
            // place.
            ll_container.setVisibility(View.VISIBLE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView)LayoutInflater.from(context)
                    .inflate(R.layout.ad_unified_dialog, null);
            populateDialogAdView(nativeAd, adView);
            ll_container.setBackgroundResource(R.drawable.shape_roundedwhite);
            ll_container.addView(adView);

    }

    public void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // For example, with 1920 height pixels the media view becomes 640 pixels tall.
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = (MediaView) adView.findViewById(ViewIds.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (screenHeight / 3.0f);
        mediaView.setLayoutParams(layoutParams);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(ViewIds.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(ViewIds.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(ViewIds.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(ViewIds.popup_appinstall_app_icon));

        // INVISIBLE hides the close view in the inline layout but keeps its space.
        adView.findViewById(ViewIds.close_ad_popup).setVisibility(View.INVISIBLE);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Ads without an icon collapse the icon view; otherwise its drawable is set and it is made
        // visible.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // The ad is registered last, after every asset view has been assigned and filled.
        adView.setNativeAd(nativeAd);
    }
    /**
     * Returns true on the first network whose state is CONNECTED. A missing service, a null array
     * or any exception falls through to false, and the exception is discarded without logging.
     */
    public boolean isNetworkAvailable()

    {

        try {

            ConnectivityManager connectivity = (ConnectivityManager)

                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null)

            {

                NetworkInfo[] info = connectivity.getAllNetworkInfo();

                if (info != null)

                    for (int i = 0; i < info.length; i++)

                        if (info[i].getState() == NetworkInfo.State.CONNECTED)

                        {

                            return true;

                        }

            }

        } catch (Exception e) {

        }

        return false;

    }
    public void loadAdIntoContainer(){
        // Without a connected network nothing is requested and no retry is scheduled, so a later
        // call is needed.
        if (isNetworkAvailable()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                    .inflate(R.layout.ad_unified, null);
                    populateAdView(nativeAd, adView);
                    // Success clears the counter shared with tryLoadAd, so a success on either
                    // path restores the full retry allowance for both paths.
                    failedLoads = 0;
                    // Each loaded ad is appended, so repeated calls stack ad views in the
                    // container.
                    container.setBackgroundResource(R.drawable.shape_roundedwhite);
                    container.addView(adView);

                }
            });

            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            // Each retry calls loadAdIntoContainer again, which rechecks connectivity and builds a
            // fresh AdLoader. Starting from 0, three failures raise failedLoads to 1, 2 and 3,
            // each followed by a retry. The fourth failure raises it to 4 and stops, and later
            // failures give no retry until a success resets the counter.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Retry until an ad is loaded, at most MAX_RETRIES times in a row
                    if (++failedLoads <= MAX_RETRIES) loadAdIntoContainer();
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Fills the dialog layout the same way populateAdView fills the inline one, using the dialog
     * ids and leaving any close view alone. The media view again takes a third of the screen
     * height.
     */
    public void populateDialogAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {


        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = (MediaView) adView.findViewById(ViewIds.popup_appinstall_image_dialog);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (screenHeight / 3.0f);
        mediaView.setLayoutParams(layoutParams);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(ViewIds.popup_appinstall_headline_dialog));
        adView.setBodyView(adView.findViewById(ViewIds.popup_appinstall_body_dialog));
        adView.setCallToActionView(adView.findViewById(ViewIds.popup_appinstall_call_to_action_dialog));
        adView.setIconView(adView.findViewById(ViewIds.popup_appinstall_app_icon_dialog));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);

    }
    // Loading is asynchronous; the returned flag reflects the last finished load.
    public boolean tryLoadAd(){


        if (isNetworkAvailable()) {

            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                    // After this callback adLoaded is true and nativeAd holds this ad, which is
                    // the state showNativeAd needs.
                    adLoaded = true;
                    NativeAdManager.this.nativeAd = nativeAd;
                    failedLoads = 0;

                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failure clears adLoaded but keeps the previous nativeAd. The retry goes
                    // through tryLoadAd and counts against the same limit as loadAdIntoContainer.
                    adLoaded = false;
                    if (++failedLoads <= MAX_RETRIES) tryLoadAd();

                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }
        // For example, the first call on a new manager returns false even if its ad arrives
        // moments later. A call made after that ad has arrived returns true.
        return adLoaded;
    }
}
