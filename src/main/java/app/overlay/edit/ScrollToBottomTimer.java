/*
 * Runs a vertical scroll hint with a CountDownTimer. Each tick smooth-scrolls back to the top, and
 * on finish the view smooth-scrolls down to the button's bottom edge.
 */
package app.overlay.edit;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Button;
import android.widget.ScrollView;

import br.com.eltara.application.EltaraApplication;

public class ScrollToBottomTimer extends CountDownTimer {

    public final ScrollView scrollView;
    public final Button button;

    public ScrollToBottomTimer(TutorialFragment tutorialFragment, long millisInFuture, long countDownInterval, ScrollView scrollView, Button button) {
        super(millisInFuture, countDownInterval);
        this.scrollView = scrollView;
        this.button = button;
    }


    @Override
    public void onFinish() {
        int logLevel = EltaraApplication.logLevel;
        Log.i("Zoe", "onFinish");
        // Read at finish time, not at construction, so the button's position at that moment is
        // used.
        scrollView.smoothScrollTo(0, this.button.getBottom());
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int logLevel = EltaraApplication.logLevel;
        Log.i("Zoe", "onTick: " + millisUntilFinished);
        scrollView.smoothScrollTo(0, 0);
    }
}
