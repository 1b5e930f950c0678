/*
 * Sticker that shows a bitmap already rendered into its TextStickerConfig. decodeFrame ignores the
 * index, so each animation tick refits the same bitmap.
 */
package sticker.v2;

import android.content.Context;
import android.graphics.Bitmap;

import app.sticker.model.StickerContent;
import br.com.eltara.configs.TextStickerConfig;

public class TextStickerView extends BaseStickerView {

    public TextStickerView(Context context, TextStickerConfig config) {
        super(context, config);
    }

    @Override
    public StickerContent.StickerType getType() {
        return this.getConfig().getType();
    }

    @Override
    public Bitmap decodeFrame(int frameIndex) {
        return this.getConfig().bitmap;
    }

    @Override
    public TextStickerConfig getConfig() {
        return (TextStickerConfig)super.getConfig();
    }
}
