/*
 * Clickable text span whose tap only logs an analytics event for the daily post author image; it
 * does no navigation and changes no view.
 */
package app.core;

import android.text.style.ClickableSpan;
import android.view.View;

import app.billing.AnalyticsTracker;
import br.com.eltara.DailyPostActivity;

public class DailyPostAuthorImageSpan extends ClickableSpan {

    // Activity
    public final DailyPostActivity activity;

    public DailyPostAuthorImageSpan(DailyPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {

        // Tracking
        AnalyticsTracker.getInstance(activity).firebaseAnalytics.logEvent("DAILYPOST_CLICK_AUTOR_IMAGE", null);
    }
}
