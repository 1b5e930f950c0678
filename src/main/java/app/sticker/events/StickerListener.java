package app.sticker.events;

import app.ui.gallery.StickerOptions;

/**
 * Events sticker from adapter.
 *
 */
public interface StickerListener {

  /**
   * bind sticker info.
   *
   * @param index index position
   * @param option The sticker BO
   */
  void bind(int index, StickerOptions.OverlayViewHolder option);

  /**
   * Removes the sticker at the given adapter position.
   */
  void delete(int index);

  /**
   * swap position.
   *
   * @param positionTarget position target
   * @param targe item
   * @param draggedPosition position dragged
   * @param dragged item
   */
  void swap(int positionTarget, StickerItem targe, int draggedPosition, StickerItem dragged);


  /**
   * Raises the sticker at the given position above the others.
   */
  void moveToFront(int index);
}
