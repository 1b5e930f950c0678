/*
 * Holds one editable image project: its source image and derived bitmaps, crop, output size and
 * duration, mode and layout codes, audio and sky, and lists of points, overlays, texts and motion
 * effects. Constructors and setters clamp size and duration into fixed ranges. They also derive
 * scale and a default crop from the bitmap being set, so scale and cropRect depend on setBitmap
 * having run. Bitmaps are reloaded on demand from imageUri's file path, either at full size or
 * downscaled. Parcel support copies a fixed subset of fields in one order that the write and read
 * sides share. A static helper deletes overlay frame folders that match none of the project's
 * video overlays.
 */
package com.talranix.eltara.core.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.media.BitmapUtils;
import app.media.VideoFileUtils;
import app.sky.DirectoryFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Projeto implements IBean {

    // Shared monitor object
    public static Object lock = new Object();

    public long id;
    public String name, tag;
    public Bitmap bitmap;
    public Rect cropRect;
    public int size;
    public float scale;
    public Uri imageUri;
    public Bitmap previewBitmap; // Runtime only, not parceled
    public int modeId = 0;
    public int layout;
    public boolean hidden = false, locked = false;
    public int duration;
    public int startOffset;
    public int audioLength;


    /**
     * Copy-on-write, so iterators work on a snapshot and a reader can loop while another thread
     * adds or removes points without ConcurrentModificationException.
     */
    public List<Ponto> points = new CopyOnWriteArrayList<>();

    /**
     * Linear scan of the enum by numeric value: modeId 3 gives MODO_16_9, while an unmatched value
     * such as 9 falls through to UNKNOWN.
     */
    public ProjectMode getMode() {
        int v = modeId;
        for (ProjectMode edgeType: ProjectMode.values()) {
            if (edgeType.value == v) {
                return edgeType;
            }
        }
        return ProjectMode.UNKNOWN;
    }

    public List<OverlayProjeto> overlays = new CopyOnWriteArrayList<>();
    public List<TextoProjeto> texts = new CopyOnWriteArrayList<>();
    public List<ProjectMotionEffect> motionEffects = new CopyOnWriteArrayList<>();
    public Audio audio;
    public Sky sky;
    public int flags;
    public int rotation, loops;
    public float zoom;
    public int tempo;
    public enum ProjectMode {
        MODO_LIVRE(0), MODO_QUADRADO(1), MODO_ORIGINAL(2),
        MODO_16_9(3), MODO_4_3(4), MODO_FACEBOOK_HEADER(5), UNKNOWN(-1);

        public int value;
        private ProjectMode(int value) {
            this.value = value;
        }
    }

    public parallax.layout.ProjectMode getLayout() {
        return parallax.layout.ProjectMode.fromCode(layout);
    }

    /**
     * Encodes only previewBitmap, never bitmap, and returns null when no preview is set. PNG is
     * lossless, so compress ignores the quality argument 0.
     */
    public byte[] toPngBytes() {
        if (previewBitmap != null) {
            Paint paint = BitmapUtils.paint;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            previewBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
        return null;
    }

    public Date createdDate, modifiedDate;

    public String title;

    //------------------------------------------------------------------------
    //
    //                                      CTOR / SETTERS
    //
    //------------------------------------------------------------------------


    public Projeto(long id, String title, String name, Bitmap bitmap,
                   Uri imageUri, int size, int duration) {
        // setBitmap runs before the clamping setters so that scale and cropRect exist. Both dates
        // start at construction time.
        this.id = id;
        this.name = name;
        this.title = title;
        setBitmap(bitmap);
        this.imageUri = imageUri;
        setSize(size);
        setDuration(duration);
        this.createdDate = new Date();
        this.modifiedDate = new Date();
    }

    /**
     * bitmap must be non-null because its longest side becomes the size. id stays 0 and duration
     * defaults to 5500. For example, a 3000x2000 bitmap asks for size 3000, which clamps to 1280.
     */
    public Projeto(String title, String name, Bitmap bitmap, Uri imageUri) {
        this.name = name;
        this.title = title;
        setBitmap(bitmap);
        this.imageUri = imageUri;
        setDuration(5500);
        setSize(Math.max(bitmap.getHeight(), bitmap.getWidth()));
        this.createdDate = new Date();
        this.modifiedDate = new Date();
    }

    /**
     * Decodes only the header to fill imageWidth and imageHeight, and only while imageWidth is
     * still 0. Any failure is swallowed and leaves both at 0, so a later call tries again.
     * imageUri must carry a local file path.
     */
    public final void loadImageBounds() {
        if (imageWidth == 0) {
            try {
                // decode image size
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inJustDecodeBounds = true;
                InputStream is = new FileInputStream(new File(imageUri.getPath()));
                BitmapFactory.decodeStream(is, null, o2);
                is.close();
                imageWidth = o2.outWidth;
                imageHeight = o2.outHeight;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Zero means not yet measured; loadImageBounds uses imageWidth as that flag.
     */
    public int imageWidth = 0, imageHeight = 0;

    /**
     * Full-resolution, mutable ARGB_8888 decode. On a null result or any exception the current
     * bitmap stays as it was and false is returned.
     */
    public boolean reloadBitmap() {
        Bitmap b = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
            b = BitmapFactory.decodeFile(imageUri.getPath(), options);
            if (b != null) {
                setBitmap(b);
                return true;
            }
        } catch (Exception e) {}
        return false;

    }

    /**
     * Recreates the main bitmap object from it's file
     */
    public boolean loadScaledBitmap(int widthLimit) {

        // Two passes over the file: a header-only decode for dimensions, then a subsampled decode
        // reusing the same options.
        Bitmap b = null;
        try {
            // decode image size
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inJustDecodeBounds = true;
            InputStream is = new FileInputStream(new File(imageUri.getPath()));
            BitmapFactory.decodeStream(is, null, o2);
            is.close();

            // Loads max widthLimit X widthLimit
            widthLimit = Math.min(widthLimit, Math.max(o2.outWidth, o2.outHeight));
            int outWidth = o2.outWidth;
            int outHeight = o2.outHeight;
            // Example: a 4000x3000 file with widthLimit 1000 gives scale 1000/4000 = 0.25 and a
            // target of 1000x750. A limit larger than the longest side is first cut down to that
            // side, giving scale 1, so the image is never upscaled. This local scale shadows the
            // field, which setBitmap later recomputes from the decoded bitmap.
            float scale = widthLimit / (float) (outWidth > outHeight ?  outWidth : outHeight);

            // calculateInSampleSize receives o2 while it still holds the bounds pass's outWidth
            // and outHeight.
            o2.inSampleSize = BitmapUtils.calculateInSampleSize(o2, (int) (outWidth * scale), (int) (outHeight * scale));

            o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o2.inJustDecodeBounds = false;
            o2.inMutable = true;

            b = BitmapFactory.decodeFile(imageUri.getPath(), o2);

            if (b != null) {
                setBitmap(b);
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Resets timing: the offset goes to 0 and the audio length becomes the clip's durationMillis,
     * or 0 when audio is null.
     */
    public void setAudio(Audio audio) {
        this.audio = audio;
        setTiming(0, audio == null ? 0 : audio.durationMillis);
    }

    /**
     * scale is the longest side over 800; for example, a 1600x1200 bitmap gives 2.0. A null bitmap
     * leaves scale and cropRect untouched.
     */
    public void setBitmap(Bitmap b) {
        this.bitmap = b;
        if (b != null) { // Initialize values
            this.scale = (Math.max(b.getWidth(), b.getHeight()) / (float) 800);
            // An existing crop with non-zero right and bottom is kept even when the new bitmap has
            // a different size.
            if (cropRect == null || cropRect.bottom==0 || cropRect.right==0)
                this.cropRect = new Rect(0,0, b.getWidth(), b.getHeight());
        }
    }

    /**
     * Clamped to 480..1280; for example, 300 becomes 480 and 2000 becomes 1280.
     */
    public void setSize(int size) {
        if (size < 480)
            this.size = 480;
        else if (size > 1280)
            this.size = 1280;
        else this.size = size;
    }

    /**
     * Clamped to 1000..10000; for example, 500 becomes 1000 and 12000 becomes 10000.
     */
    public void setDuration(int playbackLength) {
        if (playbackLength < 1000)
            duration = 1000;
        else if (playbackLength > 10000)
            duration = 10000;
        else duration = playbackLength;
    }

    /**
     * Negative offsets become 0. audioLength is stored unchecked.
     */
    public void setTiming(int startOffset, int audioLength) {
        this.startOffset = startOffset < 0 ? 0 : startOffset;

        this.audioLength = audioLength;
    }

    //------------------------------------------------------------------------
    //
    //                                      /CTOR / SETTERS
    //
    //------------------------------------------------------------------------





    public void updatePoint(Ponto delta) {

        // Finds the first element equal to delta under Ponto's equals and replaces it with a copy
        // scaled by this project's scale. If no element matches, the list is unchanged.
        int i = points.indexOf(delta);
        if (i >= 0) {

            Ponto novoPonto = delta.scaled(scale);
            points.set(i, novoPonto);
        }
    }

    /**
     * Wrapping delta in a list makes removeAll drop every equal element, not just the first. A
     * null argument is ignored.
     */
    public synchronized void removePoint(Ponto delta) {
        if (delta != null) {
            List<Ponto> p = new CopyOnWriteArrayList<>();
            p.add(delta);
            points.removeAll(p);
        }
    }

    /**
     * An empty list is skipped. A null list would throw on size().
     */
    public synchronized void removePoints(List<Ponto> pontos) {
        if (pontos.size() > 0) {
            points.removeAll(pontos);
        }
    }





    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match Projeto(Parcel) exactly. Bitmaps, overlays, texts, motion
        // effects, flags, rotation and scale are not written, so a recreated project has their
        // defaults. imageUri, cropRect and both dates must be non-null.
        dest.writeLong(id);
        dest.writeString(tag);
        // Booleans travel as 1 or 0.
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
        dest.writeString(name);
        dest.writeString(imageUri.toString());
        dest.writeInt(size);
        dest.writeInt(duration);

        dest.writeInt(cropRect.left);
        dest.writeInt(cropRect.top);
        dest.writeInt(cropRect.right);
        dest.writeInt(cropRect.bottom);
        dest.writeInt(modeId);
        dest.writeParcelable(audio, flags);
        dest.writeInt(startOffset);
        dest.writeInt(audioLength);
        dest.writeParcelable(sky, flags);
        dest.writeInt(layout);
        dest.writeInt(tempo);
        dest.writeInt(loops);
        dest.writeFloat(zoom);
        dest.writeLong(createdDate.getTime());
        dest.writeLong(modifiedDate.getTime());
        dest.writeString(title);
        dest.writeList(points);

    }

    /**
     * Reads the fields in the same order as writeToParcel. bitmap stays null until one of the load
     * methods is called.
     */
    public Projeto(Parcel in) {
        id = in.readLong();
        tag = in.readString();
        hidden = in.readInt() == 1;
        locked = in.readInt() == 1;
        name = in.readString();
        imageUri = Uri.parse(in.readString());
        size = in.readInt();
        duration = in.readInt();
        cropRect = new Rect();
        cropRect.left = in.readInt();
        cropRect.top = in.readInt();
        cropRect.right = in.readInt();
        cropRect.bottom = in.readInt();
        modeId = in.readInt();
        audio = in.readParcelable(Audio.class.getClassLoader());
        startOffset = in.readInt();
        audioLength = in.readInt();
        sky = in.readParcelable(Sky.class.getClassLoader());
        layout = in.readInt();
        tempo = in.readInt();
        loops = in.readInt();
        zoom = in.readFloat();
        createdDate = new Date(in.readLong());
        modifiedDate = new Date(in.readLong());
        title = in.readString();
        // readList appends into the list the field initializer already created, before this
        // constructor body ran.
        in.readList(points, Ponto.class.getClassLoader());

    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new Projeto(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Projeto[size];
        }
    };

    // Smallest of the given values, starting from 100
    public static int getMinimum(Projeto o, int[] values) {
        // Returns the smallest value, but never more than 100. For example, {120, 50} gives 50,
        // and an empty array gives 100.
        int min = 100;
        for (int value : values) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    /**
     * Considers only the entries of the overlayFrames directory that DirectoryFilter accepts for
     * this project.
     */
    public static void deleteUnusedOverlayFiles(Projeto o, Context c) {
        File dir = VideoFileUtils.getOrCreateDir(c, "overlayFrames");
        if (dir.exists()) {
            DirectoryFilter ff = new DirectoryFilter(o);
            File[] files = dir.listFiles(ff);
            List<OverlayProjeto> overlays = o.overlays;
            for(File f : files) {
                boolean used = false;
                for (OverlayProjeto overlayProjeto : overlays) {
                    Overlay overlay = overlayProjeto.overlay;
                    // An entry is kept if it equals the ZIP_MAIN file of some video-type overlay.
                    // Overlays of any other type never protect an entry.
                    if (overlay.type == Overlay.MediaType.Video
                        && f.equals(Overlay.resolveFile(c, overlay.name, Overlay.FileKind.ZIP_MAIN))
                        ) {
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    // Deletes the entry's direct children first, because File.delete does not
                    // remove a non-empty directory.
                    File[] thumbs = f.listFiles();
                    for (File t : thumbs) {
                        t.delete();
                    }
                    f.delete();
                }
            }
        }
    }
}
