/*
 * Converts a record to and from one text line of the form "partitionKey,payload". encodeLine
 * builds such a line statically, passing the payload bytes through Base64.a. parseLine splits a
 * line and decodes the payload inline, overwriting the public fields partitionKey and payload on
 * every call. toString rebuilds a line from whatever those fields hold, so one parser can be
 * reused line by line.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;


import com.amazonaws.util.Base64;
import com.amazonaws.util.Base64Codec;

public class FileRecordParser {

    public FileRecordParser() {
    }

    public static String encodeLine(String partitionKey, byte[] payload) {
        return new StringBuilder(partitionKey).append(",").append(Base64.a(payload)).toString();
    }

    public String partitionKey;
    public byte[] payload;

    public void parseLine(String line) {
        // The limit of 2 splits only at the first comma, so the key ends there. A line with no
        // comma throws, while "key," gives an empty payload string and an empty array.
        String[] splitLine = line.split(",", 2);
        if (splitLine.length < 2) {
            throw new IllegalArgumentException("Invalid line: " + line);
        }
        partitionKey = splitLine[0];
        String encoded = splitLine[1];
        // Base64-decode the payload
        byte[] decoded;
        if (encoded == null) {
            decoded = null;
        } else if (encoded.length() == 0) {
            decoded = new byte[0];
        } else {
            int length = encoded.length();
            // Sized to the raw length; srcLength counts only the characters that are kept, so a
            // string of nothing but spaces decodes to an empty array.
            byte[] src = new byte[length];
            char[] chars = encoded.toCharArray();
            int srcLength = 0;
            // skip line breaks and spaces, reject non-ASCII characters
            for (int pos = 0; pos < length; pos++) {
                char ch = chars[pos];
                if (ch != '\r' && ch != '\n' && ch != ' ') {
                    if (ch > '\u007f') {
                        throw new IllegalArgumentException("Invalid character found at position " + pos + " for " + encoded);
                    }
                    src[srcLength] = (byte) ch;
                    srcLength++;
                }
            }
            Base64Codec codec = Base64.a;
            // The length check uses the stripped count, so a line break inside the payload does
            // not change it.
            if (srcLength % 4 != 0) {
                throw new IllegalArgumentException("Input is expected to be encoded in multiple of 4 bytes but found: " +
                        srcLength);
            }
            // count trailing '=' padding characters
            int padding = 0;
            // Stops after two '=' characters, so padding is only ever 0, 1 or 2; '=' is byte 61.
            for (int pos = srcLength - 1; padding < 2 && pos > -1 && src[pos] == 61; pos--, padding++) {}
            int lastGroupBytes;
            if (padding != 0) {
                if (padding != 1) {
                    if (padding != 2) {
                        throw new Error("Impossible");
                    }
                    lastGroupBytes = 1;
                } else {
                    lastGroupBytes = 2;
                }
            } else {
                lastGroupBytes = 3;
            }
            // Example: "QQ==" has 4 characters and padding 2, so lastGroupBytes is 1 and
            // decodedLength is 4/4*3 - 2 = 1. "QUJD" has no padding and gives 3.
            int decodedLength = srcLength / 4 * 3 - (3 - lastGroupBytes);
            decoded = new byte[decodedLength];
            int outPos = 0;
            int inPos = 0;
            // Full groups stop short of a padded group; for "QQ==" the bound is 1 - 1 = 0, so only
            // the block below writes.
            for (; outPos < decodedLength - lastGroupBytes % 3; outPos += 3) {
                int outNext = outPos + 1;
                int inSecond = inPos + 1;
                int first = codec.b(src[inPos]) << 2;
                int inThird = inSecond + 1;
                int second = codec.b(src[inSecond]);
                // Each 4-character group yields 3 bytes: the first value shifted left by 2, OR'd
                // with bits 4–5 of the second, then the low 4 bits of the second with the top bits
                // of the third, and so on.
                decoded[outPos] = (byte) (first | second >>> 4 & 3);
                int third = codec.b(src[inThird]);
                decoded[outNext] = (byte) ((second & 0xf) << 4 | third >>> 2 & 0xf);
                decoded[outNext + 1] = (byte) ((third & 3) << 6 | codec.b(src[inThird + 1]));
                inPos += 4;
            }
            // final, padded group
            if (lastGroupBytes < 3) {
                int outNext = outPos + 1;
                int inSecond = inPos + 1;
                int first = codec.b(src[inPos]) << 2;
                int inThird = inSecond + 1;
                int second = codec.b(src[inSecond]);
                decoded[outPos] = (byte) (3 & second >>> 4 | first);
                if (lastGroupBytes == 1) {
                    // With one output byte, the unused low bits of the second character must be
                    // zero, or the input is rejected.
                    if ((second & 0xf) != 0) {
                        throw new IllegalArgumentException("Invalid last non-pad character detected");
                    }
                } else {
                    int outLast = outNext + 1;
                    int inFourth = inThird + 1;
                    int third = codec.b(src[inThird]);
                    decoded[outNext] = (byte) ((second & 0xf) << 4 | third >>> 2 & 0xf);
                    if (lastGroupBytes == 2) {
                        // With two output bytes, the low 2 bits of the third character must be
                        // zero.
                        if ((third & 3) != 0) {
                            throw new IllegalArgumentException("Invalid last non-pad character detected");
                        }
                    } else {
                        decoded[outLast] = (byte) ((third & 3) << 6 | codec.b(src[inFourth]));
                    }
                }
            }
        }
        payload = decoded;
    }

    @Override
    public String toString() {
        // Rebuilds the line from the current fields, so after parseLine it reproduces the parsed
        // key and payload in encodeLine's form.
        return encodeLine(partitionKey, payload);
    }
}
