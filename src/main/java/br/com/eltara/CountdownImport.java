/*
 * Delays the image import with a countdown started from the title dialog. It carries the listener,
 * title and dialog that ImportRunnable reads when the timer ends, and it ignores ticks.
 */
package br.com.eltara;

import android.content.DialogInterface;
import android.os.CountDownTimer;

public class CountdownImport extends CountDownTimer {
    public final TitleDialogListener listener;
    public final String title;
    public final DialogInterface dialog;

    public CountdownImport(TitleDialogListener titleDialogListener, long millisInFuture,
                           long countDownInterval, String title, DialogInterface dialog) {
        super(millisInFuture, countDownInterval);
        this.listener = titleDialogListener;
        this.title = title;
        this.dialog = dialog;
    }

    @Override
    public void onFinish() {
        // Calling run() rather than start() executes ImportRunnable directly on the thread that
        // delivers onFinish, so no separate thread is started.
        new Thread(new ImportRunnable(this)).run();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
