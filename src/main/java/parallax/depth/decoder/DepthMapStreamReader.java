/*
 * Reads the whole stream into memory and walks the JPEG marker segments after SOI. It stops at
 * start of scan or end of image, or at a byte that is not a marker. APP1 segments that start with
 * the standard XMP header are appended to xmp. Extended-XMP segments are appended too when the
 * config allows it. The result is one text that DepthMapDecoder searches with a regex.
 */
package parallax.depth.decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the XMP packets of a JPEG stream: the standard one and, when the config asks for it, the
 * extended parts (where cameras keep a photo's depth map), joined in stream order.
 */
public class DepthMapStreamReader {

    /**
     * The header includes its NUL terminator, so its length equals its byte count in the segment.
     */
    public static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";
    public static final String EXTENDED_XMP_HEADER = "http://ns.adobe.com/xmp/extension/\0";

    /** What the reader keeps. */
    public static class Config {
        /**
         * With a null config, extended parts are skipped.
         */
        public boolean readExtendedXmp = true;
    }

    /**
     * The joined XMP text; it stays empty for data that is not a JPEG.
     */
    public final StringBuilder xmp = new StringBuilder();

    public DepthMapStreamReader(InputStream stream, Config config) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        byte[] data = out.toByteArray();
        // A JPEG starts with SOI (FF D8); anything else has no XMP to read.
        if (data.length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) {
            return;
        }
        int pos = 2;
        while (pos + 4 <= data.length && (data[pos] & 0xFF) == 0xFF) {
            int marker = data[pos + 1] & 0xFF;
            // Start of scan: the image data follows, no more metadata segments.
            if (marker == 0xDA || marker == 0xD9) {
                break;
            }
            // The big-endian length counts its own two bytes but not the marker.
            int length = ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
            int start = pos + 4;
            // A length of 0x0010 at pos 2 gives data bytes 6..19 and end 20; the end is capped at
            // the data size for a truncated file.
            int end = Math.min(pos + 2 + length, data.length);
            if (marker == 0xE1) {
                // ISO-8859-1 maps each byte to one char, so string offsets match byte offsets for
                // the header checks.
                String segment = new String(data, start, end - start, StandardCharsets.ISO_8859_1);
                if (segment.startsWith(XMP_HEADER)) {
                    xmp.append(new String(data, start + XMP_HEADER.length(), end - start - XMP_HEADER.length(),
                            StandardCharsets.UTF_8));
                } else if (config != null && config.readExtendedXmp && segment.startsWith(EXTENDED_XMP_HEADER)) {
                    // Extended part: header, 32-byte GUID, 4-byte full length, 4-byte offset, data.
                    int dataStart = start + EXTENDED_XMP_HEADER.length() + 40;
                    if (dataStart < end) {
                        xmp.append(new String(data, dataStart, end - dataStart, StandardCharsets.UTF_8));
                    }
                }
            }
            // Moves to the next marker, which follows the segment directly.
            pos = pos + 2 + length;
        }
    }
}
