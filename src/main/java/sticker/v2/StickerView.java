package sticker.v2;

import android.graphics.PointF;
import android.graphics.RectF;

import app.sticker.model.Sticker;

import com.talranix.eltara.core.beans.IBean;

/**
 * Shared contract for sticker views, covering transform, alpha, edit mode, mask and animation
 * control.
 */
public interface StickerView {
    void startAnimation(float f);

    boolean isInEdit();

    void setTransform(float f, float f2, float f3, float f4);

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

    void invalidate();

    void setCurrentAlpha(int i);

    void setDtoHolder(IBean iBean);

    void setInEdit(boolean z);

    void setMask(String str);

    void setTranslationX(float f);

    void setTranslationY(float f);

    void setViewScale(float f);

    void stop();
}
