/*
 * Static file helpers for downloaded library content. Path builders give per-user book format
 * directories under meta-book, magazine issue and preview directories, audio book directories,
 * legacy buffet directories and sample directories. The I/O helpers copy, read and delete files
 * and trees. Other writers put bytes in a temporary file and rename it over the target, optionally
 * through a CipherOutputStream from a CipherProvider, and decryptToCache copies a decrypted file
 * into the app cache. Two static fields are shared across calls: the cache path remembered by
 * decryptToCache, and previewItems, which writePreviewList rebuilds each time.
 */
package melnevex.lib.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.app.AppConfig;
import melnevex.lib.crypto.CipherProvider;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.FileDescriptor;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryFileUtils {
    public static final String FOLDER_BOOKS = "books";
    public static final String FOLDER_BOOKS_BUF = "books_buf";
    public static final String FOLDER_BOOKS_BUFFET = "books_buffet";
    public static final String FOLDER_MAGAZINES_BUF = "magazines_buf";
    /**
     * Set from the context given to the first decryptToCache call; contexts passed to later calls
     * are not used for this.
     */
    private static String cacheDirPath = null;
    /**
     * Shared by all callers; each writePreviewList call replaces it before writing it out.
     */
    private static JSONArray previewItems = new JSONArray();
    /**
     * Appended to the target's name in the same directory, for example book.pdf becomes
     * book.pdf.obtemp, so the final rename never moves data between directories.
     */
    private static final String TEMP_SUFFIX = ".obtemp";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_EPUB = "epub";
    public static final String TYPE_IXVAVEL = "ixvavel";
    public static final String TYPE_PDF = "pdf";

    /**
     * Replaces the shared static preview array with the items of the given list.
     */
    private static void addPreviewItems(List<FileDescriptor> list) {
        previewItems = new JSONArray();
        int i = 0;
        for (int size = list.size(); i < size; i++) {
            // Each element is the JSON text Gson produced for one descriptor, so the array holds
            // strings rather than nested objects.
            previewItems.put(new com.google.gson.Gson().toJson(list.get(i)));
        }
    }

    public static void clearIssueFiles(LibraryIssueInfo libraryIssueInfo) {
        // Resolves the issue directory under the media directory, then empties it while keeping
        // its cover image.
        refreshCoverCache(getMagazineIssueDir(AppConfig.getInstance().getMediaDir(), libraryIssueInfo));
    }

    /**
     * Creates or overwrites the target. Exceptions from opening or copying propagate to the
     * caller.
     */
    public static void copyFile(File source, File target) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(source);
        FileOutputStream fileOutputStream = new FileOutputStream(target);
        copyStream(fileInputStream, fileOutputStream);
        fileInputStream.close();
        fileOutputStream.close();
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the
        // caller owns both.
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    public static void deleteAudioBook(ObAudioUserData obAudioUserData) {
        // The id is turned into a directory name by concatenating it with an empty string.
        File audioDir = BookFileStorage.ensureAudioDir("" + obAudioUserData.getAudiobookId());
        if (audioDir.exists()) {
            deleteTreeRecursive(audioDir);
        }
    }

    public static void deleteAudioBookFiles(ObAudioUserData obAudioUserData, Context context) {
        // Picks the location to delete: the BookFileStorage audio directory when the device id
        // equals the data file name, otherwise obaudio/<id> under the media directory.
        File audioDir = AppConfig.getInstance().getDeviceId().equals(AppConfig.getInstance().getDataFileName()) ? BookFileStorage.ensureAudioDir("" + obAudioUserData.getAudiobookId()) : getAudioBookDir(AppConfig.getInstance().getMediaDir(), obAudioUserData);
        if (audioDir.exists()) {
            deleteTreeRecursive(audioDir);
        }
    }

    public static void deleteChapterFile(ObAudioChapterData obAudioChapterData, Context context) {
        File file = new File(obAudioChapterData.getPath());
        if (file.exists()) {
            // The downloaded flag is cleared whatever delete returns, but is left alone when the
            // file was already missing.
            file.delete();
            obAudioChapterData.setDownloaded(false);
        }
    }

    public static void deleteTree(File file) {
        // Children are removed first because File.delete fails on a directory that still has
        // entries.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public static File getMetaBookDir(String userId) {
        // Layout is <appDir>/<userId>/meta-book/.
        return new File(StorageHelper.getAppDir(), userId + "/meta-book/");
    }

    public static boolean hasBookFile(ContentFormat2 contentFormat, String bookId, String userId) {
        // Never creates the directory. A format without a mapping gives null, so the result is
        // false.
        File formatDir = getFormatDir(contentFormat, bookId, userId, false);
        return formatDir != null && formatDir.exists();
    }

    public static byte[] readFileBytes(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // A missing file raises FileNotFoundException, which is an IOException, so that case
            // also returns null; callers must check for it.
            byte[] bytes = ShareAndFileUtils.readAllBytes(fileInputStream);
            fileInputStream.close();
            return bytes;
        } catch (IOException unused) {
            return null;
        }
    }

    // Clears the directory but keeps its cover image
    private static void refreshCoverCache(File file) {
        // The cover is copied to <mediaDir>/temp/Cover.JPEG before the directory is deleted,
        // because deleting first would lose it. The directory is then recreated and the cover
        // copied back. An I/O failure before the delete leaves the directory untouched.
        File cover = new File(file, "Cover.JPEG");
        try {
            File backup;
            if (cover.exists()) {
                FileInputStream fileInputStream = new FileInputStream(cover);
                File tempDir = new File(AppConfig.getInstance().getMediaDir(), "temp");
                if (!tempDir.exists()) {
                    // Creates only the one level, since the media directory is expected to exist.
                    tempDir.mkdir();
                }
                backup = new File(tempDir, "Cover.JPEG");
                FileOutputStream fileOutputStream = new FileOutputStream(backup);
                copyStream(fileInputStream, fileOutputStream);
                fileInputStream.close();
                fileOutputStream.close();
                fileOutputStream.flush();
            } else {
                backup = null;
            }
            deleteTreeRecursive(file);
            // Recreated empty so the cover can be written back into it.
            file.mkdir();
            if (backup != null) {
                FileInputStream inputStream = new FileInputStream(backup);
                FileOutputStream fileOutputStream = new FileOutputStream(cover);
                copyStream(inputStream, fileOutputStream);
                inputStream.close();
                fileOutputStream.close();
                fileOutputStream.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the preview items in the list under key "d" in UTF-8.
     */
    public static void writePreviewList(File file, List<FileDescriptor> list, String magazineCode, String issueCode) {
        // Fills the shared previewItems first; the JSON object below reads from it.
        addPreviewItems(list);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("d", previewItems);
            writeCompressedFile(jsonObject.toString().getBytes("UTF-8"), getPreviewDir(file, magazineCode, issueCode), "previewlist.txt");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all the data to the temporary file first and then renames it onto the target, so the
     * target never holds partly written bytes. Returns the rename result, or false if writing
     * throws.
     */
    public static boolean writeFileAtomic(File file, byte[] data) {
        boolean renamed = false;
        try {
            File tempFile = getTempFile(file);
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            fileOutputStream.close();
            renamed = tempFile.renameTo(file);
            return renamed;
        } catch (IOException e) {
            e.printStackTrace();
            return renamed;
        }
    }

    public static boolean writeEncryptedFile(File file, byte[] data, CipherProvider cipherProvider, boolean alternateKey) {
        // Without a provider the data is written as plain bytes through the same temp-and-rename
        // path.
        if (cipherProvider == null) {
            return writeFileAtomic(file, data);
        }
        boolean renamed = false;
        try {
            File tempFile = getTempFile(file);
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipherProvider.createEncryptor(alternateKey));
            try {
                cipherOutputStream.write(data);
                cipherOutputStream.flush();
                // Closing the cipher stream finishes the encryption and writes its last block, so
                // it must come before the rename; renaming earlier would publish an incomplete
                // file.
                cipherOutputStream.close();
                renamed = tempFile.renameTo(file);
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // False when the temporary file cannot be opened, when encrypting or writing throws, or
        // when the rename fails.
        return renamed;
    }

    public static boolean writeCompressedFile(byte[] data, File dir, String fileName) {
        File target = new File(dir, fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(target);
            try {
                // Writes straight to the target with no temporary file, storing what
                // ShareAndFileUtils.encryptBytes returns for the data.
                fileOutputStream.write(ShareAndFileUtils.encryptBytes(data, true));
                fileOutputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Works the same way as deleteTree: children are deleted before their directory.
     */
    public static void deleteTreeRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteTreeRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Returns only the format directories that exist, in the order audio, PDF, EPUB, IXVAVEL; the
     * list may be empty.
     */
    public static List<File> listAvailableFiles(String bookId, String userId) {
        File audioDir = getFormatDir(ContentFormat2.Audio, bookId, userId, false);
        File pdfDir = getFormatDir(ContentFormat2.PDF, bookId, userId, false);
        File epubDir = getFormatDir(ContentFormat2.Epub, bookId, userId, false);
        File ixvavelDir = getFormatDir(ContentFormat2.IXVAVEL, bookId, userId, false);
        // The candidates are added in a fixed order, and that order carries through to the
        // returned list.
        ArrayList candidates = new ArrayList();
        candidates.add(audioDir);
        candidates.add(pdfDir);
        candidates.add(epubDir);
        candidates.add(ixvavelDir);
        ArrayList existing = new ArrayList();
        Iterator it = candidates.iterator();
        while (it.hasNext()) {
            File file = (File) it.next();
            if (file != null && file.exists()) {
                existing.add(file);
            }
        }
        return existing;
    }

    public static File getAudioBookDir(File file, ObAudioUserData obAudioUserData) {
        StringBuilder idBuilder = new StringBuilder();
        String empty = "";
        idBuilder.append(empty);
        idBuilder.append(obAudioUserData.getAudiobookId());
        String audiobookId = idBuilder.toString();
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(empty);
        pathBuilder.append(audiobookId);
        return new File(file, "obaudio/" + pathBuilder.toString());
    }

    public static InputStream openFileStream(File file) {
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileInputStream = null;
        }
        return fileInputStream;
    }

    public static InputStream openDecryptedStream(File file, CipherProvider cipherProvider, boolean alternateKey) {
        // Decrypts lazily as the returned stream is read. Unlike writeEncryptedFile, this method
        // has no null-provider branch.
        return new CipherInputStream(openFileStream(file), cipherProvider.createDecryptor(alternateKey));
    }

    public static File decryptToCache(File file, Context context, CipherProvider cipherProvider, boolean alternateKey) {
        if (cacheDirPath == null) {
            cacheDirPath = context.getCacheDir().getPath();
        }
        // The copy keeps the source's name inside the cache directory and overwrites any earlier
        // copy with that name.
        File target = new File(cacheDirPath, file.getName());
        if (!file.exists()) {
            // When the source is missing, the path is returned without anything being written, so
            // the caller cannot tell this case apart from success by the return value alone.
            return target;
        }
        InputStream inputStream = openDecryptedStream(file, cipherProvider, alternateKey);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(target);
            // IOUtils.copy reads the whole decrypting stream into the cache file.
            IOUtils.copy(inputStream, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            // For unchecked throwables both streams are closed before rethrowing; the normal and
            // IOException paths close them just below.
            IOUtils.closeQuietly(fileOutputStream);
            IOUtils.closeQuietly(inputStream);
            throw th;
        }
        IOUtils.closeQuietly(fileOutputStream);
        IOUtils.closeQuietly(inputStream);
        return target;
    }

    public static File getOrCreateFormatDir(ContentFormat2 contentFormat, String bookId, String userId) {
        return getFormatDir(contentFormat, bookId, userId, true);
    }

    /**
     * Maps the format to <appDir>/<userId>/meta-book/<bookId>/<format>; for example PDF with book
     * B1 and user U1 gives .../U1/meta-book/B1/pdf. Any other format returns null.
     */
    public static File getFormatDir(ContentFormat2 contentFormat, String bookId, String userId, boolean create) {
        File file = null;
        if (contentFormat == ContentFormat2.Epub) {
            file = new File(getMetaBookDir(userId), bookId + "/epub");
        } else if (contentFormat == ContentFormat2.PDF) {
            file = new File(getMetaBookDir(userId), bookId + "/pdf");
        } else if (contentFormat == ContentFormat2.IXVAVEL) {
            file = new File(getMetaBookDir(userId), bookId + "/ixvavel");
        } else if (contentFormat == ContentFormat2.Audio) {
            file = new File(getMetaBookDir(userId), bookId + "/audio");
        }
        if (file == null) {
            return null;
        }
        // When create is true and the directory is missing, mkdirs is attempted. The File is
        // returned whether or not that succeeds.
        if (file.exists() || !create || !file.mkdirs()) {
        }
        return file;
    }

    public static File getMagazineIssueDir(File file, LibraryIssueInfo libraryIssueInfo) {
        return new File(file, "obmagazines/" + libraryIssueInfo.getMagazineCode() + "/" + libraryIssueInfo.getCode());
    }

    @Deprecated
    public static File getLegacyIssueDir(File file, IssueInfo issueInfo) {
        // The file argument is not used; the path comes entirely from BookFileStorage.
        return BookFileStorage.getIssueDir(issueInfo);
    }

    @Deprecated
    public static File getLegacyMagazineDir(File file, LibraryIssueInfo libraryIssueInfo) {
        return new File(file, "obmagazines/" + libraryIssueInfo.getMagazineCode() + "/" + libraryIssueInfo.getCode());
    }

    /**
     * Creates the format directory together with any missing parent directories.
     */
    @Deprecated
    public static File getLegacyBookDir(File file, IssueInfo issueInfo, ContentFormat2 contentFormat) {
        File formatDir;
        File bookDir = new File(file, "books_buffet/" + issueInfo.getIssueCode());
        switch (contentFormat) {
            case Epub:
                formatDir = new File(bookDir, "epub");
                break;
            case PDF:
                formatDir = new File(bookDir, "pdf");
                break;
            case Audio:
                formatDir = new File(bookDir, "audio");
                break;
            case IXVAVEL:
                formatDir = new File(bookDir, "ixvavel");
                break;
            default:
                return null;
        }
        if (!formatDir.exists()) {
            formatDir.mkdirs();
        }
        return formatDir;
    }

    public static File getBookBuffetDir(IssueInfo issueInfo, ContentFormat2 contentFormat) {
        // Roots the legacy buffet layout at StorageHelper's root directory, creating the format
        // directory if needed.
        return getLegacyBookDir(StorageHelper.getRootDir(), issueInfo, contentFormat);
    }

    public static File getPreviewDir(File file, String magazineCode, String issueCode) {
        return new File(file, "obmagazines/" + magazineCode + "/" + issueCode + "/preview");
    }

    public static File getSamplePdfDir(Context context) {
        // The directory is <filesDir>/samplePDF. A single mkdir is enough because the app files
        // directory is its parent.
        File file = new File(context.getFilesDir(), "samplePDF");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public static File getSampleDir(Context context, String name) {
        // The parent is created first so the single-level mkdir below can succeed.
        File samplePdfDir = getSamplePdfDir(context);
        File file = new File(samplePdfDir, name);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    private static File getTempFile(File file) {
        return new File(file.getParent(), file.getName() + TEMP_SUFFIX);
    }
}
