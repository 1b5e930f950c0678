/*
 * Sticker whose frames are decoded by index from the folder in config.urlFolder through
 * VideoFileUtils. Any exception gives null, which the base tick treats as a skipped frame. Its
 * type is VIDEO whenever a config is set, and null otherwise.
 */
package sticker.v2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import app.sticker.model.StickerContent;
import app.sticker.model.VideoSticker;

import app.media.VideoFileUtils;

import java.io.File;

public class VideoStickerView extends BaseStickerView {

    public VideoStickerView(Context context, VideoSticker config, boolean flipVertical, boolean flipHorizontal) {
        super(context, config);
        // Runs after the base constructor has fitted frame 0, so applyFlip flips that bitmap and
        // clears the frame cache.
        applyFlip(flipVertical, flipHorizontal);
    }

    @Override
    @Nullable
    public StickerContent.StickerType getType() {
        return this.getConfig() == null ? null : StickerContent.StickerType.VIDEO;
    }

    @Override
    public Bitmap decodeFrame(int frameIndex) {
        try {
            String path = this.getConfig().urlFolder;
            File folder = new File(path);


            return VideoFileUtils.getScaledFrame(frameIndex, folder);
        }catch (Exception ex) {

        }
        return null;
    }

    @Override
    public VideoSticker getConfig() {
        return (VideoSticker)super.getConfig();
    }
}
