/*
 * An EditText that picks the largest whole-pixel text size that still fits its area, using a
 * binary search between minTextSize and the requested textSize. autoFit works out the area inside
 * the compound padding and either reuses a size cached by text length or calls
 * findFittingTextSize. That method measures the text with textPaint through the AutoFitTextHolder
 * kept in textMeasurer. The setters for size, lines and single-line mode store the new value and
 * refit; the size setters also clear the cache. When the view grows to parentHeight minus 150,
 * onTextChanged caps its height, refits from a minimum of 10 and moves the attached SeekBar.
 */
package br.com.eltara.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatEditText;

import sticker.v2.AutoFitTextHolder;

/**
 * Text view that auto adjusts text size to fit within the view.
 */
public class AutoFitEditText extends AppCompatEditText {


    // Minimum text size for this text view    
    public Float minTextSize;
    /**
     * The requested size in pixels, because both setTextSize overrides convert to pixels. The
     * search treats it as an exclusive upper bound: with 40, the largest candidate is 39.
     */
    public float textSize;

    // Off screen paint used to measure text    
    public TextPaint textPaint;
    // If true, the text will be automatically resized     
    public boolean initialized = false;

    // Text view line spacing multiplier    
    public float lineSpacingMultiplier = 1.0f;
    // Text view additional line spacing    
    public float lineSpacingAdd = 0.0f;

    /**
     * Assigned with setSeekBar and moved by setSeekbarProgress; onTextChanged uses it once the
     * height limit is reached, so it has to be set before then.
     */
    public SeekBar seekBar;

    /**
     * Always the AutoFitTextHolder built in the constructor; findFittingTextSize casts it back to
     * that type to reach the paint and rectangle.
     */
    public final TextMeasurer textMeasurer;

    /**
     * Line limit used by the search: 1 selects single-line measuring, and -1 means no limit.
     */
    public int maxLines;

    // Cached values    
    public int layoutWidth;
    public int layoutHeight;
    public int parentWidth;
    public int parentHeight;

    /**
     * Origin-based rectangle whose right and bottom autoFit sets to the available area; a
     * candidate text rectangle must lie inside it to fit.
     */
    public final RectF textBounds = new RectF();
    /**
     * Maps text length to the fitted pixel size; the cache is cleared whenever the requested size,
     * the view size or the cache setting changes.
     */
    public final SparseIntArray sizeCache = new SparseIntArray();
    public boolean sizeCacheEnabled = true;
    /**
     * Constructor
     */
    public AutoFitEditText(Context context, AttributeSet attrs) {

        super(context, attrs, 0);

        // The field has no initializer, so a limit stored by a setter override during the super
        // constructor is kept; only 0 is turned into -1.
        if (maxLines == 0) maxLines = -1;

        textMeasurer = new AutoFitTextHolder(this);
        // 12sp in pixels; for example, with a scaled density of 2.0 this gives 24 px.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F,
                getResources().getDisplayMetrics());
        // Captures the size from XML attributes, already in pixels.
        textSize = getTextSize();

        // autoFit calls made during the super constructor returned early because this flag was
        // still false.
        initialized = true;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * @return the minimum size to use for autofit text
     */
    public Float getMinTextSize() {
        return minTextSize;
    }

    private void setSeekbarProgress(int textSize) {
        // Integer division happens before rounding, so this snaps down to steps of 5 offset by 10:
        // textSize 37 gives (27 / 5) * 5 = 25.
        int progress = Math.round((textSize - 10) / 5) * 5;
        seekBar.setProgress(progress);
    }

    /**
     * Interface to allow for pluggable text measurement
     */
    public interface TextMeasurer {

    }

    public final void autoFit() {
        if (!initialized) {
            // Do not auto-fit
            return;
        }

        // The minimum is rounded to whole pixels because the search works on integers.
        final int minTextSizeInt = Math.round(minTextSize);


        // Compound padding includes padding and any compound drawables, so this is the space the
        // text itself can use.
        layoutHeight = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        layoutWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        if (layoutWidth <= 0) {
            // Will be called again later if there's a layout change
            return;
        }

        textBounds.right = layoutWidth;
        textBounds.bottom = layoutHeight;
        final int textSizeInt = (int) textSize;
        final TextMeasurer measurer = textMeasurer;
        final int size;
        if (!sizeCacheEnabled) {
            size = findFittingTextSize(minTextSizeInt, textSizeInt, measurer, textBounds);
        } else {
            // Only the length keys the cache, so two different texts of the same length get the
            // same size until the cache is cleared.
            final String text = getText().toString();
            final int textLength = text == null ? 0 : text.length();
            final int cachedSize = sizeCache.get(textLength);
            // SparseIntArray.get returns 0 for a missing key, so 0 means nothing is cached yet.
            if (cachedSize != 0) {
                size = cachedSize;
            } else {
                size = findFittingTextSize(minTextSizeInt, textSizeInt, measurer, textBounds);
                sizeCache.put(textLength, size);
            }
        }
        // Calling super skips this class's setTextSize overrides; those would store the fitted
        // size as the new requested size, clear the cache and run autoFit again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // In PIXELS!!!!!        
    }

    /**
     * @param lineLimit the line limit to set
     */
    @Override
    public void setMaxLines(int lineLimit) {

        super.setMaxLines(lineLimit);
        maxLines = lineLimit;

        autoFit();
    }

    /**
     * Set the minimum text size to the given value
     *
     * @param minTextSize The minimum size to use for autofit text.
     */
    public void setMinTextSize(Float minTextSize, boolean inicioSet) {
        // Sizes below 10 are ignored.
        if (minTextSize >= 10) {
            this.minTextSize = minTextSize;
            // This goes through the setTextSize(float) override, so the requested size also
            // becomes minTextSize. For example, 20 makes the search range 20 to 19; the loop is
            // skipped and 20 is returned.
            setTextSize(minTextSize);
            autoFit();
        }
    }

    /**
     * Binary search over start to end - 1 that tracks the last size seen to fit. Tracing start 10,
     * end 20: mid 14 fits (lo 15); mid 17 is too big (hi 16, lastBest 16); mid 15 fits; mid 16
     * fits, so the result is 16.
     */
    public final int findFittingTextSize(int start, int end, TextMeasurer measurer, RectF textBounds) {
        // Binary search        
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;
        while (lo <= hi) {
            mid = (lo + hi) >>> 1;
            // Measures the text at the candidate size: -1 if it fits, 1 if it does not
            AutoFitTextHolder holder = (AutoFitTextHolder) measurer;
            // The candidate size goes on the offscreen paint, not the view, so measuring does not
            // change what is displayed.
            holder.editText.textPaint.setTextSize(mid);
            String text = holder.editText.getText().toString();
            int midValCmp = -1;
            // In single-line mode the text never wraps: the height is one line's font spacing and
            // the width is the whole text's width.
            if (holder.editText.getMaxLines() == 1) {
                holder.textRect.bottom = holder.editText.textPaint.getFontSpacing();
                holder.textRect.right = holder.editText.textPaint.measureText(text);
            } else {
                AutoFitEditText editText = holder.editText;
                // The text wraps at layoutWidth with the view's own line spacing, so the measured
                // height matches how the view would lay the text out.
                StaticLayout layout = new StaticLayout(text, editText.textPaint, editText.layoutWidth,
                        Layout.Alignment.ALIGN_NORMAL, editText.lineSpacingMultiplier, editText.lineSpacingAdd, true);
                // Going over the line limit counts as too big, with no need to compare rectangles.
                if (holder.editText.getMaxLines() != -1 && layout.getLineCount() > holder.editText.getMaxLines()) {
                    midValCmp = 1;
                } else {
                    holder.textRect.bottom = layout.getHeight();
                    int maxWidth = -1;
                    // The widest wrapped line gives the text's width.
                    for (int line = 0; line < layout.getLineCount(); line++) {
                        if (maxWidth < layout.getLineWidth(line)) {
                            maxWidth = (int) layout.getLineWidth(line);
                        }
                    }
                    holder.textRect.right = maxWidth;
                }
            }
            if (midValCmp < 0) {
                // Moving the rectangle to the origin makes contains compare sizes only, since
                // textBounds also starts at 0,0.
                holder.textRect.offsetTo(0.0F, 0.0F);
                if (!textBounds.contains(holder.textRect)) {
                    midValCmp = 1;
                }
            }
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }
        // Make sure to return last best         
        return lastBest;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached sizes depend on the view's area, so they are discarded on resize.
        sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        // autoFit below replaces both values with the measured size, unless it returns early
        // before initialization.
        layoutWidth = parentWidth - 50;
        layoutHeight = parentHeight - 50;
        autoFit();
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);

        layoutWidth = parentWidth - 50;
        layoutHeight = parentHeight - 50;
        // For example, a parent 1000 px high makes 850 the limit; a parent height of 150 or less
        // turns the check off.
        int maxHeight = parentHeight - 150;

        boolean bateuLimite = maxHeight > 0 && getHeight() >= maxHeight;

        if (bateuLimite) {
            minTextSize = 10f;  //Volta para o minTextSize
            super.setMaxHeight(maxHeight);      //Define o limite estrutural (usado na mudança de tam do texto)
            autoFit();
            //Ao fazer autofit, altero o minTextSize para o tamanho da fonte aceita pela caixa
            minTextSize = getTextSize();
            // The progress comes from the fitted size in pixels.
            setSeekbarProgress((int) getTextSize());
        }
    }

    public void setEnableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        // The cache is cleared either way, so sizes from before the change are not reused.
        sizeCache.clear();
        autoFit();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // This does not refit; the new spacing is used by the next search's StaticLayout.
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }

    /**
     * Set the lines of text in this EditText
     */
    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;
        autoFit();
    }


    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
    }

    /**
     * @param seekBar Atrela o seekbar correspondente ao fitText
     */
    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        autoFit();
    }

    @Override
    public void setTextSize(float size) {
        textSize = size;
        sizeCache.clear();
        autoFit();
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (textPaint == null) {
            // The measuring paint is created on the first call as a copy of the view's paint;
            // later calls only change its typeface.
            textPaint = new TextPaint(getPaint());
        }
        textPaint.setTypeface(tf);
        super.setTypeface(tf);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            // Leaving single-line mode removes the line limit.
            maxLines = -1;
        }
        autoFit();
    }

    @Override
    public void setTextSize(int unit, float size) {
        final Context c = getContext();
        final Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        // Any unit is converted to pixels; for example, 16 sp with a scaled density of 2.0 becomes
        // 32 px. Without a context, the system resources give the metrics.
        textSize = TypedValue.applyDimension(unit, size, r
                .getDisplayMetrics());
        sizeCache.clear();
        autoFit();
    }
}
