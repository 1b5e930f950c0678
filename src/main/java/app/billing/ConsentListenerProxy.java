/*
 * Wraps a consent-form listener so that NativeAdManager's consent dialog is shown as soon as the
 * form loads. The close event goes to NativeAdManager's static handler together with the wrapped
 * listener, while open and error events pass straight through.
 */
package app.billing;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

/**
 * Forwards consent form events to listener, showing the dialog on load and routing close through
 * NativeAdManager.
 */
public class ConsentListenerProxy extends ConsentFormListener {
    public final ConsentFormListener listener;
    public final NativeAdManager consentForm;

    public ConsentListenerProxy(NativeAdManager consentForm, ConsentFormListener listener) {
        this.consentForm = consentForm;
        this.listener = listener;
    }

    @Override
    public void onConsentFormLoaded() {
        // The dialog is shown before the wrapped listener hears about the load.
        consentForm.consentDialog.show();
        listener.onConsentFormLoaded();
    }

    @Override
    public void onConsentFormOpened() {
        listener.onConsentFormOpened();
    }

    @Override
    public void onConsentFormClosed(ConsentStatus status, Boolean withError) {
        NativeAdManager.handleConsentClosed(consentForm, status, withError, listener);
    }

    @Override
    public void onConsentFormError(String errorDescription) {
        listener.onConsentFormError(errorDescription);
    }

}
