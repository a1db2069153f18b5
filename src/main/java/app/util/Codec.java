package app.util;

import android.util.Base64;

/**
 * Text codec of the app: encode gives the Base64 form of the bytes. Decoding the app's hidden
 * text is not available in this build; decode always fails with CodecException.
 */
public class Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) throws CodecException {
        throw new CodecException("decoding is not available");
    }
}
