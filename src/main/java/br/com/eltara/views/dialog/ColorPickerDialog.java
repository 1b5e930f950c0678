/*
 * A dialog whose layout holds a QuataNix palette: pressing OK closes the dialog and hands the
 * listener the color built from the palette's saturation picker. The OK click calls the listener
 * without a null check, so a listener must be given.
 */
package br.com.eltara.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import br.com.eltara.componentes.quatanix.QuataNix;
import br.com.eltara.componentes.quatanix.SaturationPicker;
import br.com.eltara.free.R;

/**
 * Dialog holding the hue bar and saturation/value box; OK hands the chosen color to the listener.
 */
public class ColorPickerDialog extends Dialog {

    public ColorSelectionListener listener;
    public QuataNix palette;

    public ColorPickerDialog(Context context, ColorSelectionListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_color_picker);
        palette = findViewById(R.id.colorPickerPalette);
        findViewById(R.id.btColorPickerOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ColorPickerDialog.this.listener.onColorSelected(getSelectedColor());
            }
        });
    }

    /**
     * The color under the saturation box thumb, at the hue of the hue bar.
     */
    public int getSelectedColor() {
        SaturationPicker picker = palette.saturationPicker;
        // Color.HSVToColor expects hue in degrees from 0 to 360 and saturation and value from 0 to
        // 1, and returns an opaque color; hue 0, saturation 1 and value 1 give red.
        return Color.HSVToColor(new float[]{picker.hue, picker.saturation, picker.value});
    }

    public interface ColorSelectionListener {
        void onColorSelected(int color);
    }
}
