/*
 * Shows a video as a horizontal strip of sampled frames, laid out to sit under the range seek bar.
 * setVideo, a width change or a layout change calls getBitmap. getBitmap runs extractFrames inline
 * in the layout editor and through TaskScheduler otherwise. extractFrames reads the duration,
 * picks a frame count from the width and the length, samples frames at even intervals scaled to
 * thumbHeight, and passes them to setFrames. setFrames installs them on the main looper and
 * redraws. onDraw crops each frame into an equal slot, inset by half the seek bar's thumb width.
 */
package br.com.eltara.componentes.video;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import androidx.annotation.NonNull;

import app.ui2.BitmapUtils;
import app.async.tasks.TaskScheduler;

import br.com.eltara.free.R;

import java.util.HashMap;
import java.util.Map;

public class TileView extends View implements View.OnLayoutChangeListener {
    /**
     * Frame bitmaps keyed by column index. setFrames replaces the whole set, and onDraw reads it.
     */
    public LongSparseArray<Bitmap> frames = null;
    public final static int DEFAULT_INDEX = 0;
    /**
     * Size recorded by onSizeChanged. The frame count and the slot widths are derived from width.
     */
    public int width = 0;
    public int height = 0;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public CustomVideoRangeSeekBar rangeVideoSeekBar;
    public Uri videoUri;
    /**
     * Frame height in pixels. It comes from the same dimension the range seek bar uses for its
     * shaded band.
     */
    public int thumbHeight;


    public TileView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
        init();
    }

    public final void init() {
        thumbHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);

        // In the layout editor, builds a URI for a bundled raw resource so the preview goes
        // through setVideo. Extraction then uses the logo drawable instead of decoding video.
        if(isInEditMode()) {
            Resources res = getContext().getResources();
            final Uri uri =
                    new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(res.getResourcePackageName(R.raw.abertura1))
                            .appendPath(res.getResourceTypeName(R.raw.abertura1))
                            .appendPath(res.getResourceEntryName(R.raw.abertura1))
                            .build();

            setVideo(uri);
        }

    }

    private void getBitmap() {

        // Nothing is extracted until setVideo supplies a URI, so size changes before that are
        // ignored.
        if(videoUri == null) return;

        // Edit mode extracts inline. Otherwise extraction is handed to TaskScheduler, and
        // setFrames posts the result back to the main looper.
        if(isInEditMode()) {
            extractFrames();
        } else {
            final String batchName = "";

            TaskScheduler.execute(new TaskScheduler.ScheduledTask(batchName, 0, "") {
                @Override
                public void doWork() {
                    extractFrames();
                }
            });
        }

    }
    /**
     * Fills a local array and swaps it in through setFrames only at the end, so onDraw never sees
     * a half-filled set. A failure before the loop, such as a missing duration that makes parseInt
     * throw, is caught by the outer handler. The current frames then stay in place.
     */
    public final void extractFrames() {

        MediaMetadataRetriever metaRetriever = null;

        LongSparseArray<Bitmap> frames = null;
        int thumbWidth = 0;

        int numThumbs = 0;

        Bitmap editBitmap = null;

        // interval between extracted frames, in milliseconds
        long interval = 0;

        try {

            frames = new LongSparseArray<>();

            if (isInEditMode()) {

                Drawable vectorDrawable = BitmapUtils.getDrawable(getContext(), R.drawable.logo);
                editBitmap = BitmapUtils.toBitmap(vectorDrawable);

                float scaledProportion = ((float) editBitmap.getWidth() / (float) editBitmap.getHeight());

                // The slot width keeps the bitmap's aspect ratio at thumbHeight. During init width
                // is still 0, so the count falls to the floor of 10.
                thumbWidth = (int) (this.thumbHeight * scaledProportion);

                int quantityThumb = (int) Math.ceil((float) width / (float) thumbWidth);
                numThumbs = Math.max(quantityThumb, 10);

            } else {

                metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(getContext(), this.videoUri);

                String metaDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long durationInMs = Integer.parseInt(metaDuration);

                // The first frame is decoded only to get the video's aspect ratio.
                Bitmap firstFrame = metaRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                float scaledProportion = ((float) firstFrame.getWidth() / (float) firstFrame.getHeight());

                thumbWidth = (int) (this.thumbHeight * scaledProportion);

                int thumbsSpeace = 0;

                if (rangeVideoSeekBar != null) {
                    thumbsSpeace = rangeVideoSeekBar.getThumbWith();
                }

                // Frame count: enough frames to cover the width left after one seek-bar thumb,
                // raised to at least 10 and to one per second, then capped at 20. The result
                // always lies between 10 and 20. Example: width 1080, thumb 40 and frame width 177
                // give ceil(1040/177) = 6, which is raised to 10. A 30 s video raises it to 30,
                // the cap brings it to 20, and interval = 30000 / 20 = 1500 ms.
                long durationInSeconds = (durationInMs / 1000);
                int quantityThumb = (int) Math.ceil((float) (width - thumbsSpeace) / (float) thumbWidth);
                quantityThumb = Math.max(quantityThumb, 10);
                numThumbs = Math.max(quantityThumb, (int) durationInSeconds);
                numThumbs = Math.min(numThumbs, 20);

                interval = durationInMs / numThumbs;

            }

            for (int col = 0; col < numThumbs; col++) {
                try {
                    Bitmap bitmap = null;

                    if (metaRetriever != null) {

                        // Times are converted from ms to the microseconds getFrameAtTime expects.
                        // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the timestamps
                        // are approximate. From API 27 the retriever scales while decoding;
                        // earlier versions decode at full size and then scale.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            bitmap = metaRetriever.getScaledFrameAtTime(col * interval * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, thumbWidth, thumbHeight);
                        } else {
                            Bitmap bitmap2 = metaRetriever.getFrameAtTime(col * interval * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            bitmap = Bitmap.createScaledBitmap(bitmap2, thumbWidth, thumbHeight, false);
                        }
                    } else {

                        if (editBitmap != null) {
                            bitmap = Bitmap.createScaledBitmap(editBitmap, thumbWidth, thumbHeight, false);
                        }

                    }

                    // A frame that throws or comes back null leaves its key absent, and onDraw
                    // skips missing keys.
                    if (bitmap != null) {
                        frames.put(col, bitmap);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (metaRetriever != null) {
                metaRetriever.release();
            }

            setFrames(frames);

        } catch (final Throwable e) {
            e.printStackTrace();
        }

    }
    /**
     * Installs the frame set and redraws. Outside edit mode the swap is posted to a handler on the
     * main looper, so the field write and invalidate run on the UI thread.
     */
    public final void setFrames(final LongSparseArray<Bitmap> frames) {

        if(isInEditMode()) {
            this.frames = frames;
            invalidate();
        } else {
            FrameCache frameCache = new FrameCache();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    TileView.this.frames = frames;
                    invalidate();
                }
            };

            frameCache.handler.postDelayed(task, 0L);
        }


    }
    public void setVideoRangeBar(CustomVideoRangeSeekBar rangeVideoSeekBar) {
        this.rangeVideoSeekBar = rangeVideoSeekBar;
    }
    /**
     * Starts extraction at once using the current width; a later width change runs it again.
     */
    public void setVideo(@NonNull Uri videoUri) {
        this.videoUri = videoUri;
        this.getBitmap();
    }
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Each frame gets a slot of (width − thumb)/count pixels, starting half a thumb width in.
        // The source rect crops equal amounts off both sides of each frame to fit its slot.
        // Example: frame width 177, width 1080, thumb 40 and 20 frames give a slot of 52 and a
        // crop of 62 per side. The source is 62..115, and the first slot is 20..72.
        if (frames != null && frames.size() > 0) {
            canvas.save();

            Bitmap bitmapa = frames.get(0);
            // Falls back to an equal share of the width when frame 0 is missing.
            int th = bitmapa == null ? width / frames.size() : bitmapa.getWidth();

            int thumb = 0;

            if (rangeVideoSeekBar != null) {
                thumb = rangeVideoSeekBar.getThumbWith();
            }

            int ofssetLeft = 0;

            int half = thumb / 2;
            int fsize = (width - thumb) / frames.size();

            ofssetLeft += half;

            int frameHalf = (th - fsize) / 2;

            Rect ss = new Rect(frameHalf, 0, th - frameHalf, height);
            Rect dd;

            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (bitmap != null) {

                    dd = new Rect(ss);
                    dd.left = ofssetLeft;
                    // The offset advances only for frames that exist, so a missing frame shifts
                    // later ones left instead of leaving a gap.
                    ofssetLeft += fsize;
                    dd.right = ofssetLeft;

                    canvas.drawBitmap(bitmap, ss, dd, paint);

                }
            }
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        final int w = View.resolveSizeAndState(minw, widthMeasureSpec, 1);
        // Height never falls below the padding plus thumbHeight.
        final int minh = getPaddingBottom() + getPaddingTop() + this.thumbHeight;
        final int h = View.resolveSizeAndState(minh, heightMeasureSpec, 1);
        setMeasuredDimension(w, h);
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Re-extracts only when the width changes, since the frame count depends on the width.
        if(w != oldw) {
            this.getBitmap();
        }
    }
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Re-runs extraction for every layout change reported to this listener.
        getBitmap();
    }

    public final class FrameCache {

        public final Map<String, CacheEntry> entries = new HashMap<>();
        /**
         * Handler bound to the main looper; setFrames uses it to run frame swaps on the UI thread.
         */
        public final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final Runnable callback = msg.getCallback();
                if (callback != null) {
                    callback.run();
                    final CacheEntry entry = (CacheEntry) msg.obj;
                    synchronized (entries) {
                        if (--entry.refCount == 0) {
                            final String entryKey = entry.key;
                            final CacheEntry other = entries.remove(entryKey);
                            if (other != entry) {
                                entries.put(entryKey, other);
                            }
                        }
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        };

        public final class CacheEntry {
            public int refCount;
            public String key;
        }
    }
}
