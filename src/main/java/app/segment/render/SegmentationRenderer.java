/*
 * Saves, reloads and composites per-label segmentation masks for one project, and starts
 * segmentation of a bitmap. runSegmentation hands the bitmap to an MlSegmentationTransactor whose
 * listener is this renderer's Listener. That transactor's result handler then calls saveMask for
 * each mask it builds. Masks are stored as PNG files named after their label in the project's
 * segmentation folder. loadMask and drawSegments read them back at the renderer's width and
 * height.
 */
package app.segment.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;

import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.talranix.eltara.core.beans.Projeto;

import app.media.BitmapUtils;
import app.media.VideoFileUtils;
import app.segment.label.SegmentLabel;
import app.segment.transact.MlSegmentationTransactor;
import app.segment.transact.SegmentCallback;
import app.segment.transact.SegmentResult;

import java.io.File;
import java.io.IOException;

public class SegmentationRenderer {

    public Projeto project;

    public Context context;

    /**
     * Takes its size from the project's bitmap. When there is none, it calls loadImageBounds and
     * uses imageWidth and imageHeight instead.
     */
    public SegmentationRenderer(Context applicationContext, Projeto p) {
        this.context = applicationContext;
        this.project = p;

        Bitmap bitmap = p.bitmap;
        if (bitmap == null) {
            p.loadImageBounds();
            this.width = p.imageWidth;
        } else {
            this.width = bitmap.getWidth();
        }
        if (bitmap == null) {
            p.loadImageBounds();
            this.height = p.imageHeight;
        } else {
            this.height = bitmap.getHeight();
        }

    }

    /**
     * The given size is used both to decode masks in loadMask and to scale the base image in
     * drawSegments.
     */
    public SegmentationRenderer(Context applicationContext, Projeto p, int width, int height) {
        this.context = applicationContext;
        this.project = p;
        this.width = width;
        this.height = height;
    }

    public int width;
    public int height;

    /**
     * Writes the layer's bitmap to projects/<project id>/segmentation/<LABEL>.png, for example
     * projects/7/segmentation/HUMAN.png, and returns that file.
     */
    public File saveMask(SegmentResult layer) throws IOException {

        File projDir = VideoFileUtils.getOrCreateDir(this.context, "projects/" + project.id + "/segmentation");
        File pngFile = new File(projDir, layer.label.name() + ".png");
        BitmapUtils.saveAsPng(layer.bitmap, pngFile);
        return pngFile;
    }

    /**
     * Returns null when no mask was saved for this label, so callers must skip it.
     */
    public Bitmap loadMask(SegmentLabel label) {
        File projDir = VideoFileUtils.getOrCreateDir(this.context, "projects/" + project.id + "/segmentation");
        File pngFile = new File(projDir, label.name() + ".png");
        if (pngFile.exists()) {
            Uri fileUri = Uri.fromFile(pngFile);
            return BitmapUtils.decodeScaled(fileUri, width, height);
        } else {
            return null;
        }
    }

    /**
     * Scales base to width × height, then draws each saved mask in SegmentLabel declaration order.
     * A later label such as MOUNTAIN paints over an earlier one where both cover a pixel. Mask
     * pixels left at 0 are transparent, so the base shows through.
     */
    public Bitmap drawSegments(Bitmap base) {
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(base, width, height, true);
        Canvas canvas = new Canvas(scaleBitmap);
        Paint paint = new Paint();

        for (SegmentLabel label : SegmentLabel.values()) {
            Bitmap bmp = loadMask(label);
            if (bmp != null) {
                canvas.drawBitmap(bmp, 0, 0, paint);
            }
        }

        return scaleBitmap;
    }

    /**
     * Segments every class except BACKGROUND. With asyncMode false, analyze runs inline, so the
     * masks are saved and recorded before this method returns.
     */
    public void runSegmentation(Bitmap bitmap) {

        SegmentLabel[] labels = new SegmentLabel[]{
                SegmentLabel.HUMAN,
                SegmentLabel.SKY,
                SegmentLabel.WATER,
                SegmentLabel.SAND,
                SegmentLabel.BUILD,
                SegmentLabel.CAT,
                SegmentLabel.FLOWER,
                SegmentLabel.FOOD,
                SegmentLabel.GRASS,
                SegmentLabel.MOUNTAIN
        };

        MLImageSegmentationSetting options = new MLImageSegmentationSetting.Factory()
                .setAnalyzerType(1)
                .setExact(true)
                .setScene(1)
                .create();


        MlSegmentationTransactor transact = new MlSegmentationTransactor(options, bitmap, labels);
        transact.listener = new Listener();
        transact.asyncMode = false;

        MLFrame frame =
                new MLFrame.Creator().setBitmap(bitmap).create();


        transact.analyze(bitmap, frame, null);
    }

    /**
     * Lets the transactor reach this renderer: onResult casts its listener to this type to get the
     * project and call saveMask.
     */
    public class Listener implements SegmentCallback {
        public final SegmentationRenderer renderer = SegmentationRenderer.this;
    }
}
