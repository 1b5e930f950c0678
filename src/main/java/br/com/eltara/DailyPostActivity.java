/*
 * Loads one post from Firestore and fills an image, a caption, two credit lines and a video view
 * with it. onCreate binds the views and starts the query, and DailyPostLoadListener handles its
 * completion. fillContent and showErrorAndFinish are static and take the activity as an argument,
 * so listener classes defined elsewhere can drive the screen. Video preparation is handed to
 * DailyPostPreparedListener, and onDestroy stops playback.
 */
package br.com.eltara;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.core.BaseActivity;
import app.core.DailyPostAuthorImageSpan;
import app.core.DailyPostAuthorVideoSpan;
import app.core.DailyPostLoadListener;
import app.core.DailyPostPreparedListener;
import app.ui2.AppUtils;

import br.com.eltara.free.R;
import br.com.eltara.models.DailypostDTO;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

/**
 * The post of the day: the newest document of the dailypost collection, its image, text and
 * looping silent video, with the authors' Instagram credits.
 */
public class DailyPostActivity extends BaseActivity {

    public VideoView videoView;
    public ProgressBar progressBar;
    /**
     * Cleared in onDestroy so the activity keeps no player reference past its end.
     */
    public MediaPlayer mediaPlayer;
    public ImageView imageView;
    public TextView textView;
    public TextView imageAuthorView;
    public TextView videoAuthorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_post);

        videoView = findViewById(R.id.dailypost_video);
        progressBar = findViewById(R.id.dailypost_progress);
        imageView = findViewById(R.id.dailypost_image);
        textView = findViewById(R.id.dailypost_text);
        imageAuthorView = findViewById(R.id.dailypost_image_author);
        videoAuthorView = findViewById(R.id.dailypost_video_author);

        // Sorting by the date field in descending order with limit 1 reads only the newest post;
        // an empty collection still completes, just with no documents.
        FirebaseFirestore.getInstance().collection(DailypostDTO.COLLECTION_PATH)
                .orderBy(DailypostDTO.FIELD_DATE, Query.Direction.DESCENDING).limit(1).get()
                .addOnCompleteListener(new DailyPostLoadListener(this));
    }

    public static void fillContent(DailyPostActivity activity, DailypostDTO dto) {
        activity.textView.setText(dto.getText());
        Glide.with(activity).load(dto.getUrlImage()).into(activity.imageView);
        // A credit line is set only when its author is non-empty; otherwise that view is left
        // untouched.
        if (!TextUtils.isEmpty(dto.getImageAuthor())) {
            // Both the formatted credit and the bare author name are passed, together with the
            // span that handles a tap on the credit.
            AppUtils.setLinkText(activity, activity.imageAuthorView,
                    activity.getString(R.string.dailypost_image_author, dto.getImageAuthor()),
                    dto.getImageAuthor(), new DailyPostAuthorImageSpan(activity));
        }
        if (!TextUtils.isEmpty(dto.getVideoAuthor())) {
            AppUtils.setLinkText(activity, activity.videoAuthorView,
                    activity.getString(R.string.dailypost_video_author, dto.getVideoAuthor()),
                    dto.getVideoAuthor(), new DailyPostAuthorVideoSpan(activity));
        }
        // The prepared listener is attached before the URI so that it is already in place when
        // preparation starts.
        activity.videoView.setOnPreparedListener(new DailyPostPreparedListener(activity));
        activity.videoView.setVideoURI(Uri.parse(dto.getUrlVideo()));
    }

    public static void showErrorAndFinish(DailyPostActivity activity) {
        // The toast uses the activity and is shown before finish, so the message stays on screen
        // after the activity closes.
        Toast.makeText(activity, R.string.error_load_content, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        // stopPlayback is called before super.onDestroy so the VideoView's player is released
        // before the activity goes.
        videoView.stopPlayback();
        mediaPlayer = null;
        super.onDestroy();
    }
}
