package br.com.eltara.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.billing.NativeAdManager;
import app.ui.gallery.CancelClickListener;
import app.ui.gallery.DeleteProjectClickListener;
import app.ui.gallery.DismissClickListener;
import app.ui.gallery.DownloadUrlListener;
import app.ui.gallery.NativeAdViewHolder;
import app.ui.gallery.RenameClickListener;
import app.ui.gallery.UploadFailureListener;

import br.com.eltara.GaleriaActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.ProjetoDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.common.internal.Preconditions;
import com.talranix.eltara.core.beans.Projeto;

import d.c.a.c_2;
import d.c.a.i_2;
import d.c.a.n.l_2;
import d.c.a.s.j_2;
import d.e.e.g0.d0;
import d.e.e.g0.s;
import d.e.e.g0.y;

import lib.common.text.util.StringUtils;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import lib.engine.base.core.util.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists the user's projects and, for free-plan users, can also show native ads. The item list is a
 * mix of ProjetoDTO and NativeAd objects, and getItemViewType tells them apart.
 */
public class GaleriaProjetosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Object> items;
    public Context context;
    public ProjectListener listener;
    public DatabaseHelper imageLoader;
    public static Paint overlayPaint;

    static {
        // This is a shared white fill paint. An alpha of 180 out of 255 makes it about 71% opaque.
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setAlpha(180);
    }

    public GaleriaProjetosAdapter(Context context, List<ProjetoDTO> objects, ProjectListener listener) {
        this.context = context;
        // The constructor copies the given list into its own list, so later changes to the
        // caller's list are not seen here.
        items = new ArrayList<>();
        items.addAll(objects);

        this.listener = listener;
        imageLoader = DatabaseHelper.getInstance();

        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A ProjetoDTO is type 2 and anything else is type 1. The constructor adds only ProjetoDTO
        // items, so type 1 appears only if something else puts ads into the public items list.
        Object item = items.get(position);
        if (item instanceof ProjetoDTO) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        // The ad branch needs both the free-plan check and type 1. If a type 1 item is bound while
        // that check fails, the cast to GaleriaViewHolder below throws.
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && viewType == 1) {
            NativeAdManager.bindNativeAd((NativeAd) items.get(position), ((NativeAdViewHolder) holder).nativeAdView);
            NativeAdManager.markHolder(holder);
        } else {
            GaleriaViewHolder galeriaViewHolder = (GaleriaViewHolder) holder;
            galeriaViewHolder.projetoDto = (ProjetoDTO) items.get(position);
            // The project is loaded again on every bind. The click handlers read projeto, so they
            // depend on a bind having run first.
            galeriaViewHolder.projeto = ProjectDao.getProject(imageLoader, galeriaViewHolder.projetoDto.projectId);

            // The video view is hidden on every bind, so a reused holder never shows the previous
            // item's video.
            galeriaViewHolder.videoView.setBackgroundColor(Color.TRANSPARENT);
            galeriaViewHolder.videoView.setVisibility(View.INVISIBLE);

            Resources.getSystem();

            // resolve the request manager from the fragment or activity that hosts the item view
            View itemView = galeriaViewHolder.itemView;
            l_2 retriever = c_2.c(itemView.getContext());
            i_2 requestManager;
            // When j_2.g() holds, the application context is used and the fragment search is
            // skipped.
            if (j_2.g()) {
                requestManager = retriever.f(itemView.getContext().getApplicationContext());
            } else {
                Objects.requireNonNull(itemView.getContext(),
                        "Unable to obtain a request manager for a view without a Context");
                Activity activity = l_2.a(itemView.getContext());
                if (activity != null) {
                    boolean isFragmentActivity = activity instanceof FragmentActivity;
                    Fragment fragment = null;
                    android.app.Fragment frameworkFragment = null;
                    if (isFragmentActivity) {
                        FragmentActivity fragmentActivity = (FragmentActivity) activity;
                        // The map is cleared and refilled before each search, so entries from an
                        // earlier bind cannot match.
                        retriever.f.clear();
                        l_2.c(fragmentActivity.getSupportFragmentManager().getFragments(), retriever.f);
                        View content = fragmentActivity.findViewById(android.R.id.content);
                        // This walks up from the item view toward android.R.id.content, and the
                        // first view found in the map wins. The walk also stops at a parent that
                        // is not a View.
                        for (; !itemView.equals(content); itemView = (View) itemView.getParent()) {
                            fragment = retriever.f.get(itemView);
                            if (fragment != null || !(itemView.getParent() instanceof View)) {
                                break;
                            }
                        }
                        // The map is cleared after the search so it does not keep views alive.
                        retriever.f.clear();
                        if (fragment != null) {
                            Objects.requireNonNull(fragment.getContext(),
                                    "You cannot start a load on a fragment before it is attached or after it is destroyed");
                            if (j_2.g()) {
                                requestManager = retriever.f(fragment.getContext().getApplicationContext());
                            } else {
                                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                                requestManager = retriever.k(fragment.getContext(), childFragmentManager, fragment,
                                        fragment.isVisible());
                            }
                        } else {
                            // No fragment holds this item view, so the activity itself is used.
                            requestManager = retriever.g(fragmentActivity);
                        }
                    } else {
                        // This is the same search for activities that are not FragmentActivity,
                        // using the framework fragment manager.
                        retriever.g.clear();
                        retriever.b(activity.getFragmentManager(), retriever.g);
                        View content = activity.findViewById(android.R.id.content);
                        for (; !itemView.equals(content); itemView = (View) itemView.getParent()) {
                            frameworkFragment = retriever.g.get(itemView);
                            if (frameworkFragment != null || !(itemView.getParent() instanceof View)) {
                                break;
                            }
                        }
                        retriever.g.clear();
                        if (frameworkFragment == null) {
                            requestManager = retriever.e(activity);
                        } else {
                            // A fragment with no activity cannot start a load, so this fails
                            // loudly instead of passing null on.
                            if (frameworkFragment.getActivity() == null) {
                                throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                            }
                            if (!j_2.g()) {
                                android.app.FragmentManager childFragmentManager = frameworkFragment.getChildFragmentManager();
                                requestManager = retriever.d(frameworkFragment.getActivity(), childFragmentManager,
                                        frameworkFragment, frameworkFragment.isVisible());
                            } else {
                                requestManager = retriever.f(frameworkFragment.getActivity().getApplicationContext());
                            }
                        }
                    }
                } else {
                    // The context is not backed by any Activity, so the application context is
                    // used.
                    requestManager = retriever.f(itemView.getContext().getApplicationContext());
                }
            }
            // The image is loaded from the DTO's uri into this holder's image view.
            requestManager.m(galeriaViewHolder.projetoDto.uri).F(galeriaViewHolder.imageView);
            galeriaViewHolder.tituloTextView.setText(galeriaViewHolder.projetoDto.description);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // This must match the rule in onBindViewHolder, or a holder of the wrong class gets bound.
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && viewType == 1) {
            return new NativeAdViewHolder(inflater.inflate(NativeAdManager.getLayoutId(), parent, false));
        }
        View view = inflater.inflate(R.layout.galeria_item, parent, false);
        return new GaleriaViewHolder(view);
    }

    public interface ProjectListener {
    }

    public class GaleriaViewHolder extends RecyclerView.ViewHolder {
        @BindView
        public ImageView imageView;
        @BindView
        public VideoView videoView;
        @BindView
        public TextView tituloTextView;

        public Projeto projeto;
        public ProjetoDTO projetoDto;

        public GaleriaViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows a rename dialog. The field is pre-filled with the current title and the cursor is
         * placed at its end.
         */
        public void onClickTitulo() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
            builder.setMessage(context.getString(R.string.campo_alterar_titulo));
            EditText text = new EditText(context);
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            text.setAllCaps(true);
            text.setTextColor(ColorUtils.getColorCompat(context, R.color.corTextoCinza));
            // Both -1 values are MATCH_PARENT.
            text.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            text.setText(projeto.title);
            text.requestFocus();
            text.setSelection(text.getText().length());
            builder.setView(text);
            builder.setNeutralButton(context.getString(R.string.botao_salvar),
                    new RenameClickListener(GaleriaProjetosAdapter.this, text, projeto, tituloTextView));
            builder.setNegativeButton(context.getString(R.string.botao_cancelar),
                    new CancelClickListener(GaleriaProjetosAdapter.this));
            builder.show();
        }

        /**
         * Free-plan users may open only the item at adapter position 0. Any other position starts
         * a purchase flow instead.
         */
        public void onClickItemView() {
            int projectId = projetoDto.projectId;
            int adapterPosition = getAdapterPosition();
            // The listener must be a GaleriaActivity, or this cast throws.
            GaleriaActivity activity = (GaleriaActivity) listener;
            // The id is stored before branching, so it is set on both the purchase path and the
            // return path.
            activity.selectedProjectId = projectId;
            if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && adapterPosition > 0) {
                BillingManager.openPurchase(activity, 1, null);
            } else {
                long selectedProjectId = activity.selectedProjectId;
                Intent intent = new Intent();
                // The extra is put as a long, so readers must use getLongExtra.
                intent.putExtra("idProjeto", selectedProjectId);
                // -1 is Activity.RESULT_OK.
                activity.setResult(-1, intent);
                activity.finish();
            }
        }

        /**
         * Asks for confirmation first. Deletion happens only through the positive button's
         * listener.
         */
        public void onClickRemover() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
            builder.setMessage(context.getString(R.string.msg_remover_projeto));
            builder.setPositiveButton(context.getString(R.string.botao_remover),
                    new DeleteProjectClickListener(GaleriaProjetosAdapter.this, projeto, projetoDto));
            builder.setNegativeButton(context.getString(R.string.botao_cancelar),
                    new DismissClickListener(GaleriaProjetosAdapter.this));
            builder.show();
        }

        public void onClickUploadProject() {
            // Builds the path userImages/<userId>/<id>/<title>.jpg. For example, userId 7, id 3
            // and title BEACH give userImages/7/3/BEACH.jpg. A '/' inside the title adds further
            // path levels.
            y reference = s.a().c()
                    .a(StringUtils.newBuilder("userImages/").append(projeto.userId).append("/").append(projeto.id)
                    .append("/").append(projeto.title).append(".jpg").toString());
            // The local file behind the project image is what gets uploaded.
            Uri uri = Uri.fromFile(new File(projeto.image.getPath()));
            Preconditions.checkArgument(uri != null, "uri cannot be null");
            d0 uploadTask = new d0(reference, null, uri, null);
            if (uploadTask.k(2, false)) {
                uploadTask.n();
            }
            DownloadUrlListener urlListener = new DownloadUrlListener(this);
            Preconditions.checkNotNull(urlListener);
            // The success listener and the failure listener are both attached after the task is
            // created and possibly started.
            uploadTask.c.a(null, null, urlListener);
            UploadFailureListener failureListener = new UploadFailureListener(this);
            Preconditions.checkNotNull(failureListener);
            uploadTask.b.a(null, null, failureListener);
        }
    }

}
