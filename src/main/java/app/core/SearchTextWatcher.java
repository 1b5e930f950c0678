/*
 * A text watcher for the audio search field that shows the clear-text button while the field has
 * text.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import br.com.eltara.AudioActivity;

public class SearchTextWatcher implements TextWatcher {
    public final AudioActivity activity;

    public SearchTextWatcher(AudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even a single character, shows the button.
        if (s.length() != 0) {
            activity.clearTxtBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, so the row does not shift when the
            // button hides.
            activity.clearTxtBtn.setVisibility(View.INVISIBLE);
        }
    }
}
