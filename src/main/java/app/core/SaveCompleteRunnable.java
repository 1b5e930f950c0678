package app.core;

import android.text.TextUtils;
import android.widget.Toast;

import br.com.eltara.SaveActivity;

/**
 * Re-enables the save and logo-removal buttons in every case. The toast is shown only when
 * TextUtils.isEmpty(message) returns false.
 */
public class SaveCompleteRunnable implements Runnable {

    public final SaveActivity activity;

    public final String message;

    public SaveCompleteRunnable(SaveActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.btSave.setEnabled(true);
        activity.btRemoveLogo.setEnabled(true);

        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

    }
}
