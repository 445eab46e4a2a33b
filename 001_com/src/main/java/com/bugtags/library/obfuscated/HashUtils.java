package com.bugtags.library.obfuscated;

import java.security.MessageDigest;
import java.util.zip.CRC32;

public class HashUtils {

    /**
     * A short label for the text: its CRC32 as hex, usable as a host name label.
     */
    public static String hash(String text) {
        CRC32 crc = new CRC32();
        // Uses the platform default charset, so non-ASCII text hashes by that encoding.
        crc.update(text.getBytes());
        // toHexString drops leading zeros, so the result has 1 to 8 digits. For example,
        // 0x0000abcd gives "abcd".
        return Long.toHexString(crc.getValue());
    }

    /**
     * The text's MD5 digest as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0-255 keeps each byte at exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 exist on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
