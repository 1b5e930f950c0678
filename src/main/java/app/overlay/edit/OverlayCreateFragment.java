/*
 * Builds a new user overlay from a picked image or video. Picking goes through pickVideoLauncher:
 * an image is scaled, rotated, saved as main, preview and thumb files and stored through
 * OverlayDao. A video is copied to a cache file and sent to CropVideoActivity, whose result is
 * read by cropVideoLauncher. That callback saves a thumb frame, takes a four-digit name from the
 * last overlay id and starts an ffmpeg VP9 encode of the cropped video, with a half-size preview
 * encode built from its output. Sizes, fps, uris and the name sit in public fields shared by both
 * launchers and the encoders.
 */
package app.overlay.edit;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import app.data.dao.OverlayDao;
import app.overlay.edit.browse.OverlayData;
import app.media.BitmapUtils;
import app.media.VideoFileUtils;
import app.model2.PlanTier;
import app.project.save.FfmpegTask;
import app.ui2.AppUtils;
import app.ui2.Prefs;

import br.com.eltara.CropVideoActivity;
import br.com.eltara.adapters.OverlayAdapter;
import br.com.eltara.free.R;
import br.com.eltara.models.OverlayDTO;

import com.talranix.eltara.core.beans.Overlay;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class OverlayCreateFragment extends StickersFragment implements OverlayAdapter.OverlayCallback, FfmpegTask.Callback<String> {

    /**
     * Cache copy of the picked video handed to the crop screen; the crop result callback deletes
     * it.
     */
    public File tempVideoFile;
    public Uri mainUri;
    public Uri previewUri;
    public Uri thumbUri;
    /**
     * First holds the cropped or decoded size, then the scaled size that the encode or the saved
     * image uses.
     */
    public int width;
    public int height;
    public int duration;
    public int fps;
    public FfmpegTask<String> mainEncoder;
    public FfmpegTask<String> previewEncoder;
    public String overlayName;
    /**
     * Number of the overlay being created, taken as the stored last id plus one.
     */
    public long overlayNumber;
    /**
     * Both offsets are reset to 0 before each video encode.
     */
    public int startOffset = 0;
    public int endOffset = 0;
    public int mainProgress;
    public int secondaryProgress;
    public ActivityResultLauncher<Intent> pickVideoLauncher;
    public ActivityResultLauncher<Intent> cropVideoLauncher;

    /**
     * Public no-argument constructor, which Android uses to re-create the fragment.
     */
    public OverlayCreateFragment() {}

    public OverlayCreateFragment(OverlayData overlayData, ToolbarTitleListener listener) {
        super(overlayData, listener);
        // Routes the adapter's callbacks, such as the add tile's pickOverlayMedia, to this
        // fragment.
        overlayAdapterListener = this;
    }

    {
        // Launchers are registered in an instance initializer, so every constructor registers
        // them before the fragment is created, as the activity result API requires.
        pickVideoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                    // A cancelled picker or one that returns no intent leaves everything
                    // unchanged.
                    if (result.getData() == null || result.getResultCode() != Activity.RESULT_OK)
                        return;

                    Uri uri = result.getData().getData();
                    try {

                        if (uri == null)
                            return;
                        boolean imageFile;

                        // The resolver's mime type decides first; without one, the type is guessed
                        // from the uri path, and an unknown type is treated as a video.
                        String mimetype = getActivity().getContentResolver().getType(uri);
                        if (mimetype != null)
                            imageFile = mimetype.startsWith("image/");
                        else {
                            mimetype = URLConnection.guessContentTypeFromName(uri.getPath());
                            if (mimetype == null)
                                imageFile = false;
                            else
                                imageFile = mimetype.startsWith("image");
                        }

                        if (imageFile) {
                            // Returns null after showing its own toast, so only a successful save
                            // reloads the list and opens the preview.
                            Overlay overlay = createOverlayFromImage(OverlayCreateFragment.this, uri);

                            if (overlay != null) {
                                loadOverlays(true);

                                OverlayDTO dto = new OverlayDTO(overlay, PlanTier.CLUB);
                                openPreview(dto);
                            }

                        } else {
                            // Save temp video
                            File videoFolder = new File(getActivity().getCacheDir(), getString(R.string.videos_temp_folder));

                            // Creates the cache folder on first use; the copy below needs it to
                            // exist.
                            videoFolder.mkdirs();

                            // Create empty File
                            tempVideoFile = new File(videoFolder.getPath(), "EditOverlay.mp4");
                            // Removes the previous run's copy so the fixed file name always holds
                            // only the newly picked video.
                            if (tempVideoFile.exists())
                                tempVideoFile.delete();

                            Uri tempVideoUri = Uri.fromFile(tempVideoFile);
                            VideoFileUtils.copyUriToFile(getActivity(), uri, tempVideoFile);

                            // Open CropVideoActivity
                            Intent intent = new Intent(getActivity(), CropVideoActivity.class);
                            // The crop screen reads the file uri of the local copy under this key,
                            // not the original content uri.
                            intent.putExtra("originalVideoPath", tempVideoUri);
                            cropVideoLauncher.launch(intent);
                        }

                    } catch (Exception e) {

                        // Any failure in reading, copying or launching is recorded and shown as a
                        // generic error rather than crashing.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Toast.makeText(getActivity(), R.string.generic_exception, Toast.LENGTH_LONG).show();

                    }
                }
        });

        cropVideoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                try {
                    // A cancelled crop keeps the temp copy; it is deleted only on the next pick or
                    // after a successful crop.
                    if (result.getResultCode() != Activity.RESULT_OK)
                        return;

                    // A null result intent throws here, and the outer catch rethrows it unchanged.
                    Bundle params = result.getData().getExtras();
                    if (params != null && params.size() > 0) {
                        // Recover parameters
                        Uri croppedUri = params.getParcelable("croppedVideoPath");
                        width = params.getInt("croppedVideoWidth");
                        height = params.getInt("croppedVideoHeight");
                        duration = params.getInt("croppedVideoTime");
                        // The crop screen reports fps as a float; the cast truncates, so 29.97
                        // becomes 29.
                        fps = (int) params.getFloat("croppedVideoFPS");

                        // Prepare parameters
                        int originalWidth = width;
                        int originalHeight = height;
                        int originalFps = fps;
                        int maxSize = 800;
                        // Scales the longest side down to at most 800 and never up. For 1920x1080,
                        // min(1920, 800) / 1920 gives about 0.4167. For 640x480, 640 / 640 gives
                        // 1.
                        float scale = Math.min(Math.max(width, height), maxSize) / (float) Math.max(width, height);

                        // Tumb: Cria bitmap para imagem de thumb
                        FragmentActivity activity = getActivity();
                        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                        metaRetriver.setDataSource(activity, croppedUri);
                        // Duration metadata is in milliseconds.
                        int videoDuration = Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        Bitmap frame;
                        // On API 27 and later, the frame is taken near the middle, converted to
                        // microseconds (10000 ms gives 5,000,000), and fitted inside 200x200 with
                        // its aspect kept. Older APIs use the default frame and stretch it to
                        // exactly 200x200.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            frame = metaRetriver.getScaledFrameAtTime(videoDuration * 1000 / 2, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 200, 200);
                        } else {
                            frame = metaRetriver.getFrameAtTime();
                            frame = Bitmap.createScaledBitmap(frame, 200, 200, false);
                        }
                        // Releases the retriever's native resources once the frame is taken.
                        metaRetriver.release();

                        // Define overlay name and location
                        overlayNumber = Prefs.getLastOverlayId(getActivity()) + 1;
                        // Zero-padded to at least four digits: 7 gives "0007", and 12345 stays
                        // "12345".
                        overlayName = String.format("%04d", overlayNumber);

                        // Main, preview and thumb go to the folders Overlay resolves for each
                        // kind, all named after the overlay.
                        File mainVideo = new File(Overlay.resolveFile(getContext(), overlayName, Overlay.FileKind.MAIN), overlayName + ".webm");
                        File previewVideo = new File(Overlay.resolveFile(getContext(), overlayName, Overlay.FileKind.PREVIEW), overlayName + ".webm");
                        File thumbImage = new File(Overlay.resolveFile(getContext(), overlayName, Overlay.FileKind.THUMB), overlayName + ".png");
                        mainUri = Uri.fromFile(mainVideo);
                        previewUri = Uri.fromFile(previewVideo);

                        // Covers the thumb save; if it fails, no encoder is created or started.
                        try {
                            // Tumb: salva o thumb
                            thumbUri = BitmapUtils.saveAsPng(frame, thumbImage);

                            // With scale 0.4167, 1920x1080 becomes 800x450.
                            width = (int) (originalWidth * scale);
                            height = (int) (originalHeight * scale);

                            startOffset = 0;
                            endOffset = 0;

                            // Switches the loading dialog to a determinate bar at 0 before the
                            // encode reports progress.
                            loadingDialog.setIndeterminate(false);
                            loadingDialog.setProgressValue(0);
                            loadingDialog.show();

                            // The output frame rate is capped at 30: 60 becomes 30, and 24 stays
                            // 24.
                            fps = Math.min(originalFps, 30);
                            // VP9 with crf 23 and a video bitrate of 0 encodes at constant
                            // quality. The scale filter applies the same factor as above, and -y
                            // overwrites an existing output.
                            String[] mainCmd = new String[] {
                                    "-i", croppedUri.getPath(),
                                    "-c:v", "libvpx-vp9",
                                    "-crf", "23",
                                    "-b:v", "0",
                                    "-r", String.valueOf(fps),
                                    "-vf", "scale=iw*" + scale + ":ih*" + scale,
                                    Uri.fromFile(mainVideo).getPath(), "-y" };

                            // Reads the main encode's output, so it can only run after that encode
                            // has finished; it halves each side.
                            String[] previewCmd = new String[] {
                                    "-i", Uri.fromFile(mainVideo).getPath(),
                                    "-vf", "scale=iw*" + 0.5f + ":ih*" + 0.5f,
                                    Uri.fromFile(previewVideo).getPath(),
                                    "-y" };

                            // Both encoders get the duration and the uncapped source fps. Only the
                            // main encoder is started here; previewEncoder is kept in a field.
                            mainEncoder = new FfmpegTask<>("MAIN", OverlayCreateFragment.this, duration, originalFps, mainCmd);
                            previewEncoder = new FfmpegTask<>("PREVIEW", OverlayCreateFragment.this, duration, originalFps, previewCmd);
                            mainEncoder.execute();
                        } catch (IOException e ) {
                            // An I/O error while saving the thumb is logged, recorded and shown as
                            // a generic error.
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Toast.makeText(getActivity(), getResources().getText(R.string.generic_exception), Toast.LENGTH_LONG).show();
                        }
                    }

                    // Clear temp video
                    if (tempVideoFile != null && tempVideoFile.exists())
                        tempVideoFile.delete();
                } catch (Throwable e) {
                    // Rethrows any throwable unchanged, including checked ones, so nothing in this
                    // callback is swallowed.
                    throw sneakyThrow(e);
                }
                    }

                    // Rethrows checked exceptions without declaring them
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                        // T is inferred as RuntimeException at the call site, so the unchecked
                        // cast lets a checked exception pass without being declared. The return
                        // type only lets callers write "throw".
                        throw (T) thrown;
                    }
                });
    }

    /**
     * Returns the stored overlay, or null after a toast if reading, decoding or saving fails. It
     * writes the target size, uris and overlay number into the given fragment's fields.
     */
    public static Overlay createOverlayFromImage(OverlayCreateFragment fragment, Uri uri) {
        // Open file
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        try {
            InputStream mInputStream = fragment.getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(mInputStream, null, options);
            mInputStream.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Toast.makeText(fragment.getActivity(), fragment.getResources().getText(R.string.load_image_fail), Toast.LENGTH_LONG).show();
            return null;
        }

        // Rescale the bitmap if necessary
        float k;
        // The longest side is capped at 800. 3000x2000 gives k = 800 / 3000 ≈ 0.267 and a target
        // of 800x533, while 640x480 keeps k = 1.
        int i = 800;
        if (Math.max(options.outWidth, options.outHeight) > i) {
            k = i / (float) Math.max(options.outWidth, options.outHeight);
        } else {
            k = 1f;
        }
        fragment.width = (int) (k * options.outWidth);
        fragment.height = (int) (k * options.outHeight);
        // A sample size chosen for the target lets the full decode skip pixels before the exact
        // rescale below.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, fragment.width, fragment.height);
        options.inJustDecodeBounds = false;
        // Decodes at full 8-bit ARGB precision with no dithering and no density scaling, so alpha
        // and the pixel size are kept as decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inScaled = false;


        // Get bitmap
        Bitmap image;
        try {
            InputStream mInputStream = fragment.getActivity().getContentResolver().openInputStream(uri);
            image = BitmapFactory.decodeStream(mInputStream, null, options);
            // Rotation is read from the source uri, not from the decoded bitmap.
            int rotation = AppUtils.getImageRotation(uri, fragment.getActivity());
            mInputStream.close();
            // A 90 or 270 rotation swaps the target size so the later rescale keeps the rotated
            // shape; a 180 rotation keeps it.
            if (rotation > 0) {
                // For example, an 800x533 target with a 90-degree rotation becomes 533x800.
                if (rotation % 180 != 0) {
                    int oldWidth = fragment.width;
                    fragment.width = fragment.height;
                    fragment.height = oldWidth;
                }
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                // recreate the new Bitmap and set it back
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(fragment.getActivity(), fragment.getResources().getText(R.string.load_image_fail), Toast.LENGTH_LONG).show();
            return null;
        }

        // rescale image before saving
        image = Bitmap.createScaledBitmap(image, fragment.width, fragment.height, true);

        // rescale image for thumbnail and preview
        Bitmap thumb;
        // The thumb fits a 200 box and the preview a 400 box; each keeps the image unscaled when
        // its longest side is already within the box.
        int size = 200; // size of thumbnail
        int sizePreview = 400; // size of preview for sticker screen
        // ks is height over width of the scaled image. Orientation is chosen from the decoded size
        // in options, not from the rotated image.
        float ks = (float) image.getHeight() / image.getWidth();
        int w = size;
        int h = size;
        int ws = sizePreview;
        int hs = sizePreview;
        if (Math.max(image.getWidth(), image.getHeight()) > size) {
            if (options.outHeight > options.outWidth) {
                // Portrait 533x800 gives ks = 1.5 and w = 200 / 1.5 = 133, so the thumb is
                // 133x200. Landscape 800x533 gives ks ≈ 0.666 and h = 133, so it is 200x133.
                w = (int) (w / ks);
            } else {
                h = (int) (h * ks);
            }
            thumb = Bitmap.createScaledBitmap(image, w, h, false);
        } else {
            thumb = image;
        }

        Bitmap preview;
        // Same rule at 400: an 800x533 image gives a 400x266 preview.
        if (Math.max(image.getWidth(), image.getHeight()) > sizePreview) {
            if (options.outHeight > options.outWidth) {
                ws = (int) (ws / ks);
            } else {
                hs = (int) (hs * ks);
            }
            preview = Bitmap.createScaledBitmap(image, ws, hs, false);
        } else {
            preview = image;
        }

        // Define overlay name and location
        fragment.overlayNumber = Prefs.getLastOverlayId(fragment.getActivity()) + 1;
        // Zero-padded to at least four digits, like the video path's name.
        String overlayCode = String.format("%04d", fragment.overlayNumber);

        // Find the extension of the picked image: from its path, its display name or its mime type
        Context context = fragment.getActivity();
        String extension = null;
        // Tries three sources in turn: the path after its last dot ("/x/photo.jpg" gives ".jpg"),
        // then the display name column, then an image mime type ("image/png" gives ".png").
        // Requiring an index above 0 ignores a dot in first position.
        int dotIndex = uri.getPath().lastIndexOf(".");
        if (dotIndex > 0) {
            extension = uri.getPath().substring(dotIndex);
        } else {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex("_display_name");
            if (nameIndex >= 0) {
                String displayName = cursor.getString(nameIndex);
                int nameDotIndex = displayName.lastIndexOf(".");
                if (nameDotIndex > 0)
                    extension = displayName.substring(nameDotIndex);
            }
            if (extension == null) {
                String type = context.getContentResolver().getType(uri);
                int slashIndex;
                if (type.toLowerCase().contains("image") && (slashIndex = type.lastIndexOf("/")) > 0)
                    extension = "." + type.substring(slashIndex + 1);
            }
        }

        File overlayImage = new File(Overlay.resolveFile(fragment.getContext(), overlayCode, Overlay.FileKind.MAIN), overlayCode + extension);
        File previewImage = new File(Overlay.resolveFile(fragment.getContext(), overlayCode, Overlay.FileKind.PREVIEW), overlayCode + extension);
        File thumbImage = new File(Overlay.resolveFile(fragment.getContext(), overlayCode, Overlay.FileKind.THUMB), overlayCode + extension);

        // If any of the three saves fails, the method returns null before the insert and before
        // the last id advances.
        try {
            // Saves overlay, preview and thumb
            fragment.mainUri = BitmapUtils.saveAsPng(image, overlayImage);
            fragment.previewUri = BitmapUtils.saveAsPng(preview, previewImage);
            fragment.thumbUri = BitmapUtils.saveAsPng(thumb, thumbImage);
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(fragment.getActivity(), fragment.getResources().getText(R.string.load_image_fail), Toast.LENGTH_LONG).show();
            return null;
        }

        // Now create an Overlay and store in database
        Uri mainUri = fragment.mainUri;
        Uri previewUri = fragment.previewUri;
        Uri thumbUri = fragment.thumbUri;
        float width = image.getWidth();
        float height = image.getHeight();
        // Stores the image as a locked, unmuted FREE-tier image overlay whose name and label are
        // both the four-digit code.
        Overlay overlay = new Overlay();
        overlay.previewUri = mainUri;
        overlay.thumbUri = previewUri;
        overlay.imageUri = thumbUri;
        overlay.positionX = width;
        overlay.positionY = height;
        overlay.name = overlayCode;
        overlay.label = overlayCode;
        overlay.licenseTier = PlanTier.FREE;
        overlay.type = Overlay.MediaType.Imagem;
        overlay.locked = true;
        overlay.muted = false;
        OverlayDao.getInstance().insertOverlay(overlay);
        // The last id advances only after the files are saved and the overlay is inserted. An
        // earlier failure returns null without using up the number.
        Prefs.setLastOverlayId(fragment.getActivity(), fragment.overlayNumber);
        return overlay;
    }

    /**
     * The list's "add" tile: picks the image or video the new overlay is made from.
     */
    @Override
    public void pickOverlayMedia() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        pickVideoLauncher.launch(intent);
    }

    /**
     * Records the exception, shows a generic error and hides the loading dialog, leaving it
     * indeterminate.
     */
    public void handleException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);

        loadingDialog.setIndeterminate(true);
        Toast.makeText(getActivity(), getResources().getText(R.string.generic_exception), Toast.LENGTH_LONG).show();
        loadingDialog.hide();
    }
}
