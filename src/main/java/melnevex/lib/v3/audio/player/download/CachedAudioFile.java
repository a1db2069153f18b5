/*
 * Holds the paths, key, title and sizes of a cached audio file, which AudioDownloader reuses
 * through its protected fields. The four-argument constructor also places a copy of the source
 * file beside it.
 */
package melnevex.lib.v3.audio.player.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import melnevex.lib.ShareAndFileUtils;

import app.support.TaggedLog;

import org.apache.commons.io.IOUtils;

public class CachedAudioFile {
    protected long fileSize = 0;
    protected long expectedSize = 0;

    protected File encryptedFile;
    protected File sourceFile;
    protected String key;
    protected String title;

    public CachedAudioFile() {

    }

    public long getFileSize() {
        return fileSize;
    }

    public File getEncryptedFile() {
        return encryptedFile;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public long getExpectedSize() {
        return expectedSize;
    }

    /**
     * Requires all three fields to be non-null; AudioDownloader replaces this check with its own
     * ready flag.
     */
    public boolean isReady() {
        return (sourceFile != null)
                && (key != null)
                && (title != null);
    }

    public void setEncryptedFile(File encryptedFile) {
        this.encryptedFile = encryptedFile;
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setExpectedSize(long expectedSize) {
        this.expectedSize = expectedSize;
    }

    /**
     * Example: a destination a.mp3 in some folder gives encrypt_a.mp3 in that folder. The whole
     * source is read into memory. Failures are only logged, and encryptedFile stays set even when
     * no copy was written.
     */
    public CachedAudioFile(String destination, String key, String title, long fileSize) {
        this.sourceFile = new File(destination);
        this.encryptedFile = new File(this.sourceFile.getParentFile(), "encrypt_" + this.sourceFile.getName());
        this.key = key;
        this.title = title;
        this.fileSize = fileSize;
        // Copy the source file next to it under the "encrypt_" name if that copy is missing
        if (!this.encryptedFile.exists()) {
            try {
                byte[] buffer = IOUtils.toByteArray(new FileInputStream(this.sourceFile));
                ShareAndFileUtils.writeFileAtomic(this.encryptedFile, buffer, true, false);
                TaggedLog.debug("File", "Wrote");
            } catch (FileNotFoundException e) {
                TaggedLog.debug("File", "FileNotFound");
                e.printStackTrace();
            } catch (Exception e) {
                TaggedLog.debug("File", "Exception");
                e.printStackTrace();
            }
        }

        TaggedLog.debug("File", encryptedFile.getAbsolutePath());

    }
}
