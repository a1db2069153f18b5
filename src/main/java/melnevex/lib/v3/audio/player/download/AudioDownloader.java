/*
 * Manages fetching one audiobook chapter file and streaming its decrypted bytes to listeners. The
 * constructor picks a per-audio directory, creating it and its files, then wires the shared
 * FileDownloader instance and a DecryptAudioStream over the source and encrypted files. Transfer
 * events, from transferListener, and decrypt events, from stateListener or the listener added by
 * startDownload, are relayed to every registered DownloadCallback. UI work goes through each
 * attached UiPoster. When a transfer completes, the encrypted file's length is checked against the
 * expected size, and on a mismatch the file is deleted and fetched again, up to three times.
 */
package melnevex.lib.v3.audio.player.download;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.AudioChapter;
import melnevex.lib.audio.download.DecryptAudioStream;
import melnevex.lib.audio.download.DecryptListener;
import melnevex.lib.audio.download.DownloadListener;
import melnevex.lib.audio.download.FileDownloader;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.info.AudioInfo;

import app.support.TaggedLog;

import org.apache.commons.io.FileUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioDownloader extends CachedAudioFile {
    /**
     * postToUi hands each job to every registered poster, so with two posters a job runs twice,
     * and with none it never runs.
     */
    public interface UiPoster {
        void post(Runnable runnable);
    }

    /**
     * Host for the update dialog; when it is null, showUpdateDialog updates the chapter without
     * asking.
     */
    private Activity activity;
    //Download

    protected URL url;
    protected String savePath;
    protected String encryptionKey;
    protected String downloadToken;


    protected HttpURLConnection connection;
    protected InputStream inputStream;
    protected FileOutputStream outputStream;
    protected FileOutputStream tempOutputStream;

    protected FileInputStream fileInputStream;


    protected AudioInfo audioInfo;

    /**
     * Field initializers run in order, so chunkBuffer below is sized from this value: 1024 * 2 =
     * 2048 bytes.
     */
    protected int bufferSize = 1024;
    private int audioId;
    /**
     * Counts delete-and-refetch attempts made by redownloadFile; it goes back to 0 once the limit
     * is hit.
     */
    private int retryCount = 0;

    /**
     * Handed to downloadService through restart(), so it only hears transfer events after
     * restart() has been called with it.
     */
    protected DownloadListener transferListener = new DownloadListener() {
        @Override
        public void onError(FileDownloader service, int state) {
            downloadService.removeListener(this);
            // The decrypt stream is stopped too, because it reads a file whose transfer has
            // failed; the state is then reported through onProgress.
            downloader.requestStop();
            notifyProgress(state);
        }

        @Override
        public void onComplete(FileDownloader service) {
            File file = getEncryptedFile();
            // Exact equality is required here, while isComplete accepts any length at or above the
            // expected size. For example, expected 5000 and length 4096 leads to redownloadFile.
            if (getExpectedSize()==file.length()) {

                notifyVerified();
            } else {
                redownloadFile();
            }
        }

        @Override
        public void onCancel(FileDownloader service) {
        }

        @Override
        public void onProgress(FileDownloader service) {
            notifyStatus(service.getRequestedSource(), service.getPercent());
        }

        @Override
        public void onFail(FileDownloader service) {
            // A transfer failure reaches callbacks as onResume, not as an error.
            notifyResume();
        }
    };

    /**
     * Decrypt-stream events for the checkForUpdate and startWithListeners paths; it removes itself
     * on error or completion, so it must be added again before the next start.
     */
    protected DecryptListener stateListener = new DecryptListener() {
        @Override
        public void onData(byte[] buffer) {
            notifyData(buffer);
        }

        @Override
        public void onError() {
            // Stopping before removing ends the stream's work; callbacks are then told onStart
            // rather than an error.
            downloader.requestStop();
            downloader.removeListener(this);
            notifyStart();
        }

        @Override
        public void onComplete() {
            downloader.removeListener(this);
            // Callbacks always get onPause before onFinish when decryption completes.
            notifyPause();
            notifyFinish();
        }

        @Override
        public void onStop() {

        }
    };

    /**
     * Set only as the last step before the constructor's remaining assignments succeed; if an
     * earlier step throws, isReady keeps returning false.
     */
    protected boolean ready = false;
    protected boolean cancelled = false;
    protected boolean resumable = true;
    protected boolean autoStart = true;
    /**
     * Replaced by a non-null cryptoProtocol in the constructor; both chapter constructors pass
     * null, so they keep this value.
     */
    protected String cipherTransformation = "AES/ECB/NoPadding";
    protected SecretKeySpec keySpec;
    protected Cipher cipher;
    private int keyBits = 256;
    private int chunkSize = 1024;
    private int blockSize = 16; // 16 bytes = 128 bits
    protected byte[] buffer;
    protected byte[] chunkBuffer = new byte[this.bufferSize * 2];
    protected long downloadedBytes = 0;
    protected long resumeOffset = 0;
    protected long lastCheckpoint = 0;

    /**
     * Holds FileDownloader.getInstance(), so every AudioDownloader shares it, and each restart()
     * call replaces the listener set by the last caller.
     */
    protected FileDownloader downloadService;
    private AudioChapter chapter;
    protected DecryptAudioStream downloader;
    protected boolean finished = false;
    /**
     * Walked in order by every notify method; a callback added twice is called twice per event.
     */
    protected ArrayList<DownloadCallback> callbacks = new ArrayList<>();
    protected ArrayList<UiPoster> uiPosters = new ArrayList<>();


    public AudioDownloader() {

    }


    /**
     * Compares the new directory's size with the legacy one under the storage root and copies the
     * legacy content over when it is larger. For example, new 0 bytes and legacy 3 MB leads to a
     * copy. Any exception skips the copy, and the new directory is returned either way.
     */
    private File getAudioDirectory() {
        File legacyAudioFolder;
        File newSystemFile;
        newSystemFile = BookFileStorage.ensureAudioDir(audioId + "");
        legacyAudioFolder = new File(StorageHelper.getRootDir() + "/" + "obaudio" + "/" + audioId);
        try {
            // Copy the legacy folder over when it holds more data than the new one
            long newStorage = LibraryStorageManager.getInstance().getFolderSize(newSystemFile);
            long oldStorage = LibraryStorageManager.getInstance().getFolderSize(legacyAudioFolder);
            if (newStorage < oldStorage) {
                // FileUtils.copyDirectory merges into the existing directory and overwrites files
                // with the same name.
                FileUtils.copyDirectory(legacyAudioFolder, BookFileStorage.ensureAudioDir(audioId + ""));
            }
        } catch (Exception e) {

        }
        return BookFileStorage.ensureAudioDir(audioId + "");
    }

    /**
     * The job runs only through a UiPoster. Yes, or no activity at all, moves the chapter to its
     * new revision and restarts the transfer from scratch; No tells downloadService the transfer
     * is complete.
     */
    private void showUpdateDialog(Context context) {
        postToUi(new Runnable() {
            private void updateChapter() {
                ObAudioUserData userData = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), AudioBook.getInstance().getAudioId(), context);
                ObAudioChapterData chapterData = userData.getChapterFromNumber(chapter.getNumber(), context);
                chapterData.updateToNewRevision(context);
                downloadService.beginDownload(false);
            }

            @Override
            public void run() {
                if (activity != null) {
                    AlertDialog updateDialog = new AlertDialog.Builder(activity).setTitle("New File Version").setMessage("First Chapter of this Audiobook has an update do you want to update now?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateChapter();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            downloadService.notifyCompleted();
                        }
                    }).create();
                    updateDialog.show();
                } else {
                    updateChapter();
                }
            }
        });
    }

    /**
     * Adds stateListener first, so it stays attached even when no chapter data is found and the
     * method returns without starting anything. The lookup uses AudioBook's current audio id, not
     * this object's audioId field.
     */
    private void checkForUpdate(Context context, boolean doNotify) {
        downloader.addListener(stateListener);
        int audioId = AudioBook.getInstance().getAudioId();
        int chapter = this.chapter.getNumber();
        ObAudioUserData userData = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), audioId, context);
        ObAudioChapterData chapterData = userData.getChapterFromNumber(chapter, context);
        if (chapterData == null) {
            return;
        }

        // The transfer is re-pointed at this object and prepared before any resume or
        // beginDownload below.
        downloadService.restart(transferListener);
        downloadService.prepare(url, this);

        // A new revision is only fetched again when the local file is smaller than the server's
        if ((chapterData.getOldRevision() != chapterData.getRevision()) && ((chapterData.getOldRevision() != 0) || (chapterData.getFileSize() != downloadService.getFile().length()))) {
            // Example: old revision 2, new revision 3, local file 800 bytes, server size 1000
            // leads to a full redownload. The same revisions with a 1000-byte local file resume
            // instead, and the revision is not marked as updated.
            if ((chapterData.getOldRevision() != chapterData.getRevision()) && downloadService.getFile() != null && downloadService.getFile().length() < chapterData.getFileSize()) {
                chapterData.updateToNewRevision(context);
                downloadService.beginDownload(false);
                if (doNotify) {
                    downloader.start();
                }
            } else {
                downloadService.resume();
                if (doNotify) {
                    downloader.start();
                }
            }
        } else {
            // Matching revisions, or an old revision of 0 with a matching size, only record the
            // revision and resume.
            chapterData.updateToNewRevision(context);
            downloadService.resume();
            if (doNotify) {
                downloader.start();
            }
        }


    }

    /**
     * Sums file lengths recursively; a missing root gives 0.
     */
    private long directorySize(File root) {
        long length = 0;
        if (root.exists()) {
            File[] files = root.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    length += directorySize(file);
                } else {
                    length += file.length();
                }
            }
        }
        return length;
    }


    public long getDuration() {
        // Zero when the object was built with the plain constructor, which never sets chapter.
        return chapter != null ? chapter.getDuration() : 0;
    }

    public AudioDownloader getRootAudio() {
        // Returns whichever source downloadService was last prepared with, which may be another
        // instance.
        return this.downloadService.getRequestedSource();
    }

    public int getProgress() {
        return this.downloadService.getPercent();
    }

    public URL getUrl() {
        return url;
    }

    public DecryptAudioStream getDownloader() {
        return this.downloader;
    }

    public boolean isComplete() {
        // Accepts a file longer than expectedSize as complete, e.g. expected 1000 and length 1024
        // returns true.
        long fileSize = this.encryptedFile.length();
        return fileSize >= this.expectedSize;
    }

    public boolean isRunning() {
        return this.downloadService.isActive();
    }


    public void notifyPause() {
        for (DownloadCallback c : callbacks) {
            c.onPause();
        }

    }

    public void notifyData(byte[] buffer) {
        for (DownloadCallback c : callbacks) {
            c.onData(buffer);
        }

    }

    public void notifyStart() {
        for (DownloadCallback c : callbacks) {
            c.onStart();
        }
    }

    public void notifyVerified() {
        for (DownloadCallback c : callbacks) {
            c.onVerified();
        }
    }

    public void notifyStatus(AudioDownloader file, int status) {
        for (DownloadCallback c : callbacks) {
            c.onStatus(file, status);
        }
    }

    public void notifyProgress(int state) {
        for (DownloadCallback c : callbacks) {
            c.onProgress(state);
        }

    }

    public void notifyReset() {
        for (DownloadCallback c : callbacks) {
            c.onReset();
        }

    }

    public void notifyFinish() {
        for (DownloadCallback c : callbacks) {
            c.onFinish();
        }
    }

    /**
     * With no poster attached, the job is silently dropped.
     */
    public void postToUi(Runnable job) {
        for (UiPoster p : this.uiPosters) {
            p.post(job);
        }
    }

    public void notifyResume() {
        for (DownloadCallback c : callbacks) {
            c.onResume();
        }
    }

    /**
     * Calls the same onReset as notifyReset.
     */
    public void notifyResetAll() {
        for (DownloadCallback c : callbacks) {
            c.onReset();
        }
    }


    public void removeCallback(DownloadCallback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * Only resumes; it relies on an earlier prepare() with this URL.
     */
    public void retryDownload() {
        this.downloadService.resume();
    }

    public void startWithListeners() {
        this.downloadService.restart(this.transferListener);
        this.downloadService.prepare(this.url, this);

        // Removing before adding keeps a repeated call from registering stateListener a second
        // time. The decrypt stream is started before the transfer resumes.
        this.downloader.removeListener(stateListener);
        this.downloader.addListener(stateListener);
        this.downloader.start();
        this.downloadService.resume();
    }

    public void attachListener() {
        this.downloadService.restart(this.transferListener);
    }

    /**
     * No restart() here, so transfer events go to whichever listener downloadService last
     * received.
     */
    public void startDownloadSilently() {
        TaggedLog.debug("snuxker", "startDownloadAudio  without notify");
        this.downloadService.prepare(this.url, this);
        this.downloadService.resume();
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    public void attachActivity(UiPoster runOnUiThread,Activity context) {
        // Each call appends another poster, while the activity is replaced.
        this.uiPosters.add(runOnUiThread);
        this.activity = context;
    }

    public void addCallback(DownloadCallback callback) {
        this.callbacks.add(callback);
    }

    public void pauseDownload() {
        // Only the decrypt stream is asked to stop; downloadService is not touched.
        this.downloader.requestStop();
    }

    public void release() {

    }

    public void start() {
        startDownload(false);
    }

    /**
     * Each call adds a new listener, so repeated calls forward each data buffer once per call
     * until completion or error removes them. Unlike stateListener, its onError does not stop the
     * stream.
     */
    public void startDownload(boolean completed) {
        this.downloadService.setCompleted(completed);
        this.downloader.addListener(new DecryptListener() {
            @Override
            public void onData(byte[] buffer) {
                notifyData(buffer);
            }

            @Override
            public void onError() {
                downloader.removeListener(this);
                notifyStart();
            }

            @Override
            public void onComplete() {
                downloader.removeListener(this);
                notifyPause();
                notifyFinish();
            }

            @Override
            public void onStop() {

            }
        });
        this.downloader.start();
    }


    public void redownloadFile() {
        File file = this.getEncryptedFile();

        // The check comes before the increment, so mismatches 1 to 3 each refetch, and the fourth
        // only records a Crashlytics key and resets the counter.
        if (retryCount >= 3) {
            // Just log
            Crashlytics.setString("AudioBookID : " + this.getAudioId() + " / Title : " + this.getKey() + " / SubTitle : " + this.getTitle() + " / File Name : " + this.getEncryptedFile().getName()
                    , "Download Status : This file is downloaded but go delete and re download for 3 times, because file total(from server) not equal file total(downloaded file).");
            retryCount = 0;
            return;
        }
        try {
            if (file.exists()) {
                // The result of delete() is ignored; the refetch starts regardless.
                file.delete();
            }
            retryCount += 1;
            this.startDownloadSilently();
        } catch (Exception e) {

        }
    }

    public void resumeOrStart(Context context) {
        try {
            notifyResetAll();
            // An already started stream is reported as paused and finished straight away.
            // Otherwise the update check runs and starts decryption; any exception, including a
            // missing user session, is swallowed.
            if (downloader.isStarted()) {
                notifyPause();
                notifyFinish();
            } else {
                checkForUpdate(context, true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns null when the encrypted file is missing; the caller owns and must close the stream.
     */
    public InputStream openStream() {
        File file = this.getEncryptedFile();
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fin;
    }


    public int getAudioId() {
        return audioId;
    }

    public AudioDownloader(int audioId, String urlSource, String savePath, String title, String key, String cryptoProtocol, boolean autoStart, long size, long fileSize, String downloadToken, String encryptionKey) {

        try {

            this.url = new URL(urlSource);
            this.sourceFile = new File(savePath);
            // audioId must be set before getAudioDirectory runs, since the directory name comes
            // from it; -1 means AudioBook's current id.
            this.audioId= audioId==-1?AudioBook.getInstance().getAudioId():audioId;
            // encryptedFile first holds the directory, then the file inside it that has the source
            // file's name.
            this.encryptedFile = getAudioDirectory();
            if (!encryptedFile.exists()) encryptedFile.mkdirs();
            this.encryptedFile = new File(encryptedFile,sourceFile.getName());
            if (!this.encryptedFile.exists()) this.encryptedFile.createNewFile();
            this.sourceFile.createNewFile();
            this.key = key;
            this.title = title;
            this.autoStart = autoStart;
            this.fileSize = fileSize;
            if (cryptoProtocol != null) {
                this.cipherTransformation = cryptoProtocol;
            }
            this.ready = true;
            this.expectedSize = size;
            this.downloadToken = downloadToken;
            this.encryptionKey = encryptionKey;
            this.downloadService = FileDownloader.getInstance();
            // On an exception, the fields set so far remain, ready stays false, and
            // downloadService or downloader may be null.
            this.downloader = new DecryptAudioStream(downloadToken, encryptionKey, this.sourceFile, this.encryptedFile, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The save path is the last URL segment without its query, e.g. a/b/ch1.mp3?t=1 becomes
     * ch1.mp3 in the private obaudio directory. chapter.getSize() becomes expectedSize, and
     * chapter.getDuration() becomes fileSize.
     */
    public AudioDownloader(int audioId, AudioChapter chapter, Context context) {
        this(audioId,
                chapter.getFileUrl(),
                context.getDir("obaudio", Context.MODE_PRIVATE).getAbsolutePath() + "/" + chapter.getFileUrl().split("/")[chapter.getFileUrl().split("/").length - 1].split("\\?")[0],
                chapter.getTitle(),
                "Chapter" + chapter.getNumber(),
                null,
                true,
                chapter.getSize(), chapter.getDuration(),
                chapter.getKey(),
                "YOUR_AUDIO_ENCRYPTION_KEY");
        // chapter is still null while the delegated constructor runs.
        this.chapter = chapter;
    }

    public AudioDownloader(AudioChapter chapter, Context context) {
        this(-1,
                chapter.getFileUrl(),
                context.getDir("obaudio", Context.MODE_PRIVATE).getAbsolutePath() + "/" + chapter.getFileUrl().split("/")[chapter.getFileUrl().split("/").length - 1].split("\\?")[0],
                chapter.getTitle(),
                "Chapter" + chapter.getNumber(),
                null,
                true,
                chapter.getSize(), chapter.getDuration(),
                chapter.getKey(),
                "YOUR_AUDIO_ENCRYPTION_KEY");
        this.chapter = chapter;
    }

}
