// Stand-in for Google Mobile Ads' VideoController: ads handed to the stand-in have no video, so
// the callbacks are only kept.
package com.google.android.gms.ads;

public class VideoController {

    public VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
