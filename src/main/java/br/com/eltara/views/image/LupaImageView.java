/*
 * Shows a bitmap as a magnifier: the touch point in bitmap pixels is moved to the origin, scaled
 * by zoom, then moved to the view centre. For example, touch (100, 50), zoom 2 and a 200×200 view
 * put bitmap pixel (100, 50) at view (100, 100). touchX and touchY must be set before setMagnifier
 * is called, and it reads the view size, so it needs a laid-out view.
 */
package br.com.eltara.views.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Loupe: shows the given bitmap magnified around the touch point (touchX, touchY, in bitmap
 * pixels), centred in the view.
 */
public class LupaImageView extends AppCompatImageView {

    public float touchX;
    public float touchY;

    public LupaImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setMagnifier(Bitmap bitmap, float zoom) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-touchX, -touchY);
        matrix.postScale(zoom, zoom);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageBitmap(bitmap);
        setImageMatrix(matrix);
    }
}
