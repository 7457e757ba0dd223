// Stand-in for Google Mobile Ads' NativeAd, for its Image type (an ad's icon).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class NativeAd {

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
