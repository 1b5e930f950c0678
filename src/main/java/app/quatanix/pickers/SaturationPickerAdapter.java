/*
 * Saturation color listener that holds the QuataNix palette it was built with and declares no
 * methods of its own.
 */
package app.quatanix.pickers;

import br.com.eltara.componentes.quatanix.QuataNix;
import br.com.eltara.componentes.quatanix.SaturationPicker;

public class SaturationPickerAdapter implements SaturationPicker.OnColorSelectedListener {

    public final QuataNix palette;

    public SaturationPickerAdapter(QuataNix palette) {
        this.palette = palette;
    }

}
