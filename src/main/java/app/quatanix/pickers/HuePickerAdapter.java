/*
 * Hue pick listener that holds the QuataNix palette it was built with and declares no methods of
 * its own.
 */
package app.quatanix.pickers;

import br.com.eltara.componentes.quatanix.QuataNix;
import br.com.eltara.componentes.quatanix.HuePicker;

public class HuePickerAdapter implements HuePicker.HuePickedListener {


    public final QuataNix palette;

    public HuePickerAdapter(QuataNix palette) {
        this.palette = palette;
    }

}
