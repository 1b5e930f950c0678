package br.com.eltara;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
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
import com.google.android.youtube.player.internal.q;

import d.d.c0.m;
import d.e.b.f.a.g.k_2;
import d.e.b.f.a.g.o;

import java.util.HashMap;
import java.util.Locale;

/**
 * Full-screen player for the video carried in the "youtube_dto" extra, with a dialog or toast when
 * the player cannot start.
 */
public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    @BindView(R.id.youtube_view)
    public YouTubePlayerView youTubeView;
    public YouTubeDTO youtubeDto;
    public String apiKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_youtube_viewer);
        ButterKnife.bind(this, this.getWindow().getDecorView());
        Log.d("AccessTokenManager", "getIncomingIntent: cheking for incoming intents.");
        // Without this extra, youtubeDto stays null, and onInitializationSuccess reads it.
        if (getIntent().hasExtra("youtube_dto")) {
            youtubeDto = getIntent().getParcelableExtra("youtube_dto");
        }

        apiKey = getString(R.string.youtube_api_key);
        // The key is checked with the message "Developer key cannot be null or empty" before
        // initialization starts. The outcome arrives through this activity's listener methods.
        m.d_2.b(apiKey, "Developer key cannot be null or empty");
        youTubeView.c.b(youTubeView, apiKey, this);
    }
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state, so the video is loaded only on a fresh start.
        if (!wasRestored) {

            String videoId = youtubeDto.getVideoID();
            // This cast requires the player passed in to be a k_2.
            k_2 playerImpl = (k_2) player;
            try {
                // Loads videoId at position 0 and then calls a() on the same binder. Remote
                // failures are rethrown as the unchecked q.
                playerImpl.b.t(videoId, 0);
            } catch (RemoteException e) {
                throw new q(e);
            }
            try {
                playerImpl.b.a();
            } catch (RemoteException e) {
                throw new q(e);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

        boolean userRecoverable;
        // Only these three reasons get a dialog with a recovery action; every other reason gets a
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
            AlertDialog.Builder bdl = new AlertDialog.Builder(this);

            // intent that lets the user fix the problem
            Intent recoveryIntent = null;
            switch (errorReason) {
                case SERVICE_MISSING:
                case SERVICE_VERSION_UPDATE_REQUIRED: {
                    // Opens the store entry for the package from o.a(this), limited to the Play
                    // Store app.
                    String playerPackage = o.a(this);
                    recoveryIntent = new Intent("android.intent.action.VIEW");
                    recoveryIntent.setData(o.a.buildUpon().appendQueryParameter("id", playerPackage).build());
                    recoveryIntent.setPackage("com.android.vending");
                    recoveryIntent.addFlags(524288);
                    break;
                }
                case SERVICE_DISABLED: {
                    // A disabled player app is sent to its app details settings screen so it can
                    // be enabled.
                    Uri uri = Uri.fromParts("package", o.a(this), null);
                    recoveryIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    recoveryIntent.setData(uri);
                    break;
                }
                default:
                    break;
            }
            // Request code 1 ties the recovery action to the retry in onActivityResult.
            YouTubeInitializationResult.b_2 click = new YouTubeInitializationResult.b_2(this, recoveryIntent, 1);

            Resources resources = getResources();
            Locale locale;
            // Falls back to the default locale if resources or the configuration has none.
            if (resources != null && resources.getConfiguration() != null && resources.getConfiguration().locale != null) {
                locale = resources.getConfiguration().locale;
            } else {
                locale = Locale.getDefault();
            }

            // default texts, localized for the language and then for language and country
            HashMap<String, String> texts = new HashMap<>();
            texts.put("error_initializing_player", "An error occurred while initializing the YouTube player.");
            texts.put("get_youtube_app_title", "Get YouTube App");
            texts.put("get_youtube_app_text",
                    "This app won't run without the YouTube App, which is missing from your device");
            texts.put("get_youtube_app_action", "Get YouTube App");
            texts.put("enable_youtube_app_title", "Enable YouTube App");
            texts.put("enable_youtube_app_text", "This app won't work unless you enable the YouTube App.");
            texts.put("enable_youtube_app_action", "Enable YouTube App");
            texts.put("update_youtube_app_title", "Update YouTube App");
            texts.put("update_youtube_app_text", "This app won't work unless you update the YouTube App.");
            texts.put("update_youtube_app_action", "Update YouTube App");
            m.d_2.c(texts, locale.getLanguage());
            String language = String.valueOf(locale.getLanguage());
            String country = String.valueOf(locale.getCountry());
            m.d_2.c(texts, language + "_" + country);

            String errorInitializingPlayer = texts.get("error_initializing_player");
            String getAppTitle = texts.get("get_youtube_app_title");
            String getAppText = texts.get("get_youtube_app_text");
            String getAppAction = texts.get("get_youtube_app_action");
            String enableAppTitle = texts.get("enable_youtube_app_title");
            String enableAppText = texts.get("enable_youtube_app_text");
            String enableAppAction = texts.get("enable_youtube_app_action");
            String updateAppTitle = texts.get("update_youtube_app_title");
            String updateAppText = texts.get("update_youtube_app_text");
            String updateAppAction = texts.get("update_youtube_app_action");

            switch (errorReason) {
                case SERVICE_MISSING:
                    bdl.setTitle(getAppTitle);
                    bdl.setMessage(getAppText);
                    bdl.setPositiveButton(getAppAction, click);
                    break;
                case SERVICE_DISABLED:
                    bdl.setTitle(enableAppTitle);
                    bdl.setMessage(enableAppText);
                    bdl.setPositiveButton(enableAppAction, click);
                    break;
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    bdl.setTitle(updateAppTitle);
                    bdl.setMessage(updateAppText);
                    bdl.setPositiveButton(updateAppAction, click);
                    break;
                // Reached only if this switch and the one above disagree on which reasons are
                // recoverable.
                default:
                    throw new IllegalArgumentException(
                            "Unexpected errorReason: " + errorReason.name());
            }
            bdl.create().show();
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
        // Code 1 comes from the recovery click. Initialization is retried with the same key
        // whatever resultCode is.
        if (requestCode == 1) {
            // retry initialization if user performed a recovery action
            m.d_2.b(apiKey, "Developer key cannot be null or empty");
            youTubeView.c.b(youTubeView, apiKey, this);
        }
    }
}
