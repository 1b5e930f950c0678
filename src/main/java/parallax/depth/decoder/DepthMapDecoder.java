/*
 * Takes the XMP text collected by DepthMapStreamReader, finds the first GDepth:Data value in
 * either its attribute or element form, and keeps the base64-decoded bytes. toBitmap then decodes
 * those bytes as an image and shrinks it to a size limit. A decoder exists only when the data was
 * found.
 */
package parallax.depth.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the depth map a camera stored in a photo's XMP (GDepth:Data, a base64 image) and decodes
 * it.
 */
public class DepthMapDecoder {

    /**
     * Group 1 matches the attribute form and group 2 the element form; only one of them is set per
     * match.
     */
    public static final Pattern DEPTH_DATA = Pattern.compile(
            "GDepth:Data\\s*=\\s*\"([^\"]*)\"|<GDepth:Data>([^<]*)</GDepth:Data>");

    public byte[] depthData;

    /**
     * @return the decoder, or null when the photo carries no depth map
     */
    public static DepthMapDecoder decode(DepthMapStreamReader reader) {
        Matcher matcher = DEPTH_DATA.matcher(reader.xmp);
        if (!matcher.find()) {
            return null;
        }
        String encoded = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        DepthMapDecoder decoder = new DepthMapDecoder();
        // Whitespace is removed first because base64 in XMP may be wrapped over several lines.
        decoder.depthData = Base64.decode(encoded.replaceAll("\\s", ""), Base64.DEFAULT);
        return decoder;
    }

    /**
     * The depth image with its longer side at most resolution pixels.
     */
    public Bitmap toBitmap(int resolution) {
        Bitmap depth = BitmapFactory.decodeByteArray(depthData, 0, depthData.length);
        // Bytes that BitmapFactory cannot decode give null.
        if (depth == null) {
            return null;
        }
        // Scale is capped at 1, so the image never grows: 1024×768 with resolution 512 gives 0.5
        // and so 512×384.
        float scale = Math.min(1f, resolution / (float) Math.max(depth.getWidth(), depth.getHeight()));
        // The floor of 1 keeps a very thin image from rounding to a zero side, which
        // createScaledBitmap would reject.
        return Bitmap.createScaledBitmap(depth, Math.max(1, Math.round(depth.getWidth() * scale)),
                Math.max(1, Math.round(depth.getHeight() * scale)), true);
    }
}
