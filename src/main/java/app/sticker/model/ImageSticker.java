/*
 * Image sticker that takes its base size from the drawable's minimum width and height, and reports
 * its type as IMAGE.
 */
package app.sticker.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * configuracoes de stickers de imagem.
 *
 */
public class ImageSticker extends Sticker {

  public Drawable drawable;

  public ImageSticker(@NonNull Drawable dr) {
    super(dr.getMinimumWidth(), dr.getMinimumHeight());

    this.drawable = dr;
  }

  @NonNull
  @Override public StickerType getType() {
    return StickerType.IMAGE;
  }

}
