/*
 * Drives a two-phase horizontal scroll hint with a CountDownTimer. Every tick smooth-scrolls the
 * view to startX, and when the countdown ends it smooth-scrolls to endX, so the view holds at one
 * edge and then glides to the other.
 */
package app.overlay.edit;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.HorizontalScrollView;

import br.com.eltara.application.EltaraApplication;

public class HorizontalScrollTimer extends CountDownTimer {

    public final HorizontalScrollView scrollView;
    public final int startX;
    public final int endX;

    public HorizontalScrollTimer(TutorialFragment tutorialFragment, long millisInFuture, long countDownInterval, HorizontalScrollView scrollView, int startX, int endX) {
        super(millisInFuture, countDownInterval);
        this.scrollView = scrollView;
        this.startX = startX;
        this.endX = endX;
    }

    @Override
    public void onFinish() {
        int logLevel = EltaraApplication.logLevel;
        Log.i("Zoe", "onFinish");
        scrollView.smoothScrollTo(endX, 0);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int logLevel = EltaraApplication.logLevel;
        Log.i("Zoe", "onTick: " + millisUntilFinished);
        // Only the x offset moves; y is pinned to 0.
        scrollView.smoothScrollTo(startX, 0);
    }
}
