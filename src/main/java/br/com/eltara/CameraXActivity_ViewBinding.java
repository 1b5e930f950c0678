package br.com.eltara;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Requires view_finder as a TextureView, imgCapture as an ImageButton and imageLeft as an
 * ImageView. Lookup throws if any of them is missing or of another type.
 */
public class CameraXActivity_ViewBinding implements Unbinder {
    @UiThread
    public CameraXActivity_ViewBinding(CameraXActivity target, View source) {
        target.textureView = Utils.findRequiredViewAsType(source, R.id.view_finder, "field 'textureView'", TextureView.class);
        // Looked up only to check that the view is present and of the right type
        ImageButton imgCapture = Utils.findRequiredViewAsType(source, R.id.imgCapture, "field 'imgCapture'", ImageButton.class);
        target.imageLeft = Utils.findRequiredViewAsType(source, R.id.imageLeft, "field 'imageLeft'", ImageView.class);
    }

    @Override
    public void unbind() {
        // No views or listeners are held by this binding
    }
}
