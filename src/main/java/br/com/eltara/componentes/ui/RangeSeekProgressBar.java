/*
 * Keeps a selected sub-range of an absolute numeric range. The selection is stored as two
 * fractions from 0 to 1 and turned back into the generic number type whenever it is read. In the
 * default style it draws and behaves as a plain SeekBar. In flat style (defaultStyle false) it
 * draws its own track, the highlighted selection, three text labels and two rotated thumb bitmaps,
 * and it handles touches itself. A drag runs onTouchEvent, evalPressedThumb, trackTouch,
 * xToNormalized, then setNormalizedMinValue or setNormalizedMaxValue, which enforce minRange and
 * refresh the label text. On release the selection is pushed into the audio player reached through
 * rangeListener, and the tool panel is told about the chosen audio.
 */
package br.com.eltara.componentes.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import app.media.BitmapUtils;
import app.media.VideoFileUtils;
import app.ui.audio.AudioPlayerCallback;
import app.billing.ToolPanel;
import app.core.AudioPlayerAttrs;
import app.ui.audio.SeekRangeListener;

import br.com.eltara.ActivityToolCallback;
import br.com.eltara.componentes.audio.AudioPlayer;
import br.com.eltara.componentes.audio.AudioSelectToolView;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Audio;

import java.math.BigDecimal;

/**
 * A slightly customized version of the SeekBar which supports dragging a min and max value
 * rather than a single value.
 *
 * @param <T> The Number type of the range values. One of Long, Double, Integer, Float, Short,
 *            Byte or BigDecimal.
 */
public class RangeSeekProgressBar<T extends Number> extends SeekBar {

    /**
     * Declares no methods; onTouchEvent casts the registered instance to SeekRangeListener to
     * reach its player field.
     */
    public interface OnRangeSeekBarChangeListener<T extends Number> {

    }

    /**
     * Formats the values shown as the range labels.
     */
    public interface OnTextChangeListener<T extends Number> {
        /**
         * Receives selected values, absolute bounds or the length of the selection; the result
         * becomes minText, maxText or the bold duration label.
         */
        String formatValue(Number value);
    }

    /**
     * Defaults used when a layout attribute is missing; initDefaults takes the maximum from
     * getMax() instead of DEFAULT_MAXIMUM.
     */
    public static final Integer DEFAULT_MINIMUM = 0;
    public static final Integer DEFAULT_MAXIMUM = 100;
    public static final Integer DEFAULT_STEP = 1;

    /**
     * Converted to pixels in fetchDimensions and used as the label text size, which flat style
     * also uses as top padding.
     */
    private static final int INITIAL_PADDING_IN_DP = 8;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap minThumbBitmap;
    public Bitmap maxThumbBitmap;
    public Bitmap disabledThumbBitmap;
    /**
     * Static, so every instance shares these two values and each construction overwrites them
     * through fetchDimensions.
     */
    public static float textSize;
    public static int textColorLight;
    /**
     * Half the size of the rotated min-thumb bitmap; centres thumbs horizontally, widens the touch
     * target in isNearThumb and adds to the measured height.
     */
    public float thumbHalfWidth;
    public float thumbHalfHeight;
    public int activeColor;
    public int defaultColor;
    /**
     * Bounds and step in their generic type; the double copies below are refreshed only by
     * updateNumberType, which normalizeValue and clampToStep rely on.
     */
    public T absoluteMinValue, absoluteMaxValue, increment;
    public NumberType numberType;
    /**
     * Smallest allowed gap, in absolute units, between the selected max and min; the constructor
     * sets it to 0 so the thumbs may meet.
     */
    public double minRange;
    public double absoluteMinValuePrim, absoluteMaxValuePrim, stepPrim;
    /**
     * Thumb positions as fractions of the track (0 is the absolute minimum, 1 the maximum); the
     * setters keep min <= max.
     */
    public double normalizedMinValue = 0d;
    public double normalizedMaxValue = 1d;
    /**
     * Thumb currently being dragged, or null when the touch did not start near a thumb.
     */
    public Thumb pressedThumb = null;
    /**
     * Used instead of View's enabled state because setEnabled is overridden; when false,
     * onTouchEvent consumes nothing.
     */
    public boolean enabledFlag = true;
    public boolean isDragging;
    public String minText="00:00", maxText="00:00";
    // Initial value set in XML Layout for lineHeight
    public float lineHeight;
    public int touchSlop;
    public float touchX;
    /**
     * Pointer whose x coordinate drives the drag; replaced on ACTION_DOWN, ACTION_POINTER_DOWN and
     * when the active pointer lifts.
     */
    public int activePointerId;
    public OnRangeSeekBarChangeListener<T> rangeListener;
    public OnTextChangeListener<T> textListener;
    /**
     * Reassigned twice in each onDraw and left holding the selected line; drawThumb places thumbs
     * at its bottom and the labels sit above its top, so drawThumb needs onDraw to have set it.
     */
    public Rect thumbBounds;
    public boolean defaultStyle = true;
    /**
     * thumbDrawable is what was last passed to setThumb; thumbDrawableScaled is what the SeekBar
     * actually draws, and onDraw and onMeasure read its bounds.
     */
    public Drawable thumbDrawable, thumbDrawableScaled;
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When false and the selection covers the whole range, drawThumb shows the gray disabled
     * bitmap.
     */
    public boolean flatThumbs;

    {
        // Instance initializer, run before the constructor body.
        activePointerId = 255;
    }

    /**
     * fetchDimensions runs first so textSize is ready for the padding in setFlatStyle;
     * initDefaults runs next so the bounds and numberType exist before any value conversion.
     */
    public RangeSeekProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        fetchDimensions(context);
        initDefaults();

        // Without XML attributes the bounds stay as initDefaults left them, and
        // setFlatStyle(false) applies defaultColor and reapplies thumbDrawable.
        if (attrs == null) {
            lineHeight = BitmapUtils.dpToPx(context, 1);
            activeColor = Color.WHITE;
            defaultColor = Color.GRAY;
            flatThumbs = false;
            setFlatStyle(!defaultStyle);

        } else {
            // Attribute indexes in AudioPlayerAttrs.attrsSecond: 1 min, 0 max, 7 step, 6 flat
            // style, 4 line height, 3 active color, 5 default color, 2 flatThumbs.
            TypedArray a = getContext().obtainStyledAttributes(attrs, AudioPlayerAttrs.attrsSecond, 0, 0);
            try {
                // Absolute minimum value of the range
                T absoluteMinValue = readNumberAttr(a, 1, DEFAULT_MINIMUM);
                // Absolute maximum value of the range
                T absoluteMaxValue = readNumberAttr(a, 0, DEFAULT_MAXIMUM);
                // Increment value of the range
                this.increment = readNumberAttr(a, 7, DEFAULT_STEP);

                // increment is assigned just before, so updateNumberType inside initValues copies
                // it into stepPrim; the selection is reset to the full range.
                initValues(absoluteMinValue, absoluteMaxValue);

                // Runs before activeColor and defaultColor are read below, so its color filter
                // uses whatever defaultColor holds at this point.
                setFlatStyle(a.getBoolean(6, false));

                // Initialize line height
                this.lineHeight = a.getDimensionPixelSize(4, 1);

                // Get the color used for the lines
                this.activeColor = a.getColor(3, Color.WHITE);
                this.defaultColor = a.getColor(5, Color.GRAY);
                this.flatThumbs = a.getBoolean(2, false);
            } finally {
                a.recycle();
            }
        }

        setMinRange(0);

        // One -90 degree rotation shared by the three thumb variants; each createBitmap call
        // returns a rotated copy that replaces the unrotated bitmap.
        final Matrix matrix = new Matrix();
        matrix.postRotate(-90);

        final Drawable drawable = BitmapUtils.getTintedDrawable(context, R.drawable.label, VideoFileUtils.getColorCompat(context, R.color.padraoDestaque));
        this.minThumbBitmap = BitmapUtils.drawableToBitmap(drawable);

        final Bitmap scaledMinThumbBitmap = Bitmap.createBitmap(this.minThumbBitmap,
                0, 0, this.minThumbBitmap.getWidth(), this.minThumbBitmap.getHeight(), matrix, true);
        this.minThumbBitmap = scaledMinThumbBitmap;

        final Drawable drawable2 = BitmapUtils.getTintedDrawable(context, R.drawable.label, VideoFileUtils.getColorCompat(context, R.color.colorTextoBranco));
        this.maxThumbBitmap = BitmapUtils.drawableToBitmap(drawable2);

        final Bitmap scaledMaxThumbBitmap = Bitmap.createBitmap(this.maxThumbBitmap,
                0, 0, this.maxThumbBitmap.getWidth(), this.maxThumbBitmap.getHeight(), matrix, true);
        this.maxThumbBitmap = scaledMaxThumbBitmap;

        final Drawable drawable3 = BitmapUtils.getTintedDrawable(context, R.drawable.label, VideoFileUtils.getColorCompat(context, R.color.corTextoCinza));
        this.disabledThumbBitmap = BitmapUtils.drawableToBitmap(drawable3);

        final Bitmap scaledDisabledThumbBitmap = Bitmap.createBitmap(this.disabledThumbBitmap,
                0, 0, this.disabledThumbBitmap.getWidth(), this.disabledThumbBitmap.getHeight(), matrix, true);
        this.disabledThumbBitmap = scaledDisabledThumbBitmap;

        // Initialize the half width and half height of the thumbs
        this.thumbHalfWidth = 0.5f * this.minThumbBitmap.getWidth();
        this.thumbHalfHeight = 0.5f * this.minThumbBitmap.getHeight();

        // make sure the values are up-to-date
        if (!isInEditMode()) {
            updateNumberType();
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        // Distance a pointer must travel in ACTION_MOVE before a drag starts when isDragging is
        // not already set.
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Sets the shared static text size and color and applies both to textPaint.
     */
    private void fetchDimensions(Context context) {
        // Set default text size
        this.textSize = BitmapUtils.dpToPx(context, INITIAL_PADDING_IN_DP);
        this.textColorLight = VideoFileUtils.getColorCompat(context, R.color.colorTextoBranco);

        this.textPaint.setColor(this.textColorLight);
        this.textPaint.setTextSize(this.textSize);
    }

    /**
     * Only records the flag; the View's own enabled state is not changed.
     */
    private void setEnabledComponent(boolean enabled) {
        this.enabledFlag = enabled;
    }

    /**
     * Rejects the move when the resulting value minus the selected min is below minRange. Example:
     * range 0..10000, selected min 2000, minRange 0, value 0.1 gives 1000, and 1000 - 2000 < 0, so
     * the max thumb stays put instead of clamping. Accepted values are clamped between
     * normalizedMinValue and 1.
     */
    private void setNormalizedMaxValue(double value) {
        if (normalizeValue(value).doubleValue() - this.getSelectedMinValue().doubleValue() < this.minRange) {
            return;
        }

        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        if (textListener != null) {
            this.maxText = textListener.formatValue(this.getSelectedMaxValue());
        }

        invalidate();
    }

    /**
     * Mirror of setNormalizedMaxValue: the move is ignored when the selected max minus the new
     * value is below minRange; otherwise it is clamped between 0 and normalizedMaxValue.
     */
    private void setNormalizedMinValue(double value) {
        if (this.getSelectedMaxValue().doubleValue() - normalizeValue(value).doubleValue() < this.minRange) {
            return;
        }

        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        if (textListener != null) {
            this.minText = textListener.formatValue(this.getSelectedMinValue());
        }

        invalidate();
    }

    /**
     * Centres the bitmap on screenCoord and places its top at thumbBounds.bottom, just below the
     * selected line.
     */
    public final void drawThumb(float screenCoord, boolean pressed, Canvas canvas, boolean areSelectedValuesDefault) {
        Bitmap buttonToDraw;

        if(!flatThumbs && areSelectedValuesDefault){
            buttonToDraw=disabledThumbBitmap;
        }
        else{
            // The pressed thumb always uses maxThumbBitmap and an unpressed one minThumbBitmap,
            // whichever end it is.
            buttonToDraw=pressed ? maxThumbBitmap : minThumbBitmap ;
        }

        canvas.drawBitmap(buttonToDraw, screenCoord - thumbHalfWidth, thumbBounds.bottom,
                paint);
    }

    /**
     * A float-typed attribute yields a Float, any other present value an Integer, and a missing
     * one the Integer default; the unchecked cast makes T whatever type results.
     */
    public final T readNumberAttr(TypedArray typedArray, int index, int defVal) {
        TypedValue peekVal = typedArray.peekValue(index);
        T val = peekVal == null ? (T) Integer.valueOf(defVal) : peekVal.type == TypedValue.TYPE_FLOAT
                ? (T) Float.valueOf(typedArray.getFloat(index, defVal))
                : (T) Integer.valueOf(typedArray.getInteger(index, defVal));
        return val;
    }

    /**
     * Horizontal hit test only. Example: a thumbHalfWidth of 12 px plus 10 dp (20 px at density 2)
     * accepts touches within 32 px of the thumb centre.
     */
    public final boolean isNearThumb(float screenCoord, double normalizedThumbValue) {
        float normalizedXToXCoord = normalizedToX(normalizedThumbValue);
        float alteredXDiff = Math.abs(screenCoord - normalizedXToXCoord);

        float extraThresholdInPixels = BitmapUtils.dpToPx(this.getContext(), 10);

        return (alteredXDiff) <= (this.thumbHalfWidth + extraThresholdInPixels);
    }

    /**
     * Maps 0..1 onto the space between the paddings. Example: width 500 with 20 px padding on each
     * side maps 0.5 to 20 + 0.5 * 460 = 250.
     */
    public final float normalizedToX(double normalizedCoord) {
        double left = getPaddingLeft();
        double usefulSpace = getWidth() - getPaddingRight() - left;

        return (float) (left + normalizedCoord * usefulSpace);
    }

    /**
     * Turns a fraction into an absolute value, rounds it to two decimals, then lets numberType
     * narrow it. Example: range 0..10000 Integer, 0.12345 gives 1234.5, which stays 1234.5 after
     * rounding and becomes 1234 after the int cast.
     */
    public T normalizeValue(double value) {
        double valueAsPrim = absoluteMinValuePrim + (absoluteMaxValuePrim - absoluteMinValuePrim) * value;
        // rounded to two decimals
        T valueT = (T) numberType.toNumber(Math.round(valueAsPrim * 100.0) / 100.0);
        return valueT;
    }

    /**
     * Rounds to the nearest multiple of the step counted from zero, not from the absolute minimum,
     * then clamps to the bounds. Example: step 5, value 1234 gives 1234 / 5 = 246.8, rounded to
     * 247, so 1235.
     */
    public final T clampToStep(T normalizedValue) {
        double normalizedValuePrim = normalizedValue.doubleValue();
        double correctedStep = Math.round(normalizedValuePrim / this.stepPrim);
        correctedStep *= this.stepPrim;

        normalizedValuePrim = Math.max(absoluteMinValuePrim, Math.min(absoluteMaxValuePrim, correctedStep));
        normalizedValue = (T) numberType.toNumber(normalizedValuePrim);

        return normalizedValue;
    }

    /**
     * Inverse of normalizedToX, clamped to 0..1; returns 0 unless the width exceeds twice the
     * total padding. Example: width 500, paddings 20 each, x 250 gives (250 - 20) / 460 = 0.5.
     */
    public final double xToNormalized(float screenCoord) {
        int width = getWidth();
        int leftRightPadding = getPaddingLeft() + getPaddingRight();

        double result = 0d;
        if (width > 2*leftRightPadding) {
            result = (screenCoord - getPaddingLeft()) / (width - leftRightPadding);
        } else {
            return 0d;
        }

        return Math.min(1d, Math.max(0d, result));
    }

    public T getAbsoluteMaxValue() {
        return this.absoluteMaxValue;
    }

    public T getAbsoluteMinValue() {
        return this.absoluteMinValue;
    }

    /**
     * Every read converts the stored fraction to an absolute value and snaps it to the step, so
     * the result can differ slightly from the raw drag position.
     */
    public T getSelectedMaxValue() {
        return clampToStep(normalizeValue(normalizedMaxValue));
    }

    public T getSelectedMinValue() {
        return clampToStep(normalizeValue(normalizedMinValue));
    }

    /**
     * All three defaults are Integer, so updateNumberType selects INTEGER and the maximum follows
     * the SeekBar's current getMax().
     */
    public final void initDefaults() {
        this.absoluteMinValue = (T) DEFAULT_MINIMUM;
        this.absoluteMaxValue = (T) NumberType.INTEGER.toNumber(getMax());
        this.increment = (T) DEFAULT_STEP;
        updateNumberType();
    }

    /**
     * Order matters: bounds first, then the label texts if a formatter is set, then
     * updateNumberType so the double copies are current before the setters convert values, and
     * finally the selection is set to the full range and the progress to 0.
     */
    public final void initValues(T absoluteMinValue, T absoluteMaxValue) {
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;

        if (textListener != null) {
            this.minText = this.textListener.formatValue(absoluteMinValue);
            this.maxText = this.textListener.formatValue(this.absoluteMaxValue);
        }

        updateNumberType();

        this.setSelectedMinValue(this.absoluteMinValue);
        this.setSelectedMaxValue(this.absoluteMaxValue);

        this.setProgress(0);
    }

    /**
     * Must run after any change to the bounds or the increment. The type is chosen only from the
     * class of absoluteMinValue, and any class not listed throws IllegalArgumentException.
     */
    public final void updateNumberType() {
        this.absoluteMinValuePrim = this.absoluteMinValue.doubleValue();
        this.absoluteMaxValuePrim = this.absoluteMaxValue.doubleValue();
        this.stepPrim = this.increment.doubleValue();

        if (this.absoluteMinValue instanceof Long) {
            this.numberType = NumberType.LONG;
        } else if (this.absoluteMinValue instanceof Double) {
            this.numberType = NumberType.DOUBLE;
        } else if (this.absoluteMinValue instanceof Integer) {
            this.numberType = NumberType.INTEGER;
        } else if (this.absoluteMinValue instanceof Float) {
            this.numberType = NumberType.FLOAT;
        } else if (this.absoluteMinValue instanceof Short) {
            this.numberType = NumberType.SHORT;
        } else if (this.absoluteMinValue instanceof Byte) {
            this.numberType = NumberType.BYTE;
        } else if (this.absoluteMinValue instanceof BigDecimal) {
            this.numberType = NumberType.BIG_DECIMAL;
        } else {
            throw new IllegalArgumentException("Number class '" + this.absoluteMinValue.getClass().getName() + "' is not supported");
        }
    }

    /**
     * Flat style multiplies the progress drawable by transparent, which hides it, and sets the top
     * padding to textSize to make room for the labels. Default style tints it with defaultColor
     * and reapplies the original thumb.
     */
    public void setFlatStyle(boolean flatStyle) {

        defaultStyle = !flatStyle;

        if (flatStyle) {
            getProgressDrawable().setColorFilter(Color.TRANSPARENT,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            setPadding(getPaddingLeft(), (int) textSize, getPaddingRight(), getPaddingBottom());

        } else {
            getProgressDrawable().setColorFilter(defaultColor,
                    android.graphics.PorterDuff.Mode.MULTIPLY);

            setThumb(thumbDrawable);
        }

        // Through the overridden setEnabled this sets only enabledFlag, which onTouchEvent checks
        // first.
        setEnabled(!flatStyle);

        invalidate();
    }

    /**
     * Reads the x of the active pointer and moves whichever thumb is pressed; nothing changes when
     * pressedThumb is null.
     */
    public final void trackTouch(MotionEvent event) {
        // Find the pointer that matches the ID
        final int pointerIndex = event.findPointerIndex(this.activePointerId);

        final float x = event.getX(pointerIndex);
        if (Thumb.MIN.equals(this.pressedThumb)) {
            setNormalizedMinValue(this.xToNormalized(x));
        } else if (Thumb.MAX.equals(this.pressedThumb)) {
            setNormalizedMaxValue(this.xToNormalized(x));
        }
    }

    /**
     * Example: range 0..10000 maps 2500 to 0.25; a zero-width range returns 0 instead of dividing
     * by zero.
     */
    public double valueToNormalized(T value) {
        if (0.0 == this.absoluteMaxValuePrim - this.absoluteMinValuePrim) {
            return 0d;
        }
        return (value.doubleValue() - this.absoluteMinValuePrim) / (this.absoluteMaxValuePrim - this.absoluteMinValuePrim);
    }

    @Override
    public synchronized void onDraw(@NonNull Canvas canvas) {
        // Default style leaves all drawing to SeekBar.
        if (this.defaultStyle) {
            super.onDraw(canvas);
            return;
        }

        // True when the selection covers the whole range; drawThumb uses it to choose the disabled
        // look.
        boolean areSelectedValuesDefault = normalizedMinValue<=0.0 && normalizedMaxValue>=1.0;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.defaultColor);
        paint.setAntiAlias(true);

        // -- Draw line --

        int verticalLineY = (thumbDrawableScaled.getBounds().top + thumbDrawableScaled.getBounds().bottom) / 2 + 0;

        // The background track starts at normalizedToX(absoluteMinValuePrim), which is the left
        // padding when the absolute minimum is 0, and ends at the right padding.
        thumbBounds = new Rect((int)normalizedToX(absoluteMinValuePrim), verticalLineY, getWidth() - getPaddingRight(), (int)(verticalLineY + lineHeight));
        paint.setColor(this.defaultColor);
        canvas.drawRect(this.thumbBounds, paint);

        // Draw the selected (inner) line with the selected color
        thumbBounds = new Rect((int)normalizedToX(normalizedMinValue), verticalLineY - 2, (int)normalizedToX(normalizedMaxValue), (int)(verticalLineY + this.lineHeight + 2));
        paint.setColor(this.activeColor);
        canvas.drawRect(this.thumbBounds, paint);

        if (!this.defaultStyle && this.textListener != null) {
            // The duration label shows selected max minus min, converted to numberType before
            // formatting.
            double selectedValueDuration = getSelectedMaxValue().doubleValue() - getSelectedMinValue().doubleValue();
            String durationText = this.textListener.formatValue(numberType.toNumber(selectedValueDuration));
            float durationTextWidth = textPaint.measureText(durationText);
            // Baseline sits one text height plus 5 px above the selected line.
            float textVerticalPosition = thumbBounds.top - textPaint.getTextSize() - 5;

            // Min and max labels start centred on the ends of the selection, and the duration
            // label on their midpoint. The left limit is the track start minus half the duration
            // width, and the right limit is the right edge of the content area. All three boxes
            // use the duration width.
            float minTextHorizontalPosition = thumbBounds.left - textPaint.measureText(minText) / 2 ;
            float minTextCenterPoint = normalizedToX(absoluteMinValuePrim) - durationTextWidth / 2;
            float maxTextHorizontalPosition = thumbBounds.right - textPaint.measureText(maxText) / 2;
            float maxTextCenterPoint = getWidth() - getPaddingRight();
            float textHorizontalCenterPoint = (minTextHorizontalPosition + maxTextHorizontalPosition) / 2;


            RectF durationTextBox = new RectF(textHorizontalCenterPoint , textVerticalPosition, textHorizontalCenterPoint + durationTextWidth, textSize);
            RectF minTextBox = new RectF(minTextHorizontalPosition, textVerticalPosition, minTextHorizontalPosition + durationTextWidth, textSize);
            RectF maxTextBox = new RectF(maxTextHorizontalPosition, textVerticalPosition, maxTextHorizontalPosition + durationTextWidth, textSize);


            // keep the three labels from overlapping
            if (durationTextBox.left <= minTextBox.right + 8) {
                minTextHorizontalPosition = durationTextBox.left - durationTextWidth - 8;
                if (minTextHorizontalPosition < minTextCenterPoint) {
                    textHorizontalCenterPoint = minTextCenterPoint + durationTextWidth + 8;
                    minTextHorizontalPosition = minTextCenterPoint;
                }
            }
            // Uses the duration position as adjusted above. If the duration's right end comes
            // within 8 px of the max label, max moves right; if that passes the right limit, max
            // is pinned there and the duration and min labels move left with 8 px gaps.
            if (textHorizontalCenterPoint + durationTextWidth > maxTextBox.left - 8) {
                maxTextHorizontalPosition = textHorizontalCenterPoint + durationTextWidth + 8;

                if (maxTextHorizontalPosition + durationTextWidth > maxTextCenterPoint) {
                    maxTextHorizontalPosition = maxTextCenterPoint - durationTextWidth / 2;
                    textHorizontalCenterPoint = maxTextHorizontalPosition - durationTextWidth - 8;
                    minTextHorizontalPosition = textHorizontalCenterPoint - durationTextWidth - 8;
                }
            }


            // Min and max labels are drawn in the normal typeface with textColorLight; the
            // duration is drawn bold in activeColor.
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            textPaint.setColor(this.textColorLight);
            canvas.drawText(minText, minTextHorizontalPosition, textVerticalPosition, textPaint);
            canvas.drawText(maxText, maxTextHorizontalPosition , textVerticalPosition, textPaint);

            textPaint.setColor(this.activeColor);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(durationText, textHorizontalCenterPoint , textVerticalPosition, textPaint);

        }

        // Thumbs are drawn after the lines and labels, and super.onDraw runs last so the SeekBar's
        // own thumb drawable is painted on top.
        if (!this.defaultStyle) {
            // -- Draw thumbs --
            this.drawThumb(normalizedToX(this.normalizedMinValue), Thumb.MIN.equals(this.pressedThumb), canvas, areSelectedValuesDefault);
            this.drawThumb(normalizedToX(this.normalizedMaxValue), Thumb.MAX.equals(this.pressedThumb), canvas, areSelectedValuesDefault);
        }

        super.onDraw(canvas);
    }



    /**
     * Flat style only. Height is the paddings plus textSize plus the SeekBar thumb height plus the
     * rotated bitmap height; example: 16 + 0 + 16 + 40 + 30 = 102. EXACTLY takes the larger of
     * that and the given size, AT_MOST the smaller.
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(this.defaultStyle) {
            return;
        }

        // Get measure mode
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width
        int w = getMeasuredWidth();

        // Height
        int h = getPaddingTop() + getPaddingBottom() + (int) textSize + thumbDrawableScaled.getBounds().height();

        if (!defaultStyle) {
            h += (int) (2 * thumbHalfHeight);
        }

        // Check some boundaries
        if (mode == MeasureSpec.EXACTLY) {
            h = Math.max(h, heightSize);
        } else if (mode == MeasureSpec.AT_MOST) {
            h = Math.min(h, heightSize);
        }
        setMeasuredDimension(w, h);
    }

    /**
     * Expects the Bundle written by onSaveInstanceState; only the fractions come back, and the
     * label texts are left as they are.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
    }

    /**
     * Stores fractions rather than absolute values, so the restored selection depends on the
     * bounds in place at that time.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    /**
     * Returning false when disabled leaves the event to other views; default style uses SeekBar's
     * own handling.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!this.enabledFlag) {
            return false;
        }

        getProgress();

        if (this.defaultStyle) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The most recent pointer becomes the active one, and its x decides which thumb
                // was hit.
                this.activePointerId = event.getPointerId(event.getPointerCount() - 1);
                final float x = event.getX(event.findPointerIndex(this.activePointerId));
                this.touchX = x;

                final Thumb touchedThumb = evalPressedThumb(this.touchX);
                this.pressedThumb = touchedThumb;
                // Not consuming ACTION_DOWN means Android delivers no further events of this
                // gesture to the view.
                if (touchedThumb == null) {
                    return false;
                }
                setPressed(true);
                invalidate();
                this.isDragging = true;
                trackTouch(event);
                // Stops scrolling parents from intercepting the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.pressedThumb != null) {

                    // Because ACTION_DOWN on a thumb already sets isDragging, the slop branch runs
                    // only when ACTION_CANCEL cleared isDragging while pressedThumb stayed set.
                    if (this.isDragging) {
                        trackTouch(event);
                    } else {
                        // Start dragging once the touch moved beyond the touch slop
                        final int activePointerIndex = event.findPointerIndex(this.activePointerId);
                        final float currentX = event.getX(activePointerIndex);

                        if (Math.abs(currentX - this.touchX) > this.touchSlop) {
                            setPressed(true);
                            invalidate();
                            this.isDragging = true;
                            trackTouch(event);
                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }

                    // Mirrors the selection into the player on every move; the listener must be a
                    // SeekRangeListener and T must be Integer, or the casts throw
                    // ClassCastException.
                    if (this.rangeListener != null) {
                        T selectedMinValue = this.getSelectedMinValue();
                        T selectedMaxValue = this.getSelectedMaxValue();
                        SeekRangeListener listener = (SeekRangeListener) this.rangeListener;
                        listener.player.selectedMin = (Integer) selectedMinValue;
                        listener.player.selectedMax = (Integer) selectedMaxValue;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Either branch applies the release position through trackTouch and leaves
                // isDragging false.
                if (this.isDragging) {
                    trackTouch(event);
                    this.isDragging = false;
                    setPressed(false);
                } else {
                    this.isDragging = true;
                    trackTouch(event);
                    this.isDragging = false;
                }
                // Read before pressedThumb is cleared, because the seek target below depends on
                // it.
                boolean wasMinPressed = Thumb.MIN.equals(pressedThumb);
                pressedThumb = null;
                invalidate();
                if (this.rangeListener != null) {
                    T selectedMinValue = this.getSelectedMinValue();
                    T selectedMaxValue = this.getSelectedMaxValue();
                    SeekRangeListener listener = (SeekRangeListener) this.rangeListener;
                    Integer minValue = (Integer) selectedMinValue;
                    Integer maxValue = (Integer) selectedMaxValue;
                    // move the progress to the min value, or to 3000 before the max value when the max thumb was released
                    if (wasMinPressed) {
                        listener.player.seekBar.setProgress(minValue.intValue());
                    } else {
                        listener.player.seekBar.setProgress(maxValue.intValue() - 3000 < minValue.intValue()
                                ? minValue.intValue() : maxValue.intValue() - 3000);
                    }
                    // Passes through the player listener, the tool view and the tool panel action
                    // to report the selected audio with its start and end, switch the audio button
                    // icon and show the mute button. The player resumes even when there is no
                    // callback.
                    AudioPlayer.AudioPlayerListener callback = listener.player.listener;
                    if (callback != null) {
                        int start = minValue;
                        int end = maxValue;
                        AudioSelectToolView toolView = ((AudioPlayerCallback) callback).toolView;
                        AudioSelectToolView.AudioSelectListener selectListener = toolView.listener;
                        if (selectListener != null) {
                            Audio audio = toolView.selectedAudio;
                            ToolPanel.AudioEditorAction action = (ToolPanel.AudioEditorAction) selectListener;
                            action.toolPanel.audioButton.setImageResource(R.drawable.ic_tool_audio_on);
                            ((ActivityToolCallback) action.toolPanel.listener).onAudioSelected(audio, start, end);
                            action.toolPanel.muteAudioButton.setVisibility(View.VISIBLE);
                        }
                    }
                    listener.player.resume();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The new pointer takes over as the active one without changing which thumb is
                // pressed.
                final int index = event.getPointerCount() - 1;
                this.touchX = event.getX(index);
                this.activePointerId = event.getPointerId(index);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                invalidate();
                break;
            // Ends the pressed look; pressedThumb is left as is.
            case MotionEvent.ACTION_CANCEL:
                if (this.isDragging) {
                    this.isDragging = false;
                    setPressed(false);
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * When the lifted pointer was the active one, control passes to index 1 if index 0 lifted, and
     * to index 0 otherwise; only these two indexes are considered.
     */
    private void onSecondaryPointerUp(MotionEvent event) {
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (event.getPointerId(pointerIndex) == this.activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            this.touchX = event.getX(newPointerIndex);
            this.activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    /**
     * Example for overlapping thumbs: width 400, touch at 300 gives 0.75 > 0.5, so MIN is chosen.
     */
    private Thumb evalPressedThumb(float touchX) {

        boolean minThumbPressed = isNearThumb(touchX, normalizedMinValue);
        boolean maxThumbPressed = isNearThumb(touchX, normalizedMaxValue);

        if (minThumbPressed && maxThumbPressed) {
            // if both thumbs are pressed (they lie on top of each other), choose the one with more room to drag.

            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        }

        return null;
    }

    /**
     * Does not call super, so only enabledFlag changes.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setEnabledComponent(enabled);
    }

    public void setMinRange(double minRange) {
        this.minRange = minRange;
    }

    /**
     * Keeps the current absolute minimum, takes max as an Integer bound, resets the selection to
     * the full range and the progress to 0. The null check lets this run before the bounds have
     * been initialised.
     */
    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        if (this.absoluteMinValue == null) {
            initDefaults();
        }

        this.initValues(this.absoluteMinValue, (T) NumberType.INTEGER.toNumber(max));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.rangeListener = listener;
    }

    public void setOnTextChangeListener(OnTextChangeListener<T> listener) {
        this.textListener = listener;
    }

    /**
     * A zero-width range pins max at 1 (and min at 0 below) instead of converting the value.
     */
    public void setSelectedMaxValue(T value) {
        if (0.0 == this.absoluteMaxValuePrim - this.absoluteMinValuePrim) {
            this.setNormalizedMaxValue(1d);
        } else {
            this.setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    public void setSelectedMinValue(T value) {
        if (0.0 == this.absoluteMaxValuePrim - this.absoluteMinValuePrim) {
            this.setNormalizedMinValue(0d);
        } else {
            this.setNormalizedMinValue(valueToNormalized(value));
        }
    }

    /**
     * Flat style scales the thumb to 90%, for example 40x40 to 36x36, and wraps it in a
     * BitmapDrawable. thumbDrawable keeps the original so setFlatStyle(false) can reapply it
     * unscaled.
     */
    @Override
    public void setThumb(Drawable b) {

        thumbDrawable = b;

        if (!this.defaultStyle) {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(b);

            //Scale it to 90% of the original
            double newWidth = bitmap.getWidth() * 0.9;
            double newHeight = bitmap.getHeight() * 0.9;

            Bitmap result = Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
            Drawable newThumb = new BitmapDrawable(this.getResources(), result);

            super.setThumb(newThumb);
            thumbDrawableScaled = newThumb;

        } else {
            super.setThumb(b);
            thumbDrawableScaled = b;
        }
    }

    /**
     * Converts the double used in calculations back into the chosen Number class; integer types
     * use Java narrowing casts, which drop the fraction, so 1234.9 becomes 1234.
     */
    public enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;


        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    return (long) value;
                case DOUBLE:
                    return value;
                case INTEGER:
                    return (int) value;
                case FLOAT:
                    return (float) value;
                case SHORT:
                    return (short) value;
                case BYTE:
                    return (byte) value;
                case BIG_DECIMAL:
                    return BigDecimal.valueOf(value);
            }
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }

    }

    /**
     * Indicates if min or max thumb is pressed/incremented
     */
    public enum Thumb {MIN, MAX}

}
