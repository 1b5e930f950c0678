/*
 * Turns a rendered clip into the final saved file. doInBackground either converts the input to a
 * GIF, or repeats the clip loops times through the ffmpeg concat demuxer and hands the result to
 * prepareAudio. prepareAudio trims the project audio, repeats it to cover the video and passes
 * both to prepareAudioFade, which fades the audio and muxes it in. Intermediate files use fixed
 * names under tempDir. An ffmpeg step that fails logs its output to Crashlytics and calls
 * cancel(true), so onCancelled reports the failure. onPostExecute copies a successful result into
 * public storage, registers it with MediaStore and opens a share chooser.
 */
package app.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.core.SaveProgressListener;
import app.billing.AnalyticsTracker;
import app.media.VideoFileUtils;
import app.ui2.AppUtils;

import br.com.eltara.SaveActivity;
import br.com.eltara.free.R;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.talranix.eltara.core.beans.Projeto;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Builds the exported file in the background: a GIF, or a looped MP4 with optional trimmed, looped
 * and faded audio. Each ffmpeg step registers its own log listener with Config.enableLogCallback before it runs.
 */
public class ExportTask extends AsyncTask {
    /**
     * Must be assigned before the task runs: every listener, onCancelled and onPostExecute cast it
     * to SaveProgressListener and dereference it, and the constructor does not set it.
     */
    public ExportCallback callback;
    /**
     * Held weakly. tempDir reads it on every call, so the activity must stay reachable while the
     * task runs.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Total output length in ms, already multiplied by loops. It feeds every ffmpeg -t value, the
     * fade timing, and the GIF and video-loop progress.
     */
    public int durationMs;
    public File inputFile;
    /**
     * 15 for GIFs and 30 otherwise. It sets the rate flags of the video loop command and feeds
     * frameCount.
     */
    public float fps;
    /**
     * How many times the clip is repeated. The video concat step runs only when this is above 1.
     */
    public int loops;
    public boolean gifMode = false;
    /**
     * Expected frame total of the output, used as the denominator for frame= progress lines.
     */
    public int frameCount;
    public Projeto project;

    /**
     * durMs is one pass of the clip. Example for MP4 with durMs 4000 and loops 3: durationMs is
     * 12000, fps is 30, and frameCount is round(4000 × 30 / 1000) × 3 = 360.
     */
    public ExportTask(Activity activity, Projeto projeto, int width, int height, File file, int loops, boolean gif, int durMs) {
        this.loops = loops;
        this.gifMode = gif;
        this.project = projeto;
        this.durationMs = durMs * loops;
        this.fps = this.gifMode ? 15.0f : 30.0f;
        this.activityRef = new WeakReference<Activity>(activity);
        this.inputFile = file;
        // Rounded per pass and then multiplied, so each repeat counts the same whole number of
        // frames.
        this.frameCount = Math.round(((float) durMs * this.fps) / 1000f) * loops;
    }

    /**
     * Progress and failure hooks. The calls in this file reach them through SaveProgressListener
     * casts.
     */
    public interface ExportCallback {
        /**
         * done is a percentage from parseProgress. It is 0 for non-progress lines and -1 when a
         * progress line cannot be parsed. exportKind names the step reporting.
         */
        void showPreparingStep(int done, ExportKind exportKind);

        void onSaveFailed();
    }

    /**
     * Turns one ffmpeg log line into a percentage. Only lines containing "speed" count as
     * progress; any other line returns 0.
     */
    public static int parseProgress(String message, long durationMs, long frameAmount) {
        Log.i("FFMPEG", message);
        if (message.contains("speed")) {
            try {
                // A frame= counter takes precedence over time=. The count between "frame=" and
                // "fps" is divided by frameAmount; for example, "frame=  180 fps=..." with
                // frameAmount 360 gives 50.
                if (message.contains("frame=")) {
                    String framesString = message.substring(message.indexOf("frame=") + "frame=".length(), message.indexOf("fps"));
                    Log.i("INFO", "message: " + message);
                    Log.i("INFO", "FRAMES TOTAL: " + frameAmount + " Frame Atual: " + framesString);
                    return (int) (((float) Integer.valueOf(framesString.trim()) / frameAmount) * 100);
                }

                ArrayList<String> list = new ArrayList<String>();
                // Otherwise the 11 characters after "time=" are read, shaped hh:mm:ss.cc, and
                // split on ":" and then ".".
                int beginIndex = message.indexOf("time=");
                int endIndex = "time=".length() + beginIndex;
                String subStr = message.substring(endIndex, endIndex + "xx:xx:xx.xx".length());

                String[] parts = subStr.split(":");
                list.add(parts[0]);
                list.add(parts[1]);
                parts = parts[2].split("\\.");
                list.add(parts[0]);
                list.add(parts[1]);

                // The last field is hundredths of a second, so it is scaled by 10. Example:
                // time=00:01:05.50 gives 60000 + 5000 + 500 = 65500 ms.
                long timeDoneMillis = (TimeUnit.HOURS.toMillis(Long.parseLong(list.get(0)))) + (TimeUnit.MINUTES.toMillis(Long.parseLong(list.get(1)))) + ((TimeUnit.SECONDS.toMillis(Long.parseLong(list.get(2)))) + (Long.parseLong(list.get(3)) * 10));
                // Example: 65500 ms of a 131000 ms total gives 50. The result is not clamped, so
                // output running past durationMs reports more than 100.
                int result = (int) (((float) timeDoneMillis / durationMs) * 100);
                Log.i("INFO", "message: " + message);
                Log.i("INFO", "TEMPO TOTAL: " + durationMs + "   CALCULO : " + result + " current time: " + timeDoneMillis);
                return result;
            } catch (Exception ex) {
                // Any parse failure maps to -1 instead of escaping the log callback. One example
                // is a "frame=" line with no "fps" after it.
                return -1;
            }
        }
        return 0;
    }

    /**
     * Adds the project audio to videoFile. Without audio it returns videoFile unchanged. On
     * success it returns the muxed file from prepareAudioFade, and after cancel(true) on a failed
     * step it returns null.
     */
    public final File prepareAudio(File videoFile) {
        if (this.project.audio == null) {
            return videoFile;
        }
        Log.i("INFO", "INICIANDO GERA\u00c7\u00c3O DE AUDIO");
        Uri uriAudioOriginal = this.project.audio.uri;
        Log.i("INFO", "INICIANDO CORTE DO AUDIO");

        int startOffset = project.startOffset;
        int audioEnd = project.audioLength;

        String audioInputPath = uriAudioOriginal.getPath();
        String fileTrimmedName = tempDir() + "/" + "audioTrim" + ".m4a";
        File fileTrimmed = new File(fileTrimmedName);
        // Output names are fixed, so leftovers from an earlier export are removed before ffmpeg
        // writes.
        fileTrimmed.delete();

        Log.i("INFO", "ENTRADA DE AUDIO: " + audioInputPath);
        Log.i("INFO", "SAIDA DE AUDIO: " + fileTrimmedName);
        // Offsets in ms are converted to seconds; for example, startOffset 1500 and audioLength
        // 6500 give -ss 1.5 -t 5.0. The audio is re-encoded to AAC and video is dropped with -vn.
        String[] trimCommand = {"-ss", String.valueOf(startOffset / 1000f), //inicio do corte
                "-t",
                String.valueOf((audioEnd - startOffset) / 1000f), // duração total do corte
                "-i", audioInputPath,
                "-c:a", "aac", "-vn", "-map_metadata",
                "0", fileTrimmedName};

        ArrayList logLines = new ArrayList();

        // Config holds one global listener, so each step must set it just before its own execute
        // call.
        Config.enableLogCallback(new AudioTrimLogListener(this, logLines, audioEnd, startOffset));

        if (FFmpeg.execute(trimCommand) == 0) {
            //Substitui o audio por uma versão em .AAC da duração correta

            File trimmed = new File(fileTrimmedName);
            Log.i("INFO", "INICIANDO LOOP DO AUDIO");
            // Same length in ms as the trim window. It is the unit for the loop count below.
            int audioDuration = project.audioLength - project.startOffset;
            String trimmedPath = Uri.fromFile(trimmed).getPath();

            // Ceiling division so the loops cover the whole video; 12000 / 5000 gives 2 with
            // remainder, so 3. An empty trim (audio duration 0) is played once.
            int loopAudio = ((int) (((float) this.durationMs) / audioDuration)) + (((((float) this.durationMs) % audioDuration) > 0 ? 1 : 0));
            if (audioDuration <= 0) loopAudio = 1;
            Log.i("INFO", "TEMPO VIDEO: " + this.durationMs + "   TEMPO AUDIO: " + audioDuration + "     LOOPS:" + loopAudio);

            // The extension is taken from the trimmed file, so the looped copy keeps the .m4a
            // container for the stream copy.
            String extension = trimmedPath.substring(trimmedPath.lastIndexOf("."));
            String loopPath = tempDir() + "/audioLoop" + extension;
            File audioLoop = new File(loopPath);
            audioLoop.delete();

            // Concat demuxer list: one "file '<path>'" line per repeat, each pointing at the
            // trimmed clip.
            String listaAudios = tempDir() + "/listaAudios.txt";
            File txtListaAudios = new File(listaAudios);
            txtListaAudios.delete();

            try {
                String trimmedAbsolutePath = new File(trimmedPath).getAbsolutePath();
                FileWriter fileWriter = new FileWriter(listaAudios);
                int remaining = loopAudio;
                while (remaining > 0) {
                    StringBuilder stringBuilder = new StringBuilder("file '");
                    stringBuilder.append(trimmedAbsolutePath);
                    stringBuilder.append("'\n");
                    fileWriter.append(stringBuilder.toString());
                    remaining--;
                }
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().log("ERRO AO GERAR ARQUIVO .TXT DE LOOPs de AUDIOS");
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i("INFOX", e.getMessage());
                e.printStackTrace();
                cancel(true);
                return null;
            }

            // -t appears twice. Before -i it limits how much of the concatenated input is read;
            // after it, it limits the output. Both are the video length in seconds. -safe 0 lets
            // the list hold absolute paths, and the audio is stream-copied.
            String[] loopAudioCommand = {
                    "-t", Float.toString(((float) this.durationMs) / 1000.0f),
                    "-f", "concat",
                    "-safe", "0",
                    "-i", listaAudios,
                    "-acodec", "copy",
                    "-t", Float.toString(((float) this.durationMs) / 1000.0f),
                    "-map_metadata",
                    "0", loopPath
            };

            ArrayList logLines2 = new ArrayList();

            // The progress total is one clip times the repeat count. This can exceed durationMs,
            // because -t cuts the last repeat.
            Config.enableLogCallback(new AudioLoopLogListener(this, logLines2, audioDuration, loopAudio));
            String[] strArr = loopAudioCommand;

            int rc = FFmpeg.execute(strArr);
            // The list is deleted before rc is checked, so it is removed on success and failure
            // alike.
            new File(listaAudios).delete();
            if (rc == 0) {
                return prepareAudioFade(videoFile, new File(loopPath));
            }
            // On failure, the command, the collected non-progress lines and ffmpeg's last output
            // go to Crashlytics. cancel(true) then routes completion to onCancelled, and null is
            // returned.
            String message = FFmpeg.getLastCommandOutput();
            FirebaseCrashlytics.getInstance().log(Arrays.toString(loopAudioCommand));
            FirebaseCrashlytics.getInstance().log(logLines2.toString());
            FirebaseCrashlytics.getInstance().log(message);
            FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO FFMPEG LOOP AUDIO"));
            Log.i("INFO", Arrays.toString(loopAudioCommand));
            Log.i("INFO", message);
            cancel(true);
        } else {
            String message = FFmpeg.getLastCommandOutput();
            FirebaseCrashlytics.getInstance().log(Arrays.toString(trimCommand));
            FirebaseCrashlytics.getInstance().log(logLines.toString());
            FirebaseCrashlytics.getInstance().log(message);
            FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO FFMPEG TRIM AUDIO"));
            Log.i("INFO", message);
            cancel(true);
        }

        return null;
    }

    /**
     * Returns cacheDir/temp/<videos_temp_folder string>, creating it when missing. Every
     * intermediate file of an export is placed here.
     */
    public final File tempDir() {
        File tempDir = new File(this.activityRef.get().getCacheDir(), new StringBuilder("temp/").append(this.activityRef.get().getString(R.string.videos_temp_folder)).toString());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir;
    }


    @Override
    public Object doInBackground(Object[] params) {
        // GIF mode skips the audio steps entirely and returns the GIF directly.
        if (this.gifMode) {
            Log.i("INFO", "INICIANDO GIF");
            String inputPath = this.inputFile.getAbsolutePath();
            String fileGif = new StringBuilder(this.tempDir() + "/")
                    .append("videoGerado")
                    .append(".gif").toString();
            ArrayList logLines = new ArrayList();

            Config.enableLogCallback(new GifLogListener(this, logLines));
            // Input and output rates are both 15. -loop 0 makes the GIF repeat endlessly, and -y
            // overwrites the previous videoGerado.gif.
            if (FFmpeg.execute(new String[]{"-r", Integer.toString(15), "-i", inputPath, "-loop", "0", "-y", "-r", Integer.toString(15), fileGif}) == 0) {
                return new File(fileGif);
            }

            String message = FFmpeg.getLastCommandOutput();

            FirebaseCrashlytics.getInstance().log(logLines.toString());
            FirebaseCrashlytics.getInstance().log(message);

            FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO FFMPEG GIF"));

            Log.e("INFO", message);
            cancel(true);
        } else {
            // With a single loop the input goes straight to prepareAudio; otherwise it is repeated
            // first.
            if (this.loops > 1) {
                Log.i("INFO", "INICIANDO LOOP VIDEO");
                String inputPath = inputFile.getAbsolutePath();

                String loopedVideoPath = this.tempDir() + "/" + "videoLoop" + ".mp4";
                String concatListPath = this.tempDir() + "/" + "listaVideos" + ".txt";

                try {
                    // Writes loops identical lines to the concat list; for example, loops 3 gives
                    // three copies of the input path.
                    int iterador1 = this.loops;
                    FileWriter txtFileWriter = new FileWriter(concatListPath);
                    while (iterador1 > 0) {
                        StringBuilder stringBuilder2 = new StringBuilder("file '");
                        stringBuilder2.append(inputPath);
                        stringBuilder2.append("'\n");
                        txtFileWriter.append(stringBuilder2.toString());
                        --iterador1;
                    }
                    txtFileWriter.flush();
                    txtFileWriter.close();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("INFOX", e.getMessage());
                    e.printStackTrace();
                    cancel(true);
                    return null;
                }
                // Streams are copied, so -b:v has no effect on the output. -t is given in
                // seconds and cuts the output to the looped length.
                String[] execCommand = {"-r", Integer.toString((int) this.fps),
                        "-f", "concat",
                        "-safe", "0",
                        "-i", concatListPath,
                        "-y",
                        "-r", Integer.toString((int) this.fps),
                        "-c", "copy",
                        "-b:v", "8M",
                        "-t", String.valueOf(durationMs / 1000f),
                        "-metadata", "encoded_by='Eltara App'",
                        "-metadata", new StringBuilder("duration='").append(durationMs).append("'").toString(),
                        "-map_metadata", "0",
                        loopedVideoPath};

                ArrayList logLines = new ArrayList();
                Config.enableLogCallback(new LoopVideoLogListener(this, logLines));

                int rc = FFmpeg.execute(execCommand);
                new File(concatListPath).delete();
                if (rc == 0) {
                    // The looped video, not the original input, becomes the base for the audio
                    // step.
                    return prepareAudio(new File(loopedVideoPath));
                }
                String message = FFmpeg.getLastCommandOutput();
                // LOOPS is set as a custom key, so the failing repeat count accompanies the
                // recorded exception.
                FirebaseCrashlytics.getInstance().setCustomKey("LOOPS", Integer.toString(this.loops));
                FirebaseCrashlytics.getInstance().log(Arrays.toString(execCommand));
                FirebaseCrashlytics.getInstance().log(logLines.toString());
                FirebaseCrashlytics.getInstance().log(message);
                FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO FFMPEG LOOP"));
                Log.e("INFO", message);

                cancel(true);
            }
            else {
                return prepareAudio(inputFile);
            }
        }

        // Reached only after a failed step has called cancel(true).
        return null;
    }

    /**
     * Muxes audioFile onto videoFile with a fade-in at the start and a fade-out at the end. Video
     * is stream-copied, while the afade filter makes the audio be re-encoded.
     */
    private File prepareAudioFade(File videoFile, File audioFile) {
        String videoAudioPath = tempDir() + "/" + "videoAudio" + ".mp4";
        File videoAudio = new File(videoAudioPath);
        videoAudio.delete();
        // The fade lasts 20% of the output when the output is at most 5 s, and a fixed 2 s
        // otherwise. Example: 4000 ms gives 0.8 s, and 12000 ms gives 2 s.
        float fade = durationMs <= 5000 ? (durationMs / 1000f) * 0.2f : 2;
        // The fade-out starts so that it ends exactly at durationMs: 4000 ms gives st=3.2, and
        // 12000 ms gives st=10.
        float fadeOut = durationMs / 1000f - fade;
        Log.i("INFO", "FADEOUT " + fadeOut);

        // -shortest stops at the shorter stream and -t caps the result at the video length, so the
        // looped audio never lengthens the file.
        String[] fadeoutCommand = {"-i", videoFile.getAbsolutePath(),
                "-i", audioFile.getAbsolutePath(),
                "-af", ("afade=in:st=0:d=" + fade + ",") + ("afade=out:st=" + fadeOut + ":d=" + fade),
                "-c:v", "copy",
                "-shortest",
                "-t", String.valueOf(durationMs / 1000f),
                "-metadata", new StringBuilder("duration='").append(durationMs).append("'").toString(),
                "-map_metadata", "0",
                videoAudioPath};

        ArrayList logLines = new ArrayList();

        Config.enableLogCallback(new AudioFadeLogListener(this, logLines));

        if (FFmpeg.execute(fadeoutCommand) == 0) {
            return videoAudio;
        }
        String message = FFmpeg.getLastCommandOutput();
        FirebaseCrashlytics.getInstance().log(logLines.toString());
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO NO FFMPEG AUDIO"));
        Log.e("INFO", message);
        cancel(true);
        return null;
    }

    /**
     * AsyncTask calls this on the main thread instead of onPostExecute once cancel(true) has been
     * called. Each cancel(true) in this class therefore ends in onSaveFailed here.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        ((SaveProgressListener) this.callback).onSaveFailed();
    }

    /**
     * Publishes the exported temp file. A null result reports failure. Otherwise the file is
     * copied to public storage, registered with MediaStore and offered for sharing, and the
     * SaveActivity state is reset.
     */
    @Override
    public void onPostExecute(Object obj) {
        File tempVideo = (File) obj;
        super.onPostExecute(tempVideo);
        if (!isCancelled()) {
            if (tempVideo != null) {
                // The SaveActivity behind the callback supplies the GIF flag, project name,
                // buttons and state fields used below.
                SaveActivity progressOwner = ((SaveProgressListener) this.callback).activity;

                String mimeType = progressOwner.isGif ? "image/gif" : "video/mp4";
                File resultFile;
                // The destination is <gifs_folder>/<project name>.gif or <videos_folder>/<project
                // name>.mp4 in public storage. It replaces any earlier export of the same project.
                if (progressOwner.isGif) {
                    resultFile = new File(new StringBuilder().append(AppUtils.getPublicStorageDir(progressOwner.getString(R.string.gifs_folder), true).getPath()).append("/").append(progressOwner.projeto.name).append(".gif").toString());
                } else {
                    File parentFolder = new File(AppUtils.getPublicStorageDir(progressOwner.getString(R.string.videos_folder), true).getPath());
                    String resultFilePath = new StringBuilder().append(progressOwner.projeto.name).append(".mp4").toString();
                    resultFile = new File(parentFolder, resultFilePath);
                }

                String[] selectionArgs = {resultFile.getAbsolutePath()};
                // Removes any Video MediaStore row that still points at the destination path
                // before the file itself is deleted and rewritten.
                progressOwner.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data = ?", selectionArgs);

                // Stays TRUE when there is nothing to delete. A failed delete only shows in the
                // log; the copy below proceeds either way.
                Boolean resultFileDeleted = Boolean.TRUE;
                if (resultFile.exists()) {
                    resultFileDeleted = resultFile.delete();
                }

                Log.i("Zoe", new StringBuilder("DELETANDO ").append(resultFile.getPath()).append(" - ").append(resultFileDeleted ? "SUCESSO" : "FALHA").toString());
                Log.i("Zoe", "COPIANDO DE :" + tempVideo.getPath());
                Log.i("Zoe", "PARA :" + resultFile.getPath());

                progressOwner.outputFile = resultFile;
                Uri addedFileUri = Uri.fromFile(resultFile);
                try {
                    // On Q and later, the MediaStore entry is created first and the bytes are
                    // written through its URI. Earlier versions write to the file path first and
                    // register it afterwards.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        addedFileUri = progressOwner.addToMediaStore(addedFileUri, mimeType);
                        VideoFileUtils.copyFileToUri(progressOwner, tempVideo, addedFileUri);
                    } else {
                        VideoFileUtils.copyFileToUri(progressOwner, tempVideo, addedFileUri);
                        progressOwner.addToMediaStore(addedFileUri, mimeType);
                    }
                } catch (IOException e) {
                    // A failed copy reports failure and returns before any success UI, analytics
                    // or sharing.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ((SaveProgressListener) this.callback).onSaveFailed();
                    return;
                }

                Log.i("Zoe", "FINALIZADO");
                SaveActivity.finishSaveWithMessage(progressOwner, null);

                AnalyticsTracker.getInstance(progressOwner).firebaseAnalytics.logEvent("SAVE_PROJECT", null);

                FirebaseCrashlytics.getInstance().log("Project Saved");

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(progressOwner.isGif ? "image/gif" : "video/mp4");
                shareIntent.putExtra(Intent.EXTRA_TEXT, progressOwner.getString(R.string.save_msg_compartilhando));
                // The share stream matches the storage route used: the MediaStore URI on Q and
                // later, and before that a URI that AppUtils.getFileUri builds from outputFile.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, addedFileUri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(progressOwner, progressOwner.outputFile));
                }

                Intent intent = Intent.createChooser(shareIntent, progressOwner.getResources().getString(R.string.save_msg_compartilhar));
                // Request code 3 identifies the chooser result in the activity.
                progressOwner.startActivityForResult(intent, 3);

                progressOwner.setFinishOnTouchOutside(true);


                // Errors while re-enabling buttons or requesting the scan are recorded, but they
                // do not undo the completed save.
                try {
                    progressOwner.btSave.setEnabled(true);
                    progressOwner.btRemoveLogo.setEnabled(true);
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                        // Ask the media scanner to index the saved file
                        Context applicationContext = progressOwner.getApplicationContext();
                        File scannedFile = new File(addedFileUri.getPath());
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(AppUtils.getFileUri(applicationContext, scannedFile));
                        applicationContext.sendBroadcast(scanIntent);
                    }

                } catch (Exception e2) {
                    FirebaseCrashlytics.getInstance().recordException(e2);
                    e2.printStackTrace();
                }
                Log.i("PROGRESSO", "SALVOU");
                Toast.makeText(progressOwner, progressOwner.getResources().getString(R.string.save_msg_salvo), Toast.LENGTH_LONG).show();
                progressOwner.saveTask = null;
                progressOwner.saving = false;
                progressOwner.isExporting = false;
            } else {
                ((SaveProgressListener) this.callback).onSaveFailed();
            }
        }
    }

    /**
     * Step label sent with each progress update, so the receiver can tell which ffmpeg stage is
     * reporting.
     */
    public enum ExportKind {
        LOOP,
        GIF,
        AUDIO,
        OVERLAY
    }
}
