/*
 * Contract for a sticker placed in the editor: it sets a center, scale and rotation, hit-tests
 * points, reports size and bounds, and controls alpha, edit mode, mask, view scale and
 * translation. It also starts and stops the frame animation.
 */
package sticker.v2;

import android.graphics.PointF;
import android.graphics.RectF;

import app.sticker.model.Sticker;

import com.talranix.eltara.core.beans.IBean;

public interface StickerView {
    void startAnimation(float speedFactor);

    boolean isInEdit();

    void setTransform(float x, float y, float scale, float rotation);

    boolean containsPoint(PointF pointF);

    Sticker getConfig();

    int getCurrentAlpha();

    float getCurrentRotation();

    float getCurrentScale();

    IBean getDtoHolder();

    float getOverlayHeight();

    float getOverlayWidth();

    RectF getRect();

    float getXCenter();

    float getYCenter();

    /**
     * Matches View.invalidate, so a View subclass such as BaseStickerView satisfies it without
     * extra code.
     */
    void invalidate();

    void setCurrentAlpha(int alpha);

    void setDtoHolder(IBean iBean);

    void setInEdit(boolean inEdit);

    void setMask(String text);

    void setTranslationX(float translationX);

    void setTranslationY(float translationY);

    void setViewScale(float viewScale);

    void stop();
}
