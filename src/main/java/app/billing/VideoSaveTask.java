/*
 * Renders a project animation into an MP4 file on a background thread and then hands that file to
 * an export step. onPreExecute fixes the frame count, and doInBackground runs trySaveWithCodec
 * once per available encoder until an attempt succeeds or the task is cancelled. Each attempt
 * renders frames to JPEG files in a cache folder, has FFmpeg turn each block of framesPerPart
 * frames into a part, and joins the parts into the output. If the join fails, it renders all
 * frames again straight into MySequenceEncoder with that attempt's codec. Progress values and the
 * current message reach the listener through onProgressUpdate, and onPostExecute starts an
 * ExportTask on the result.
 */
package app.billing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.Nullable;

import app.core.SaveProgressListener;

import br.com.eltara.SaveActivity;
import br.com.eltara.free.R;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.controllers.MySequenceEncoder;
import com.talranix.eltara.core.models.ShaderDTO;

import app.media.BitmapUtils;
import app.media.DisplayPrefs;
import app.media.VideoFileUtils;
import app.preview.ExportTask;
import app.preview.ProjectFrameRenderer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoSaveTask extends AsyncTask<Void, Integer, File> {

    /**
     * Receives progress as a percentage, or -1 once frame rendering is done, together with the
     * current message, and receives a final message. onPreExecute and onPostExecute cast it to
     * SaveActivity.Listener.
     */
    public interface SaveListener {
        void onNotify(String notification, int progress);

        void onFinish(String message);
    }

    /**
     * The context is held weakly, and the methods below use the result of get() directly, so the
     * context has to outlive the task.
     */
    public WeakReference<Context> contextRef;

    /**
     * A new renderer is created for each rendering pass and released when that pass ends or by
     * cleanup.
     */
    public ProjectFrameRenderer frameRenderer;

    //fps for generating video
    public float frameRate = 30;
    public SaveListener listener;
    /**
     * True from onPreExecute until onCancelled or onPostExecute.
     */
    public boolean running = false;
    /**
     * Sent with every progress update. It is null during the normal pass and holds the second-try
     * string once the fallback encoder starts.
     */
    public String message = null;
    /**
     * Reset to false in onPreExecute. When it is true, onCancelled reports the end with
     * onFinish(null) and doInBackground skips its error report.
     */
    public boolean notifyOnCancel = false;
    public Projeto projeto;
    /**
     * Frames in one loop, computed in onPreExecute from animationDuration and frameRate.
     */
    public int frameCount;

    public Bitmap backgroundBitmap;

    //defaults
    public int framesPerPart = 60;
    /**
     * Animation length in milliseconds; 2000 ms at 30 fps gives 60 frames per loop.
     */
    public int animationDuration = 2000;
    /**
     * Number of loops rendered back to back. Total frames are frameCount times loopCount, and a
     * value above 1 is passed to the renderer as its loop flag.
     */
    public int loopCount = 1;

    public int width;
    public int height;
    public File outputFile;
    /**
     * Holds the JPEG frames of the part being built. It is emptied after each part so that file
     * numbering can restart at tmp0000.
     */
    public final File framesDir;
    public final File partsDir;

    /**
     * Loads the project's image bounds to size the output and deletes any earlier file with the
     * same name in the videos folder. It also creates and empties both cache folders and picks 15
     * fps for GIF mode or 30 otherwise. The output always gets the .mp4 extension.
     */
    public VideoSaveTask(Context c, Projeto p, String videoName, boolean gifMode) {

        contextRef = new WeakReference<>(c);

        this.projeto = p;
        projeto.loadImageBounds();
        width = projeto.imageWidth;
        projeto.loadImageBounds();
        height = projeto.imageHeight;
        String videosDirName = c.getResources().getString(R.string.videos_folder);

        String outputPathString = VideoFileUtils.getOrCreateDir(c, videosDirName).getPath() + "/" + videoName + ".mp4";

        outputFile = new File(outputPathString);
        if (outputFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }

        framesDir = new File(c.getCacheDir(), "ZoeSave");
        //noinspection ResultOfMethodCallIgnored
        framesDir.mkdirs();
        VideoFileUtils.clearDirectory(framesDir);

        partsDir = new File(c.getCacheDir(), "ZoeVideoPartsSave");
        //noinspection ResultOfMethodCallIgnored
        partsDir.mkdirs();
        VideoFileUtils.clearDirectory(partsDir);

        frameRate = gifMode ? 15 : 30;

    }

    /**
     * Fades the last frameRate frames out linearly and asks the renderer for the frame frameRate
     * positions ahead. With 60 frames at 30 fps the fade starts at frame 30: frame 30 gets alpha
     * 1, frame 59 gets 1 - 29/29 = 0, and frame 0 maps to renderer index 30. The offset into the
     * fade is passed to the renderer as well.
     */
    public final Bitmap renderFrame(int tmpNum, int encodedLoopFrames) throws IOException {

        int totalFramesToStartFade = (int) (encodedLoopFrames - frameRate);
        float alpha = 1;
        boolean tempFixAlpha = false;
        int tmpNumBackDifference = 0;
        if (tmpNum >= totalFramesToStartFade) {
            tmpNumBackDifference = tmpNum - totalFramesToStartFade;
            alpha = 1 - (tmpNumBackDifference / (frameRate - 1));
            tempFixAlpha = true;
        }
        int frameIndex = (int) (tmpNum + frameRate);

        return frameRenderer.getFrame(frameIndex, true, alpha, tempFixAlpha, tmpNumBackDifference);
    }

    /**
     * Renders overall frame f but names the file by its index within the current part, zero padded
     * to four digits (tmp0000.jpg, tmp0001.jpg and so on). These names match the tmp%04d.jpg
     * pattern that encodeVideoPart gives FFmpeg, and the JPEG is written at quality 100.
     */
    public final File saveFrame(int f, int encodedLoopFrames, int numFrames) throws IOException {
        Bitmap frame = renderFrame(f, numFrames);
        String name = ("tmp" + String.format(Locale.ENGLISH, "%04d", encodedLoopFrames) + ".jpg");
        File file = new File(framesDir, name);
        BitmapUtils.saveBitmap(frame, file, Bitmap.CompressFormat.JPEG, 100);
        return file;
    }

    /**
     * Releases the renderer if there is one and empties both cache folders; the output file is
     * left alone.
     */
    public final void cleanup(){
        Log.i("SAVE", "finish()");
        if(frameRenderer != null)
            frameRenderer.release();

        VideoFileUtils.clearDirectory(framesDir);
        VideoFileUtils.clearDirectory(partsDir);
    }

    /**
     * Returns true once the output file is written. codecInfo is used only by the fallback
     * encoder, so when the FFmpeg join succeeds the codec passed makes no difference. An exception
     * raised before the fallback starts cancels the task, which ends the codec loop in
     * doInBackground.
     */
    public final boolean trySaveWithCodec(MediaCodecInfo codecInfo) {

        FirebaseCrashlytics.getInstance().log("Starting Save With Codec " + codecInfo.getName());

        if (outputFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }

        //set when the fallback encoder fails, so the next codec is tried instead of cancelling
        boolean fallbackFailed = false;

        try {

            // Cleared at the start of every attempt so that a previous attempt's second-try text
            // is not shown.
            message = null;

            int numTmpNumEltaraFrames = frameCount;
            int totalFrames = numTmpNumEltaraFrames * loopCount;

            // Scales the crop down to fit the output. A wide crop wider than width is scaled by
            // width; otherwise a crop taller than height is scaled by height. A 2000x1000 crop
            // with width 1000 gives 0.5, and a crop that already fits keeps a scale of 1.
            float scale = 1;
            Rect crop = projeto.cropRect;
            if (crop.width() > crop.height() && width < crop.width()) {
                scale = (float) width / crop.width();
            } else if (height < crop.height()) {
                scale = (float) height / crop.height();
            }
            String vertexShader = null;
            String fragmentShader = null;
            // Shaders are optional; without a saved shader both values stay null and are passed as
            // null to the renderer.
            ShaderDTO shaderInfo = DisplayPrefs.getShader(contextRef.get());
            if (shaderInfo != null) {
                vertexShader = shaderInfo.getVertex();
                fragmentShader = shaderInfo.getFragment();
            }
            frameRenderer = new ProjectFrameRenderer(contextRef.get(), projeto, scale, backgroundBitmap, width, height, frameRate, animationDuration, loopCount > 1, 100, vertexShader, fragmentShader);

            FirebaseCrashlytics.getInstance().log("Generating " + totalFrames + " frames");
            FirebaseCrashlytics.getInstance().log("fps: " + frameRate + " tempoAnimacao:" + animationDuration + " loopsToEncode: " + loopCount);
            int currentFrame = 0;

            int partFrameIndex = 0;
            List<File> videoParts = new ArrayList<>();
            for (int tmpNum = 0; tmpNum < totalFrames; tmpNum++) {

                if (isCancelled()){
                    Log.i("SAVE", "Loop cancelled");
                    return false;
                }

                //salva este frame no disco
                File frameFile = saveFrame(tmpNum, partFrameIndex, totalFrames);
                partFrameIndex++;

                //print free space once
                if (tmpNum == 0) {
                    StatFs free = new StatFs(contextRef.get().getCacheDir().getAbsolutePath());
                    String freeStr = "Free Space " + Formatter.formatShortFileSize(contextRef.get(), free.getAvailableBlocksLong() * free.getBlockSizeLong());
                    String frameStr = "Frame Size " + Formatter.formatShortFileSize(contextRef.get(), frameFile.length());
                    Log.i("SAVE", freeStr);
                    Log.i("SAVE", frameStr);
                    FirebaseCrashlytics.getInstance().log(freeStr);
                    FirebaseCrashlytics.getInstance().log(frameStr);
                }

                // A part closes every framesPerPart frames or on the last frame. With 150 frames
                // and 60 per part, parts close after frames 59, 119 and 149, holding 60, 60 and 30
                // frames.
                boolean finishPart = partFrameIndex % framesPerPart == 0 || tmpNum == totalFrames - 1;
                if (finishPart) {

                    //generate part file
                    File videoPart = encodeVideoPart(videoParts.size(), framesDir);

                    // Each part number is the list size before adding, so parts are named
                    // videoPart0, videoPart1 and so on, and the list keeps the order in which the
                    // concat list joins them.
                    videoParts.add(videoPart);

                    //delete already generated frames
                    VideoFileUtils.clearDirectory(framesDir);

                    if (videoParts.size() == 1) {
                        String videoPartSizeStr = "Video Part Size " + Formatter.formatShortFileSize(contextRef.get(), videoPart.length());
                        Log.i("SAVE", videoPartSizeStr);
                        FirebaseCrashlytics.getInstance().log(videoPartSizeStr);
                    }

                    // Restarts file names at tmp0000 for the next part, which is written into the
                    // now empty frames folder.
                    partFrameIndex = 0;
                }

                currentFrame++;
                // Integer percentage: with 150 frames, frame 75 reports 50.
                publishProgress(currentFrame * 100 / totalFrames);

            }

            // Setting the field to null keeps cleanup from releasing this renderer a second time.
            frameRenderer.release();
            frameRenderer = null;

            // Sends -1 as the progress value once every frame has gone into a part, before the
            // join starts.
            publishProgress(-1);

            // Writes an FFmpeg concat list with one file line per part, each followed by a
            // duration of framesPerPart / frameRate seconds (2.0 at 60 frames and 30 fps).
            File partsList = new File(partsDir, "listaVideos.txt");
            FileWriter fw = new FileWriter(partsList);
            for (File parteVideo : videoParts) {
                fw.append("file '" + parteVideo.getAbsolutePath() + "'\n");
                fw.append("duration " + framesPerPart / frameRate + "\n");
            }
            fw.flush();
            fw.close();

            //concatena as partes em um unico video
            float videoDuration = totalFrames / frameRate;
            // The length limit is the total duration rounded up to whole seconds: 150 frames at 30
            // fps gives 5, and 45 frames gives 1.5, which rounds to 2.
            int videoDurationCeil = (int) Math.ceil(videoDuration);
            String[] encodeVideoCmd = {
                    "-f", "concat",          //define que a entrada é uma lista de arquivos
                    "-safe", "0",            //aceita caminhos absolutos na lista
                    "-i", partsList.getAbsolutePath(),

                    "-y", "-r", Integer.toString((int) frameRate),     //define output para sobrescrever o arquivo caso exista na pasta
                    "-c", "copy",            //copia o codec da origem para o arquivo output
                    "-b:v", "8M",
                    "-t", String.valueOf(videoDurationCeil),
                    "-metadata", "encoded_by='Loopframe Studio'",
                    "-metadata", "duration='" + videoDurationCeil + "'",
                    "-map_metadata", "0",
                    outputFile.getAbsolutePath()
            };

            //CALL FFMPEG
            FFmpeg.execute(encodeVideoCmd);
            // The join result is read from Config's last return code, and any non-zero value
            // starts the fallback.
            int returnCode = Config.getLastReturnCode();

            // The part files are no longer needed after the join has run, whether it worked or
            // not.
            VideoFileUtils.clearDirectory(partsDir);

            if (returnCode != 0) {

                FirebaseCrashlytics.getInstance().log("TENTANDO USER JAVA CODEC");
                FirebaseCrashlytics.getInstance().log(FFmpeg.getLastCommandOutput());
                Log.i("SAVE", FFmpeg.getLastCommandOutput());

                message = contextRef.get().getString(R.string.second_try);
                // The fallback renders every frame again in memory and feeds it to
                // MySequenceEncoder with this attempt's codec, writing to the same output file.
                frameRenderer = new ProjectFrameRenderer(contextRef.get(), projeto, scale, backgroundBitmap, width, height, frameRate, animationDuration, loopCount > 1, 100, vertexShader, fragmentShader);
                MySequenceEncoder encoder = new MySequenceEncoder(outputFile, width, height, frameRate, animationDuration * loopCount, codecInfo);
                try {
                    for (int i = 0; i < totalFrames; i++) {
                        if (isCancelled()) {
                            Log.i("SAVE", "Loop cancelled");
                            return false;
                        }
                        //renderiza o frame aplicando alpha se preciso
                        Bitmap frame = renderFrame(i, totalFrames);
                        encoder.encodeImage(frame);
                        currentFrame++;
                        publishProgress(currentFrame * 100 / totalFrames);
                    }
                } catch (Exception e) {
                    fallbackFailed = true;
                    throw e;
                } finally {
                    // finish runs on success, on error and on the cancellation return alike, so
                    // the encoder is always closed before the method leaves.
                    encoder.finish();
                }
            }

            cleanup();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("VIDEO SAVER EXCEPTION - " + e.getMessage());
            cleanup();

            if (!fallbackFailed)
                cancel(true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // An out-of-memory error tells the listener right away with its own message and
            // returns false without cancelling, so doInBackground moves on to the next codec.
            if (this.listener != null)
                this.listener.onFinish(this.contextRef.get().getString(R.string.error_outOfMemory));

            cleanup();
        }
        return false;
    }

    /**
     * Tries the encoders from findEncoders(true) first, then those from findEncoders(false),
     * stopping at the first success or at cancellation. It returns the output file, or null on
     * failure. If both lists are empty nothing is attempted, and null is returned with no error
     * report.
     */
    @Override
    public File doInBackground(Void... params) {

        Trace trace = Trace.create("");
        trace.start();

        Trace responseTime = Trace.create("");
        responseTime.start();

        Trace videoGenerationTrace = FirebasePerformance.getInstance().newTrace("saveProjectPrincipalTrace");
        videoGenerationTrace.start();
        // The metric counts whole seconds of one loop by integer division: 2000 ms gives 2, and
        // 1500 ms gives 1.
        videoGenerationTrace.incrementMetric("videoTimeSecs", animationDuration / 1000);

        ArrayList<MediaCodecInfo> encoderInfos = MySequenceEncoder.findEncoders(true);

        encoderInfos.addAll(MySequenceEncoder.findEncoders(false));

        boolean gerou = false;
        for (MediaCodecInfo codecInfo : encoderInfos) {
            gerou = trySaveWithCodec(codecInfo);

            if(gerou || isCancelled())
                break;
        }
        File resultFile;
        if (!gerou) {

            // The failure report and the generic error message go out only when the task was
            // cancelled with notifyOnCancel false, the state a failed attempt leaves behind. A run
            // that failed without cancelling, such as after fallback or memory failures, returns
            // null silently.
            if(isCancelled() && !notifyOnCancel) {
                //caso negativo, avisar que nao foi possivel salvar neste device
                int count = 1;
                for (MediaCodecInfo codecInfo : encoderInfos) {
                    // Codec names are stored under the keys CODEC1, CODEC2 and so on, in list
                    // order.
                    FirebaseCrashlytics.getInstance().setCustomKey("CODEC" + count, codecInfo.getName());
                    count++;
                }
                FirebaseCrashlytics.getInstance().log("RESOLUÇÃO: " + width + "x" + height);
                FirebaseCrashlytics.getInstance().recordException(new Exception("ERRO CODEC"));

                if (this.listener != null)
                    this.listener.onFinish(this.contextRef.get().getString(R.string.error_videoGenerico));
            }
            videoGenerationTrace.stop();

            resultFile = null;
            responseTime.stop();
        } else { //go for GIFs

            videoGenerationTrace.stop();
            resultFile = outputFile;
            responseTime.stop();

        }
        trace.stop();
        return resultFile;
    }

    /**
     * Encodes every tmpNNNN.jpg in framesDir into partsDir/videoPartN.mp4 with libx264 at
     * frameRate and 8M. On a non-zero return code it throws with FFmpeg's output, which sends
     * trySaveWithCodec to its cancelling catch.
     */
    @Nullable
    public final File encodeVideoPart(int parteNum, File framesDir) throws Exception {
        //noinspection ResultOfMethodCallIgnored
        partsDir.mkdirs();
        String parteName = "/videoPart" + String.valueOf(parteNum) + ".mp4";
        File parteFile = new File(partsDir.getAbsolutePath().concat(parteName));
        String encodePartCommand = framesDir.getAbsolutePath() + "/tmp%04d.jpg";
        String[] fpart = {
                "-r", Integer.toString((int) frameRate),
                "-i", encodePartCommand,
                "-y",
                "-r", Integer.toString((int) frameRate),
                "-b:v", "8M",
                "-c:v", "libx264",
                "-map_metadata", "0",
                parteFile.getAbsolutePath()
        };
        FFmpeg.execute(fpart);
        if (Config.getLastReturnCode() != 0) {
            Log.i("SAVE", FFmpeg.getLastCommandOutput());
            FirebaseCrashlytics.getInstance().log(Arrays.toString(fpart));
            throw new Exception("Erro ao gerar parte do video: " + FFmpeg.getLastCommandOutput());
        }
        return parteFile;
    }

    /**
     * Runs on the UI thread after a cancelled doInBackground returns, in place of onPostExecute.
     * It empties the cache folders again and, when notifyOnCancel is set, signals the end with a
     * null message.
     */
    @Override
    public void onCancelled() {
        Log.i("SAVE", "onCancelled");
        super.onCancelled();
        running = false;

        cleanup();

        if (notifyOnCancel)
            listener.onFinish(null);
    }

    /**
     * Only a non-null result leads anywhere, and the listener must be a SaveActivity.Listener.
     * Unless its activity is finishing, the progress bar turns indeterminate and the status text
     * names the GIF step. An ExportTask then starts on the video with the activity's loop count
     * times repeat count and a length of animationDuration times loopCount milliseconds.
     */
    @Override
    public void onPostExecute(File result) {
        super.onPostExecute(result);
        Log.i("SAVE", "onPostExecute()");
        running = false;

        if (listener != null && result != null) {
            SaveActivity activity = ((SaveActivity.Listener) listener).activity;
            if (!activity.isFinishing()) {
                activity.barRef.get().setIndeterminate(true);
                activity.textRef.get().setText(activity.getString(R.string.save_msg_gerando_video) + " ("
                        + activity.getString(R.string.save_msg_preprarando_gif) + ")");
                ExportTask exportTask = new ExportTask(activity, projeto, width, height, result,
                        activity.loopCount * activity.repeatCount, activity.isGif, animationDuration * loopCount);
                exportTask.callback = new SaveProgressListener(activity);
                exportTask.execute();
            }
        }
    }

    /**
     * Runs before doInBackground, so frameCount is set before any rendering: 2000 ms gives 60
     * frames at 30 fps and 30 frames at 15 fps. It then shows the progress dialog. The held
     * interstitial is shown only when showAd is set, the user is not standard and on the free
     * plan, and an ad is loaded.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        frameCount = Math.round(animationDuration * frameRate / 1000.0f);
        if (listener != null) {
            SaveActivity.Listener save = (SaveActivity.Listener) listener;
            save.activity.showProgressDialog();
            boolean mostraInter = save.showAd;
            if (mostraInter && !AuthManager.isStandardUser() && AuthManager.isFreePlan() &&  save.activity.interstitialHolder != null &&  save.activity.interstitialHolder.interstitialAd != null) {
                save.activity.interstitialHolder.interstitialAd.show(save.activity);
                Log.i("Zoe", "REDE: " + save.activity.interstitialHolder.interstitialAd.getResponseInfo().getMediationAdapterClassName());
            }
            Log.i("PROGRESSO", "INICIOU");
        }
        running = true;
        notifyOnCancel = false;
    }

    /**
     * Passes the current message with each value, so the listener sees the second-try text
     * alongside progress reported during the fallback pass.
     */
    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onNotify(message, values[0]);
        }
    }
}
