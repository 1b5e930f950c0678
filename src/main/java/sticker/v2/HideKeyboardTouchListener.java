/*
 * Touch listener that hides the soft keyboard from whichever view holds focus and, when the text
 * has shrunk below its minimum size, flattens it onto one line. It returns false, so the touch
 * still goes on to the view's own handling.
 */
package sticker.v2;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.eltara.views.AutoFitEditText;

public final class HideKeyboardTouchListener implements View.OnTouchListener {

    public final Activity activity;
    public final AutoFitEditText textView;

    public HideKeyboardTouchListener(Activity activity, AutoFitEditText textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips the hide call when there is no focused view or it has no window token.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
        }
        // once the text has shrunk below its minimum size, drop the line breaks
        if(this.textView.getMinTextSize() != null && this.textView.getTextSize() < this.textView.getMinTextSize()) {
            this.textView.setText(this.textView.getText().toString().replace("\n", ""));
        }
        return false;
    }
}
