/*
 * Bundles an AutoFitEditText with a RectF allocated once, and implements that view's TextMeasurer
 * interface.
 */
package sticker.v2;

import android.graphics.RectF;

import br.com.eltara.views.AutoFitEditText;

public class AutoFitTextHolder implements AutoFitEditText.TextMeasurer {

    public final AutoFitEditText editText;
    public final RectF textRect;

    public AutoFitTextHolder(AutoFitEditText view) {
        this.editText = view;
        this.textRect = new RectF();
    }
}
