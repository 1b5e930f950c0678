// Stand-in for com.google.ads.consent.ConsentInformation of Google's ads consent SDK (not on Maven Central).
// A plain stand-in: the SDK asks Google's server where the request comes from; here no server answers, so the
// location counts as outside the EEA and the consent status stays UNKNOWN unless the app sets one.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;

    /**
     * The status is held only in memory for this process, whereas the SDK saves the consent status
     * in the app's shared preferences.
     */
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }

    public synchronized ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public synchronized void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }
}
