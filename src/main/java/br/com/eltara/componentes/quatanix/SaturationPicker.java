/*
 * Draws a saturation/value square for the current hue and lets the user drag a single thumb child
 * across it. onMeasure records the size, builds the inset bounds and places the thumb from the
 * stored saturation and value. Touches move the thumb, and its position is turned back into
 * saturation and value. The inset is 12dp (12px in edit mode), so the thumb centre stays inside
 * the view. Only drags push the picked colour through the listener's palette to the overlay
 * editor. onDraw reads bounds, so it relies on onMeasure having run with a non-zero size.
 */
package br.com.eltara.componentes.quatanix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.core.OverlayColorListener;
import app.quatanix.pickers.SaturationPickerAdapter;
import app.ui2.AppUtils;

import br.com.eltara.OverlayEditionActivity;

public class SaturationPicker extends ViewGroup {

    public OnColorSelectedListener listener;

    public float hue = 0;
    public float saturation = 0;
    public float value = 1;

    public ColorPicker thumb;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Shader shader;
    public RectF bounds;
    /**
     * Saturation runs from 0 at the left edge to 1 at the right; onDraw overwrites hue and value
     * for every row.
     */
    public float[] startHsv = {hue, 0, 1};
    public float[] endHsv = {hue, 1, 1};
    public int viewWidth;
    public int viewHeight;
    public Context context;

    public SaturationPicker(Context context, final AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        this.context = context;
        thumb = new ColorPicker(context);

        addView(thumb);

        if (isInEditMode()) {
            setHsv(0, .5f, .5f);
            setHue(0);
        }
    }

    /**
     * Clamps (x, y) to the inset area, then maps it linearly to saturation and value. Example with
     * viewWidth = viewHeight = 224 and half thumb 12: x=112 gives (112-12)/200 = 0.5 saturation,
     * and y=12 gives value 1 while y=212 gives 0.
     */
    public final void moveThumbTo(float x, float y, boolean paletteUpdate) {
        // Returns before the first measure, when no size is known yet.
        if (viewWidth <= 0 || viewHeight <= 0)
            return;

        float half_thumb = isInEditMode() ? 12 : AppUtils.dpToPx(context, 12);
        if (x < half_thumb)
            x = half_thumb;
        else if (x > viewWidth - half_thumb)
            x = viewWidth - half_thumb;

        if (y < half_thumb)
            y = half_thumb;
        else if (y > viewHeight - half_thumb)
            y = viewHeight - half_thumb;

        // setX/setY set the thumb's top-left, so subtracting the half size centres the thumb on
        // the clamped point.
        thumb.setX(x - half_thumb);
        thumb.setY(y - half_thumb);

        int selectedColor = 0;

        if (viewWidth > 0 && viewHeight > 0) {
            float halfThumbDefault = isInEditMode() ? 12 : AppUtils.dpToPx(getContext(), 12);

            saturation = (x - halfThumbDefault) / (viewWidth - (halfThumbDefault * 2));
            float relativeY = viewHeight - (halfThumbDefault * 2);
            float relativeY2 = (y - halfThumbDefault);
            float value = (relativeY - relativeY2) / (relativeY);
            this.value = value;
            selectedColor = Color.HSVToColor(new float[]{hue, saturation, value});
            if (listener != null) {
                Integer.toHexString(selectedColor);
                // Requires listener to be a SaturationPickerAdapter and its palette listener to be
                // an OverlayColorListener; other types throw ClassCastException here.
                QuataNix.ColorPickedListener colorChangeListener =
                        ((SaturationPickerAdapter) listener).palette.listener;
                if (colorChangeListener != null) {
                    OverlayColorListener overlayListener = (OverlayColorListener) colorChangeListener;
                    // Only user-driven changes are pushed to the overlay editor
                    if (paletteUpdate) {
                        // The dragged colour is the palette's colour now, so setColor compares against it.
                        ((SaturationPickerAdapter) listener).palette.currentColor = selectedColor;
                        overlayListener.activity.setColor(selectedColor, false);
                        // Intensity is scaled by 100 to an int progress, so 0.75 becomes 75.
                        overlayListener.activity.seekBarColorIntensity.setProgress((int) (overlayListener.activity.selectedColorIntensity * 100.0F));
                        overlayListener.activity.updateColorIntensityText();
                        overlayListener.activity.setBrushModeActive(false);
                    }
                }
            }
            selectedColor = Color.HSVToColor(new float[]{hue, this.saturation, this.value});
        }

        thumb.setColor(selectedColor);
    }

    /**
     * Inverse of moveThumbTo: saturation 0.5 and value 0.25 over a 200px span with inset 12 give
     * x=112 and y=(200-50)+12=162. Passing these back through moveThumbTo recomputes the same
     * saturation and value, and recolours the thumb.
     */
    public final void placeThumb(boolean paletteUpdate) {
        if (viewWidth <= 0 || viewHeight <= 0)
            return;
        float halfThumbDefault = isInEditMode() ? 12 : AppUtils.dpToPx(context, 12);
        float relativeY = viewHeight - (halfThumbDefault * 2);
        float relativeX = viewWidth - (halfThumbDefault * 2);


        float procentSaturation = (relativeX * saturation);

        float procentValue = (relativeY * value);

        float newx = procentSaturation + halfThumbDefault;
        float newy = (relativeY - procentValue) + halfThumbDefault;

        moveThumbTo(newx, newy, paletteUpdate);
    }


    /**
     * Saturation and value are stored unconditionally. Only a hue change triggers a redraw, and
     * the thumb is re-placed without notifying the overlay editor.
     */
    public void setHsv(float hue, float saturation, float value) {
        this.saturation = saturation;
        this.value = value;
        if (this.hue != hue) {
            this.hue = hue;
            invalidate();
        }
        if (saturation != this.saturation || value != this.value) {
        }
        placeThumb(false);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        startHsv[0] = this.hue;
        endHsv[0] = this.hue;
        // Paints one 1px row per pixel of bounds height. Each row's value falls from 1 at the top
        // (i=0) to 1/height on the last row, and each row is a gradient from grey to full
        // saturation at that value.
        for (int i = 0; i < bounds.height(); i++) {
            startHsv[2] = (bounds.height() - i) / bounds.height();
            endHsv[2] = startHsv[2];

            final int startColor = Color.HSVToColor(startHsv);
            final int endColor = Color.HSVToColor(endHsv);
            RectF r = new RectF(bounds);
            r.top = bounds.top + i;
            r.bottom = r.top + 1;

            // The gradient runs across a row only one pixel tall, so it is effectively horizontal.
            shader = new LinearGradient(r.left, r.top, r.right, r.bottom,
                    startColor, endColor,
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawRect(r, paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int curWidth, curHeight, curLeft, curTop;
        final int childLeft = this.getPaddingLeft();
        final int childTop = this.getPaddingTop();
        final int childRight = getMeasuredWidth() - getPaddingRight();
        final int childBottom = this.getMeasuredHeight() - this.getPaddingBottom();
        final int childWidth = childRight - childLeft;
        final int childHeight = childBottom - childTop;
        int maxHeight = 0;
        curLeft = childLeft;
        curTop = childTop;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The first GONE child ends layout entirely, which also skips the logging below.
            if (child.getVisibility() == GONE)
                return;

            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
            curWidth = child.getMeasuredWidth();
            curHeight = child.getMeasuredHeight();
            if (curLeft + curWidth >= childRight) {
                curLeft = childLeft;
                curTop += maxHeight;
                maxHeight = 0;
            }
            child.layout(curLeft, curTop, curLeft + curWidth, curTop + curHeight);
            if (maxHeight < curHeight)
                maxHeight = curHeight;
            curLeft += curWidth;
        }

        Log.i("COLOR_PICKER", "THUMB WIDTH: " + thumb.getWidth());
        Log.i("COLOR_PICKER", "THUMB WIDTH DPI: " + AppUtils.pxToDp(getContext(), thumb.getWidth()));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so the view fills all the space it is offered.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            float halfThumbDefault = isInEditMode() ? 12 : AppUtils.dpToPx(getContext(), 12);
            bounds = new RectF(halfThumbDefault, halfThumbDefault, viewWidth - halfThumbDefault, viewHeight - halfThumbDefault);
            placeThumb(false);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            moveThumbTo(event.getX(), event.getY(), true);
            return true;
        }
        return false;
    }

    /**
     * Unlike setHsv, nothing happens for an unchanged hue. On a change the square is redrawn and
     * the thumb is re-placed so its colour picks up the new hue.
     */
    public void setHue(float hue) {
        if (this.hue != hue) {
            this.hue = hue;
            invalidate();
            placeThumb(false);
        }
    }


    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Declares no methods; moveThumbTo casts the registered listener to SaturationPickerAdapter to
     * reach its palette.
     */
    public interface OnColorSelectedListener {

    }

}
