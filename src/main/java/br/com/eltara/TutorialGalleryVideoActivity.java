/*
 * Shows a list of tutorial videos read from the Firestore "tutorial" collection, keeping only
 * documents whose "active" field is true, newest first by "dataTutorial". After binding views, it
 * gives the four social and link icons their click listeners and then checks connectivity. Without
 * a network it shows a toast and finishes; otherwise it builds the query and an adapter that
 * receives a TutorialVideoLoadListener carrying the optional "videoID" extra, then shows the
 * loading dialog.
 */
package br.com.eltara;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppShareClickListener;
import app.core.BaseActivity;
import app.core.ChannelLinkClickListener;
import app.core.TutorialFacebookLinkClickListener;
import app.core.TutorialVideoLoadListener;
import app.core.TutorialWebsiteClickListener;
import app.ui2.AppUtils;

import br.com.eltara.adapters.TutorialGalleryAdapter;
import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.firestore.FirebaseFirestore;

import com.google.firebase.firestore.Query;

public class TutorialGalleryVideoActivity extends BaseActivity implements TutorialGalleryAdapter.TutorialHost {
    @BindView(R.id.rv_tutorials_gallery)
    public RecyclerView recyclerView;
    @BindView(R.id.ic_link_tutorial)
    public ImageButton ivWebsiteLink;
    @BindView(R.id.ic_youtube_tutorial)
    public ImageButton ivYoutubeLink;
    @BindView(R.id.ic_facebook_tutorial)
    public ImageButton ivFacebookLink;
    @BindView(R.id.ic_instagram_tutorial)
    public ImageButton ivInstagramLink;
    /**
     * The layout manager, query and adapter are set only when a network is available, so they stay
     * null on the finishing path.
     */
    public LinearLayoutManager layoutManager;
    public Query query;
    public TutorialGalleryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorials_gallery);

        //Bind views
        ButterKnife.bind(this, getWindow().getDecorView());

        //links
        ivWebsiteLink.setOnClickListener(new TutorialWebsiteClickListener(this));
        ivYoutubeLink.setOnClickListener(new ChannelLinkClickListener(this));
        ivFacebookLink.setOnClickListener(new TutorialFacebookLinkClickListener(this));
        ivInstagramLink.setOnClickListener(new AppShareClickListener(this));

        // Connectivity is checked before any Firestore query is built, so an offline start ends
        // right after the toast.
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet_error, Toast.LENGTH_LONG).show();
            finish();
        } else {

            String videoID = getIntent().getStringExtra("videoID");
            // The extra is removed after it is read, so later reads of this same intent no longer
            // see the requested video.
            getIntent().removeExtra("videoID");

            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            Query tutorialQuery = firestore.collection("tutorial");
            // Filtering on "active" while ordering on "dataTutorial" needs a matching composite
            // index in Firestore for the query to run.
            query = tutorialQuery.whereEqualTo("active", Boolean.TRUE);
            query = query.orderBy("dataTutorial", Query.Direction.DESCENDING);

            layoutManager = new LinearLayoutManager(TutorialGalleryVideoActivity.this);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the load listener, which holds the videoID, and this activity as
            // its TutorialHost.
            adapter = new TutorialGalleryAdapter(new TutorialVideoLoadListener(TutorialGalleryVideoActivity.this, videoID), this);

            recyclerView.setAdapter(adapter);
            adapter.setQuery(query);

            // The loading dialog is shown last, after the query has been handed to the adapter.
            showLoadingDialog(true);
        }
    }
}
