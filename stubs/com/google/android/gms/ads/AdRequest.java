// Stand-in for Google Mobile Ads' AdRequest: a request carries nothing the stand-in reads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The device id is ignored here, while the SDK serves test ads to a listed device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
