package sticker.v2;

import android.graphics.RectF;

import br.com.eltara.views.AutoFitEditText;

/**
 * Holds an AutoFitEditText together with a RectF that starts empty; callers fill the bounds in
 * themselves.
 */
public class AutoFitTextHolder implements AutoFitEditText.SizeTester {

    public final AutoFitEditText textView;
    public final RectF bounds;

    public AutoFitTextHolder(AutoFitEditText view) {
        this.textView = view;
        this.bounds = new RectF();
    }
}
