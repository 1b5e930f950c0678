/*
 * Draws two draggable cut-line thumbs over a strip and shades the parts outside the chosen range.
 * It reports each thumb's value, on a 0–100 scale, to RangeSeekBarListeners. The first onMeasure
 * sets usableWidth and places the thumbs at both ends. On touch, ACTION_DOWN picks the thumb under
 * the finger and ACTION_MOVE drags it with clamping. setThumbX turns each new pixel position into
 * a value and sends onPositionChanged, and ACTION_UP sends onStopTracking. setThumbValue converts
 * in the opposite direction, from value to position. No callback fires until a caller assigns
 * listeners.
 */
package br.com.eltara.componentes.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import br.com.eltara.free.R;

import java.util.List;
import java.util.Vector;

public class CustomVideoRangeSeekBar extends View {

    public final Paint overlayPaint = new Paint();
    public final Paint linePaint = new Paint();
    public int measuredWidth;
    public float thumbWidth, thumbHeight;
    public List<RangeSeekBarListener> listeners;
    public boolean needsLayout;
    /**
     * Range of a thumb's left edge: the thumbs move within [0, usableWidth], so a thumb at
     * usableWidth still ends at the view's right edge. It is recomputed in every onMeasure.
     */
    public float usableWidth;
    /**
     * Index of the thumb being dragged. ACTION_DOWN sets it to -1 when the touch hits no thumb.
     */
    public int activeIndex = 0;
    public List<Thumb> thumbs;
    /**
     * Gap limit used while dragging. When a move would leave the thumbs farther apart than this,
     * the other thumb is pulled to exactly this distance.
     */
    public float minDistance;
    /**
     * Height of the shaded band. It is read from the same dimension TileView uses for its frame
     * height, so the band lines up with the filmstrip.
     */
    public int frameHeight;

    /**
     * value is a percentage from 0 to 100. position is the pixel x of the bitmap's left edge
     * before padding. touchX is the anchor that each move's delta is measured from.
     */
    public static class Thumb {
        public Bitmap bitmap;
        public int width, height;
        public float value = 0f;
        public float position = 0;
        public float touchX;
        public int index;
    }

    public float maxValue;


    public CustomVideoRangeSeekBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
        init();
    }

    public final void init() {

        Resources res = getResources();

        List<Thumb> thumbs = new Vector<>();

        // Both thumbs use the same bitmap, so the thumbWidth and thumbHeight taken from thumb 0
        // apply to both.
        for (int i = 0; i < 2; i++) {
            Thumb thumb = new Thumb();
            thumb.index = i;
            if (i == 0) {
                thumb.bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_video_cutline);
                thumb.width = thumb.bitmap.getWidth();
                thumb.height = thumb.bitmap.getHeight();
            } else {
                thumb.bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_video_cutline);
                thumb.width = thumb.bitmap.getWidth();
                thumb.height = thumb.bitmap.getHeight();
            }
            thumbs.add(thumb);
        }

        this.thumbs = thumbs;

        this.thumbWidth = this.thumbs.get(0).width;
        this.thumbHeight = this.thumbs.get(0).height;

        // Top of the value scale; on first layout onMeasure gives thumb 1 this value.
        this.maxValue = 100f;

        frameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Makes the next onMeasure place the thumbs at both ends and send onInitialized.
        needsLayout = true;

        int overlayColor = ContextCompat.getColor(getContext(), R.color.black_opacity_0);

        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(overlayColor);
        // Alpha is on a 0–255 scale. It is set after setColor because setColor also replaces the
        // alpha.
        overlayPaint.setAlpha(177);

        int lineColor = ContextCompat.getColor(getContext(), R.color.rangevideo_line_color);

        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(200);


    }

    /**
     * Converts a 0–100 value into a pixel position, the inverse of setThumbX. Thumb 0 moves left
     * by value percent of a thumb width, and thumb 1 moves right by the remaining percent. So
     * value 0 puts thumb 0 at 0, and value 100 puts thumb 1 at usableWidth. Example with
     * usableWidth 500 and thumbWidth 20: value 50 gives thumb 0 position 250 − 10 = 240 and thumb
     * 1 position 250 + 10 = 260.
     */
    public void setThumbValue(int index, float value) {
        this.thumbs.get(index).value = value;
        List<Thumb> thumbs = this.thumbs;
        if(index < thumbs.size() && !thumbs.isEmpty()){
            Thumb thumb = thumbs.get(index);
            float p = thumb.value * (this.usableWidth) / 100;
            thumb.position = index == 0 ? p - ( thumb.value * this.thumbWidth / 100) : p + (this.thumbWidth * (100 - thumb.value) / 100);

        }
        invalidate();
    }

    public int getThumbWith() {
        return this.thumbs.size() > 0 ? this.thumbs.get(0).width : 0;
    }

    public List<Thumb> getThumbs(){
        return this.thumbs;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The shading is drawn first so the thumb bitmaps paint over it. Each band is frameHeight
        // tall and centred vertically within thumbHeight.
        if(!thumbs.isEmpty()) {
            for (Thumb thumb : thumbs) {
                if (thumb.index == 0) {
                    if (thumb.position > 0) {
                        // Shades from half a thumb width in to the centre of thumb 0; skipped
                        // while thumb 0 sits at 0.
                        canvas.drawRect(new Rect(
                                (int) (this.thumbWidth / 2),
                                (int) (this.thumbHeight - this.frameHeight)/2,
                                (int) (this.thumbWidth / 2 + thumb.position),
                                (int) (this.thumbHeight - this.frameHeight)/2 + this.frameHeight),
                                this.overlayPaint);
                    }
                } else {
                    if (thumb.position < this.usableWidth) {
                        // Shades from the centre of thumb 1 to half a thumb width before the right
                        // edge; skipped while thumb 1 is at the end.
                        canvas.drawRect(new Rect(
                                (int) (thumb.position + this.thumbWidth / 2),
                                (int) (this.thumbHeight - this.frameHeight)/2,
                                (int) (this.measuredWidth - this.thumbWidth / 2),
                                (int) (this.thumbHeight - this.frameHeight)/2 + this.frameHeight),
                                this.overlayPaint);
                    }
                }
            }
        }

        if(!thumbs.isEmpty()) {
            for (Thumb thumb : thumbs) {
                if (thumb.index == 0) {
                    // Left padding shifts thumb 0 right, and right padding shifts thumb 1 left.
                    canvas.drawBitmap(thumb.bitmap, thumb.position + getPaddingLeft(), getPaddingTop(), null);
                } else {
                    canvas.drawBitmap(thumb.bitmap, thumb.position - getPaddingRight(), getPaddingTop(), null);
                }
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int minWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        final int minHeight = getPaddingBottom() + getPaddingTop() + (int) this.thumbHeight;

        this.measuredWidth = View.resolveSizeAndState(minWidth, widthMeasureSpec, 1);

        int measuredHeight = View.resolveSizeAndState(minHeight, heightMeasureSpec, 1);

        setMeasuredDimension(this.measuredWidth, measuredHeight);

        // Thumb positions are reset only while needsLayout is set, so later measures keep the
        // existing pixel positions.
        this.usableWidth = this.measuredWidth - this.thumbWidth;

        // On the first measure only, thumb i gets value maxValue·i and position usableWidth·i.
        // Thumb 0 therefore starts at 0 and thumb 1 at 100. Listeners then get onInitialized for
        // activeIndex, which is 0 at that point.
        if (needsLayout) {

            for (int i = 0; i < this.thumbs.size(); i++) {
                Thumb thumb = this.thumbs.get(i);
                thumb.value = this.maxValue * i;
                thumb.position = this.usableWidth * i;
            }

            int index = activeIndex;
            float value = this.thumbs.get(index).value;
            if (listeners != null) {
                for (RangeSeekBarListener listener : listeners) {
                    listener.onInitialized(this, index, value);
                }
            }
            needsLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        float touchX = event.getX();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Tests each thumb's box, from position to position + thumbWidth. When both boxes
                // contain the touch, the later thumb, index 1, wins.
                int currentIndex = -1;
                if (!this.thumbs.isEmpty()) {
                    for (int i = 0; i < this.thumbs.size(); i++) {
                        float endMin = this.thumbs.get(i).position + this.thumbWidth;
                        if (touchX >= this.thumbs.get(i).position && touchX <= endMin) {
                            currentIndex = this.thumbs.get(i).index;
                        }
                    }
                }
                this.activeIndex = currentIndex;
                // Returning false on a miss declines the gesture, so no MOVE or UP events for it
                // arrive here.
                if (currentIndex == -1) {
                    return false;
                }

                Thumb currentThumb = this.thumbs.get(currentIndex);
                currentThumb.touchX = touchX;
                int index = this.activeIndex;
                float value = currentThumb.value;
                if (listeners != null) {
                    for (RangeSeekBarListener listener : listeners) {
                        listener.onStartTracking(this, index, value);
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:

                if (this.activeIndex == -1)
                    return false;

                currentThumb = this.thumbs.get(this.activeIndex);
                // Reports the value that setThumbX last computed for this thumb.
                notifyStopTracking(this, this.activeIndex, currentThumb.value);
                return true;

            case MotionEvent.ACTION_MOVE:

                Thumb thumb = this.thumbs.get(this.activeIndex);
                Thumb otherThumb = this.thumbs.get(this.activeIndex == 0 ? 1 : 0);

                // touchX is advanced only in the unclamped branches, so after a clamp the next
                // delta is still measured from the last free position.
                float dX = touchX - thumb.touchX;

                float newPosition = thumb.position + dX;

                if(this.activeIndex == 0) { // LEFT THUMB
                    // The left thumb's right edge may not pass the right thumb's left edge. For
                    // example, with thumb width 20 and the other thumb at 300, a new position of
                    // 285 snaps to 280.
                    if(newPosition + thumb.width >= otherThumb.position) { // collides with the other thumb
                        thumb.position = otherThumb.position - thumb.width;
                    } else if(newPosition <= 0) { // reached the left edge
                        thumb.position = 0;
                    } else {
                        // drag the other thumb along when the gap exceeds minDistance
                        if (otherThumb.position - (thumb.position + dX) > this.minDistance) {
                            // Pulls the other thumb to minDistance from the new position. It goes
                            // through setThumbX so listeners also hear about the other thumb.
                            otherThumb.position = thumb.position + dX + this.minDistance;
                            setThumbX(1, otherThumb.position);
                        }
                        thumb.position = thumb.position + dX;
                        thumb.touchX = touchX;
                    }
                } else { // RIGHT THUMB

                    // Mirrors the left case: the right thumb stops one thumb width right of the
                    // left thumb, and at usableWidth.
                    if(newPosition <= (otherThumb.position + otherThumb.width)) { // collides with the other thumb
                        thumb.position = otherThumb.position + thumb.width;
                    } else if(newPosition >= this.usableWidth) { // reached the right edge
                        thumb.position = this.usableWidth;
                    } else {
                        // drag the other thumb along when the gap exceeds minDistance
                        if (thumb.position + dX - otherThumb.position > this.minDistance) {
                            otherThumb.position = thumb.position + dX - this.minDistance;
                            setThumbX(0, otherThumb.position);
                        }
                        thumb.position = thumb.position + dX;
                        thumb.touchX = touchX;
                    }

                }

                // Call position updated

                setThumbX(this.activeIndex, thumb.position);

                invalidate();

                return true;
        }

        return false;
    }

    /**
     * Converts a pixel position into a 0–100 value and sends it through onPositionChanged. The raw
     * percentage, position·100/usableWidth, is corrected by the thumb-width share that
     * setThumbValue added, so the two methods nearly invert each other. Example with usableWidth
     * 500 and thumbWidth 20: thumb 0 at 240 gives 48 + 1.92 = 49.92, and thumb 1 at 260 gives 52 −
     * 1.92 = 50.08.
     */
    public final void setThumbX(int i, float position) {
        this.thumbs.get(i).position = position;

        if(i < this.thumbs.size() && !this.thumbs.isEmpty()) {
            Thumb thumb = this.thumbs.get(i);

            float newValue = (thumb.position * 100) / (this.usableWidth);
            float value = 0;

            if(i == 0) {
                value = (newValue * (this.thumbWidth) / 100) * 100 / this.usableWidth + newValue;
            } else { // RIGHT
                float widthProportional = this.thumbWidth * (100 - newValue) / 100;
                float valuePx = widthProportional * 100 / this.usableWidth;
                value = newValue - valuePx;
            }

            thumb.value = value;

            if (listeners != null) {
                for (RangeSeekBarListener listener : listeners) {
                    listener.onPositionChanged(this, i, value);
                }
            }
        }

        invalidate();

    }

    /**
     * Sends the supplied value to every listener's onPositionChanged without changing any thumb
     * state. It does nothing while listeners is null.
     */
    public final void notifyThumbValue(CustomVideoRangeSeekBar rangeVideoSeekBar, int index, float value) {
        if (listeners == null) {
            return;
        }
        for (RangeSeekBarListener listener : listeners) {
            listener.onPositionChanged(rangeVideoSeekBar, index, value);
        }
    }

    /**
     * Sends onStopTracking to each listener; a null list means nothing is sent.
     */
    public final void notifyStopTracking(CustomVideoRangeSeekBar rangeVideoSeekBar, int activeIndex, float value) {

        List<RangeSeekBarListener> listeners = this.listeners;

        if (listeners == null) {
            return;
        }

        for (RangeSeekBarListener listener : listeners) {
            listener.onStopTracking(rangeVideoSeekBar, activeIndex, value);
        }
    }


    /**
     * Each callback carries a thumb index (0 for left, 1 for right) and that thumb's value on the
     * 0–100 scale.
     */
    public interface RangeSeekBarListener {
        void onStopTracking(CustomVideoRangeSeekBar rangeVideoSeekBar,int activeIndex, float value);
        void onStartTracking(CustomVideoRangeSeekBar rangeVideoSeekBar,int activeIndex, float value);
        void onInitialized(CustomVideoRangeSeekBar rangeVideoSeekBar,int activeIndex, float value);
        void onPositionChanged(CustomVideoRangeSeekBar rangeVideoSeekBar, int activeIndex, float value);
    }
}
