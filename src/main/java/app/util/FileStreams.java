/*
 * Helpers for files and streams: directory and file deletion, existence checks, plain stream
 * copying, encrypted writing through AES256JNCryptorOutputStream, and byte-to-megabyte conversion.
 * The plain file helpers log or swallow failures instead of throwing them. The two encrypted
 * writers differ on failure. The stream version rethrows unchecked, while the string version only
 * logs.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import app.storage.DeviceCrypto;
import org.cryptonode.jncryptor.AES256JNCryptorOutputStream;
import org.cryptonode.jncryptor.CryptorException;

/**
 * Утилиты для работы с файлами и потоками, в том числе с шифрованием
 */
public class FileStreams {
    private static final String LOG_TAG = Logger.tagFor(FileStreams.class);

    private static final float MEGABYTE = 1048576F;
    private static final float KILOBYTE = 1024f;

    /**
     * Any exception, including IO failure, is printed and swallowed, so callers cannot tell
     * whether the directory is gone.
     */
    public static void deleteDirectory(String dir) {
        try {
            FileUtils.deleteDirectory(new File(dir));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(String filepath) {
        // The boolean from delete() is ignored, so a missing or undeletable file passes silently.
        new File(filepath).delete();
    }

    public static boolean fileExists(String fileName) {
        // The plain name is mapped through DeviceCrypto.encodeFileName first, so callers pass the
        // logical name rather than the path on disk.
        String securePath = DeviceCrypto.encodeFileName(fileName);
        Logger.debug(LOG_TAG, "Secure path: " + securePath);

        return isFile(securePath);

    }

    public static boolean isFile(String fileName){
        try {
            File file =  new File(fileName);

            // False for directories as well as for missing paths. A null name makes the File
            // constructor throw, which the catch turns into false.
            return file.isFile();
        } catch (Exception e) {
            return false;
        }
    }

    public static void copyStream(InputStream input, OutputStream output) {
        try {
            // Neither stream is closed here, and IOException is only printed, so callers must
            // close both and cannot detect a partial copy.
            IOUtils.copy(input, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Заворачивает OutputStream так, чтоб данные в нем автоматически шифровались
     */
    public static void saveStreamEncrypted(InputStream data,
                                           OutputStream output, String password) {
        Logger.debug(LOG_TAG, "Saving stream securely");
        // These JUnit assertions throw an Error on null before anything is written to output.
        junit.framework.Assert.assertNotNull("Password must be not null", password);
        junit.framework.Assert.assertNotNull("InputStream must be not null", data);
        junit.framework.Assert.assertNotNull("OutputStream must be not null", output);

        try {

            // out is closed only on success; after a failure it is left open. Failures are logged
            // and rethrown as unchecked exceptions.
            AES256JNCryptorOutputStream out = new AES256JNCryptorOutputStream(output, password.toCharArray());
            IOUtils.copy(data, out);

            out.close();
        } catch (CryptorException e) {
            Logger.error(LOG_TAG, "Cryptor exception", e);
            throw new RuntimeException("Cryptor exception", e);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Unable to copy stream", e);
            throw new RuntimeException("Unable to copy stream", e);
        }
    }

    /**
     * Заворачивает OutputStream так, чтоб данные в нем автоматически шифровались
     */
    public static void saveStringEncrypted(String data,
                                           OutputStream output,
                                           String password) {
        Logger.debug(LOG_TAG, "Saving string securely");
        junit.framework.Assert.assertNotNull("Data must be not null", data);
        junit.framework.Assert.assertNotNull("OutputStream must be not null", output);
        junit.framework.Assert.assertNotNull("Password must be not null", password);

        try {

            // Unlike saveStreamEncrypted, this passes an explicit 500 to the stream constructor.
            AES256JNCryptorOutputStream out = new AES256JNCryptorOutputStream(output, password.toCharArray(), 500);
            IOUtils.write(data, out);

            out.close();

        } catch (CryptorException e) {
            // Failures are logged but not rethrown, so the caller gets no signal that output may
            // be incomplete.
            Logger.error(LOG_TAG, "Cryptor exception", e);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Unable to copy stream", e);
        }
    }

    public static float toMegabytes(float size) {
        // Divides by 1024 * 1024, so 5242880 bytes gives 5.0.
        return size / MEGABYTE;
    }


}
