/*
 * Text view drawn on a tooltip background that shows how many new items there are. The count is
 * formatted into a string resource, and any value over 99 is replaced by a fixed max-quantity
 * text.
 */
package br.com.eltara.componentes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.media.BitmapUtils;

import br.com.eltara.free.R;

public class NewContentTooltipView extends AppCompatTextView
{
    public NewContentTooltipView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundResource(R.drawable.ic_tooltip);

        // Just if need view as test harness
        if (isInEditMode())
        {
            final Drawable drawableCompat =
                    BitmapUtils.getDrawableCompat(getContext(), R.drawable.ic_tooltip);
            setBackground(drawableCompat);
        }
    }

    /**
     * Shows the given count, or the max quantity text when above 99
     */
    public void setTooltipValue(int value)
    {
        // For example, 150 shows the max-quantity text, and 7 is formatted into the sample string.
        if (value > 99)
            setText(getContext().getString(R.string.new_content_tooltip_sample_max_quantity));
        else
            setText(getContext().getString(R.string.new_content_tooltip_sample, value));
    }
}
