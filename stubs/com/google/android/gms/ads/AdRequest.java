// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (AdMob): the targeting of
// one ad load (none is set by the app), built by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code of a load that the ad server answered with no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
