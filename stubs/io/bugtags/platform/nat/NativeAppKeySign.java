package io.bugtags.platform.nat;

import java.security.MessageDigest;

/**
 * Stand-in for the native app-key signer, whose library cannot be had: signs the app key with a
 * SHA-256 digest of the key, as hex, which the stand-in server can recompute.
 */
public class NativeAppKeySign {
    public static String encrypt(String appKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
