/*
 * Lets the user pick a segment of at most 15 seconds from a video, previewing it muted and looping
 * in a view scaled to fit its container. When the player is prepared, onPrepared sets the trim
 * bounds, the range bar thumbs and the playback seek bar. After that, range-bar drags and seek-bar
 * drags all pause playback, rewrite the shared second-based trim fields and seek the player. A 100
 * ms runnable keeps the seek bar and time label in step with playback. cropListener reads size,
 * duration and frame rate of a cropped file and returns them to the caller as the activity result.
 */
package br.com.eltara;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.core.BaseActivity;
import app.ui2.AppUtils;

import br.com.eltara.componentes.video.CustomVideoRangeSeekBar;
import br.com.eltara.componentes.video.TileView;
import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CropVideoActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    public static final int ZERO = 0;
    /**
     * Trim bounds in whole seconds. Every handler that moves a bound recomputes trimmedSeconds as
     * end minus start, and the playback seek bar's range is that length in milliseconds.
     */
    public int totalSeconds = ZERO;
    public int trimmedSeconds = ZERO;
    public int trimStartSeconds = ZERO;
    public int trimEndSeconds = ZERO;
    /**
     * Created while the activity is constructed on the UI thread, so every runnable it posts runs
     * on the UI thread and may touch views.
     */
    public Handler handler = new Handler();
    @BindView(R.id.txtVideoTrimStart)
    public TextView txtVideoTrimStart;
    @BindView(R.id.txtVideoTrimEnd)
    public TextView txtVideoTrimEnd;
    @BindView(R.id.llVideoView)
    public RelativeLayout rlVideoView;
    @BindView(R.id.timeLineView)
    public TileView tileView;
    @BindView(R.id.timeLineBar)
    public CustomVideoRangeSeekBar mCustomVideoRangeSeekBarNew;
    @BindView(R.id.videoView)
    public VideoView mVideoView;
    @BindView(R.id.imgPlay)
    public ImageView imgPlay;
    @BindView(R.id.seekBarVideo)
    public SeekBar seekBarVideo;
    @BindView(R.id.txtVideoLength)
    public TextView txtVideoLength;
    @BindView(R.id.txtVideoCurrentTime)
    public TextView txtVideoCurrentTime;
    public Uri originalVideoUri;
    /**
     * Fixed output file in the cache temp folder, named from the app name, so the path is the same
     * on every run.
     */
    public Uri croppedVideoUri;
    public int videoWidth;
    public int videoHeight;
    public CropResultListener cropListener = new CropResultListener() {
        public void onVideoCropped(Uri uri) throws IOException {
            Bundle b = new Bundle();
            int width = ZERO;
            int height = ZERO;
            int duration = ZERO;
            // Default used when no video track reports KEY_FRAME_RATE. If several video tracks
            // report it, the last one read wins.
            float frameRate = 24;

            b.putParcelable("croppedVideoPath", uri);

            // Reads width, height and time.
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(CropVideoActivity.this, uri);

                // extractMetadata returns strings, which are parsed here. Duration is in
                // milliseconds.
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            }

            // Reads FPS.
            {
                MediaExtractor extractor = new MediaExtractor();
                try{
                    extractor.setDataSource(CropVideoActivity.this,uri,null);
                    int numberOfTracks = extractor.getTrackCount();

                    for(int i=0;i<numberOfTracks;i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                int tmpFPS = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                frameRate = tmpFPS;
                            }
                        }
                    }
                }catch (IOException e){
                    e.printStackTrace();
                    // On a read failure the method logs the values gathered so far, shows a toast
                    // and returns without setting a result, so the activity stays open.
                    dismissDialog();

                    FirebaseCrashlytics.getInstance().log("width: " + width );
                    FirebaseCrashlytics.getInstance().log("height: "+ height );
                    FirebaseCrashlytics.getInstance().log("time: "+ duration );
                    FirebaseCrashlytics.getInstance().log(uri.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);

                    Toast.makeText(CropVideoActivity.this, R.string.error_load_content, Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    extractor.release();
                }
            }

            b.putInt("croppedVideoWidth", width);
            b.putInt("croppedVideoHeight", height);
            b.putInt("croppedVideoTime", duration);
            b.putFloat("croppedVideoFPS",frameRate);

            Intent i = new Intent();
            i.putExtras(b);

            // Finishes activity.
            setResult(Activity.RESULT_OK, i);
            // The caller receives the cropped Uri plus width, height, duration (ms) and FPS under
            // the keys put into the bundle above.
            finish();
        }
    };


    public final void playVideo() {
	if (mVideoView != null) {
	    mVideoView.start();
	    imgPlay.setBackgroundResource(R.drawable.ic_pause_circle_filled);
	    handler.removeCallbacks(progressUpdater);
	    // Removing before posting keeps only one update loop queued; without it, each play would
	    // add another loop ticking every 100 ms.
	    handler.postDelayed(progressUpdater, 100);
	}
    }

    // Scales video.
    public final void updateVideoLayout() {
	if (videoHeight > ZERO) {
	    int containerWidth = rlVideoView.getWidth();
	    int containerHeight = rlVideoView.getHeight();

	    ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();

	    // Compares aspect ratios to fit the video inside the container. For example, a 1920x1080
	    // video in a 1000x1000 container gives 1.78 ≥ 1.0, so the width becomes 1000 and the
	    // height 1080/1920*1000 = 562.
	    if ((float) videoWidth / videoHeight >= (float) containerWidth / containerHeight) {
		layoutParams.width = containerWidth;
		layoutParams.height = (int) ((float) videoHeight / videoWidth * containerWidth);
	    }
	    else {
		layoutParams.width = (int) ((float) videoWidth / videoHeight * containerHeight);
		layoutParams.height = containerHeight;
	    }

	    mVideoView.setLayoutParams(layoutParams);
	}
    }

    // Updates trim time labels.
    public final void updateTimeLabels() {
	// formatDuration is fed milliseconds, hence the ×1000 on the second-based fields.
	txtVideoLength.setText(AppUtils.formatDuration(trimmedSeconds * 1000));
	txtVideoTrimStart.setText(AppUtils.formatDuration(trimStartSeconds * 1000));
	txtVideoTrimEnd.setText(AppUtils.formatDuration(trimEndSeconds * 1000));
    }


    public Runnable progressUpdater = new Runnable() {

	@Override
	public void run() {
	    // Progress is measured from the trim start. When it reaches the trimmed length, playback
	    // jumps back to the start, so the preview loops within the segment.
	    if (seekBarVideo.getProgress() >= seekBarVideo.getMax()) {
		mVideoView.seekTo(trimStartSeconds * 1000);
		seekBarVideo.setProgress(0);
		txtVideoCurrentTime.setText(AppUtils.formatDuration(0));
	    }
	    else {
		// With trimStartSeconds 10 and the player at 12500 ms, progress becomes 2500.
		seekBarVideo.setProgress(mVideoView.getCurrentPosition() - (trimStartSeconds * 1000));
		txtVideoCurrentTime.setText(AppUtils.formatDuration(seekBarVideo.getProgress()));
	    }

	    // Reposts itself indefinitely. Only the removeCallbacks calls in playVideo, the drag
	    // handlers and onDestroy stop it.
	    handler.postDelayed(this, 100);
	}
    };

    @Override
    public void onBackPressed() {
	// Set before super so the caller sees a cancel rather than no result.
	setResult(Activity.RESULT_CANCELED);
	super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
	if (v == imgPlay) {
	    if (mVideoView.isPlaying()) {
		if (mVideoView != null) {
		    mVideoView.pause();

		    imgPlay.setBackgroundResource(R.drawable.ic_play_grey);
		}
	    }
	    else {
		playVideo();
	    }
	}
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_crop_video);

	// Fills the BindView fields. It must run before any of those views are used below.
	ButterKnife.bind(this, getWindow().getDecorView());

	if (getIntent().getExtras() != null) {
	    originalVideoUri = getIntent().getExtras().getParcelable("originalVideoPath");
	}

	// Getting temp folder.
	File tempDir = new File(getCacheDir(), getString(R.string.videos_temp_folder));
	if (!tempDir.exists()) {
	    tempDir.mkdirs();
	}

	// Clears VideoView background.
	mVideoView.setBackgroundColor(Color.TRANSPARENT);

	// Container width and height are 0 before the first layout, so scaling is redone whenever the
	// container's layout changes.
	rlVideoView.addOnLayoutChangeListener(this);

	// The video plays muted, so no audio focus is requested.
	if(Build.VERSION.SDK_INT >= 26) {
	    mVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
	}

	// Setting new video Uri.
	croppedVideoUri = Uri.fromFile(new File(tempDir.getPath(), getString(R.string.app_name) + ".mp4"));

	// Setting OnPreparedListener.
	mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

	    @Override
	    public void onPrepared(MediaPlayer mp) {
		mp.setLooping(true);

		// Setting volume to mute.
		mp.setVolume(0, 0);

		mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();

		updateVideoLayout();

		playVideo();

		// Integer division truncates, so a 14.9 s video gives 14.
		totalSeconds = mVideoView.getDuration() / 1000;
		trimStartSeconds = 0;

		if (totalSeconds >= 15) {
		    trimEndSeconds = 15;

                    //needs to change trim seek bar. Because duration of video is at least 15 seconds
                    mCustomVideoRangeSeekBarNew.setThumbValue(0, 0);
                    // Thumb values are percentages of the full duration. For a 40 s video, the end
                    // thumb goes to 15*100/40 = 37.
                    mCustomVideoRangeSeekBarNew.setThumbValue(1, (trimEndSeconds * 100) / totalSeconds);
		}
		else {
		    trimEndSeconds = totalSeconds;
		}

		trimmedSeconds = trimEndSeconds - trimStartSeconds;

		// Stores the initial gap between the two thumb positions as the bar's minDistance, then
		// reports both thumb values to the bar's listeners.
		mCustomVideoRangeSeekBarNew.minDistance = mCustomVideoRangeSeekBarNew.thumbs.get(1).position - mCustomVideoRangeSeekBarNew.thumbs.get(0).position;
		mCustomVideoRangeSeekBarNew.notifyThumbValue(mCustomVideoRangeSeekBarNew, 0, mCustomVideoRangeSeekBarNew.thumbs.get(0).value);
		mCustomVideoRangeSeekBarNew.notifyThumbValue(mCustomVideoRangeSeekBarNew, 1, mCustomVideoRangeSeekBarNew.thumbs.get(1).value);

		seekBarVideo.setMax(trimmedSeconds * 1000);
		// The player starts at the trim start, and the seek bar spans the trimmed length, for
		// example 15000 ms.
		mVideoView.seekTo(trimStartSeconds * 1000);

		updateTimeLabels();
	    }
	});

	// Setting OnCompletionListener.
	mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	    @Override
	    public void onCompletion(MediaPlayer mp) {
	    }
	});

	// Setting TileView element.
	tileView.setVideoRangeBar(mCustomVideoRangeSeekBarNew);
	// The posted runnable runs on a later UI-thread pass after onCreate returns. Setting the video
	// URI there eventually triggers onPrepared.
	tileView.post(new Runnable() {
	    public void run() {
		tileView.setVideo(originalVideoUri);
		mVideoView.setVideoURI(originalVideoUri);
	    }
	});

	// Setting RangeSeekBarListener.
	CustomVideoRangeSeekBar.RangeSeekBarListener rangeListener = new CustomVideoRangeSeekBar.RangeSeekBarListener() {
	    @Override
	    public void onStopTracking(CustomVideoRangeSeekBar bar, int index, float value) {
		playVideo();
	    }

	    @Override
	    public void onStartTracking(CustomVideoRangeSeekBar bar, int index, float value) {
		// Stops the progress loop and rewinds to the trim start while a thumb is dragged.
		// onStopTracking restarts playback.
		if (mVideoView != null) {
		    handler.removeCallbacks(progressUpdater);

		    seekBarVideo.setProgress(0);
		    mVideoView.seekTo(trimStartSeconds * 1000);

		    if (mVideoView != null) {
			mVideoView.pause();

			imgPlay.setBackgroundResource(R.drawable.ic_play_grey);
		    }
		}
	    }

	    @Override
	    public void onInitialized(CustomVideoRangeSeekBar bar, int index, float value) {
	    }

	    @Override
	    public void onPositionChanged(CustomVideoRangeSeekBar bar, int index, float value) {
		int progress = 0;

		switch (index) {
		    case 0:
			// The thumb value is a percentage. With totalSeconds 40 and value 25, the start
			// becomes 40*25/100 = 10 s.
			trimStartSeconds = (int) (totalSeconds * value / 100);
			progress = trimStartSeconds;
			break;

		    case 1:
			trimEndSeconds = (int) (totalSeconds * value / 100);
			progress = trimEndSeconds;
			break;

		}

		trimmedSeconds = trimEndSeconds - trimStartSeconds;

		seekBarVideo.setMax(trimmedSeconds * 1000);
		seekBarVideo.setProgress(0);
		// Seeks to the bound that moved, so the preview shows the frame at the dragged thumb.
		mVideoView.seekTo(progress * 1000);

		updateTimeLabels();
	    }
	};
	// The bar's listener list may be absent, so it is created before this listener is added.
	if (mCustomVideoRangeSeekBarNew.listeners == null) {
	    mCustomVideoRangeSeekBarNew.listeners = new ArrayList<>();
	}
	mCustomVideoRangeSeekBarNew.listeners.add(rangeListener);

	// Setting OnClickListener.
	imgPlay.setOnClickListener(this);

	// Setting OnSeekBarChangeListener.
	seekBarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {

		if (mVideoView != null) {
		    handler.removeCallbacks(progressUpdater);

		    seekBarVideo.setMax(trimmedSeconds * 1000);
		    seekBarVideo.setProgress(0);
		    mVideoView.seekTo(trimStartSeconds * 1000);

		    if (mVideoView != null) {
			mVideoView.pause();

			imgPlay.setBackgroundResource(R.drawable.ic_play_grey);
		    }
		}
	    }

	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {
		// The absolute position is the trim start plus seek-bar progress. A start of 10 s and
		// progress 3000 gives 13000 ms.
		mVideoView.seekTo((trimStartSeconds * 1000) + seekBarVideo.getProgress());
		playVideo();
	    }

	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only user drags update the label here. During playback, progressUpdater sets it.
		if (fromUser) {
		    txtVideoCurrentTime.setText(AppUtils.formatDuration(seekBarVideo.getProgress()));
		}
	    }
	});
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	updateVideoLayout();
    }

    @Override
    protected void onDestroy() {
	// Stops the self-reposting runnable so it no longer runs against this activity's views after
	// destroy.
	handler.removeCallbacks(progressUpdater);
	super.onDestroy();
    }

    public interface CropResultListener {
        void onVideoCropped(Uri uri) throws IOException;
    }
}
