/*
 * Models one audiobook as a readable library issue. It collects title, author, narrator, cover,
 * dates, permission level and an ordered chapter list from several source shapes (stored user
 * data, library entries and API info), and answers the reader interface with fixed audio values.
 * Every constructor calls setAudioId first, which builds the progress tracker that
 * setCurrentContentSize and setMaxContentSize later write to, so that order must hold. Progress is
 * kept as a percent out of 100, both in currentContentPercent and in the shared ProgressRegistry.
 * A static slot lets one book be published with setInstance and read or cleared elsewhere, and
 * parseToJson gives the metadata saved next to downloads.
 */
package melnevex.lib.audio.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo;
import melnevex.lib.progress.ProgressRegistry;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import app.support.TaggedLog;

import org.json.JSONObject;

public class AudioBook extends MagazineIssueInfoReaderCore implements ReadableIssueInfo {

    /**
     * Tag for the debug lines written by the two content-size setters.
     */
    private static final String LOG_TAG = "ObAudioBook";

    private int audioId = 0;
    private String title = "";
    private String coverImageUrl = "";
    private String issueDate = "";
    private String addedDate = "";
    private String author = "";
    private int duration = 0;
    private String narrator = "";
    /**
     * Has no initializer, so it stays 0 under the AudioBookInfo2 constructor, which copies no
     * permission level.
     */
    private int permissionLevel;

    private boolean pendingPlay;
    private boolean ready;
    private boolean hasChapters = false;
    /**
     * Last value given to setCurrentContentSize. It reads as a percent because the tracker maximum
     * is pinned at 100.
     */
    private int currentContentPercent;

    /**
     * Keyed by the audio id as text plus the Audio format. It is created in setAudioId and is null
     * before that, so the progress setters depend on setAudioId having run.
     */
    private IssueQueueItem progressTracker;

    /**
     * Starts empty so that addChapters and the list-pair constructor can append to it directly.
     * setChapters swaps in a different list object.
     */
    private List<AudioChapter> chapters = new ArrayList<AudioChapter>();

    /**
     * Process-wide slot for the current book. Only setInstance fills it; no constructor does.
     */
    private static AudioBook instance;

    public static AudioBook getInstance() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public List<AudioChapter> getChapters() {
        return chapters;
    }

    @Override
    public ContentFormat2 getActiveFormat() {
        return ContentFormat2.Audio;
    }

    public int getAudioId() {
        return audioId;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.AUDIO;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    @Override
    public String getCoverUrl() {
        return getCoverImageUrl();
    }

    @Override
    public int getCurrentContentPercent() {
        return currentContentPercent;
    }

    @Override
    public int getCurrentCoverPercent() {
        return 0;
    }

    @Override
    public String getDisplayTitleReader() {
        return "";
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        // A null date string gives null; otherwise parsing is left to DateUtils2.
        return addedDate == null ? null : DateUtils2.parseDate(addedDate);
    }

    @Override
    public String getIssueCode() {
        // The id as decimal text, e.g. 4521 gives "4521". The controller uses this for the storage
        // directory and the permission check.
        return "" + getAudioId();
    }

    @Override
    public Date getIssuePublishDate() {
        return issueDate == null ? null : DateUtils2.parseDate(issueDate);
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public String getMagazineCode() {
        return "";
    }

    @Override
    public int getMagazineIssueType() {
        return ContentType.AUDIO.getIntValue();
    }

    @Override
    public String getMagazineName() {
        return getTitle();
    }

    @Override
    public String getName() {
        return getTitle();
    }

    public String getNarrator() {
        return narrator;
    }

    @Override
    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public boolean hasChapters() {
        return hasChapters;
    }

    @Override
    public boolean isBeBuffet() {
        return false;
    }

    @Override
    public boolean isDisney() {
        return false;
    }

    @Override
    public boolean isEpubFormat() {
        return false;
    }

    @Override
    public boolean isFromActionPoint() {
        return false;
    }

    @Override
    public boolean isIxvavelFormat() {
        return false;
    }

    @Override
    public boolean isInvert() {
        return false;
    }

    @Override
    public boolean isPDFFormat() {
        return false;
    }

    @Override
    public boolean isSample() {
        return false;
    }

    @Override
    public boolean isViewFromDetailPage() {
        return false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ignored; isFromActionPoint keeps returning false.
     */
    @Override
    public void setIsFromActionPoint(boolean isFromActionPoint) {
    }

    /**
     * Publishes this book through the slot read by getInstance. A later call from another book
     * replaces it.
     */
    public void setInstance() {
        AudioBook.instance = this;
    }

    public void setPendingPlay(boolean p) {
        this.pendingPlay = p;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * up here.
     */
    public void setChapters(List<AudioChapter> chapters) {
        this.chapters = chapters;
    }

    /**
     * Pairs the two lists by index: file i and chapter info i form chapter i. audioChapterInfos
     * must have at least as many entries as audioFileInfos, or get(i) throws. A null file list
     * adds nothing. New chapters are appended to any existing ones.
     */
    public void addChapters(List<AudioFileInfo> audioFileInfos, List<AudioChapterInfo> audioChapterInfos) {
        if (audioFileInfos != null) {
            for (int i = 0; i < audioFileInfos.size(); i++) {
                this.chapters.add(new AudioChapter(audioFileInfos.get(i), audioChapterInfos.get(i)));
            }
        }
    }

    @Override
    public JSONObject parseToJson() {
        // Writes only the eight metadata fields; chapters, permission level and progress are left
        // out. If a put fails, the error is printed and the partly filled object is still
        // returned.
        JSONObject json = new JSONObject();
        try {
            json.put("AudioID", audioId);
            json.put("Title", title);
            json.put("CoverImageUrl", coverImageUrl);
            json.put("IssueDate", issueDate);
            json.put("AddedDate", addedDate);
            json.put("Author", author);
            json.put("Duration", duration);
            json.put("Narrator", narrator);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
        // The tracker is rebuilt for the new id and its maximum is pinned at 100. Calling this
        // again points later progress at a different tracker.
        this.progressTracker = new IssueQueueItem("" + audioId, ContentFormat2.Audio);
        ProgressRegistry.getInstance().getTracker(progressTracker).setMax(100.0);
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public void setCurrentContentSize(int currentContentSize) {
        super.setCurrentContentSize(currentContentSize);
        // The same value goes to the base class, the percent field and the shared tracker, e.g. 42
        // shows as 42 of 100.
        this.currentContentPercent = currentContentSize;
        ProgressRegistry.getInstance().getTracker(progressTracker).setCurrent(currentContentSize);

        TaggedLog.debug(LOG_TAG, "setCurrentContentSize " + currentContentPercent);
    }

    @Override
    public void setMaxContentSize(int maxContentSize) {
        TaggedLog.debug(LOG_TAG, "setMaxContentSize " + maxContentSize);
        // The passed size is only logged. The maximum is reset to 100 either way, so percent
        // values still fit.
        ProgressRegistry.getInstance().getTracker(progressTracker).setMax(100.0);
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    /**
     * Builds the book from stored per-user data: metadata is copied, then chapters are loaded with
     * the context. If loading returns an empty list, the constructor returns with hasChapters
     * false and the default empty list. If loading throws, the empty starting list is converted,
     * so chapters end up empty.
     */
    public AudioBook(Context context, ObAudioUserData fragmentUserData) {
        this.setAudioId(fragmentUserData.getAudiobookId());
        this.author = fragmentUserData.getAuthor();
        this.narrator = fragmentUserData.getNarrator();
        this.title = fragmentUserData.getTitle();
        this.coverImageUrl = fragmentUserData.getImageUrl();
        this.issueDate = fragmentUserData.getIssueDate();
        this.addedDate = fragmentUserData.getAddedDate();
        this.permissionLevel = fragmentUserData.getPermissionLevel();

        if (fragmentUserData.getNarrator() != null && fragmentUserData.getNarrator().equals(""))
            this.setNarrator(fragmentUserData.getNarrator());
        List<ObAudioChapterData> list = new ArrayList<ObAudioChapterData>();
        try {
            list = fragmentUserData.getChapters(context);
            if (list.size() <= 0) {
                this.hasChapters = false;
                return;
            } else {
                this.hasChapters = true;
            }
        } catch (Exception ex) {
            this.hasChapters = false;
        }

        // Each stored chapter record is converted in list order.
        List<AudioChapter> obAudioChapterArrayList = new ArrayList<AudioChapter>();
        for (ObAudioChapterData data : list)
            obAudioChapterArrayList.add(data.toObAudioChapter());
        this.setChapters(obAudioChapterArrayList);
    }

    /**
     * Builds the book from a library entry. The stored chapter records are found through the user
     * data id for this book and the signed-in user's id, then sorted by chapter number. Any
     * failure in that chain, such as a missing session, leaves hasChapters false and no chapters.
     * On the empty-list path the constructor returns before the library progress is applied.
     */
    public AudioBook(Context context, UserLibraryInfo libraryInfo) {
        this.setAudioId(libraryInfo.getAudioBookID());
        this.author = libraryInfo.getAuthor();
        this.narrator = libraryInfo.getNarrator();
        // The title comes from the reader display title, and addedDate comes from the purchase
        // date.
        this.title = libraryInfo.getDisplayTitleReader();
        this.coverImageUrl = libraryInfo.getCoverUrl();
        this.issueDate = libraryInfo.getIssueDate();
        this.addedDate = libraryInfo.getPurchaseDate();
        this.permissionLevel = libraryInfo.getPermissionLevel();

        if (libraryInfo.getNarrator() != null && libraryInfo.getNarrator().equals(""))
            this.setNarrator(libraryInfo.getNarrator());
        List<ObAudioChapterData> list = new ArrayList<ObAudioChapterData>();
        try {
            list = OfflineAudioHelper.sortChaptersByNumber(ObAudioChapterData.findAll(ObAudioUserData.findUserDataID(libraryInfo.getAudioBookID(),
                    UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), context), context));
            if (list.size() <= 0) {
                this.hasChapters = false;
                return;
            } else {
                this.hasChapters = true;
            }
        } catch (Exception ex) {
            this.hasChapters = false;
        }

        List<AudioChapter> obAudioChapterArrayList = new ArrayList<AudioChapter>();
        for (ObAudioChapterData data : list)
            obAudioChapterArrayList.add(data.toObAudioChapter());
        this.setChapters(obAudioChapterArrayList);
        // Runs after setAudioId, so the tracker exists and shows the library percent.
        this.setCurrentContentSize(libraryInfo.getCurrentContentPercent());
    }

    /**
     * Copies metadata only. The link id must be decimal text, or parseInt throws
     * NumberFormatException. Narrator, dates and permission keep their defaults, and no chapters
     * are added.
     */
    public AudioBook(AudioBookInfo2 audioBookInfo2) {
        this.setAudioId(Integer.parseInt(audioBookInfo2.getLinkId()));
        this.author = audioBookInfo2.getAuthorName();
        this.title = audioBookInfo2.getTitle();
        this.coverImageUrl = audioBookInfo2.getImageUrl();
    }

    /**
     * Copies library metadata only; chapters stay empty until addChapters or setChapters is
     * called.
     */
    public AudioBook(LibraryAudioInfo libraryAudioInfo) {
        this.setAudioId(libraryAudioInfo.getAudioId());
        this.author = libraryAudioInfo.getAuthor();
        this.narrator = libraryAudioInfo.getNarrator();
        this.title = libraryAudioInfo.getTitle();
        this.coverImageUrl = libraryAudioInfo.getCoverImageUrl();
        this.issueDate = libraryAudioInfo.getIssueDate();
        this.addedDate = libraryAudioInfo.getAddedDate();
        this.permissionLevel = libraryAudioInfo.getPermissionLevel();
    }

    /**
     * Does the same metadata copy as the one-argument form, then pairs chapters by index as
     * addChapters does, with the same length rule.
     */
    public AudioBook(LibraryAudioInfo libraryAudioInfo, List<AudioFileInfo> audioFileInfos, List<AudioChapterInfo> audioChapterInfos) {
        this.setAudioId(libraryAudioInfo.getAudioId());
        this.author = libraryAudioInfo.getAuthor();
        this.narrator = libraryAudioInfo.getNarrator();
        this.title = libraryAudioInfo.getTitle();
        this.coverImageUrl = libraryAudioInfo.getCoverImageUrl();
        this.issueDate = libraryAudioInfo.getIssueDate();
        this.addedDate = libraryAudioInfo.getAddedDate();
        this.permissionLevel = libraryAudioInfo.getPermissionLevel();

        if (audioFileInfos != null) {
            for (int i = 0; i < audioFileInfos.size(); i++) {
                this.chapters.add(new AudioChapter(audioFileInfos.get(i), audioChapterInfos.get(i)));
            }
        }
    }
}
