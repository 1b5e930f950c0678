/*
 * Runs one ffmpeg command in the background for an OverlayCreateFragment, which must be the
 * callback, and reports progress and results to it. The tag selects the role: the MAIN task starts
 * the fragment's previewEncoder on success, and any other tag finishes the job by storing the
 * overlay and opening its preview. FfmpegLogForwarder parses the log and calls reportProgress,
 * which drives onProgressUpdate on the main thread. onPostExecute handles the result unless an
 * exception has set cancelled.
 */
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

    public FfmpegTask(H tag, Callback setCallback, int setDuration, float setFps,
                       String[] setCommandArgs) {
        this.callback = setCallback;
        this.commandArgs = setCommandArgs;
        this.durationMs = setDuration;
        // The expected frame count comes from duration and frame rate: 4000 ms at 30 fps gives
        // 4000 * 30 / 1000 = 120 frames.
        this.totalFrames = (int) (setDuration * setFps / 1000);
        this.tag = tag;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            Config.enableLogCallback(new FfmpegLogForwarder(this));
            // A return code of 0 counts as success; any other code leads to the error toast in
            // onPostExecute.
            return FFmpeg.execute(commandArgs) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Marking the task cancelled makes onPostExecute skip the null result and leaves error
            // handling to the fragment.
            cancelled = true;

            OverlayCreateFragment fragment = (OverlayCreateFragment) callback;
            fragment.handleException(e);

            return null;
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        // Cancelling the AsyncTask also tells FFmpeg to cancel its execution.
        FFmpeg.cancel();
    }

    public boolean cancelled = false;

    @Override
    public void onPostExecute(Boolean result) {
        if (!cancelled) {
            boolean success = result;
            OverlayCreateFragment fragment = (OverlayCreateFragment) callback;
            String key = (String) tag;
            // Locks the fragment so this result handling does not interleave with other code that
            // synchronizes on it.
            synchronized (fragment) {
                if (success) {
                    if (key.equals("MAIN")) {
                        fragment.previewEncoder.execute(new Void[0]);
                    } else {
                        // The bean keeps the main file in previewUri, the preview in thumbUri, the thumb in imageUri and the size in positionX/Y.
                        Overlay overlay = Overlay.createVideo(0, true, false, fragment.overlayName, fragment.overlayName,
                                fragment.width, fragment.height, 1f, null, 0, 0, fragment.thumbUri, fragment.previewUri, fragment.mainUri,
                                fragment.duration * fragment.fps / 1000, fragment.fps, PlanTier.FREE, 0);
                        OverlayDao.getInstance().insertOverlay(overlay);
                        // Remembers the new overlay's number as the last one used, before
                        // reloading the list and opening the preview.
                        Prefs.setLastOverlayId(fragment.getActivity(), fragment.overlayNumber);
                        fragment.loadingDialog.setIndeterminate(true);
                        fragment.loadingDialog.hide();
                        fragment.loadOverlays(true);
                        fragment.openPreview(new OverlayDTO(overlay, PlanTier.CLUB));
                    }
                } else {
                    Toast.makeText(fragment.getActivity(),
                            fragment.getResources().getText(R.string.generic_exception), Toast.LENGTH_LONG).show();
                    fragment.loadingDialog.hide();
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
                // Worked numbers: main at 100 with secondary at 0 shows 150 / 2 = 75, and both at
                // 100 show (150 + 50) / 2 = 100.
                fragment.mainProgress = (int) (progress * 1.5F);
            } else {
                fragment.secondaryProgress = (int) (progress * 0.5F);
            }
            fragment.loadingDialog.setProgressValue((fragment.mainProgress + fragment.secondaryProgress) / 2);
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
        // publishProgress is protected in AsyncTask, so this static method inside the subclass
        // lets FfmpegLogForwarder publish on the task's behalf.
        task.publishProgress(progress);
    }
}
