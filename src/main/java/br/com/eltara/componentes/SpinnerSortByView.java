/*
 * Spinner whose background is replaced at construction with a drawable loaded through the
 * compatibility helper. This overrides any background set in XML.
 */
package br.com.eltara.componentes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import app.media.BitmapUtils;

import br.com.eltara.free.R;

public class SpinnerSortByView extends AppCompatSpinner
{
    public SpinnerSortByView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        final Drawable drawableCompat =
                BitmapUtils.getDrawableCompat(getContext(), R.drawable.ic_spinner_double);
        // Set after super, so it replaces whatever background the attributes applied.
        setBackground(drawableCompat);
    }
}
