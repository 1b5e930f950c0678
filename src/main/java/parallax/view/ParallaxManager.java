/*
 * Keeps a project's parallax layers as PNG files and edits them through temp copies in the cache
 * directory, then copies them back to the project folder. It also makes an AI layer by running a
 * downloaded model over the project image. The constructor copies every layer into temp.
 * loadLayer, drawLayer and renderPreview read the temp files, saveLayer writes them, and
 * moveTempLayer copies them back to the project folder. The static downloadModel and loadLastModel
 * fetch the model and set modelFile, which generateImage needs before it does anything.
 * generateImage scales the image to 640x384, runs the model, turns its output into pixels on
 * several threads, scales the result back and stores it as both AI and AI_BKP.
 */
package parallax.view;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions;
import com.google.firebase.ml.common.modeldownload.FirebaseModelManager;
import com.google.firebase.ml.custom.FirebaseCustomRemoteModel;
import com.talranix.eltara.core.beans.Projeto;

import app.imaging.BitmapBlurHelper;
import parallax.mapping.ImageBuffers;
import parallax.mapping.segmentation.ColorMapper;
import parallax.mapping.segmentation.Precision;
import parallax.mapping.segmentation.ResolutionSize;
import parallax.mapping.segmentation.SegmentationModel;
import app.media.BitmapUtils;
import app.media.VideoFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;
import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * One instance serves one project. The temp folder it uses carries no project id, so building a
 * manager overwrites whatever temp layers another manager left there.
 */
public class ParallaxManager {

    /**
     * Identifies a layer. Its name() is also its PNG file name, so renaming a constant changes
     * which file is read.
     */
    public enum Layer {
        FRONT(Color.parseColor("#611b70"), Color.parseColor("#EEEEEE")), MIDDLE(Color.parseColor("#94C11E"), Color.parseColor("#AAAAAA")),
        FAR(Color.parseColor("#01A5C8"), Color.parseColor("#777777")), BACKGROUND(Color.parseColor("#E72E4D"), Color.parseColor("#444444")),
        AI(Color.parseColor("#000000"), Color.parseColor("#000000")), AI_BKP(Color.parseColor("#000000"), Color.parseColor("#000000"));

        public int color;
        /**
         * tintColor replaces the layer's colors in drawLayer when tinting is on, and the layer
         * keeps its alpha.
         */
        public int tintColor;

        private Layer(@ColorInt int color, @ColorInt int tintColor) {
            this.color = color;
            this.tintColor = tintColor;
        }

    }

    /**
     * Holds the bitmaps, model, runner, transform and color mapper for one generateImage call;
     * each call replaces them.
     */
    public ImageBuffers mapper;
    /**
     * paint draws each layer in drawLayer; the constructor sets blendPaint to fill with SRC_OVER.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Projeto project;

    /**
     * Layers whose copy into temp threw an IOException. moveTempLayer checks this set so that a
     * failed copy is not taken as the layer having been deleted.
     */
    private final Set<Layer> failedTempCopies = EnumSet.noneOf(Layer.class);

    public ParallaxManager(Context activity, Projeto project){

        this.project = project;
        blendPaint.setStyle(Paint.Style.FILL);
        blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // Runs before any edit so that temp holds this project's layers. A layer with no project
        // file ends up with no temp file, because copyLayerToTemp deletes the old one first.
        copyAllLayersToTemp(activity);
        mapper = new ImageBuffers();
    }

    public static File modelFile;
    /**
     * Shared by all instances. It is set while a download is running and cleared by the failure,
     * cancel or complete callback.
     */
    public static boolean downloading = false;
    public static OnCompleteListener<Void> downloadListener;
    public static void downloadModel(final boolean requireWifi, @NonNull final OnCompleteListener<Void> listener) {
        // The listener is stored before the in-flight check. A second caller therefore replaces
        // the first listener, and only the latest listener hears when the running download ends.
        downloadListener = listener;
        Log.i("PARALLAX","Downloading Model");
        if(downloading) {
            Log.i("PARALLAX","Already Downloading Model");
            return;
        }
        downloading = true;
        final FirebaseCustomRemoteModel cloudSource = new FirebaseCustomRemoteModel.Builder("zoemap").build();

        FirebaseCrashlytics.getInstance().log("Downloading Model");

        FirebaseModelManager modelManager = FirebaseModelManager.getInstance();
        FirebaseModelDownloadConditions.Builder conditionsBuilder = new FirebaseModelDownloadConditions.Builder();
        if (requireWifi) {
            conditionsBuilder.requireWifi();
        }
        FirebaseModelDownloadConditions conditions = conditionsBuilder.build();
        Task<Void> downloadTask = modelManager.download(cloudSource, conditions);

        downloadTask
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log("Downloading Model Failure: "+e.getMessage());
                        Log.i("PARALLAX","Downloading Model Failure: "+e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        downloading = false;
                    }
                }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.i("PARALLAX","Downloading Model Canceled");
                FirebaseCrashlytics.getInstance().log("Downloading Model Canceled");
                downloading = false;
            }
        })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    // The complete callback also fires after a failure or a cancellation, so the
                    // listener hears every outcome and has to check task.isSuccessful() itself.
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i("PARALLAX","Downloading Model Complete: "+task.isSuccessful());
                        FirebaseCrashlytics.getInstance().log("Downloading Model Complete");
                        downloading = false;
                        if(downloadListener!=null){
                            downloadListener.onComplete(task);
                        }
                    }
                });
    }

    /**
     * Looks up the latest downloaded file for the same remote model name and stores it in
     * modelFile before notifying the listener. generateImage depends on this having run.
     */
    public static void loadLastModel(@NonNull final OnCompleteListener<File> listener){
        Log.i("PARALLAX","Loading Last Model");
        final FirebaseCustomRemoteModel cloudSource = new FirebaseCustomRemoteModel.Builder("zoemap").build();
        FirebaseModelManager modelManager = FirebaseModelManager.getInstance();
        Task<File> latestModelTask = modelManager.getLatestModelFile(cloudSource);
        latestModelTask
                .addOnCompleteListener(
                        new OnCompleteListener<File>() {
                            @Override
                            public void onComplete(@NonNull Task<File> task) {
                                // A failed lookup sets modelFile to null, so generateImage returns
                                // with no output until a later lookup succeeds.
                                modelFile = task.isSuccessful() ? task.getResult() : null;
                                Log.i("PARALLAX","Loading Last Model Complete: "+task.isSuccessful()+" - "+(modelFile!=null));
                                listener.onComplete(task);
                            }
                        });
    }

    /**
     * Decodes the layer's temp file at project size and draws it at the origin; a missing temp
     * file draws nothing. With applyTint, SRC_IN fills the decoded bitmap with tintColor only
     * where it already has alpha, so the layer shows as a flat silhouette. applyTint must not be
     * null, since the if unboxes it.
     */
    public final void drawLayer(@NonNull Context context, @NonNull Canvas canvas, @NonNull Layer layer, Boolean applyTint){
        Bitmap bitmap = loadLayer(context,layer);
        if(bitmap!=null){
            if(applyTint){
                new Canvas(bitmap).drawColor(layer.tintColor, PorterDuff.Mode.SRC_IN);
            }
            canvas.drawBitmap(bitmap,0,0,paint);
        }
    }

    /**
     * Returns silently when loadLastModel has not produced a model file. The image is stretched to
     * 640x384 whatever its aspect ratio, and the result is stretched back to the original width
     * and height before it is saved.
     */
    public void generateImage(Context context, float blur) throws Exception {
        Log.i("PARALLAX","Genarating Image Model");
        if(modelFile==null) {
            Log.i("PARALLAX","Model Not Found");
            return;
        }

        Bitmap bitmap = project.bitmap;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        ResolutionSize resolution = ResolutionSize.RES5;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 640, 384, true);

        mapper.source = scaledBitmap;
        mapper.cropped = Bitmap.createBitmap(640, 384, Bitmap.Config.ARGB_8888);
        mapper.output = Bitmap.createBitmap(640, 384, Bitmap.Config.ARGB_8888);
        // A new model and runner are built on every call. Runner 0 is prepared for the same
        // resolution that is later passed to run.
        mapper.model = new SegmentationModel(context, resolution, modelFile);
        mapper.runner = mapper.model.runners.get(0);
        mapper.runner.prepare(resolution);
        ColorMapper colorMapper = new ColorMapper(blur, true);
        mapper.colorMapper = colorMapper;
        // 983040 equals 640 × 384 × 4, four times the pixel count. setPixels below reads only the
        // first 245760 entries.
        colorMapper.pixels = new int[983040];
        // The mapper is marked prepared here, so the check after run never throws on this path.
        colorMapper.prepared = true;

        // Transform that fits the source frame into the 640x384 model input
        int sourceWidth = mapper.source.getWidth();
        int sourceHeight = mapper.source.getHeight();
        Matrix matrix = new Matrix();
        // Traced for the 640x384 source: translate by (-320, -192); rotate 360 degrees, which
        // leaves points in place; transpose is false because (360 + 90) % 180 is 90; no scaling,
        // since the sizes already match; then translate by (320, 192). The net effect draws the
        // scaled image into cropped unchanged.
        matrix.postTranslate(-sourceWidth / 2.0f, -sourceHeight / 2.0f);
        matrix.postRotate(360);
        boolean transpose = (Math.abs(360) + 90) % 180 == 0;
        int inWidth = transpose ? sourceHeight : sourceWidth;
        int inHeight = transpose ? sourceWidth : sourceHeight;
        if (inWidth != 640 || inHeight != 384) {
            // For any other size, the larger ratio makes the image cover the whole frame and the
            // overflow is cropped. For example, 1280x720 gives max(0.5, 0.533) = 0.533.
            float scale = Math.max((float) 640 / inWidth, (float) 384 / inHeight);
            matrix.postScale(scale, scale);
        }
        matrix.postTranslate(640 / 2.0f, 384 / 2.0f);
        mapper.transform = matrix;
        new Canvas(mapper.cropped).drawBitmap(mapper.source, mapper.transform, null);

        // The model runs on cropped at half precision and returns a float buffer, which the
        // ColorMapper workers turn into pixels.
        FloatBuffer buffer = mapper.runner.run(mapper.cropped, resolution, Precision.HALF);
        int threadCount = ImageBuffers.THREAD_COUNT;
        if (!colorMapper.prepared) {
            throw new RuntimeException("ColorMapper is not prepared.");
        }
        ((Buffer) buffer).rewind();
        colorMapper.input = buffer;
        int remaining = buffer.remaining();
        // Each worker covers the half-open range [start, end) of the buffer; rounding up lets the
        // last one reach the buffer's end.
        int chunk = (remaining + threadCount - 1) / threadCount;

        // Converts the model output to pixels, one slice per thread
        Thread[] threads = new Thread[threadCount];
        for (int i = 0; i < threadCount; i++) {
            // Example: 10 values over 4 threads gives chunk 3 and the ranges [0,3), [3,6), [6,9)
            // and [9,10).
            int start = i * chunk;
            int end = Math.min(start + chunk, remaining);
            // Each Worker is created as an inner instance of colorMapper, so all of them use the
            // same mapper object and its input buffer.
            threads[i] = new Thread(colorMapper.new Worker(start, end));
            threads[i].start();
        }
        int[] pixels;
        try {
            for (int i = 0; i < threadCount; i++) {
                // Every thread is joined before pixels is read, so all the workers have finished.
                threads[i].join();
            }
            pixels = colorMapper.pixels;
        } catch (InterruptedException e) {
            // If the join is interrupted, a fresh zero-filled array is used instead, and the
            // output becomes fully transparent.
            pixels = new int[remaining];
        }
        mapper.output.setPixels(pixels, 0, 640, 0, 0, 640, 384);

        bitmap = Bitmap.createScaledBitmap(mapper.output, bitmapWidth, bitmapHeight, true);
        // A blur of 1 gives the largest radius: 0.1 + 1 × 24.9 = 25.
        saveAiLayers(context, bitmap, 1);
        Log.i("PARALLAX","Image Model Generated");
    }

    /**
     * Prefers the AI layer when useAiModel is set and a project AI file exists, and falls back to
     * AI_BKP only when useAiBackup is set. Otherwise it composites the four drawable layers. The
     * result is always blurred, with radius 0.1 at blur 0 rising to 25 at blur 1.
     */
    public Bitmap renderPreview(Context context, boolean isSelection, @FloatRange(from = 0.0, to = 1.0) float blur , boolean useAiModel, boolean useAiBackup){

        Bitmap bitmap = project.bitmap;
        Bitmap bmPreview = null;
        Bitmap bmAi = null;

        // hasAiModel checks the project folder while loadLayer reads temp, so bmAi can still be
        // null when the temp copy is missing.
        if(useAiModel && hasAiModel(context,useAiBackup)){
            bmAi = loadLayer(context, Layer.AI);
            if(useAiBackup && bmAi==null){
                bmAi = loadLayer(context, Layer.AI_BKP);
            }
        }
        if(bmAi!=null){
            bmPreview = Bitmap.createScaledBitmap(bmAi, bitmap.getWidth(), bitmap.getHeight(), true);
        }else {

            bmPreview = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(bmPreview);

            // In selection mode each layer is tinted and drawn over black.
            if(isSelection) {
                canvas.drawColor(Color.BLACK);
            }

            // Layers are drawn back to front so that nearer layers cover farther ones.
            drawLayer(context, canvas, Layer.BACKGROUND, isSelection);
            drawLayer(context, canvas, Layer.FAR, isSelection);
            drawLayer(context, canvas, Layer.MIDDLE, isSelection);
            drawLayer(context, canvas, Layer.FRONT, isSelection);
        }

        // Maps blur linearly onto 0.1 to 25; for example, blur 0.5 gives 0.1 + 0.5 × 24.9 = 12.55.
        // Math.max keeps negative inputs from going below 0.1.
        float r = 0.1f + blur * (25f - 0.1f);

        return BitmapBlurHelper.blur(context, bmPreview,Math.max(0.1f, r),1.0f);
    }

    /**
     * Project files live under projects/<id>/parallax, created if needed. Temp files go in a
     * single parallaxTemp cache folder that carries no project id.
     */
    public final File layerFile(@NonNull Context context, @NonNull Layer layer, boolean isTemp){

        File projectFolder = VideoFileUtils.getOrCreateDir(context,"projects/"+project.id+"/parallax");

        File parentFolder = projectFolder;
        if(isTemp) {
            parentFolder = new File(context.getCacheDir(), "parallaxTemp");
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }
        }

        // The enum name is the file name, so FRONT maps to FRONT.png.
        return new File(parentFolder,layer.name()+".png");

    }

    @Nullable
    public Bitmap loadLayer(@NonNull Context context, @NonNull Layer layer){
        Bitmap bitmap = project.bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return loadLayerScaled(context,layer,width,height);
    }

    /**
     * Reads only the temp copy and returns null when it does not exist. Callers therefore see
     * unsaved edits, not the committed project file.
     */
    @Nullable
    public Bitmap loadLayerScaled(@NonNull Context context, @NonNull Layer layer, int width, int height){
        File layerFile = layerFile(context,layer, true);
        if(layerFile.exists()){
            return BitmapUtils.decodeScaled(Uri.fromFile(layerFile),width,height);
        }
        return null;
    }

    /**
     * Checks the committed project files, not temp. The backup counts only when tryUseBkp is set.
     */
    public boolean hasAiModel(Context context, boolean tryUseBkp){
        File fileAi = layerFile(context,Layer.AI, false);
        File fileAiBkp = layerFile(context,Layer.AI_BKP, false);
        return fileAi.exists() || (tryUseBkp && fileAiBkp.exists());
    }

    /**
     * Only the four drawable layers count; the AI files are ignored.
     */
    public boolean hasAnyLayer(@NonNull Context context){
        File front = layerFile(context,Layer.FRONT, false);
        File middle = layerFile(context,Layer.MIDDLE, false);
        File far = layerFile(context,Layer.FAR, false);
        File bkg = layerFile(context,Layer.BACKGROUND, false);
        return front.exists() || middle.exists() || far.exists() || bkg.exists();
    }

    /**
     * The old temp file is deleted and the failure flag cleared first. A layer with no project
     * file therefore leaves no stale temp file, and a successful retry clears an earlier failure.
     */
    public final void copyLayerToTemp(@NonNull Context context, @NonNull Layer layer){

        File origFile = layerFile(context,layer, false);
        File tempFile = layerFile(context,layer, true);
        tempFile.delete();
        failedTempCopies.remove(layer);
        if(origFile.exists()) {
            try {
                VideoFileUtils.copyFile(origFile, tempFile);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed and the layer is flagged, so moveTempLayer keeps the
                // project file instead of taking the missing temp file as a deletion.
                tempFile.delete();
                failedTempCopies.add(layer);
            }
        }
    }

    public void copyAllLayersToTemp(@NonNull Context context){
        copyLayerToTemp(context,Layer.BACKGROUND);
        copyLayerToTemp(context,Layer.FAR);
        copyLayerToTemp(context,Layer.MIDDLE);
        copyLayerToTemp(context,Layer.FRONT);
        copyLayerToTemp(context, Layer.AI);
        copyLayerToTemp(context, Layer.AI_BKP);
    }

    /**
     * Deletes all six layer files in the chosen folder. For a file that is not there, File.delete
     * just returns false.
     */
    public void deleteLayers(@NonNull Context context, boolean isTemp){
        layerFile(context,Layer.BACKGROUND, isTemp).delete();
        layerFile(context,Layer.FAR, isTemp).delete();
        layerFile(context,Layer.MIDDLE, isTemp).delete();
        layerFile(context,Layer.FRONT, isTemp).delete();
        layerFile(context,Layer.AI, isTemp).delete();
        layerFile(context,Layer.AI_BKP, isTemp).delete();
    }

    /**
     * Loads AI_BKP from temp at project size, then saves it unblurred as both AI layers and copies
     * them to the project folder. Returns false when there is no temp backup.
     */
    public boolean restoreBackup(Context context) throws Exception {
        Bitmap bitmap = project.bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap bmBackup = loadLayerScaled(context,Layer.AI_BKP, width, height);
        if(bmBackup!=null){
            saveAiLayers(context, bmBackup, 0);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Commits a temp layer to the project folder. A missing temp file counts as a deletion, so the
     * project copy is removed too, unless copying it to temp failed. Copy errors are printed and
     * otherwise ignored.
     */
    public final synchronized void moveTempLayer(@NonNull Context context, @NonNull Layer layer) {

        File tempFile = layerFile(context,layer, true);
        File origFile = layerFile(context,layer, false);
        if (!tempFile.exists() && origFile.exists()) {
            if (!failedTempCopies.contains(layer)) {
                origFile.delete();
            }
        } else if (tempFile.exists()) {
            // This method and saveLayer lock the same instance, so on one manager a commit and a
            // temp write never overlap.
            try {
                VideoFileUtils.copyFile(tempFile, origFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A blur above 0 is applied once before saving. The same bitmap is written to the AI and
     * AI_BKP temp files, and each is copied to the project folder right after it is written, so
     * both project files match.
     */
    public void saveAiLayers(Context context, Bitmap bitmap, float blur) throws Exception {

        if (blur > 0) {
            float r = 0.1f + blur * (25f - 0.1f);
            bitmap = BitmapBlurHelper.blur(context, bitmap, Math.max(0.1f, r), 1.0f);
        }

        saveLayer(context, bitmap, Layer.AI);
        moveTempLayer(context,Layer.AI);

        saveLayer(context, bitmap, Layer.AI_BKP);
        moveTempLayer(context,Layer.AI_BKP);

    }

    /**
     * Writes only the temp file. The project copy changes only when moveTempLayer runs for this
     * layer.
     */
    public synchronized void saveLayer(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull Layer layer) throws IOException {
        BitmapUtils.saveAsPng(bitmap,layerFile(context,layer, true));
    }

}
