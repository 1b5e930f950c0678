/*
 * Video sticker carrying a folder URL, a rotation and a duration, typed VIDEO. Equality and
 * hashing use only identifierId, a random value set for each instance.
 */
package app.sticker.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * configuracoes de stickers de video.
 *
 */
public class VideoSticker extends Sticker {



  public VideoSticker(String urlFolder, float w, float h, float r, int d) {
    super(w, h);
    this.urlFolder = urlFolder;
    this.rotation = r;
    this.duration = d;
  }


  @NonNull @Override public StickerType getType() {
    return StickerType.VIDEO;
  }

  @Override public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    VideoSticker imageStickerConfig = (VideoSticker) obj;
    return identifierId.equals(imageStickerConfig.identifierId);
  }

  @Override public int hashCode() {
    return identifierId.hashCode();
  }

  @Override public String toString() {
    return "VideoImageStickerConfig{" + "urlFolder='" + urlFolder + '\''
        + ", identifierId='" + identifierId + '\'' + '}';
  }
}
