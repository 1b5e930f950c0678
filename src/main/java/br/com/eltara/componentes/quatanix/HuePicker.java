/*
 * A horizontal hue slider. onMeasure builds a rounded track, inset 6 dp on every side and filled
 * with a gradient that runs from red around the hue circle back to red, and sizes the single child
 * thumb to the view height. Touch down and move go to moveThumbTo, which clamps x to the track and
 * places the thumb. updateHueFromX then turns x into a hue, colors the thumb with it and pushes it
 * into the linked SaturationPicker. setHue goes the other way through refreshThumb. The width and
 * height cached in onMeasure gate all positioning.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.quatanix.pickers.HuePickerAdapter;
import app.ui2.AppUtils;

import br.com.eltara.free.R;

public class HuePicker extends ViewGroup {

    public HuePickedListener hueListener;
    public float hue = 0;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Shader gradientShader;
    public RectF trackRect;
    public float cornerRadius;
    /**
     * The size from the last onMeasure, 0 before the first one. Thumb moves are ignored until both
     * are positive.
     */
    public int width, height;
    public View thumbView;
    public LayoutParams thumbLayoutParams;
    public Context context;


    public HuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroup skips onDraw by default, and this call lets the track be painted.
        setWillNotDraw(false);
        this.context = context;

        thumbView = LayoutInflater.from(context).inflate(R.layout.picker_hue_thumb, null);
        thumbView.setPivotX(0);
        thumbView.setPivotY(0);
        thumbView.setBackgroundColor(Color.WHITE);

        // The thumb is 12 dp wide at runtime and 12 raw pixels in the editor. The 200 height is
        // replaced in onMeasure with the view height.
        float thumbWidth = 12 * (isInEditMode() ? 1f : context.getResources().getDisplayMetrics().density);
        thumbLayoutParams = new LayoutParams((int) thumbWidth, 200);

        addView(thumbView);

        // At runtime this compares 0 with the field's initial 0, so nothing happens, and the thumb
        // is first placed by refreshThumb at the end of onMeasure.
        setHue(isInEditMode() ? 180 : 0);
    }

    public final void moveThumbTo(float screenX, float screenY, boolean fromUser) {
        if (width <= 0 || height <= 0) {
            return;
        }

        float paddingPx = 6f;
        if (!isInEditMode()) {
            paddingPx = AppUtils.dpToPx(getContext(), 6f);
        }

        // Example at density 3: padding is 18 px, so on a 300 px view x is clamped to 18..282. A
        // touch at x=10 becomes 18, and the thumb's left edge lands at 0.
        float thumbAbsPos = screenX;
        if (thumbAbsPos < paddingPx) {
            thumbAbsPos = paddingPx;
        } else if (thumbAbsPos > width - paddingPx) {
            thumbAbsPos = width - paddingPx;
        }

        // setX is relative to the parent, so the thumb's left edge sits padding pixels left of the
        // clamped point.
        thumbView.setX(thumbAbsPos - paddingPx);
        thumbView.setY(0);

        updateHueFromX(thumbAbsPos, fromUser);
    }

    public void refreshThumb() {
        if (width <= 0 || height <= 0) {
            return;
        }

        float paddingPx = 6f;
        if (!isInEditMode()) {
            paddingPx = AppUtils.dpToPx(getContext(), 6f);
        }

        float adjustedWidth = width - paddingPx * 2;
        // This is the inverse of the formula in updateHueFromX. Example: hue 180, width 300,
        // padding 18 gives (180/360)*264 = 132, plus 18 is 150. Passing 150 back gives
        // (150-18)/264*360 = 180.
        float thumbAbsPos = (hue / 360f) * adjustedWidth;

        thumbAbsPos = thumbAbsPos + paddingPx;

        moveThumbTo(thumbAbsPos, height / 2f, false);
    }

    public final void updateHueFromX(float x, boolean fromUser) {
        float absX = x;
        float paddingPx = 6f;
        if (!isInEditMode()) {
            paddingPx = AppUtils.dpToPx(getContext(), 6f);
        }

        // The assignment inside the array also stores the new hue in the field. Across the clamped
        // range, x from padding to width minus padding maps to hue 0 through 360.
        int colorValue = Color.HSVToColor(new float[]{hue = (absX - paddingPx) / (width - 2f * paddingPx) * 360f, 1.0f, 1.0f});

        thumbView.setBackgroundColor(colorValue);

        if (hueListener != null) {
            // The listener must be a HuePickerAdapter, or the cast throws. The saturation box is
            // redrawn and its thumb moved only when its hue actually differs.
            SaturationPicker saturationPicker = ((HuePickerAdapter) hueListener).palette.saturationPicker;
            if (saturationPicker.hue != hue) {
                saturationPicker.hue = hue;
                saturationPicker.invalidate();
                saturationPicker.placeThumb(fromUser);
            }
        }
    }


    public float getHue() {
        return hue;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the track is drawn here. The thumb is a child view that the ViewGroup draws.
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int curWidth, curHeight, curLeft, curTop, maxHeight;

        //get the available size of child view
        final int childLeft = this.getPaddingLeft();
        final int childTop = this.getPaddingTop();
        final int childRight = this.getMeasuredWidth() - this.getPaddingRight();
        final int childBottom = this.getMeasuredHeight() - this.getPaddingBottom();
        final int childWidth = childRight - childLeft;
        final int childHeight = childBottom - childTop;

        maxHeight = 0;
        curLeft = childLeft;
        curTop = childTop;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) return;

            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));

            int adjustedDp = 20;
            if (!isInEditMode())
                adjustedDp = (int) AppUtils.dpToPx(getContext(), 12);

            curWidth = adjustedDp;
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
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as they are, whatever the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        width = getMeasuredWidth();

        height = getMeasuredHeight();

        if (width <= 0 || height <= 0) {
            return;
        }

        thumbLayoutParams.height = height;
        thumbView.setLayoutParams(thumbLayoutParams);
        thumbView.invalidate();

        // There are five stops at 0, 72, 144, 216 and 288 degrees, then the first color repeated,
        // so the gradient ends on the color it starts with.
        int[] colors = new int[6];

        for (int i = 0; i < colors.length - 1; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 72f, 1f, 1f});
        }
        colors[5] = colors[0];

        float paddingPx = 6f;
        if (!isInEditMode()) {
            paddingPx = AppUtils.dpToPx(getContext(), 6f);
        }

        trackRect = new RectF(paddingPx, paddingPx, width - paddingPx, height - paddingPx);
        // The gradient runs from the top-left to the bottom-right corner of trackRect, which is
        // nearly horizontal on a wide, short bar.
        gradientShader = new LinearGradient(trackRect.left, trackRect.top, trackRect.right, trackRect.bottom, colors, null, Shader.TileMode.CLAMP);
        paint.setShader(gradientShader);
        // A radius of half the height gives the track round ends.
        cornerRadius = height / 2f;
        // The thumb position depends on width, so it is recomputed after every measure.
        refreshThumb();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only down and move are consumed. Up, cancel and other actions return false.
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
            System.out.println("MOVE " + event.getX() + " - " + event.getY());

            moveThumbTo(event.getX(), event.getY(), true);
            return true;
        }

        return false;
    }

    /**
     * The equality check skips redundant work. refreshThumb then runs the new value through
     * updateHueFromX, which recomputes the hue from the thumb position and forwards it to the
     * saturation box.
     */
    public void setHue(float hue) {
        if (this.hue != hue) {
            this.hue = hue;
            invalidate();
            refreshThumb();
        }
    }

    public void setOnHuePickedListener(HuePickedListener onHuePickedListener) {
        this.hueListener = onHuePickedListener;

    }

    public interface HuePickedListener {
    }
}
