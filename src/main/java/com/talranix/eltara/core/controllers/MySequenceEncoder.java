/*
 * Writes bitmaps as an H.264 video in an MP4 file. Call order: the constructor configures and
 * starts the codec on an encoder from findEncoders, encodeImage converts each frame to NV12 and
 * queues it, and finish sends end of stream and closes everything. Frame times come from
 * frameIndex and frameRate. drain moves encoded output to the muxer, which starts once the encoder
 * reports its output format; output from before that point is released without being written.
 * Sizes must be passed through alignDimensions first.
 */
package com.talranix.eltara.core.controllers;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Encodes a sequence of bitmaps into an H.264 MP4 through the device's MediaCodec encoder and
 * MediaMuxer; the fallback of VideoSaveTask when the ffmpeg parts cannot be joined.
 */
public class MySequenceEncoder {

    public static final String MIME_TYPE = "video/avc";

    public final MediaCodec codec;
    public final MediaMuxer muxer;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public final int width;
    public final int height;
    public final float frameRate;
    /**
     * One NV12 frame, reused for every frame: the full-size luma plane followed by interleaved U
     * and V at quarter resolution.
     */
    public final byte[] yuv;
    /**
     * Stays -1 until the encoder reports its format; finish stops the muxer only when it has
     * started.
     */
    public int trackIndex = -1;
    public long frameIndex = 0;

    public MySequenceEncoder(File out, int width, int height, float frameRate, int durationMs, MediaCodecInfo codecInfo) throws IOException {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        // For example, 640×480 gives 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        this.yuv = new byte[width * height * 3 / 2];
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // Semi-planar 4:2:0 is the NV12 layout that encodeImage writes.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // 8 Mbit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 8000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.round(frameRate));
        // The value is in seconds, so there is a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        codec = MediaCodec.createByCodecName(codecInfo.getName());
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** Both sides rounded down to a multiple of 16 (at least 16), as AVC encoders require. */
    public static int[] alignDimensions(int width, int height) {
        // Integer division truncates, so for example 1000×563 becomes 992×560 and a side of 10
        // becomes 16.
        return new int[]{Math.max(16, width / 16 * 16), Math.max(16, height / 16 * 16)};
    }

    /** The AVC encoders of the device, hardware ones when hardware is true, else software ones. */
    public static ArrayList<MediaCodecInfo> findEncoders(boolean hardware) {
        ArrayList<MediaCodecInfo> result = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            // Before API 29 there is no isSoftwareOnly, so the software codecs are recognised by
            // their name prefixes.
            boolean software = Build.VERSION.SDK_INT >= 29 ? info.isSoftwareOnly()
                    : info.getName().startsWith("OMX.google.") || info.getName().startsWith("c2.android.");
            // Skips codecs of the kind that was not asked for.
            if (software == hardware) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MIME_TYPE)) {
                    result.add(info);
                    break;
                }
            }
        }
        return result;
    }

    /** Converts the frame to NV12 and queues it with its presentation time, then drains the output. */
    public void encodeImage(Bitmap bitmap) {
        // A frame of another size is scaled to the encoder size.
        Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap
                : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // BT.601 limited-range conversion with integer weights scaled by 256; luma falls
                // in 16..235.
                yuv[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Each 2×2 block gets one chroma pair, taken from its top-left pixel.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // Chroma row y/2 is width bytes long, with U at the even x and V right after
                    // it.
                    int i = uv + (y / 2) * width + x;
                    yuv[i] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[i + 1] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        // The timestamp uses frameIndex before the increment, so the first frame is at 0 µs.
        queue(yuv, 0);
        frameIndex++;
        // A non-blocking drain writes whatever output is ready, so output buffers don't pile up.
        drain(false);
    }

    /** Sends end of stream, writes what is left and closes the file. */
    public void finish() {
        // The empty end-of-stream buffer takes the time just after the last frame.
        queue(new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(true);
        codec.stop();
        codec.release();
        if (trackIndex >= 0) muxer.stop();
        muxer.release();
    }

    private void queue(byte[] data, int flags) {
        // A timeout of -1 waits until an input buffer is free.
        int index = codec.dequeueInputBuffer(-1);
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        input.put(data);
        // For example, frameIndex 3 at 30 fps gives 3 × 1000000 / 30 = 100000 µs.
        codec.queueInputBuffer(index, 0, data.length, (long) (frameIndex * 1000000L / frameRate), flags);
    }

    private void drain(boolean endOfStream) {
        while (true) {
            // At the end it polls every 10 ms until the end-of-stream buffer comes back; otherwise
            // it returns as soon as nothing is ready.
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The encoder reports its format before its first frame; MediaMuxer only accepts
                // samples after addTrack and start.
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                // Codec-config data is already in the format passed to addTrack, so it is not
                // written as a sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) bufferInfo.size = 0;
                if (bufferInfo.size > 0 && trackIndex >= 0) {
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, output, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                // The buffer marked end of stream is the encoder's last one.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
