// Stand-in for com.google.android.gms.ads.rewarded.RewardItem of the Google Mobile Ads SDK (AdMob): the
// reward a rewarded ad grants (type and amount).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
