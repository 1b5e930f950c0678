package app.sticker.model;

import androidx.annotation.Nullable;

/**
 * Common contract for everything that can be placed as a sticker.
 */
public interface StickerContent {

  /**
   * retorna o tipo de Sticker.
   *
   * @return StickerType
   */
  @Nullable
  StickerType getType();

  /**
   * auxiliar enumerator holding sticker types.
   *
   */
  enum StickerType {
    /**
     * Each concrete sticker returns one of these from getType().
     */
    IMAGE, TEXT, VIDEO
  }

}
