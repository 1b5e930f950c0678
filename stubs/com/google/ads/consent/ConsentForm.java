// Stand-in for com.google.ads.consent.ConsentForm of Google's ads consent SDK (not on Maven Central): the
// consent dialog, whose page comes from Google's server. A plain stand-in: no server answers here, so load
// ends in onConsentFormError (on the main thread) and the form never opens.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onConsentFormError("Consent form could not be loaded: no consent server"));
        }
    }

    /** Opens the form if it has loaded; it never loads here. */
    public void show() {
    }

    public static class Builder {
        private ConsentFormListener listener;

        /**
         * The context and privacy policy URL are ignored here, and the option methods below record
         * nothing, whereas the SDK's builder keeps them to lay out the form.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
