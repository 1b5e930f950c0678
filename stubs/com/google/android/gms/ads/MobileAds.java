// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (AdMob). No served version
// has the SDK 20 API the app uses, so ads get a plain stand-in: initialize only records the application
// context, and every ad load fails with no fill (error code 3) through its callback.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static volatile Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
