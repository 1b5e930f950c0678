package app.sticker.events;

import android.graphics.drawable.Drawable;

/**
 * Sticker Item.
 *
 */
public class StickerItem  {

  public Drawable drawable;
  public int layer;
  public int order;
  /**
   * Starts unselected; order keeps its default of 0 until assigned.
   */
  public boolean selected = false;
  public int textColor;
  public int backgroundColor;



  public StickerItem(int layer, Drawable drawable) {
    this.layer = layer;
    this.drawable = drawable;
  }


}
