// Stand-in for com.google.ads.consent.ConsentStatus of Google's ads consent SDK (the legacy EU consent
// library, not on Maven Central): what the user agreed to for ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
