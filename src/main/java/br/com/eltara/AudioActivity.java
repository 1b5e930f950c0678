/*
 * Lets the user choose the audio for a project, either from an online library of groups and audios
 * read from Firestore or from music on the device, and on a choice stores it in the project and
 * finishes with RESULT_OK. A shared FilterOptions holds the open folder, a search text, a pending
 * audio code and the sort field. queryGroups and queryAudios turn that filter into Firestore
 * queries for the adapters, and each load comes back through onDocumentsLoaded. Intent extras seed
 * the filter, so a group, a tag search or an audio preview opens by itself once its data arrives.
 * Remote config decides whether the online tab appears, and free-plan users must get through a
 * rewarded ad in onAudioSelected before finishWithAudio runs.
 */
package br.com.eltara;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseActivity;
import app.core.SearchTextWatcher;
import app.ui.gallery.Callback;
import app.ui.gallery.DateComparator;
import app.ui.gallery.FilterOptions;
import app.ui.gallery.FirestoreListener;
import app.ui.gallery.NameComparator;
import app.billing.AuthManager;
import app.billing.CampaignChecker;
import app.billing.GridLayoutCalculator;
import app.billing.NativeAdManager;
import app.billing.RemoteConfigManager;

import br.com.eltara.adapters.AudioExternalAdapter;
import br.com.eltara.adapters.AudioInternalAdapter;
import br.com.eltara.adapters.GroupAdapter;
import br.com.eltara.free.R;
import br.com.eltara.models.AudioDTO;
import br.com.eltara.models.GroupDTO;
import br.com.eltara.models.UserFirestoreDTO;
import br.com.eltara.views.dialog.PreviewAudioDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.talranix.eltara.core.beans.Audio;
import com.talranix.eltara.core.beans.Projeto;

import app.data.dao.AudioRepository;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.media.VideoFileUtils;


import java.io.File;
import java.io.IOException;
import java.util.List;

public class AudioActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener,
        GroupAdapter.GroupListener,
        PreviewAudioDialog.OnAudioSelectedListener,
        Callback,
        RemoteConfigManager.ConfigCallback,
        FirestoreListener
{
    public static final int DEFAULT_FLAG = 0;

    @BindView(R.id.imgLibraryZoe) public ImageView imgLibraryZoe;
    @BindView(R.id.llGroupNavigatorBar) public LinearLayout llGroupNavigatorBar;
    @BindView(R.id.txtGroupNavigation) public TextView txtGroupNavigation;

    @BindView(R.id.llGroupAudioLayout) public LinearLayout llGroupAudioLayout;
    @BindView(R.id.recyclerViewGroups) public RecyclerView recyclerViewGroups;
    @BindView(R.id.recyclerViewAudioOnLine) public RecyclerView recyclerViewAudioOnLine;
    @BindView(R.id.recyclerInternalView) public RecyclerView recyclerInternalView;
    @BindView(R.id.internalDeviceLibraryIcon) public ImageView internalDeviceLibraryIcon;
    @BindView(R.id.rlInternallLib) public RelativeLayout rlInternallLib;
    @BindView(R.id.rlExternalLib) public RelativeLayout rlExternalLib;
    @BindView(R.id.txtDevice) public TextView txtDevice;
    @BindView(R.id.txtInternallLib) public TextView txtInternallLib;
    @BindView(R.id.txtExternalLib) public TextView txtExternalLib;
    @BindView(R.id.flSearchBar) public FrameLayout flSearchBar;
    @BindView(R.id.txtInputSearchAudio) public EditText txtInputSearchAudio;
    @BindView(R.id.clearTxtBtn) public ImageButton clearTxtBtn;

    public Menu optionsMenu;
    public Projeto projeto;
    public DatabaseHelper dataManager;
    public NativeAdManager adHelper;
    public GridLayoutCalculator layoutHelper;
    public Query groupsQuery, audioQuery;
    /**
     * Shared by every query and navigation method: folder is the open group, userId carries the
     * search text (matched against tags), keyword is an audio code waiting to be previewed, and
     * type/order hold the chosen sort.
     */
    public FilterOptions filterState = new FilterOptions();
    public GroupAdapter groupAdapter;
    public AudioExternalAdapter externalAdapter;
    public AudioInternalAdapter internalAdapter;
    /**
     * onlineMode picks which list queryAudios reveals; playPendingAfterAd marks a pick waiting for
     * the rewarded ad to load; adFailed, once set, makes every later pick skip the ad.
     */
    public boolean onlineMode = true, playPendingAfterAd = false, adFailed = false;
    public GroupDTO selectedGroup;
    public PreviewAudioDialog previewDialog;
    /**
     * Set by sortAudios in online mode, so the group reload it triggers does not rerun the
     * automatic group opening or search in onDocumentsLoaded; the first group load after it
     * consumes the flag.
     */
    public boolean skipNextGroupCallback = false;
    /**
     * The audio chosen while an ad is in play; the ad callbacks pass it to finishWithAudio.
     */
    public Audio pendingAudio;

    /**
     * Rebuilds the audio query from filterState and hands it to externalAdapter; with no filter
     * set nothing happens and the adapter keeps its previous query.
     */
    public final void queryAudios(boolean resetViews)
    {
        audioQuery = FirebaseFirestore.getInstance().collection("audio");

        if(filterState != null && filterState.hasFilters())
        {
            // A folder wins over search text: an open group lists audios whose groups array holds
            // its code, otherwise the search text must be an element of the tags array.
            if(filterState.hasFolder())
            {
                audioQuery = audioQuery.whereArrayContains("groups", filterState.folder);
            }
            else if(filterState.hasUserId())
            {
                audioQuery = audioQuery.whereArrayContains("tags", filterState.userId);
                // The same text also narrows the device list, lowercased there but matched exactly
                // against the Firestore tags.
                internalAdapter.filter(filterState.userId.toLowerCase());
            }

            if(filterState.type != null && !filterState.type.isEmpty())
            {
                audioQuery = audioQuery.orderBy(filterState.type, filterState.order);
            }
            audioQuery = audioQuery.whereEqualTo("active", true);
            externalAdapter.setQuery(audioQuery);
            // With resetViews, online mode shows the audio list in place of the groups grid, while
            // device mode shows the device list and hides the online one.
            if(resetViews)
            {
                if(onlineMode)
                {
                    recyclerViewAudioOnLine.setVisibility(View.VISIBLE);
                    recyclerViewGroups.setVisibility(View.GONE);
                }
                else
                {
                    recyclerInternalView.setVisibility(View.VISIBLE);
                    recyclerViewAudioOnLine.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the group query (type 3, active only, sorted by the chosen field) and hands it to
     * groupAdapter; with resetViews the groups grid replaces the audio list.
     */
    public final void queryGroups(boolean resetViews)
    {
        groupsQuery = FirebaseFirestore.getInstance().collection("group");
        if(filterState != null)
        {
            groupsQuery = groupsQuery.whereEqualTo("type", 3);

            // Groups are never ordered by the plan field, so choosing the plan sort leaves this
            // query without an orderBy.
            if(filterState != null && !filterState.type.equals("plan"))
            {
                groupsQuery = groupsQuery.orderBy(filterState.type, filterState.order);
            }

            groupsQuery = groupsQuery.whereEqualTo("active", true);
            groupAdapter.setQuery(groupsQuery);
            if(resetViews)
            {
                recyclerViewAudioOnLine.setVisibility(View.GONE);
                recyclerViewGroups.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hiding also blanks the text, so showOnLineAudios, which reuses this text, cannot bring back
     * a stale group name.
     */
    public final void showGroupNavigation(String location, boolean show)
    {
        if(show)
        {
            llGroupNavigatorBar.setVisibility(View.VISIBLE);
            txtGroupNavigation.setText(location);
        }
        else
        {
            llGroupNavigatorBar.setVisibility(View.GONE);
            txtGroupNavigation.setText("");
        }
    }

    /**
     * Order matters here: the database and ad manager must exist before the adapters, which
     * receive adHelper, and the project bitmap must be loaded before any preview, since previews
     * draw projeto.bitmap.
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.activity_audio);
        ButterKnife.bind(this, getWindow().getDecorView());

        //Implementação do banco de dados
        DatabaseHelper.init(AudioActivity.this);
        dataManager = DatabaseHelper.getInstance();

        if(!AuthManager.isStandardUser() && AuthManager.isFreePlan())
        {
            //--------------- INICIALIZAÇÃO ADS --------------- //
            adHelper = new NativeAdManager(getApplicationContext());
            adHelper.initialize();
            //--------------- INICIALIZAÇÃO ADS --------------- //
        }

        // The three extras seed filterState: TAG_FILTER becomes the search text, GROUP_ID the
        // folder to open and AUDIO_ID the audio to preview; onDocumentsLoaded acts on them once
        // data arrives.
        final String idAudioToOpenAuto = getIntent().getStringExtra("AUDIO_ID");
        final String idGroupToOpenAuto = getIntent().getStringExtra("GROUP_ID");
        final String idTemplateToOpenAuto = getIntent().getStringExtra("TAG_FILTER");

        // Removed after reading so a later read of this intent does not apply them a second time.
        getIntent().removeExtra("AUDIO_ID");
        getIntent().removeExtra("GROUP_ID");
        getIntent().removeExtra("TAG_FILTER");

        if(idTemplateToOpenAuto != null)
        {
            filterState.userId = idTemplateToOpenAuto;
        }
        if(idGroupToOpenAuto != null)
        {
            filterState.folder = idGroupToOpenAuto;
        }
        if(idAudioToOpenAuto != null)
        {
            filterState.keyword = idAudioToOpenAuto;
        }

        // Built here without a sort; queryGroups later rebuilds it, and that call is what passes a
        // group query to the adapter.
        groupsQuery = FirebaseFirestore.getInstance().collection("group");
        groupsQuery = groupsQuery.whereEqualTo("type", 3);
        groupsQuery = groupsQuery.whereEqualTo("active", true);

        this.layoutHelper = new GridLayoutCalculator(this);
        groupAdapter = new GroupAdapter(AudioActivity.this, this, adHelper, layoutHelper.groupColumns);
        groupAdapter.groupWidth = layoutHelper.groupStartOffset;

        GridLayoutManager glManager = layoutHelper.groupLayout;

        glManager.offsetChildrenHorizontal(8);
        if(!AuthManager.isStandardUser() && AuthManager.isFreePlan())   //ajustando espaçamento entre os itens
        {
            // While a native ad is available, one position in every 10 (three columns) or every 9
            // (any other column count) spans the full row and the rest take one cell. With 3
            // columns, position 9 gives (9+1)%10 = 0 and fills the row, while position 8 gives 9
            // and takes one cell; with 2 columns, position 8 gives 9%9 = 0.
            glManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(int position)
                {
                    if(!adHelper.hasNativeAd()) return 1;
                    final int s = layoutHelper.groupColumns,
                            p = (position + 1) % (s == 3 ? 10 : 9);
                    return (p == 0) ? s : 1;
                }
            });
        }

        recyclerViewGroups.setLayoutManager(glManager);
        recyclerViewGroups.setAdapter(groupAdapter);
        recyclerViewGroups.setHasFixedSize(true);

        externalAdapter = new AudioExternalAdapter(this, this, adHelper);

        LinearLayoutManager llManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewAudioOnLine.setLayoutManager(llManager);
        recyclerViewAudioOnLine.setHasFixedSize(true);
        recyclerViewAudioOnLine.setAdapter(externalAdapter);

        internalAdapter = new AudioInternalAdapter(this, this, adHelper);
        recyclerInternalView.setAdapter(internalAdapter);
        recyclerInternalView.setLayoutManager(new LinearLayoutManager(this));

        if(!AuthManager.isStandardUser() && AuthManager.isFreePlan())
        {
            adHelper.loadBanner(this, R.id.adBannerViewAudio);

            // This listener completes the ad flow started in onAudioSelected: it shows the ad as
            // soon as it loads if a pick is waiting, and finishes with pendingAudio once a reward
            // is earned.
            adHelper.loadRewardedAd(new NativeAdManager.RewardedAdListener() {
                // True once this listener saw a reward, so the dismiss that follows does not load
                // another ad.
                private boolean rewarded = false;

                @Override
                public void onAdLoaded()
                {
                    // Covers a pick made before the ad had loaded.
                    if(playPendingAfterAd && adHelper.isRewardedAdLoaded())
                    {
                        adHelper.rewardedAd.show(AudioActivity.this, adHelper.rewardListener);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    // From now on onAudioSelected skips ads. A pick waiting for this ad is finished
                    // at once.
                    adFailed = true;
                    if(playPendingAfterAd)
                    {
                        //Pular o anúncio aqui já que não está carregado
                        finishWithAudio(pendingAudio);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent()
                {
                    // Whatever the outcome, the waiting pick is dropped and the loading dialog
                    // closed, so the user can pick again.
                    playPendingAfterAd = false;
                    dismissDialog();

                    if(!rewarded) //closed without a reward: load the next ad
                    {
                        adHelper.loadRewardedAd(this, adHelper.context.getString(R.string.admob_video_add_audio));
                    }
                }

                @Override public void onUserEarnedReward(@NonNull RewardItem rewardItem)
                {
                    // Finishing here saves pendingAudio to the project and closes the activity.
                    playPendingAfterAd = false;
                    rewarded = true;
                    finishWithAudio(pendingAudio);
                }
            }, adHelper.context.getString(R.string.admob_video_add_audio));
        }
        else
        {
            // Users outside the free plan get no banner; removing its view also frees the space it
            // took in the layout.
            LinearLayout container = findViewById(R.id.groupAudioLayout);
            AdView adView = findViewById(R.id.adBannerViewAudio);
            if(adView != null){
                container.removeView(adView);
            }
        }

        //=============== GETTING PROJECTS CODE TO BUILDING RELATIONSHIP WITH SONG ================ //
        long projectCode = getLongArg("PROJETO", savedInstanceState);
        // The project id comes back under the same PROJETO key that onSaveInstanceState writes.
        projeto = ProjectDao.getProject(dataManager, projectCode);
        projeto.loadImageBounds();
        // The longer side is capped at 800: a 1920x1080 image gives 800, a 600x400 image gives
        // 600.
        final int sampleSize = projeto.imageWidth > projeto.imageHeight ? Math.min(800, projeto.imageWidth) : Math.min(800, projeto.imageHeight);
        projeto.loadScaledBitmap(sampleSize);
        //=============== GETTING PROJECTS CODE TO BUILDING RELATIONSHIP WITH SONG ================ //

        RemoteConfigManager.fetchConfig(this);
        // This loading dialog stays up until onConfigReady dismisses it.
        showLoadingDialog(true);
        txtInputSearchAudio.addTextChangedListener(new SearchTextWatcher(this));
        // The keyboard's search key runs the same search as the search button.
        txtInputSearchAudio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchFilter();
                    return true;
                }
                return false;
            }
        });
        // Touching any non-text view in the layout hides the keyboard.
        updateKeyboardPresence(llGroupAudioLayout);

        //Inicialização dos dados em memória da aplicação
        requestMediaAccess(new LocalAudioLoader(this, false));

        //Overlays and audio sort type
        AppCompatSpinner spinner = findViewById(R.id.sp_sort_items);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_order_items, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.content_spinner_customitem_sort_overlays_and_audios);
        spinner.setPopupBackgroundResource(R.drawable.bg_solid_white_3dp_radius_with_shadow);
        spinner.setDropDownVerticalOffset((int)(getResources().getDimension(R.dimen.navigation_buttons_size)));
        spinner.setAdapter(adapter);
        // Selections go to onItemSelected, which maps each position to a sort field.
        spinner.setOnItemSelectedListener(this);

        TutorialActivity.openTutorial(this, TutorialActivity.TutorialStep.AUDIO_TOOL, true);

        CampaignChecker.getInstance(this).checkCampaign(this, findViewById(R.id.new_content_banner_at_items), null);
    }
    /**
     * Stops both adapters' players and pauses a playing preview; it runs before switching views,
     * on back and on pause, so no audio keeps playing out of sight.
     */
    public final void stopAllPlayback()
    {
        if(externalAdapter != null)
        {
            if(externalAdapter.mediaPlayer != null && externalAdapter.mediaPlayer.isPlaying())
            {
                externalAdapter.mediaPlayer.stop();
            }
            // -1 clears the selected row in the online list, and the notify redraws it without the
            // highlight.
            externalAdapter.selectedPosition = -1;
            externalAdapter.notifyDataSetChanged();
        }
        if(internalAdapter != null)
        {
            if(internalAdapter.mediaPlayer != null && internalAdapter.mediaPlayer.isPlaying())
            {
                internalAdapter.mediaPlayer.stop();
            }
        }
        if(previewDialog != null && previewDialog.mediaPlayer.isPlaying())
        {
            // Toggling a playing preview pauses it.
            previewDialog.playOrPauseAudio();
        }
    }

    /**
     * Clears every navigation part of the filter (folder, search text, pending audio) but keeps
     * the sort, then brings back the groups grid without requerying.
     */
    @OnClick(R.id.llGroupNavigatorBar) public void backToGroups()
    {
        selectedGroup = null;
        filterState.folder = null;
        filterState.userId = null;
        filterState.keyword = null;
        stopAllPlayback();
        recyclerViewAudioOnLine.setVisibility(View.GONE);
        recyclerViewGroups.setVisibility(View.VISIBLE);
        showGroupNavigation(null, false);
        updateKeyboardPresence(llGroupAudioLayout);
    }

    /**
     * Removes the search from both lists; in device mode the device list stays in view, in online
     * mode the groups grid returns.
     */
    @OnClick(R.id.clearTxtBtn) public void clearSearch()
    {
        txtInputSearchAudio.setText("");
        clearTxtBtn.setVisibility(View.INVISIBLE);

        internalAdapter.filter(null);
        filterState.userId = null;
        if(onlineMode)
        {
            backToGroups();
        }
    }

    @Override
    public void onDocumentsLoaded(List<DocumentSnapshot> documents, Class type)
    {
        dismissDialog();
        if(type == GroupDTO.class && filterState != null)
        {
            if(skipNextGroupCallback)
            {
                skipNextGroupCallback = false;
                return;
            }
            // Opens the group whose code equals the folder; with no match, nothing opens.
            if(filterState.hasFolder())
            {
                for(DocumentSnapshot doc : documents)
                {
                    GroupDTO groupDTO = doc.toObject(GroupDTO.class);
                    if(groupDTO.getCode().equals(filterState.folder))
                    {
                        onGroupClick(groupDTO);
                        break;
                    }
                }
            }
            else if(filterState.hasUserId())
            {
                txtInputSearchAudio.setText(filterState.userId);
                searchFilter();
            }
        }
        // A pending audio code opens the preview for the matching audio and is then cleared, so
        // later loads do not reopen it.
        if(type == AudioDTO.class && filterState != null && !TextUtils.isEmpty(filterState.keyword))
        {
            for(DocumentSnapshot doc : documents)
            {
                AudioDTO audioDTO = doc.toObject(AudioDTO.class);
                if(audioDTO.getCode().equals(filterState.keyword))
                {
                    previewDialog = new PreviewAudioDialog(AudioActivity.this, AudioActivity.this, audioDTO);
                    previewDialog.showPreview(projeto.bitmap);
                    filterState.keyword = null;
                    break;
                }
            }
        }
    }
    /**
     * Opening a group replaces the search text with the folder but keeps the pending audio code,
     * so an AUDIO_ID from the intent can still open its preview once the group's audios load.
     */
    @Override public void onGroupClick(GroupDTO group)
    {
        showLoadingDialog(true);
        selectedGroup = group;
        final String gid = group.getCode();
        final String searchKeyword = filterState.keyword;
        filterState.userId = null;
        filterState.folder = gid;
        filterState.keyword = searchKeyword;
        queryAudios(true);
        showGroupNavigation(selectedGroup.getName(), true);
        recyclerViewAudioOnLine.getAdapter().notifyDataSetChanged();

        updateKeyboardPresence(llGroupAudioLayout);
    }
    /**
     * True only while a group is open; backToGroups sets selectedGroup back to null.
     */
    @Override public boolean isSelectable()
    {
        return selectedGroup != null;
    }


    /**
     * Whatever the result, a preview dialog in use is closed and a new one is shown for the same
     * audio and listener, drawn on the current project bitmap.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(previewDialog != null)
        {
            PreviewAudioDialog.OnAudioSelectedListener host = previewDialog.listener;
            AudioDTO audioDTO = previewDialog.audioDTO;
            previewDialog.dismiss();

            previewDialog = new PreviewAudioDialog(previewDialog.activity, host, audioDTO);
            previewDialog.showPreview(projeto.bitmap);
        }
    }

    /**
     * Back unwinds one step at a time: first an open group, then an active search, and only then
     * playback stops and the activity closes. clearTxtBtn counts as a search only while VISIBLE,
     * and clearSearch sets it INVISIBLE.
     */
    @Override public void onBackPressed()
    {
        if(llGroupNavigatorBar.getVisibility() == View.VISIBLE)
        {
            backToGroups();
        }
        else if(clearTxtBtn.getVisibility() == View.VISIBLE)
        {
            clearSearch();
        }
        else
        {
            stopAllPlayback();
            super.onBackPressed();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_audio, optionsMenu);
        return true;
    }
    /**
     * Frees the ad manager and stops both Firestore adapters from listening before the activity
     * goes.
     */
    @Override public void onDestroy()
    {
        if(!AuthManager.isStandardUser() && AuthManager.isFreePlan())
        {
            if(adHelper != null)
            {
                adHelper.destroy();
            }
        }
        groupAdapter.stopListening();
        externalAdapter.stopListening();
        super.onDestroy();
    }

    /**
     * Position 0 sorts nothing; 1 puts the newest first, 2 the most popular first, 3 sorts by name
     * and 4 by plan ascending, each through sortAudios.
     */
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        final Query.Direction db_asc = Query.Direction.ASCENDING, db_desc = Query.Direction.DESCENDING;
        switch(position)
        {
            case 1:
                sortAudios("creation", db_desc);
                break;
            case 2:
                sortAudios("popularityOrder", db_desc);
                break;
            case 3:
                sortAudios("name", db_asc);
                break;
            case 4:
                sortAudios("plan", db_asc);
                // falls through to the log
            default:
                Log.d("NOTHING", parent.toString());
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent)
    {
        Log.d("NOTHING", parent.toString());
    }
    /**
     * Applies a sort to the online lists and the device list at once. The queries reveal whichever
     * online list fits the filter (audios when a folder or search is set, otherwise groups); in
     * device mode neither call changes visibility.
     */
    @SuppressWarnings("unchecked") public void sortAudios(String orderType, Query.Direction order)
    {
        if(onlineMode)
        {
            // Keeps the reload of the groups from rerunning the automatic opening in
            // onDocumentsLoaded.
            skipNextGroupCallback = true;
        }
        FilterOptions f = filterState;
        f.type = orderType;
        f.order = order;
        queryAudios(onlineMode && filterState.hasFilters());
        queryGroups(onlineMode && !filterState.hasFilters());

        // drop ad entries and re-sort the device audios
        AudioInternalAdapter adapter = internalAdapter;
        try
        {
            // NativeAd entries are removed from both device lists by iterating copies, so the
            // removal does not disturb the loop; they are not put back here.
            List<Object> filtered = adapter.filteredItems;
            if(filtered != null)
            {
                for(Object item : new java.util.ArrayList<>(filtered))
                {
                    if(item instanceof NativeAd)
                    {
                        adapter.filteredItems.remove(item);
                    }
                }
            }
            for(Object item : new java.util.ArrayList<>(adapter.items))
            {
                if(item instanceof NativeAd)
                {
                    adapter.items.remove(item);
                }
            }
            // Only the list on show is sorted: the filtered one while a search is active, else the
            // full list.
            List<Object> source = adapter.filteredItems == null ? adapter.items : adapter.filteredItems;
            AudioInternalAdapter.SortableArrayList sorted = adapter.new SortableArrayList<>();
            sorted.addAll(source);
            // The device list is only sorted by date or by name: creation sorts by date, and every
            // other field (popularity, name, plan) sorts by name in the given direction.
            if(orderType.equals("creation"))
            {
                sorted.sort(new DateComparator(adapter, order));
            }
            else
            {
                sorted.sort(new NameComparator(adapter, order));
            }
            // The sorted result is written back into the same list objects, so the adapter keeps
            // its references.
            if(adapter.filteredItems != null)
            {
                adapter.filteredItems.clear();
                adapter.filteredItems.addAll(sorted);
            }
            else
            {
                adapter.items.clear();
                adapter.items.addAll(sorted);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Redraws even when sorting failed.
        adapter.notifyDataSetChanged();
    }

    @Override public void onPause()
    {
        super.onPause();
        stopAllPlayback();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(!AuthManager.isStandardUser() && AuthManager.isFreePlan())
        {
            if(adHelper != null)
            {
                adHelper.resume();
            }
        }
    }

    /**
     * Stores the project id under the key that onCreate reads back.
     */
    @Override public void onSaveInstanceState(Bundle outState)
    {
        outState.putLong("PROJETO", projeto.id);
        super.onSaveInstanceState(outState);
    }

    /**
     * Non-blank text becomes the only filter: the folder and the pending audio are dropped and the
     * group bar hidden, then the audio query runs by tags and narrows the device list as well.
     * Blank text clears the search instead.
     */
    @OnClick(R.id.searchTxtBtn) public void searchFilter()
    {
        if(txtInputSearchAudio.getText() != null && TextUtils.getTrimmedLength(txtInputSearchAudio.getText()) > 0)
        {
            llGroupNavigatorBar.setVisibility(View.GONE);
            final String keywords = txtInputSearchAudio.getText().toString();
            filterState.userId = keywords;
            filterState.folder = null;
            filterState.keyword = null;
            queryAudios(true);
        }
        else
        {
            clearSearch();
        }
    }
    /**
     * Switches to the device tab. Without storage permission nothing switches yet; the loader
     * started by loadInternalAudios calls back here once it has filled the list.
     */
    @OnClick(R.id.rlInternallLib) public void showInternalAudios()
    {
        stopAllPlayback();
        if(!checkStoragePermission())
        {
            //request access, then load and show the device audios
            loadInternalAudios(true);
            return;
        }
        // From here on queryAudios reveals the device list when a search runs.
        onlineMode = false;
        rlExternalLib.setBackgroundResource(R.drawable.button_style_white);
        txtInternallLib.setTextColor(getResources().getColor(R.color.padrao));

        rlInternallLib.setBackgroundResource(R.drawable.button_style_standard);
        txtDevice.setTextColor(getResources().getColor(R.color.pure_white));
        txtExternalLib.setTextColor(getResources().getColor(R.color.pure_white));

        DrawableCompat.setTint(internalDeviceLibraryIcon.getDrawable(), ContextCompat.getColor(this, R.color.pure_white));

        imgLibraryZoe.setImageResource(R.drawable.nome_logo);

        llGroupNavigatorBar.setVisibility(View.GONE);
        recyclerViewGroups.setVisibility(View.GONE);
        recyclerViewAudioOnLine.setVisibility(View.GONE);

        recyclerInternalView.setVisibility(View.VISIBLE);
        updateKeyboardPresence(llGroupAudioLayout);
    }

    /**
     * Back in online mode, the audio list shows if a group or search is active, else the groups
     * grid; the group bar reappears only with an open folder, reusing its current text.
     */
    @OnClick(R.id.rlExternalLib) public void showOnLineAudios()
    {
        stopAllPlayback();
        onlineMode = true;

        rlExternalLib.setBackgroundResource(R.drawable.button_style_standard);
        txtInternallLib.setTextColor(getResources().getColor(R.color.pure_white));

        rlInternallLib.setBackgroundResource(R.drawable.button_style_white);
        txtDevice.setTextColor(getResources().getColor(R.color.padrao));
        txtExternalLib.setTextColor(getResources().getColor(R.color.padrao));

        DrawableCompat.setTint(internalDeviceLibraryIcon.getDrawable(), ContextCompat.getColor(this, R.color.padrao));

        imgLibraryZoe.setImageResource(R.drawable.logo_zoe_white_horizontal);

        recyclerInternalView.setVisibility(View.GONE);
        if(filterState.hasFolder() || filterState.hasUserId())
        {
            recyclerViewGroups.setVisibility(View.GONE);
            recyclerViewAudioOnLine.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerViewGroups.setVisibility(View.VISIBLE);
            recyclerViewAudioOnLine.setVisibility(View.GONE);
        }
        showGroupNavigation(txtGroupNavigation.getText().toString(), filterState.hasFolder());
        updateKeyboardPresence(llGroupAudioLayout);
    }

    /**
     * An audio is used directly only when it is local, not outdated and its plan does not exceed
     * the user's plan; every other case opens a preview dialog.
     */
    public void playAudio(AudioDTO audioDto)
    {
        if(externalAdapter.mediaPlayer != null && externalAdapter.mediaPlayer.isPlaying()){
            externalAdapter.mediaPlayer.stop();
        }

        final UserFirestoreDTO user = AuthManager.instance.user;
        if(audioDto.isLocal() && !audioDto.isOutDated() && audioDto.getPlan() <= user.getPlan())
        {
            // A library audio is looked up by its code; device audios and audios without a code
            // skip the lookup.
            Audio audioPlaying = audioDto.isInternal() || audioDto.getCode() == null ? null : AudioRepository.getInstance().findByCode(audioDto.getCode());
            if(audioPlaying == null)
            {
                //Create internal files to play
                final File tempPath = new File(audioDto.getLinkMain());
                // The device file is copied into audioProjeto/<project id> under its own name, and
                // an older copy with that name is deleted first. The MediaStore row is found by
                // parsing the code as its id, the same _id that LocalAudioLoader stored.
                File sourceDir = VideoFileUtils.getOrCreateDir(this, "audioProjeto/" + projeto.id);
                final File tempFile = new File(sourceDir, tempPath.getName());
                if(tempFile.exists())
                {
                    tempFile.delete();
                }

                try
                {
                    VideoFileUtils.copyUriToFile(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(audioDto.getCode())), tempFile);
                }
                catch(IOException ex)
                {
                    // A failed copy is reported, the loading dialog closed and the user told, and
                    // nothing is selected.
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    dismissDialog();
                    Toast.makeText(this, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
                    return;
                }
                audioPlaying = Audio.createInternal(Uri.fromFile(tempFile));
            }
            //Load duration and call play method
            audioPlaying.loadDuration(this);
            // The duration loaded just before is needed, since finishWithAudio sets the project's
            // timing from it.
            onAudioSelected(audioPlaying);
        }
        else
        {
            //Audio not downloaded or local cache outdated or user don't have right audio plan allowance
            previewDialog = new PreviewAudioDialog(this, this, audioDto);
            previewDialog.showPreview(projeto.bitmap);
        }
    }

    /**
     * Free-plan users must get through the rewarded ad: if it is loaded it shows now, otherwise
     * the pick waits for onAdLoaded. Once an ad load has failed, and for other plans, the project
     * is finished at once. The loading dialog stays up until finishing or until the ad is
     * dismissed.
     */
    public void onAudioSelected(Audio audioPlaying)
    {
        showLoadingDialog(true);
        pendingAudio = audioPlaying;

        if(!AuthManager.isStandardUser() && AuthManager.isFreePlan() && !adFailed)
        {
            //SHOW ADS ONLY FOR FREE =/
            if(adHelper.isRewardedAdLoaded())
            {
                adHelper.rewardedAd.show(AudioActivity.this, adHelper.rewardListener);
            }
            else
            {
                if(adFailed)
                {
                    finishWithAudio(audioPlaying);
                }
                else
                {
                    playPendingAfterAd = true;
                }
            }
        }
        else
        {
            finishWithAudio(audioPlaying);
        }
    }

    /**
     * showInternalView decides whether the loader switches to the device tab after filling the
     * list.
     */
    public final void loadInternalAudios(boolean showInternalView)
    {
        requestMediaAccess(new LocalAudioLoader(AudioActivity.this, showInternalView));
    }

    /** The device tab lists music: from Android 13 that takes the audio permission. */
    @Override public String[] mediaPermissions()
    {
        return Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.READ_MEDIA_AUDIO} : super.mediaPermissions();
    }

    /**
     * The remote flag exibir_biblioteca_audio gates the online library. When it is true, the
     * online tab is revealed and selected and groups are queried under a new loading dialog, which
     * onDocumentsLoaded dismisses; when it is false, only the dialog is closed.
     */
    @Override public void onConfigReady(RemoteConfigManager.RemoteConfigHolder remoteConfigHolder)
    {
        boolean useLibrary = remoteConfigHolder.config.getBoolean("exibir_biblioteca_audio");

        dismissDialog();
        if(useLibrary)
        {
            rlExternalLib.setVisibility(View.VISIBLE);

            showOnLineAudios();
            showLoadingDialog(true);
            queryGroups(true);
        }
    }

    /**
     * Expects an audio with its duration loaded, since the project's timing runs from 0 to that
     * duration. The project is saved before the result is set and the activity closes.
     */
    public final void finishWithAudio(Audio audioPlaying)
    {
        projeto.setAudio(audioPlaying);
        projeto.setTiming(0, audioPlaying.durationMillis);
        ProjectDao.saveProject(dataManager, projeto);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A load error from the adapters closes the loading dialog and shows a generic message.
     */
    @Override public void onError(Exception e)
    {
        dismissDialog();
        Toast.makeText(this, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
    }

    /**
     * Walks the whole view tree, so every non-text view under the given one hides the keyboard
     * when touched. Returning false leaves the touch to the view's normal handling, and calling
     * this again replaces the earlier listener.
     */
    @Override
    public void updateKeyboardPresence(View view)
    {
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText))
        {
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override public boolean onTouch(View v, MotionEvent event)
                {
                    Activity activity = AudioActivity.this;
                    if(activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
                    {
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View innerView = ((ViewGroup) view).getChildAt(i);

                updateKeyboardPresence(innerView);
            }
        }
    }

}
