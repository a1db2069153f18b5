package app.lib.core.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.io.KeyedInputStream;

/**
 * A media file stored with the device key: start() decodes it into a private file beside it and
 * getUrl() gives that file's URL for a player, an empty one when the file could not be decoded.
 * delete() removes the decoded copy.
 */
public class PrivateFile {

    private final File source;
    private final String key;
    private File decoded;

    public PrivateFile(File source, String key) {
        this.source = source;
        this.key = key;
    }

    public void start() {
        File target = new File(source.getParentFile(), "." + source.getName() + ".play");
        try (InputStream in = new KeyedInputStream(new FileInputStream(source), key);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            decoded = target;
        } catch (IOException e) {
            target.delete();
        }
    }

    public String getUrl() {
        return decoded == null ? "" : "file://" + decoded.getAbsolutePath();
    }

    public void delete() {
        if (decoded != null) {
            decoded.delete();
            decoded = null;
        }
    }
}
