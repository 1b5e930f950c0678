// Stand-in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK (AdMob): why an ad load
// failed. The stand-in SDK's loads all end in NO_FILL.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {

    static final String DOMAIN = "com.google.android.gms.ads";

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
    }

    /** Ad callbacks come on the main thread after the load call has returned, as from the real SDK. */
    static void postFailure(Runnable deliver) {
        new Handler(Looper.getMainLooper()).post(deliver);
    }
}
