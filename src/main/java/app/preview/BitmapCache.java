package app.preview;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

  public LruCache<String, Bitmap> cache;

  public BitmapCache() {

    // Use 1/8th of the maximum heap, in kilobytes, for this memory cache.
    final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;

    cache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      public int sizeOf(String key, Bitmap bitmap) {
        // The cache size will be measured in kilobytes rather than number
        // of items.
        return bitmap.getByteCount() / 1024;
      }
    };
  }

  public Bitmap getBitmap(String key) {
    return cache.get(key);
  }

}
