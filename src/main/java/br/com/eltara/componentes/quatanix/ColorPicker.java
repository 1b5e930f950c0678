/*
 * A small swatch view that shows a filled thumb drawable tinted with a given color. The
 * constructor inflates its layout into itself and binds backgroundColor through ButterKnife; in
 * the editor preview it paints the swatch red.
 */
package br.com.eltara.componentes.quatanix;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui2.BitmapUtils;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ColorPicker extends RelativeLayout {

    @BindView(R.id.backgroundColor)
    public ImageView backgroundColor;

    public ColorPicker(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.picker_color_thumb, this, true);
        ButterKnife.bind(this, this);
        
        if (isInEditMode()) {
            setColor(Color.RED);
        }

    }

    /**
     * The argument is passed to getTintedDrawable as the tint color value.
     */
    public void setColor(int colorId) {
        backgroundColor.setImageDrawable(BitmapUtils.getTintedDrawable(getContext(), R.drawable.thumb_color_filled, colorId));
    }
}
