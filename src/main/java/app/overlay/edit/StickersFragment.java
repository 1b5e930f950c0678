/*
 * Browses overlays in a grid, either from Firestore in store mode or from the local database in
 * device mode. In store mode, groups are listed first, and picking a group or tag narrows the list
 * to its overlays. loadGroups and loadOverlays build Firestore queries from the shared
 * overlayFilter and hand them to the adapters. The adapters answer through onDocumentsLoaded,
 * which counts down pendingRequests to close the loading dialog and completes any group, tag or
 * overlay target held in the filter. In device mode, loadOverlays reads OverlayDao synchronously
 * and fills the adapter directly. onCreateView must run before any loader, because it creates the
 * dialog, adapters, recyclers and Firestore instance they use.
 */
package app.overlay.edit;

import android.text.TextUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.gallery.FirestoreListener;
import app.overlay.edit.browse.OverlayData;
import app.ui.gallery.OverlayPagerAdapter.OverlaySort;
import app.ui.LoadingDialog;
import app.model.MediaType;
import app.ui2.Prefs;
import app.billing.NativeAdManager;
import app.billing.AuthManager;
import app.billing.GridLayoutCalculator;

import br.com.eltara.OverlayTabActivity;
import br.com.eltara.adapters.GroupAdapter;
import br.com.eltara.adapters.OverlayAdapter;
import br.com.eltara.free.R;
import br.com.eltara.models.GroupDTO;
import br.com.eltara.models.OverlayDTO;
import br.com.eltara.views.dialog.PreviewOverlayDialog;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.Projeto;

import app.data.dao.DatabaseHelper;
import app.data.dao.OverlayDao;
import app.data.dao.ProjectDao;
import app.model2.PlanTier;



import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base whose constructor picks the mode: the four-argument one sets store mode and the
 * two-argument one sets device mode through fromDevice.
 */
public abstract class StickersFragment extends Fragment
        implements GroupAdapter.GroupListener,
        OverlayAdapter.ItemClickListener,
        PreviewOverlayDialog.PreviewHost,
        FirestoreListener {

    /**
     * Shared state read by every loader: code, tag and overlayCode hold the pending group, tag or
     * single-overlay target, and orderField and sortOrder hold the sort.
     */
    public OverlayData overlayFilter;
    public LoadingDialog loadingDialog;
    /**
     * Can be null when the fragment is built; onCreateView then initialises the helper with a
     * context and fetches the instance again.
     */
    public DatabaseHelper imageCache = DatabaseHelper.getInstance();
    public OverlayAdapter overlayAdapter;
    public GroupAdapter groupAdapter;
    public FirebaseFirestore firestore;
    public NativeAdManager adsHelper;
    public Projeto projeto;
    public Bitmap placeholderBitmap;
    public MediaType groupType;
    public Overlay.MediaType mediaType;
    public boolean fromDevice = false;
    public ToolbarTitleListener titleListener;
    public RecyclerView overlaysRecycler;
    public RecyclerView groupsRecycler;
    public OverlayAdapter.OverlayCallback overlayAdapterListener;
    public GridLayoutCalculator layoutHelper;
    public Query overlaysQuery;
    public Query groupsQuery;
    /**
     * Set by applySort so that the group result arriving after both queries rerun does not replay
     * a group or tag target.
     */
    public boolean ignoreNextGroupResult = false;
    /**
     * Non-null while one group's overlays are listed; it decides isSelectable and the breadcrumb
     * title.
     */
    public GroupDTO selectedGroup;
    /**
     * Number of store queries still awaiting a result: loaders increment it and onDocumentsLoaded
     * decrements it, dismissing the dialog once it reaches zero or below.
     */
    public int pendingRequests = 0;

    /**
     * Store mode; a null filter is replaced by OverlayData.create(false).
     */
    public StickersFragment(MediaType groupType, Overlay.MediaType mediaType, OverlayData filter, ToolbarTitleListener titleListener) {
        this.groupType = groupType;
        this.mediaType = mediaType;
        this.titleListener = titleListener;
        overlayFilter = filter != null ? filter : OverlayData.create(false);
    }

    /**
     * Device mode; a null filter becomes OverlayData.create(true) sorted in descending order.
     */
    public StickersFragment(OverlayData filter, ToolbarTitleListener titleListener) {
        this.titleListener = titleListener;
        this.fromDevice = true;
        if (filter != null) {
            this.overlayFilter = filter;
        } else {
            this.overlayFilter = OverlayData.create(true);
            this.overlayFilter.sortOrder = Query.Direction.DESCENDING;
        }
    }

    /**
     * Leaves every field at its default, so mode, media types and filter come only from
     * restoreState when the framework recreates the fragment.
     */
    public StickersFragment() {
    }

    /**
     * Maps a sort option to a field name, and callers pass fromDevice as byTitle. In device mode
     * only ordinal 3 gives "titulo", while null or any other ordinal gives "id_overlay". In store
     * mode null gives "plan" and, for example, ordinal 2 gives "popularityOrder".
     */
    public static String getOrderField(boolean byTitle, OverlaySort orderBy) {
        if (byTitle) {
            return orderBy == null ? "id_overlay" : orderBy.ordinal() == 3 ? "titulo" : "id_overlay";
        } else {
            if (orderBy == null) {
                return "plan";
            }
            // Cases go by ordinal position, so reordering OverlaySort silently changes the field
            // used here.
            switch (orderBy.ordinal()) {
                case 1:
                    return "creation";
                case 2:
                    return "popularityOrder";
                case 3:
                    return "name";
                default:
                    return "plan";
            }
        }
    }

    /**
     * Clears the targets and the selected group and shows the recycler that fits the mode; it does
     * not rerun any query.
     */
    public void resetFilter() {
        overlayFilter.code = null;
        overlayFilter.tag = null;
        overlayFilter.overlayCode = null;
        selectedGroup = null;

        if (!fromDevice) {
            groupsRecycler.setVisibility(View.VISIBLE);
            overlaysRecycler.setVisibility(View.GONE);
        } else {
            groupsRecycler.setVisibility(View.GONE);
            overlaysRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In store mode, builds the query for active groups of groupType and counts one pending
     * request. When orderField is "plan" no orderBy is added, so Firestore's default document-ID
     * order applies. In device mode it does nothing.
     */
    public final void loadGroups(boolean showGroups) {
        if (!fromDevice) {
            // Do the network query for groups only if you're on firestore browsing mode
            pendingRequests++;
            groupsQuery = this.firestore.collection("group");
            groupsQuery = groupsQuery.whereEqualTo("type", groupType.typeId);
            groupsQuery = groupsQuery.whereEqualTo("active", true);

            if (overlayFilter != null && !overlayFilter.orderField.equals("plan")) {
                groupsQuery = groupsQuery.orderBy(overlayFilter.orderField, overlayFilter.sortOrder);
            }

            groupAdapter.setQuery(groupsQuery);
            if (showGroups) {
                overlaysRecycler.setVisibility(View.GONE);
                groupsRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In store mode a query is built only when the filter hasFilter; otherwise the adapter keeps
     * its old query and no request is counted. A group filter takes precedence over a tag filter.
     */
    public void loadOverlays(boolean showOverlays) {
        if (!fromDevice) {
            //it's on store mode
            overlaysQuery = this.firestore.collection("overlay");
            if (overlayFilter != null && overlayFilter.hasFilter()) {
                pendingRequests++;
                if (overlayFilter.hasGroupFilter())
                    overlaysQuery = overlaysQuery.whereArrayContains("groups", overlayFilter.code);
                else if (overlayFilter.hasTagFilter())
                    overlaysQuery = overlaysQuery.whereArrayContains("tags", overlayFilter.tag);

                // The sort goes first, followed by equality filters that keep only active overlays
                // of this fragment's mediaType.
                overlaysQuery = overlaysQuery.orderBy(overlayFilter.orderField, overlayFilter.sortOrder)
                        .whereEqualTo("active", true)
                        .whereEqualTo("overlayType", mediaType.value);

                overlayAdapter.setQuery(overlaysQuery);

                if (showOverlays) {
                    groupsRecycler.setVisibility(View.GONE);
                    overlaysRecycler.setVisibility(View.VISIBLE);
                }
            }
        } else
            //it's off store Fragment, search for local overlays
        {
            // Device mode reads matching local overlays for the current project, using the
            // filter's favourite, unused and project-origin flags.
            List<Overlay> overlays = OverlayDao.getInstance().queryOverlays(overlayFilter.showFavorites, overlayFilter.showUnused, overlayFilter.showFromProject, overlayFilter.showFromOthers, projeto.id, overlayFilter.orderField, overlayFilter.sortOrder);
            ArrayList<OverlayDTO> overlayDTOs = new ArrayList<>();

            for (Overlay overlay :
                    overlays) {
                // Every local overlay is wrapped with the CLUB tier.
                OverlayDTO overlayDTO = new OverlayDTO(overlay, PlanTier.CLUB);
                overlayDTOs.add(overlayDTO);
            }

            // Replaces the adapter's rows directly instead of going through a Firestore query.
            overlayAdapter.listening = true;
            overlayAdapter.snapshots.clear();
            overlayAdapter.snapshots.addAll(overlayDTOs);
            overlayAdapter.notifyDataSetChanged();
            // Dismissed here because device mode never receives onDocumentsLoaded.
            loadingDialog.dismiss();
        }
    }

    /**
     * Stores the target, where null clears the corresponding field, then fills defaults and
     * reloads the overlays with the overlay list made visible.
     */
    public void applyFilter(String tag, String code, String overlayCode) {

        loadingDialog.showLoading();

        overlayFilter.tag = tag;
        overlayFilter.code = code;
        overlayFilter.overlayCode = overlayCode;

        // An empty sort field falls back to "plan" (store) or "id_overlay" (device) so the overlay
        // query always has a field to order by.
        if (TextUtils.isEmpty(overlayFilter.orderField)) {
            overlayFilter.orderField = getOrderField(fromDevice, null);
        }

        // A missing direction defaults to ascending.
        overlayFilter.sortOrder = overlayFilter.sortOrder != null ? overlayFilter.sortOrder : Query.Direction.ASCENDING;

        loadOverlays(true);
    }

    public void openPreview(OverlayDTO overlayDTO) {
        // The dialog is kept in a static field of OverlayTabActivity and receives the project
        // placeholder bitmap.
        OverlayTabActivity.previewOverlayDialog = new PreviewOverlayDialog(getActivity(), this, overlayDTO, placeholderBitmap);
        OverlayTabActivity.previewOverlayDialog.loadOverlay();
    }

    /**
     * Called by both adapters. For example, with a group query and an overlay query pending the
     * counter is 2: the first result leaves 1 and the dialog stays, and the second brings it to 0
     * and dismisses it. The counter is reset to zero only while the dialog is showing.
     */
    @Override
    public void onDocumentsLoaded(List<DocumentSnapshot> documents, Class objectClass) {
        pendingRequests--;
        if (pendingRequests <= 0) {
            if (loadingDialog.isShowing()) {
                pendingRequests = 0;
                loadingDialog.dismiss();
            }
        }

        if (overlayFilter != null) {
            if (objectClass == GroupDTO.class) {
                //the results for group comes after that, so we have to ignore once!
                if (ignoreNextGroupResult) {
                    ignoreNextGroupResult = false;
                    return;
                }

                // With a group target, finds the group whose code matches and opens it as if
                // tapped, which starts the overlay query for it.
                if (overlayFilter.hasGroupFilter()) {
                    for (DocumentSnapshot doc :
                            documents) {
                        GroupDTO groupDTO = doc.toObject(GroupDTO.class);
                        if (groupDTO.getCode().equals(overlayFilter.code)) {
                            onGroupClick(groupDTO);
                            break;
                        }
                    }
                } else if (overlayFilter.hasTagFilter()) {
                    // applyFilter builds the tag query synchronously while tag is still set, and
                    // clearing it afterwards keeps later group results from repeating it.
                    applyFilter(overlayFilter.tag, null, null);
                    overlayFilter.tag = null;
                }
            } else if (objectClass == OverlayDTO.class) {
                // With an overlay target, previews the matching document once and then clears
                // overlayCode, so later results don't reopen it.
                if (!TextUtils.isEmpty(overlayFilter.overlayCode)) {
                    for (DocumentSnapshot doc :
                            documents) {
                        OverlayDTO overlayDTO = doc.toObject(OverlayDTO.class);
                        if (overlayDTO.getCode().equals(overlayFilter.overlayCode)) {
                            openPreview(overlayDTO);
                            overlayFilter.overlayCode = null;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reruns both queries with the new sort. The overlay list is shown when a filter is active,
     * and the group list otherwise. For example, in store mode an option with ordinal 1 sorts by
     * "creation".
     */
    public void applySort(OverlaySort orderBy, Query.Direction sort) {

        loadingDialog.showLoading();
        ignoreNextGroupResult = true;

        overlayFilter.orderField = getOrderField(fromDevice, orderBy);

        if (TextUtils.isEmpty(overlayFilter.orderField))
            overlayFilter.orderField = "plan";
        if (sort == null)
            sort = Query.Direction.ASCENDING;
        overlayFilter.sortOrder = sort;

        loadOverlays(overlayFilter.hasFilter());
        loadGroups(!overlayFilter.hasFilter());
    }

    /**
     * Reads the keys written by onSaveInstanceState. groupType and mediaType are present only for
     * store mode, and fromDevice falls back to false when absent. It runs from both onCreateView
     * and onActivityCreated.
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("groupTypeEnum"))
                groupType = (MediaType) savedInstanceState.getSerializable("groupTypeEnum");
            if (savedInstanceState.containsKey("midiaTipo"))
                mediaType = (Overlay.MediaType) savedInstanceState.getSerializable("midiaTipo");
            if (savedInstanceState.getSerializable("filterOverlay") != null)
                overlayFilter = (OverlayData) savedInstanceState.getSerializable("filterOverlay");
            fromDevice = savedInstanceState.getBoolean("fromDevice", false);
        }
    }

    /**
     * Resets the request count, which drops the count of any queries still running, then shows the
     * selected group's name or clears the breadcrumb.
     */
    public void onTabShown() {
        pendingRequests = 0;

        //update the toolbar title
        if (titleListener != null) {
            if (selectedGroup != null) {
                String title = selectedGroup.getName();
                titleListener.setBreadcrumbText(title);
            } else {
                titleListener.setBreadcrumbText(null);
            }
        }
    }

    @Override
    public void onGroupClick(GroupDTO group) {
        loadingDialog.showLoading();
        this.selectedGroup = group;
        applyFilter(null, group.getCode(), overlayFilter.overlayCode);

        //update the toolbar title
        if (titleListener != null) {
            String title = selectedGroup.getName();
            titleListener.setBreadcrumbText(title);
        }
    }

    @Override
    public boolean isSelectable() {
        return selectedGroup != null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        restoreState(savedInstanceState);

        if (imageCache == null) {
            DatabaseHelper.init(getContext());
            imageCache = DatabaseHelper.getInstance();
        }

        // Native ads are prepared only for users who are both non-standard and on the free plan;
        // otherwise adsHelper stays null when passed to the adapters.
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
            adsHelper = new NativeAdManager(getContext());
            adsHelper.loadNativeAd();
        }

        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_stickers, null);
        overlaysRecycler = view.findViewById(R.id.rvOverlays);
        overlaysRecycler.setVisibility(View.GONE);
        groupsRecycler = view.findViewById(R.id.rvGroups);
        FirebaseFirestore.setLoggingEnabled(true);
        firestore = FirebaseFirestore.getInstance();
        // The last project opened supplies the project id for device queries and a bitmap, scaled
        // with 400, that previews use as a placeholder.
        long projectId = Prefs.getLastProjectId(getContext());
        projeto = ProjectDao.getProject(imageCache, projectId);
        projeto.loadScaledBitmap(400);
        placeholderBitmap = projeto.bitmap;
        layoutHelper = new GridLayoutCalculator(getContext());
        overlayAdapter = new OverlayAdapter(this, this, adsHelper, layoutHelper.overlayColumns);
        overlayAdapter.showHeader = fromDevice;
        overlayAdapter.callback = overlayAdapterListener;
        overlayAdapter.itemWidth = layoutHelper.overlayStartOffset;

        final GridLayoutManager overlayLayoutManager = layoutHelper.overlayLayout;
        overlayLayoutManager.offsetChildrenHorizontal(8);

        // Once a native ad is loaded, every 9th item (2 columns), 10th (3 columns) or 13th (any
        // other count) spans the whole row. For example, with 3 columns, position 9 gives counter
        // 10 and returns 3.
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && !fromDevice)
            overlayLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int counter = position + 1;
                    final int columns = layoutHelper.overlayColumns;
                    if (adsHelper.hasNativeAd()) {
                        //calculate the banners here, according to the grid layout
                        switch (layoutHelper.overlayColumns) {
                            case 2:
                                if (counter % 9 == 0)
                                    return columns;
                                else return 1;
                            case 3:
                                if (counter % 10 == 0)
                                    return columns;
                                else return 1;
                            default:
                                if (counter % 13 == 0)
                                    return columns;
                                else return 1;
                        }

                    } else return 1;
                }
            });

        overlaysRecycler.setLayoutManager(overlayLayoutManager);
        overlaysRecycler.setAdapter(overlayAdapter);
        overlaysRecycler.setHasFixedSize(true);

        RecyclerView.OnChildAttachStateChangeListener gridListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                loadingDialog.isShowing();
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        };

        groupsRecycler.addOnChildAttachStateChangeListener(gridListener);
        overlaysRecycler.addOnChildAttachStateChangeListener(gridListener);

        groupAdapter = new GroupAdapter(this, this, adsHelper, layoutHelper.groupColumns);
        groupAdapter.groupWidth = layoutHelper.groupStartOffset;
        final GridLayoutManager groupLayoutManager = layoutHelper.groupLayout;
        groupLayoutManager.offsetChildrenHorizontal(8);

        // Every 9th or 10th group spans all groupColumns once an ad is loaded. The first branch
        // tests overlayColumns, so with 2 overlay columns position 8 (counter 9) is full width.
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan())
            groupLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    int counter = position + 1;
                    final int columns = layoutHelper.groupColumns;
                    if (adsHelper.hasNativeAd()) {
                        //calculate the banners here, according to the grid layout
                        if (layoutHelper.overlayColumns == 2) {
                            if (counter % 9 == 0)
                                return columns;
                            else return 1;

                        } else if (layoutHelper.groupColumns == 3) {
                            if (counter % 10 == 0)
                                return columns;
                            else return 1;
                        } else {
                            if (counter % 9 == 0)
                                return columns;
                            else return 1;
                        }

                    } else return 1;
                }
            });

        groupsRecycler.setLayoutManager(groupLayoutManager);
        groupsRecycler.setAdapter(groupAdapter);
        groupsRecycler.setHasFixedSize(true);

        //setup query object
        if (!fromDevice) {
            groupsRecycler.setVisibility(View.VISIBLE);
            overlaysRecycler.setVisibility(View.GONE);

            loadGroups(true);
        } else {
            groupsRecycler.setVisibility(View.GONE);
            overlaysRecycler.setVisibility(View.VISIBLE);

            loadOverlays(true);
        }

        return view;
    }

    @Override
    public void onError(Exception e) {
        loadingDialog.dismiss();
        Toast.makeText(getContext(), getContext().getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        this.onStop();

        if (loadingDialog != null)
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadingDialog != null)
            if (loadingDialog.isShowing())
                loadingDialog.cancel();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!fromDevice) {
            outState.putSerializable("groupTypeEnum", groupType);
            outState.putSerializable("midiaTipo", mediaType);
        }
        outState.putSerializable("fromDevice", fromDevice);
        outState.putSerializable("filterOverlay", overlayFilter);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (overlayAdapter != null) {
            overlayAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (overlayAdapter != null) {
            overlayAdapter.stopListening();
        }
    }
}
