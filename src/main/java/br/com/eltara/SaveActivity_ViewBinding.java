/*
 * Binds the save screen's seek bars, switch, labels, containers and ad icon into SaveActivity
 * fields. Only the back button gets a listener, and that listener does nothing while the
 * activity's saving flag is set.
 */
package br.com.eltara;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SaveActivity_ViewBinding implements Unbinder {
    /**
     * This is the only view with a listener, so it is the only one unbind has to release.
     */
    public View backButtonView;

    /**
     * Runs on the UI thread once the layout is inflated. Each lookup fails with its quoted
     * description if the id is absent or the view has another type.
     */
    @UiThread
    public SaveActivity_ViewBinding(SaveActivity activity, View view) {
        activity.seekTempo = Utils.castView(Utils.findRequiredView(view, R.id.seekTempoSave, "field 'seekTempo'"), R.id.seekTempoSave, "field 'seekTempo'", SeekBar.class);
        activity.seekResolucao = Utils.castView(Utils.findRequiredView(view, R.id.seekResolucaoSave, "field 'seekResolucao'"), R.id.seekResolucaoSave, "field 'seekResolucao'", SeekBar.class);
        activity.seekLoop = Utils.castView(Utils.findRequiredView(view, R.id.seekLoop, "field 'seekLoop'"), R.id.seekLoop, "field 'seekLoop'", SeekBar.class);
        activity.btSave = Utils.castView(Utils.findRequiredView(view, R.id.btSalvar, "field 'btSave'"), R.id.btSalvar, "field 'btSave'", Button.class);
        // btRemoveLogo is cast to TextView, so a Button in the layout also passes, because Button
        // extends TextView.
        activity.btRemoveLogo = Utils.castView(Utils.findRequiredView(view, R.id.btRemoveLogo, "field 'btRemoveLogo'"), R.id.btRemoveLogo, "field 'btRemoveLogo'", TextView.class);
        activity.swIgualarAudio = Utils.castView(Utils.findRequiredView(view, R.id.swIgualarAudio, "field 'swIgualarAudio'"), R.id.swIgualarAudio, "field 'swIgualarAudio'", Switch.class);
        activity.txIdeal = Utils.castView(Utils.findRequiredView(view, R.id.txTamanhoIdeal, "field 'txIdeal'"), R.id.txTamanhoIdeal, "field 'txIdeal'", TextView.class);
        activity.txResolucao = Utils.castView(Utils.findRequiredView(view, R.id.txResolucaoSave, "field 'txResolucao'"), R.id.txResolucaoSave, "field 'txResolucao'", TextView.class);
        activity.txTempoSave = Utils.castView(Utils.findRequiredView(view, R.id.txTempoSave, "field 'txTempoSave'"), R.id.txTempoSave, "field 'txTempoSave'", TextView.class);
        activity.txLoopCount = Utils.castView(Utils.findRequiredView(view, R.id.txLoopSave, "field 'txLoopCount'"), R.id.txLoopSave, "field 'txLoopCount'", TextView.class);
        // Both containers are cast to ViewGroup, so any layout class works for these ids.
        activity.alertaLayout = Utils.castView(Utils.findRequiredView(view, R.id.layoutAlertaResolucao, "field 'alertaLayout'"), R.id.layoutAlertaResolucao, "field 'alertaLayout'", ViewGroup.class);
        activity.groupAudio = Utils.castView(Utils.findRequiredView(view, R.id.groupAudioIgualar, "field 'groupAudio'"), R.id.groupAudioIgualar, "field 'groupAudio'", ViewGroup.class);
        activity.txTempoTotal = Utils.castView(Utils.findRequiredView(view, R.id.txTempoTotal, "field 'txTempoTotal'"), R.id.txTempoTotal, "field 'txTempoTotal'", TextView.class);
        activity.ic_videoAd = Utils.castView(Utils.findRequiredView(view, R.id.ic_videoAd, "field 'ic_videoAd'"), R.id.ic_videoAd, "field 'ic_videoAd'", ImageView.class);
        View backButton = Utils.findRequiredView(view, R.id.btBack, "method 'onClickBack'");
        this.backButtonView = backButton;
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // While saving is true, back taps are dropped instead of leaving the screen in the
                // middle of a save.
                if (!activity.saving) {
                    activity.onBackPressed();
                }
            }
        });
    }

    /**
     * Removes the back listener and the reference. The activity fields filled above keep their
     * views.
     */
    @Override
    public void unbind() {
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
