/*
 * Sticker whose pixels come from an image file. Every frame index yields the same decode of
 * config.imageName, and when that decode fails or throws, the config's drawable, converted to a
 * bitmap, is used instead.
 */
package sticker.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.sticker.model.ImageSticker;

import app.media.BitmapUtils;

import java.io.File;

public class FileStickerView extends BaseStickerView {


    public FileStickerView(Context context, ImageSticker imageModel) {
        super(context, imageModel);
    }

    private Bitmap getFrame() {
        Bitmap result = null;

        try {
            String path = this.getConfig().imageName;
            File file = new File(path);


            // Any exception, such as a null path reaching new File, is swallowed and leaves the
            // result null.
            result = BitmapFactory.decodeFile(file.getPath());
        }catch (Exception ex) {

        }
        return result;
    }

    @Override
    public Bitmap decodeFrame(int frameIndex) {
        Bitmap result = this.getFrame();
        if(result == null) {
            result = BitmapUtils.drawableToBitmap(this.getConfig().drawable);
        }
        return result;
    }

    /**
     * Narrows the config type; a config that is not an ImageSticker throws ClassCastException.
     */
    @Override
    public ImageSticker getConfig() {
        return (ImageSticker)super.getConfig();
    }
}
