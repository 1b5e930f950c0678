/*
 * onResult is reached through SegmentationTransactor.analyze, which calls the analyzer built here.
 * It reads one mask byte per source pixel in row-major order and builds ARGB bitmaps, each with a
 * bounding rectangle. When a listener is set, it then locks the project and flags
 * tb_projeto.segmentationProcessed. Finally it saves each result through the renderer and records
 * it through SegmentationDao. Which images are built depends on whether labels is empty, and in
 * combined mode also on whether cachedBitmap is set.
 */
package app.segment.transact;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.talranix.eltara.core.beans.SegmentacaoProjeto;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.data.dao.SegmentationDao;
import app.segment.label.SegmentLabel;
import app.segment.render.SegmentationRenderer;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns analyzer masks into per-label bitmaps, or, with no labels given, into one combined bitmap
 * of every class but the background, then stores them for the listener's project.
 */
public class MlSegmentationTransactor extends SegmentationTransactor {

    /**
     * Built from the settings passed to the constructor; SegmentationTransactor.analyze calls it
     * directly.
     */
    public final MLImageSegmentationAnalyzer analyzer;

    /**
     * A non-empty array selects per-label masks; an empty one selects the single combined image.
     */
    public SegmentLabel[] labels;

    /**
     * Supplies the size and, in combined mode, the pixels; masks must hold exactly width × height
     * entries.
     */
    public Bitmap sourceBitmap;

    /**
     * When set, this must be a SegmentationRenderer.Listener, because onResult casts it. Null
     * skips all saving.
     */
    public SegmentCallback listener;
    /**
     * Used only in combined mode: when set, foreground pixels are taken from it instead of
     * fillValue.
     */
    public Bitmap cachedBitmap;

    /**
     * Color written to foreground pixels in combined mode when cachedBitmap is null; it starts as
     * opaque white.
     */
    public int fillValue;


    public MlSegmentationTransactor(MLImageSegmentationSetting options, Bitmap source, SegmentLabel[] labels) {
        analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(options);
        sourceBitmap = source;

        cachedBitmap = null;
        this.labels = labels;

        fillValue = Color.WHITE;
    }

    @Override
    public void onResult(@Nullable Bitmap bitmap, @NonNull Object result, @NonNull TransactorConfig config) {

        // The cast is unchecked, so analyze must hand over an MLImageSegmentation.
        MLImageSegmentation segmentation = (MLImageSegmentation) result;


        byte[] masks = segmentation.getMasks();
        // Returning here, like the recycled-bitmap check below, leaves the project unflagged and
        // saves nothing.
        if (masks == null) {
            Log.i("StillImageSegTransactor", "detection failed, none mask return");
            return;
        }

        if (sourceBitmap.isRecycled()) {
            return;
        }

        List<SegmentResult> resList = new ArrayList<>();

        if (labels.length > 0) {

            for (SegmentLabel l : labels) {

                // A fresh array for each label keeps one label's pixels out of another's mask.
                // Unmatched pixels stay 0, which is fully transparent.
                int[] pixels = new int[masks.length];

                int leftMin;
                int topMin;
                int rightMax;
                int bottomMax;

                // Bounds start inverted (left = width, top = height, right = bottom = 0) so that
                // the first matching pixel sets all four.
                leftMin = sourceBitmap.getWidth();

                topMin = sourceBitmap.getHeight();
                rightMax = 0;
                bottomMax = rightMax;

                boolean hasMask = false;
                for (int index = 0; index < masks.length; index++) {
                    // x holds the row and y the column: with width 100, index 250 gives x = 2 and
                    // y = 50. That is why left and right track y while top and bottom track x.
                    int x = index / sourceBitmap.getWidth();
                    int y = index % sourceBitmap.getWidth();

                    if (masks[index] == l.classId) {
                        hasMask = true;

                        pixels[index] = l.color;

                        leftMin = Math.min(y, leftMin);
                        rightMax = Math.max(y, rightMax);
                        topMin = Math.min(x, topMin);
                        bottomMax = Math.max(x, bottomMax);


                    } else {
                        pixels[index] = 0;
                    }

                }

                // right and bottom are the last matching column and row themselves, so a single
                // pixel at column 5, row 3 gives Rect(5, 3, 5, 3).
                Rect rect = new Rect(leftMin, topMin, rightMax, bottomMax);

                // A label with no matching pixel produces no result, so nothing is saved for it.
                SegmentMask mask = (hasMask) ? new SegmentMask(pixels, rect) : null;
                if (mask != null) {

                    // The stride equals the width, which matches the row-major layout of masks.
                    Bitmap newBitmap = Bitmap.createBitmap(mask.pixels, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getWidth()
                            , sourceBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    resList.add(new SegmentResult(newBitmap, mask.bounds, l));
                }
            }
        } else {
            SegmentMask mask = null;
            // With no cached image, foreground pixels become fillValue.
            if (cachedBitmap == null) {
                int[] pixels = new int[masks.length];

                int leftMin;
                int topMin;
                int rightMax;
                int bottomMax;

                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();

                int[] sourceList = new int[width * height];

                sourceBitmap.getPixels(sourceList, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight());

                leftMin = width;
                topMin = height;
                rightMax = 0;
                bottomMax = rightMax;

                for (int index = 0; index < masks.length; index++) {
                    int x = index / width;
                    int y = index % width;

                    boolean hasMask = false;
                    for (SegmentLabel l : SegmentLabel.values()) {
                        // The class id of any non-BACKGROUND label counts as foreground. A byte
                        // that matches no label, or BACKGROUND's 0, keeps the source pixel.
                        if (l != SegmentLabel.BACKGROUND && l.classId == masks[index]) {
                            hasMask = true;
                            break;
                        }
                    }
                    if (hasMask) {
                        leftMin = Math.min(y, leftMin);
                        rightMax = Math.max(y, rightMax);
                        topMin = Math.min(x, topMin);
                        bottomMax = Math.max(x, bottomMax);

                        pixels[index] = this.fillValue;
                    } else {
                        pixels[index] = sourceList[index];
                    }

                }
                // With no foreground at all the rect stays inverted, as Rect(width, height, 0, 0),
                // and is still stored.
                Rect rect = new Rect(leftMin, topMin, rightMax, bottomMax);

                mask = new SegmentMask(pixels, rect);
            } else {
                // A recycled cache ends processing before anything is flagged or saved.
                if (cachedBitmap.isRecycled()) {
                    return;
                }
                // Rescales the cache to the source size when the two differ: a 50 × 40 cache and a
                // 100 × 80 source give scale factors of 2 and 2.
                if (cachedBitmap != null && !(cachedBitmap.getHeight() == sourceBitmap.getHeight()
                        && cachedBitmap.getWidth() == sourceBitmap.getWidth())) {
                    float scaleWidth = ((float) sourceBitmap.getWidth()) / cachedBitmap.getWidth();
                    float scaleHeight = ((float) sourceBitmap.getHeight()) / cachedBitmap.getHeight();

                    Matrix resizedMatrix = new Matrix();
                    resizedMatrix.postScale(scaleWidth, scaleHeight);

                    // Replaces the field, so later calls reuse the resized copy.
                    this.cachedBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), resizedMatrix, true);
                }

                int[] pixels = new int[masks.length];
                int leftMin;
                int topMin;
                int rightMax;
                int bottomMax;
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();

                int[] sourceList = new int[width * height];
                int[] newSourceList = new int[width * height];

                sourceBitmap.getPixels(sourceList, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight());
                if (cachedBitmap != null) {
                    // Reads using the source's width and height, which relies on the resize above
                    // to make the cache match.
                    cachedBitmap.getPixels(newSourceList, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                }

                leftMin = width;
                topMin = height;
                rightMax = 0;
                bottomMax = rightMax;

                for (int index = 0; index < masks.length; index++) {
                    int x = index / width;
                    int y = index % width;
                    boolean hasMask = false;
                    for (SegmentLabel l : SegmentLabel.values()) {
                        if (l != SegmentLabel.BACKGROUND && l.classId == masks[index]) {
                            hasMask = true;
                            break;
                        }
                    }
                    if (hasMask) {
                        leftMin = Math.min(y, leftMin);
                        rightMax = Math.max(y, rightMax);
                        topMin = Math.min(x, topMin);
                        bottomMax = Math.max(x, bottomMax);


                        // Foreground comes from the cache and everything else from the source, so
                        // the two images are joined along the mask.
                        pixels[index] = newSourceList[index];
                    } else {
                        pixels[index] = sourceList[index];
                    }

                }
                Rect rect = new Rect(leftMin, topMin, rightMax, bottomMax);

                mask = new SegmentMask(pixels, rect);
            }
            Bitmap newBitmap = Bitmap.createBitmap(mask.pixels, 0, sourceBitmap.getWidth(),
                    sourceBitmap.getWidth()
                    , sourceBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // The combined result carries no label.
            resList.add(new SegmentResult(newBitmap, mask.bounds, null));
        }

        // Without a listener, the bitmaps built above are discarded.
        if (this.listener != null) {
            SegmentationRenderer.Listener l = (SegmentationRenderer.Listener) listener;

            // The lock and the flag below are set before any file is written. They therefore hold
            // even when every save fails and even when resList is empty.
            l.renderer.project.locked = true;
            SQLiteOpenHelper helper = DatabaseHelper.getInstance();
            long projectId = l.renderer.project.id;
            // mark the project's segmentation as processed
            synchronized (ProjectDao.class) {
                ContentValues values = new ContentValues();
                values.put("segmentationProcessed", 1);
                helper.getWritableDatabase().update("tb_projeto", values, "id = ?", new String[]{String.valueOf(projectId)});
            }

            for (SegmentResult segmentResult : resList) {
                // Each result is saved and recorded on its own. An IOException is reported to
                // Crashlytics and the loop moves on to the next result.
                try {
                    Log.i("INFO", "ML Segmentation:" + segmentResult.label.name());
                    FirebaseCrashlytics.getInstance().log("ML Segmentation:" + segmentResult.label.name());
                    File file = l.renderer.saveMask(segmentResult);
                    // Records the saved file's Uri, the label name and the bounds for this
                    // project, passing -1 as the id.
                    SegmentacaoProjeto segmentacaoProjeto = new SegmentacaoProjeto(-1L, l.renderer.project.id, segmentResult.label.name(), Uri.fromFile(file), segmentResult.bounds);
                    SegmentationDao.getInstance().insertSegmentation(segmentacaoProjeto);
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Pairs a pixel array with the bounding box of its matching pixels until it is turned into a
     * bitmap.
     */
    public class SegmentMask {
        public int[] pixels;
        public Rect bounds;

        public SegmentMask(int[] pixels, Rect bounds) {
            this.pixels = pixels;
            this.bounds = bounds;
        }
    }
}
