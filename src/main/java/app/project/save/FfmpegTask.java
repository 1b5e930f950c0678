package app.project.save;

import android.os.AsyncTask;
import android.widget.Toast;

import app.data.dao.OverlayDao;
import app.model2.PlanTier;
import app.overlay.edit.OverlayCreateFragment;
import app.ui2.Prefs;

import br.com.eltara.free.R;
import br.com.eltara.models.OverlayDTO;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.talranix.eltara.core.beans.Overlay;

/**
 * Contem o logica de execucao de comando ffmpeg de dentro de um
 * objeto de callback.
 */
public class FfmpegTask<H> extends AsyncTask<Void, Integer, Boolean> {
    public static final int DEFAULT_PROGRESS = 0;

    public Callback<H> callback;
    public String[] commandArgs;
    public int durationMs;
    public int totalFrames;
    public H tag;

    /**
     * totalFrames is duration times fps over 1000, e.g. 4000ms at 30fps gives 120.
     */
    public FfmpegTask(H tag, Callback setCallback, int setDuration, float setFps,
                       String[] setCommandArgs) {
        this.callback = setCallback;
        this.commandArgs = setCommandArgs;
        this.durationMs = setDuration;
        this.totalFrames = (int) (setDuration * setFps / 1000);
        this.tag = tag;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            // The log callback is a global config value, so only one task's progress is tracked at
            // a time.
            Config.enableLogCallback(new FfmpegLogForwarder(this));
            return FFmpeg.execute(commandArgs) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Setting cancelled keeps onPostExecute from unboxing the null result.
            cancelled = true;

            OverlayCreateFragment fragment = (OverlayCreateFragment) callback;
            fragment.handleException(e);

            return null;
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        // Cancelling the task also stops the native ffmpeg run.
        FFmpeg.cancel();
    }

    public boolean cancelled = false;

    @Override
    public void onPostExecute(Boolean result) {
        if (!cancelled) {
            boolean success = result;
            OverlayCreateFragment fragment = (OverlayCreateFragment) callback;
            String key = (String) tag;
            synchronized (fragment) {
                if (success) {
                    // The "MAIN" task chains into the next task; any other tag finishes by saving
                    // the overlay.
                    if (key.equals("MAIN")) {
                        fragment.nextTask.execute(new Void[0]);
                    } else {
                        Overlay overlay = Overlay.create(fragment.sourceUri, fragment.previewUri, fragment.thumbnailUri,
                                fragment.positionX, fragment.positionY, fragment.overlayWidth, fragment.overlayHeight,
                                fragment.overlayName, fragment.overlayName);
                        OverlayDao.getInstance().insertOverlay(overlay);
                        Prefs.setLastOverlayId(fragment.getActivity(), fragment.overlayNumber);
                        fragment.progressDialog.setFinished(true);
                        fragment.progressDialog.hide();
                        fragment.setControlsEnabled(true);
                        fragment.onOverlayCreated(new OverlayDTO(overlay, PlanTier.CLUB));
                    }
                } else {
                    Toast.makeText(fragment.getActivity(),
                            fragment.getResources().getText(R.string.generic_exception), Toast.LENGTH_LONG).show();
                    fragment.progressDialog.hide();
                }
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        int progress = values[0];
        OverlayCreateFragment fragment = (OverlayCreateFragment) callback;
        String key = (String) tag;
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // a tarefa principal pesa mais no progresso combinado
            if (key.equals("MAIN")) {
                // The weights add to 2, so dividing the sum by 2 gives a 0-100 figure, e.g. 100
                // and 100 give 100.
                fragment.mainProgress = (int) (progress * 1.5F);
            } else {
                fragment.secondaryProgress = (int) (progress * 0.5F);
            }
            fragment.progressDialog.setProgress((fragment.mainProgress + fragment.secondaryProgress) / 2);
        }
    }

    /**
     * Um objeto de callback para dar de volta o status de processo de comando
     * ffmpeg
     */
    public interface Callback<H> {
    }

    /**
     * Um metodo de conveniencia para publicar o progresso de dentro de um
     * callback do ffmpeg.
     */
    public static void reportProgress(FfmpegTask task, Object[] progress) {
        // publishProgress is protected, so this static helper lets the log callback reach it.
        task.publishProgress(progress);
    }
}
