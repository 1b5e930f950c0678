/*
 * Base sticker configuration on top of TransformConfig. It holds coordinate pairs for each kind of
 * motion and a random UUID identifier. Inherited transform values are exposed only when the
 * related coordinate pair is valid. createMotionEffect builds an OverlayMotionEffect from the pair
 * chosen by the animation type.
 */
package app.sticker.model;

import com.talranix.eltara.core.beans.OverlayMotionEffect;

import app.preview.TransformConfig;
import app.model2.AnimationType;

import java.util.UUID;

/**
 * configurações gerais do sticker
 *
 */
public abstract class Sticker extends TransformConfig implements StickerContent {



  public float rotation;
  public boolean locked;
  public int layer = 0;

  public String urlFolder;

  public String text;

  public float pivot = 0.5f;

  public int startX;
  public int startY;

  public int overlayX;
  public int overlayY;

  public int anchorX;
  public int anchorY;

  public int skyX;
  public int skyY;

  public int endX;
  public int endY;

  public String imageName;
  public int duration;

  public boolean flipped;


  public final String identifierId;

  public Sticker(float width, float height) {
    super(width, height);


    // Random per instance; VideoSticker bases equality and hashing on it.
    this.identifierId = UUID.randomUUID().toString();
  }


  public OverlayMotionEffect createMotionEffect(long validity, AnimationType animationType) {

    // Mapping by ordinal: 0 anchor, 1 overlay, 2 sky, 3 end, 4 start; any other ordinal returns
    // null. Reordering AnimationType changes this mapping.
    switch (animationType.ordinal()) {

      case 4:
        return new  OverlayMotionEffect(-1, validity, animationType.name(), startX, startY);
      case 3:
        return new  OverlayMotionEffect(-1, validity, animationType.name(), endX, endY);
      case 0:
        return new  OverlayMotionEffect(-1, validity, animationType.name(), anchorX, anchorY);



      case 2:
        return new OverlayMotionEffect(-1, validity, animationType.name(), skyX, skyY);

      case 1:
        return new OverlayMotionEffect(-1, validity, animationType.name(), overlayX, overlayY);

    }
    return null;

  }


  /**
   * Zero and NaN are invalid; the int coordinates are widened to float before the check.
   */
  private boolean isValidValue(float value) {
    return Float.compare(value ,0f ) != 0  && !Float.isNaN(value);
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }



  /**
   * Sums transX when the sky pair is valid and shakeX when the anchor pair is valid. Example: skyX
   * 10 with skyY 0 leaves transX out.
   */
  public float getWidth() {

    float result = 0;

    if (isValidValue(skyX) && isValidValue(skyY)) {
      result += getTransX();
    }

    if (isValidValue(anchorX) && isValidValue(anchorY)) {
      result += getShakeX();
    }


    return result;
  }

  public float getHeight() {

    float result = 0;

    if (isValidValue(endX) && isValidValue(endY)) {
      result += getTransY();
    }

    if (isValidValue(anchorX) && isValidValue(anchorY)) {
      result += getShakeY();
    }
    return result;
  }

  /**
   * True when overlayX is not 50 and overlayY is nonzero; for example, overlayX 0 with overlayY 5
   * gives true.
   */
  public boolean hasOverlay() {

    return (Float.compare(overlayX,50f) != 0 && !Float.isNaN(overlayX))
        && isValidValue(overlayY);
  }

  /**
   * Returns the inherited rotation only when both start coordinates are nonzero; otherwise 0.
   */
  @Override
  public float getRotate() {

    float result = 0;
    if (isValidValue(startX) && isValidValue(startY)) {
      result += super.getRotate();
    }
    return result;
  }
}
