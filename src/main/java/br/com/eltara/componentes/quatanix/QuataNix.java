/*
 * A color picker that combines a HuePicker bar and a SaturationPicker box from the color_picker
 * layout. Each picker gets an adapter holding this view, so changes in one can reach the other.
 * setColor splits a color into HSV, gives all three components to the saturation box, then gives
 * the hue to the bar.
 */
package br.com.eltara.componentes.quatanix;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.quatanix.pickers.HuePickerAdapter;
import app.quatanix.pickers.SaturationPickerAdapter;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Hue bar plus saturation/value box; currentColor caches the last color that was set or dragged
 * to, to skip redundant updates.
 */
public class QuataNix extends ConstraintLayout {


    @BindView(R.id.hueBar)
    public HuePicker huePicker;

    @BindView(R.id.satValBox)
    public SaturationPicker saturationPicker;

    public ColorPickedListener listener;

    public int currentColor = 0;


    public QuataNix(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.color_picker, this, true);
        ButterKnife.bind(this, this);

        huePicker.setOnHuePickedListener(new HuePickerAdapter(this));
        saturationPicker.setOnColorSelectedListener(new SaturationPickerAdapter(this));

        if (isInEditMode()) {
            setColor(Color.BLUE);
        }
    }

    public void setColor(int color) {
        // currentColor starts at 0, so an early setColor(0) does nothing.
        if (color == currentColor)
            return;

        currentColor = color;

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The bar is updated last. Its update reaches the saturation box again through
        // HuePickerAdapter only if the hue it recomputes differs.
        saturationPicker.setHsv(hsv[0], hsv[1], hsv[2]);
        huePicker.setHue(hsv[0]);
    }

    public void setColorPickedListener(ColorPickedListener listener) {
        this.listener = listener;
    }

    public void setSliderThumbColor(int colorThumb) {
    }

    public interface ColorPickedListener {
    }
}
