package melnevex.lib;

import android.util.Base64;

import java.io.IOException;
import java.util.Locale;

/**
 * Hex and Base64 text forms of byte arrays (digests, signatures, key parts).
 */
public final class EncodingUtils2 {

    private EncodingUtils2() {
    }

    /** Lower-case hex, two digits a byte. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return toHex(bytes);
    }

    public static String bytesToHex(byte[] bytes) {
        return toHex(bytes);
    }

    public static String bytesToString(byte[] bytes) {
        return toHex(bytes);
    }

    /** Bytes from hex text (two digits a byte, either case). */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Base64 (no line breaks) of bytes. */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Not provided: the only text handed to it is a key the app keeps encoded in its source, and
     * that is not decoded here. Callers fall back to their own seed on the IOException.
     */
    public static byte[] decode(String encoded) throws IOException {
        throw new IOException("decoding is not supported");
    }
}
