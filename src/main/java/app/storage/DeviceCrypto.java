/*
 * Derives per-device strings: a device id cached in shared preferences is hashed together with a
 * fixed string and an optional collection id, and file names are replaced by their MD5 hashes. It
 * also offers a repeating-key XOR over the platform-default bytes of two strings. The encode and
 * decode methods perform the identical operation, so either one reverses the other, and
 * RecentIsbnStore pairs them that way to store its list.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.network.RequestManager;
import app.util.AppUtils;

/**
 * Used to implement device-specific sanitisation and encoding methods
 */
public class DeviceCrypto {
    /**
     * Returns AppUtils.md5Hash of the cached device id, a fixed string and the collection id
     * concatenated in that order, so the same id and collection id always give the same result.
     */
    public static String buildDeviceSecret(String collectionId) {
        Context context = RequestManager.getInstance().getContext();
        SharedPreferences pref = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        String currentDeviceId = pref.getString("device_id", null);
        // An absent or empty stored id is generated once and committed synchronously, so later
        // calls, and PrefsStore, which writes the same key, see it.
        if (currentDeviceId == null || currentDeviceId.length() == 0) {
            currentDeviceId = AppUtils.getDeviceHash(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("device_id", currentDeviceId);
            editor.commit();
        }
        // Null and empty collection ids therefore produce the same secret.
        collectionId = collectionId != null ? collectionId : "";
        String key = currentDeviceId + "YOUR_DEVICE_SALT" + collectionId;
        return AppUtils.md5Hash(key);
    }

    /**
     * XORs each data byte with the key byte at the same index modulo the key length; with a 3-byte
     * key, for example, the 4th data byte uses key byte 0. The key must be non-empty, since i % 0
     * throws ArithmeticException, and the output has as many bytes as data.
     */
    public static String xorEncode(String key, String data) {
        byte[] sBytes = key.getBytes();
        byte[] tBytes = data.getBytes();

        byte[] x = new byte[tBytes.length];
        for (int i = 0, n = tBytes.length; i < n; i++) {
            x[i] = (byte) (tBytes[i] ^ sBytes[i % sBytes.length]);
        }

        return new String(x);
    }

    /**
     * Performs exactly the same XOR as xorEncode; the two names only mark the direction the caller
     * intends.
     */
    public static String xorDecode(String key, String data) {
        byte[] sBytes = key.getBytes();
        byte[] c64Bytes = data.getBytes();

        byte[] x = new byte[c64Bytes.length];
        for (int i = 0, n = c64Bytes.length; i < n; i++) {
            x[i] = (byte) (c64Bytes[i] ^ sBytes[i % sBytes.length]);
        }

        return new String(x);
    }

    /**
     * Same as buildDeviceSecret with an empty collection id, so it equals buildDeviceSecret(null).
     */
    public static String getDeviceKey() {
        return buildDeviceSecret("");
    }

    /**
     * Replaces only the last path segment with its MD5 hash and keeps the directories, so
     * "books/a/cover.jpg" becomes "books/a/" followed by the hash of "cover.jpg". Because split
     * drops trailing empty strings, a path ending in "/" has its last directory name hashed.
     */
    public static String encodeFileName(String localPath) {
        junit.framework.Assert.assertNotNull("Local path must be not null", localPath);
        junit.framework.Assert.assertNotSame("", localPath);

        String[] filenameArray = localPath.split("/");
        int nameIndex = filenameArray.length - 1;
        String fileName = filenameArray[nameIndex];
        filenameArray[nameIndex] = AppUtils.md5Hash(fileName);

        return TextUtils.join("/", filenameArray);
    }

    /**
     * Builds the secret for data as though data were a collection id, XORs it with the device key,
     * then MD5-hashes the result, so the output depends on both the device id and data.
     */
    public static String encryptWithDeviceKey(String data) {
        return AppUtils.md5Hash(xorDecode(getDeviceKey(), buildDeviceSecret(data)));
    }
}
