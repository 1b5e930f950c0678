/*
 * Builds and runs one page of the tutorial. newInstance maps a TutorialStep's ordinal to a layout,
 * an optional raw video and a crop flag, and stores them in fields and in the argument Bundle.
 * onCreateView reads that Bundle back and inflates the layout. For the layouts listed in its
 * switch it starts a short timer-driven scroll hint: horizontal for the toolbar page, and vertical
 * toward the conclude button for the others. When a video id is present it sizes the VideoView and
 * plays the clip muted and looping, keeping the MediaPlayer for onDestroy to release, while
 * onResume rewinds and restarts playback.
 */
package app.overlay.edit;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import app.billing.AuthManager;
import app.ui2.AppUtils;
import app.ui2.ScrollRunnable;

import app.core.Project;

import br.com.eltara.JavaActivity;
import br.com.eltara.TutorialActivity;
import br.com.eltara.free.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Must be created through newInstance, since onCreateView calls getArguments() without a null
 * check and expects the "layout" key.
 */
public class TutorialFragment extends Fragment {

    public Project host;
    /**
     * Layout resource for this page. newInstance writes it and mirrors it into the arguments under
     * "layout", and onCreateView replaces it from them, so this value is only the fallback when
     * the key is absent.
     */
    public int layoutId;
    /**
     * Set only when the page has a video and null otherwise, which onResume relies on.
     */
    public VideoView videoView;
    /**
     * The player handed to onPrepared, kept so onDestroy can release it; null until the video has
     * been prepared.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Link fields that only some cases in newInstance set, null otherwise; this class writes them
     * but does not read them. For example, the zoom page sets secondaryStep to EXPORTATION, and
     * the export page sets step back to ZOOM.
     */
    public TutorialActivity.TutorialStep secondaryStep = null;
    public TutorialActivity.TutorialStep step = null;

    /**
     * Maps step.ordinal() onto a layout and an optional video, so reordering or inserting
     * TutorialStep constants shifts every page. A null step throws NullPointerException at the
     * switch.
     */
    public static TutorialFragment newInstance(TutorialActivity.TutorialStep step, Project host) {

        TutorialFragment fragment = new TutorialFragment();

        // host is a plain field, not an argument, so it is lost if the system recreates the
        // fragment. The layout id, video id and crop flag go through the Bundle.
        fragment.host = host;
        final Bundle bundle = new Bundle();

        // Cases follow the declaration order of TutorialStep
        switch (step.ordinal()) {

            // Only the welcome page sets crop_video, so its clip fills the view with cropping.
            // Every other video defaults to false and is scaled to fit whole.
            case 0:
                fragment.layoutId = R.layout.tutorial_welcome;
                bundle.putInt("video", R.raw.abertura4);
                bundle.putBoolean("crop_video", true);
                break;

            // No video key, so onCreateView reads 0 and skips all video setup, and this layout's
            // vv_tutorial is never looked up.
            case 1:
                fragment.layoutId = R.layout.tutorial_access_media;
                break;

            case 2:
                fragment.layoutId = R.layout.tutorial_access_cam;
                break;

            case 3:
                fragment.layoutId = R.layout.tutorial_turnon_tutorial;
                break;

            // Pairs of pages reference each other through secondaryStep and step, as zoom and
            // export do here; the same pattern recurs for the sequence, mask, overlay, edit and
            // text pages.
            case 4:
                fragment.secondaryStep = TutorialActivity.TutorialStep.EXPORTATION;
                fragment.layoutId = R.layout.tutorial_zoom;
                bundle.putInt("video", R.raw.tutorial_zoom);
                break;


            case 5:
                fragment.step = TutorialActivity.TutorialStep.ZOOM;
                fragment.secondaryStep = TutorialActivity.TutorialStep.TOOLBAR;
                fragment.layoutId = R.layout.tutorial_export_save;
                bundle.putInt("video", R.raw.tutorial_export);
                break;


            case 6:
                fragment.step = TutorialActivity.TutorialStep.EXPORTATION;
                fragment.layoutId = R.layout.tutorial_toolbar;
                break;

            case 7:
                fragment.layoutId = R.layout.tutorial_motion;
                bundle.putInt("video", R.raw.tutorial_motion);
                break;


            case 8:
                fragment.secondaryStep = TutorialActivity.TutorialStep.SEQUENCE_TOOL_SIZE;
                fragment.layoutId = R.layout.tutorial_sequence;
                bundle.putInt("video", R.raw.tutorial_sequence);
                break;


            case 9:
                fragment.step = TutorialActivity.TutorialStep.SEQUENCE_TOOL;
                fragment.layoutId = R.layout.tutorial_sequence_size;
                bundle.putInt("video", R.raw.tutorial_sequence_size);
                break;

            case 10:
                fragment.layoutId = R.layout.tutorial_stabilize;
                bundle.putInt("video", R.raw.tutorial_stabilize);
                break;


            case 11:
                fragment.layoutId = R.layout.tutorial_select;
                bundle.putInt("video", R.raw.tutorial_eraser);
                break;

            case 12:
                fragment.secondaryStep = TutorialActivity.TutorialStep.MASK_TOOL_SIZE;
                fragment.layoutId = R.layout.tutorial_mask;
                bundle.putInt("video", R.raw.tutorial_mask);
                break;

            case 13:
                fragment.step = TutorialActivity.TutorialStep.MASK_TOOL;
                fragment.layoutId = R.layout.tutorial_mask_eraser;
                bundle.putInt("video", R.raw.tutorial_mask_eraser);
                break;


            case 14:
                fragment.layoutId = R.layout.tutorial_overlay;
                bundle.putInt("video", R.raw.tutorial_overlay);
                break;

            case 15:
                fragment.secondaryStep = TutorialActivity.TutorialStep.OVERLAYS_TOOL_ORDER;
                fragment.layoutId = R.layout.tutorial_overlay_transparece;
                bundle.putInt("video", R.raw.tutorial_overlay_opacity);
                break;

            case 16:
                fragment.step = TutorialActivity.TutorialStep.OVERLAYS_TOOL_TRANSPARENCE;
                fragment.secondaryStep = TutorialActivity.TutorialStep.OVERLAYS_TOOL_EDIT;
                fragment.layoutId = R.layout.tutorial_overlay_order;
                bundle.putInt("video", R.raw.tutorial_overlay_order);
                break;

            case 17:
                fragment.step = TutorialActivity.TutorialStep.OVERLAYS_TOOL_ORDER;
                fragment.layoutId = R.layout.tutorial_overlay_edit;
                break;

            case 18:
                fragment.layoutId = R.layout.tutorial_overlay_device_filter;
                break;

            case 19:
                fragment.secondaryStep = TutorialActivity.TutorialStep.OVERLAYS_EDIT_RESTORE;
                fragment.layoutId = R.layout.tutorial_overlay_edit_erase;
                bundle.putInt("video", R.raw.tutorial_edit_erase);
                break;

            case 20:
                fragment.step = TutorialActivity.TutorialStep.OVERLAYS_EDIT_ERASE;
                fragment.layoutId = R.layout.tutorial_overlay_edit_restore;
                fragment.secondaryStep = TutorialActivity.TutorialStep.OVERLAYS_EDIT_FLIP;
                bundle.putInt("video", R.raw.tutorial_edit_restore);
                break;

            case 21:
                fragment.step = TutorialActivity.TutorialStep.OVERLAYS_EDIT_RESTORE;
                fragment.layoutId = R.layout.tutorial_overlay_edit_flip;
                fragment.secondaryStep = TutorialActivity.TutorialStep.OVERLAYS_EDIT_ANIMATE;
                bundle.putInt("video", R.raw.tutorial_edit_flip);
                break;

            case 22:
                fragment.step = TutorialActivity.TutorialStep.OVERLAYS_EDIT_FLIP;
                fragment.layoutId = R.layout.tutorial_overlay_edit_animate;
                bundle.putInt("video", R.raw.tutorial_edit_animation);
                break;


            case 23:
                fragment.layoutId = R.layout.tutorial_parallax_map;
                bundle.putInt("video", R.raw.tutorial_3d);
                break;

            case 24:
                fragment.layoutId = R.layout.tutorial_text;
                bundle.putInt("video", R.raw.tutorial_text);
                break;

            case 25:
                fragment.secondaryStep = TutorialActivity.TutorialStep.TEXT_TOOL_ORDER;
                fragment.layoutId = R.layout.tutorial_text_transparence;
                bundle.putInt("video", R.raw.tutorial_text_opacity);
                break;

            case 26:
                fragment.step = TutorialActivity.TutorialStep.TEXT_TOOL_TRANSPARENCE;
                fragment.layoutId = R.layout.tutorial_text_order;
                bundle.putInt("video", R.raw.tutorial_text_order);
                break;

            case 27:
                fragment.layoutId = R.layout.tutorial_audio;
                bundle.putInt("video", R.raw.tutorial_audio);
                break;

            case 28:
                fragment.layoutId = R.layout.tutorial_audio_crop;
                bundle.putInt("video", R.raw.tutorial_audio_crop);
                break;

            // Any other ordinal gets layout 0 and no video key.
            default:
                fragment.layoutId = 0;
        }

        // The layout id must go into the Bundle because onCreateView takes it from the arguments,
        // which the framework restores when it recreates the fragment, unlike the fields.
        bundle.putInt("layout", fragment.layoutId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Shows a vertical scroll hint. It looks up the scroll view and button by id, posts a
     * ScrollRunnable to run later on the UI thread, then starts a timer that keeps the view at the
     * top for about two seconds before gliding down to the button. Both ids must exist in view;
     * otherwise findViewById returns null and the calls on it throw.
     */
    public final void startAutoScroll(View view, @IdRes int resWrapId, @IdRes int resButtonId) {
        final ScrollView scrollView = view.findViewById(resWrapId);
        Button button = view.findViewById(resButtonId);
        // Taken during onCreateView, before the new views have had a layout pass, whereas
        // ScrollToBottomTimer reads the button's bottom again when it finishes.
        final int bottom = button.getBottom();
        Paint clearPaint = AppUtils.clearPaint;
        scrollView.post(new ScrollRunnable(scrollView, bottom));

        // 2000 ms total in 500 ms steps: ticks roughly every 500 ms each smooth-scroll to the top,
        // then at about 2000 ms onFinish scrolls to the button.
        final ScrollToBottomTimer timer = new ScrollToBottomTimer(this, 2000, 500, scrollView, button);
        timer.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Prefers the "layout" argument and falls back to the field. getArguments() is assumed
        // non-null, which holds for instances made by newInstance.
        layoutId = getArguments().getInt("layout", layoutId);
        View view = inflater.inflate(layoutId, container, false);

        switch (layoutId) {

            /****** Auto Scroll *******/
            case R.layout.tutorial_toolbar:

                // Only users who are not standard and are on the free plan get the root padded at
                // the bottom by JavaActivity.bottomPadding; invalidate then asks for a redraw.
                if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
                    ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.cl_content_g_tutorial_toolbar_root);
                    constraintLayout.setPadding(0, 0, 0, JavaActivity.bottomPadding);
                    constraintLayout.invalidate();
                }

                final LinearLayout wrapView = view.findViewById(R.id.toolBarPrincipal);
                final HorizontalScrollView scrollView = view.findViewById(R.id.scrollToolbar_g_tutorial);
                final Configuration config = view.getContext().getResources().getConfiguration();
                final int startX;
                final int endX;
                // Chooses the edges by layout direction. In left-to-right with a wrapView width of
                // 800, startX is 800 and endX is 0, so the view sits at the right end during the
                // ticks and ends at the left. Right-to-left swaps the two.
                if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    startX = 0;
                    endX = wrapView.getWidth();
                } else {
                    startX = wrapView.getWidth();
                    endX = 0;
                }
                // Jumps without animation to the resting position before the timer starts moving
                // the view.
                scrollView.scrollTo(endX, 0);
                // 2000 ms in 1000 ms steps, so ticks come about once a second before onFinish
                // settles the view at endX.
                final HorizontalScrollTimer timer = new HorizontalScrollTimer(this, 2000, 1000, scrollView, startX, endX);
                timer.start();
                break;

            case R.layout.tutorial_audio_crop:
                startAutoScroll(view, R.id.sv_tutorial_crop_audio, R.id.bt_conclude_g_tutorial_crop_audio);
                break;

            case R.layout.tutorial_export_save:
                startAutoScroll(view, R.id.sv_tutorial_export, R.id.btn_conclude_g_tutorial_export);
                break;

            case R.layout.tutorial_mask:
                startAutoScroll(view, R.id.sv_tutorial_mask1, R.id.bt_conclude_g_tutorial_mask1);
                break;

            case R.layout.tutorial_mask_eraser:
                startAutoScroll(view, R.id.sv_tutorial_mask3, R.id.bt_conclude_g_tutorial_mask3);
                break;

            case R.layout.tutorial_motion:
                startAutoScroll(view, R.id.sv_tutorial_motion, R.id.bt_conclude_g_tutorial_motion);
                break;

            case R.layout.tutorial_overlay_order:
                startAutoScroll(view, R.id.sv_tutorial_overlay2, R.id.bt_conclude_g_tutorial_overlay2);
                break;

            case R.layout.tutorial_overlay_transparece:
                startAutoScroll(view, R.id.sv_tutorial_overlay1, R.id.bt_conclude_g_tutorial_overlay1);
                break;

            case R.layout.tutorial_select:
                startAutoScroll(view, R.id.sv_tutorial_select1, R.id.bt_conclude_g_tutorial_select1);
                break;

            case R.layout.tutorial_sequence:
                startAutoScroll(view, R.id.sv_tutorial_sequence1, R.id.bt_conclude_g_tutorial_sequence1);
                break;

            case R.layout.tutorial_sequence_size:
                startAutoScroll(view, R.id.sv_tutorial_sequence2, R.id.bt_conclude_g_tutorial_sequence2);
                break;

            case R.layout.tutorial_stabilize:
                startAutoScroll(view, R.id.sv_tutorial_stabilize, R.id.bt_conclude_tutorial_stabilize);
                break;

            case R.layout.tutorial_text_order:
                startAutoScroll(view, R.id.sv_tutorial_text2, R.id.bt_conclude_g_tutorial_text2);
                break;

            case R.layout.tutorial_text_transparence:
                startAutoScroll(view, R.id.sv_tutorial_text1, R.id.bt_conclude_g_tutorial_text1);
                break;

            case R.layout.tutorial_turnon_tutorial:
                startAutoScroll(view, R.id.sv_tutorial_control, R.id.bt_conclude_g_tutorial_control);
                break;

            case R.layout.tutorial_zoom:
                startAutoScroll(view, R.id.sv_tutorial_zoom, R.id.bt_conclude_g_tutorial_zoom);
                break;
        }

        // A missing "video" key reads as 0, meaning the page has no clip.
        Bundle bundle = getArguments();
        final int videoId = bundle.getInt("video", 0);
        final boolean cropVideo = bundle.getBoolean("crop_video", false);


        if (videoId != 0) {
            // Every layout given a video id must contain a view with id vv_tutorial whose parent
            // is a ConstraintLayout, since both the lookup and the cast below assume it.
            videoView = view.findViewById(R.id.vv_tutorial);
            // setZOrderOnTop places the video surface above the window.
            videoView.setZOrderOnTop(true);
            videoView.setBackgroundColor(Color.TRANSPARENT);

            final ConstraintLayout parent = (ConstraintLayout) videoView.getParent();
            ConstraintSet set = new ConstraintSet();
            set.clone(parent);

            // In landscape (width greater than height), the video's width is limited to 70% of the
            // screen height; for a 2400 by 1080 screen that is 756 px. In portrait, the cloned
            // constraints are applied back unchanged.
            final int w = AppUtils.getScreenWidth();
            final int h = AppUtils.getScreenHeight();

            if (w > h) {
                set.constrainWidth(videoView.getId(), (int) (h * 0.7f));
            }

            set.applyTo(parent);

            // Builds an android.resource URI that names the raw resource by its numeric id inside
            // this app's package; getActivity() is non-null while the fragment is attached and
            // creating its view.
            String path = "android.resource://"
                    + getActivity().getPackageName()
                    + "/" + videoId;

            // Logs the failing video id and records a non-fatal exception. Returning false leaves
            // the error unhandled, so VideoView continues with its own error handling.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    FirebaseCrashlytics.getInstance().log("Tutorial: " + videoId);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Erro Tutorial"));
                    return false;
                }
            });

            // Runs once the URI set below has been prepared: stores the player, loops it silently,
            // picks the scaling mode from the crop flag and starts playback.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {


                    try {

                        TutorialFragment.this.mediaPlayer = mediaPlayer;
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setVolume(0, 0);

                        if (cropVideo) {
                            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                        } else {
                            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        }

                        videoView.start();
                    } catch (Exception e) {
                        mediaPlayer.release();
                    }
                }
            });

            Uri uri = Uri.parse(path);
            // The listeners are attached first so they are in place when setting the URI starts
            // preparation.
            videoView.setVideoURI(uri);


        }

        return view;
    }

    /**
     * Releases the player captured in onPrepared. Pages without video, or whose video never
     * prepared, leave it null and skip this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

    }

    /**
     * Each resume rewinds and restarts the clip, so returning to the page replays it from the
     * start; pages without video have a null videoView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.seekTo(0);
            videoView.start();
        }
    }
}
