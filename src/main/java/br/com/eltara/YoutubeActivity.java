/*
 * Plays one YouTube video full screen. onCreate reads a YouTubeDTO from the "youtube_dto" extra,
 * closes straight away if none arrives, and starts player initialization with the API key from
 * string resources. On success the video loads from the start unless the player was restored. On
 * failure it shows either a recovery dialog or a toast, and coming back from that dialog with
 * request code 1 starts initialization again.
 */
package br.com.eltara;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import br.com.eltara.free.R;
import br.com.eltara.models.YouTubeDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    @BindView(R.id.youtube_view)
    public YouTubePlayerView youTubeView;
    public YouTubeDTO youtubeDto;
    public String apiKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Hides the status bar while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_youtube_viewer);
        ButterKnife.bind(this, this.getWindow().getDecorView());
        Log.d("AccessTokenManager", "getIncomingIntent: cheking for incoming intents.");
        // Without this extra there is no video to play, and the screen closes below.
        if (getIntent().hasExtra("youtube_dto")) {
            youtubeDto = getIntent().getParcelableExtra("youtube_dto");
        }
        if (youtubeDto == null) {
            finish();
            return;
        }

        // Kept in a field so that onActivityResult can initialize again with the same key.
        apiKey = getString(R.string.youtube_api_key);
        youTubeView.initialize(apiKey, this);
    }
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its video and position, so loading again would restart
        // playback.
        if (!wasRestored) {

            String videoId = youtubeDto.getVideoID();
            // Loads videoId at position 0 and then plays it.
            player.loadVideo(videoId, 0);
            player.play();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

        boolean userRecoverable;
        // Only these three causes get a recovery dialog; any other cause falls through to the
        // toast.
        switch (errorReason) {
            case SERVICE_MISSING:
            case SERVICE_VERSION_UPDATE_REQUIRED:
            case SERVICE_DISABLED:
                userRecoverable = true;
                break;
            default:
                userRecoverable = false;
        }

        if (userRecoverable) {
            // Request code 1 is the value onActivityResult checks before it retries.
            errorReason.getErrorDialog(this, 1).show();
        } else {

            // a default error message on localized version.
            String defaultErrorMessage = String.format(
                    this.getString(R.string.player_error),
                    errorReason.toString()
            );

            Toast.makeText(this, defaultErrorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The retry runs for any resultCode, so cancelling the dialog also starts another attempt.
        if (requestCode == 1) {
            // retry initialization if user performed a recovery action
            youTubeView.initialize(apiKey, this);
        }
    }
}
