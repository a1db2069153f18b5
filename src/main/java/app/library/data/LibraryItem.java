/*
 * Models one entry in the user's library as Jackson maps it from JSON, and adapts it to the
 * reader's issue interfaces. The itemType string drives the type predicates, which in turn select
 * the kind code, content type, grouping rule and reader title, while defaultFormat picks the
 * active format with audio as a fallback. Every type check calls equalsIgnoreCase on itemType, so
 * itemType must be set before any of them runs. createLibraryItemModel and
 * toAudioRetrieveLibraryInfo copy the fields into audio-side models, and getAuthor, getName and
 * getDueDate write an empty string into their field the first time they find it null.
 */
package app.library.data;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.json.JSONObject;

public class LibraryItem extends MagazineIssueInfoReaderCore implements IssueInfo, Serializable, ReadableIssueInfo {

    /**
     * Expected values of itemType; the predicates below compare against them ignoring case, except
     * canHaveGroup, which matches magazine and newspaper exactly. WRITER_BOOK_TYPE has no
     * predicate of its own, so such items fall to the magazine defaults in getKind and
     * getContentType.
     */
    public static final String BOOK_TYPE = "Book";
    public static final String MAGAZINE_TYPE = "Magazine";
    public static final String NEWSPAPER_TYPE = "Newspaper";
    public static final String WRITER_BOOK_TYPE = "WriterBook";
    public static final String AUDIO_TYPE = "Audio";

    @JsonProperty("code")
    private String code;
    @JsonProperty("name")
    private String name;
    @JsonProperty("coverUrl")
    private String coverUrl;
    @JsonProperty("contentRevision")
    private int contentRevision;
    @JsonProperty("isRemove")
    private boolean removed;
    @JsonProperty("itemType")
    private String itemType;
    @JsonProperty("hash")
    private String hash;
    @JsonProperty("headCode")
    private String headCode;
    @JsonProperty("issueDate")
    private String issueDate;
    @JsonProperty("defaultFormat")
    private String defaultFormat;
    @JsonProperty("purchaseDate")
    private String purchaseDate;
    @JsonProperty("id")
    private int id;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("bookSeriesName")
    private String bookSeriesName;
    @JsonProperty("bookSeriesCode")
    private String bookSeriesCode;
    @JsonProperty("bookSeriesOrder")
    private int bookSeriesOrder;
    @JsonProperty("author")
    private String author;
    /**
     * Read direction code; only the value 1 makes isInvert return true.
     */
    @JsonProperty("readDirection")
    private int readDirection;
    @JsonProperty("isMatureContent")
    private boolean matureContent;
    @JsonProperty("loanDate")
    private String loanDate;
    @JsonProperty("dueDate")
    private String dueDate;
    @JsonProperty("itemCode")
    private String itemCode;
    @JsonProperty("duration")
    private int duration;
    @JsonProperty("narrator")
    private String narrator;
    @JsonProperty("isReadNow")
    private boolean readNow;
    private boolean sample;

    // Kind codes: 0 magazine, 1 book, 2 newspaper, 3 audio; unknown types count as magazine.
    private int typeToKind() {
        // Matching ignores case, so "book" and "BOOK" both give 1, while WriterBook and any other
        // value drop through to 0.
        if (this.getItemType().equalsIgnoreCase(BOOK_TYPE)) {
            return 1;
        }
        else if (this.getItemType().equalsIgnoreCase(MAGAZINE_TYPE)) {
            return 0;
        }
        else if (this.getItemType().equalsIgnoreCase(NEWSPAPER_TYPE)) {
            return 2;
        }
        else if (this.getItemType().equalsIgnoreCase(AUDIO_TYPE)) {
            return 3;
        }
        return 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return id;
    }

    public boolean isReadNow() {
        return readNow;
    }

    /**
     * A book can be grouped only when it has a series code, and a magazine or newspaper only when
     * it has a magazine code; every other type returns false. The book test ignores case but the
     * magazine and newspaper tests use equals, so a lower-case "magazine" returns false. Because
     * getMagazineCode here never returns null, an exact Magazine or Newspaper type always returns
     * true.
     */
    public boolean canHaveGroup() {
        if (this.isBookType()) {
            if (this.getBookSeriesCode() == null) {
                return false;
            } else {
                return true;
            }
        } else if (this.getItemType().equals(MAGAZINE_TYPE) || this.getItemType().equals(NEWSPAPER_TYPE)) {
            if (this.getMagazineCode() == null) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public String getMagazineCode() {
        return "";
    }

    @Override
    public int getPermissionLevel() {
        return 1;
    }

    @Override
    public ContentFormat2 getActiveFormat() {
        if (this.isPDFFormat()) {
            return ContentFormat2.PDF;
        }
        else if (this.isEpubFormat()) {
            return ContentFormat2.Epub;
        }
        else if (this.isIxvavelFormat()) {
            return ContentFormat2.IXVAVEL;
        }
        else if (this.isAudioType()) {
            return ContentFormat2.Audio;
        }
        return ContentFormat2.NONE;
    }

    @Override
    public boolean isBeBuffet() {
        return false;
    }

    @Override
    public boolean isDisney() {
        return false;
    }

    /**
     * The audio book id is the same value as the library id field.
     */
    public int getAudioBookID() {
        return this.id;
    }

    @Override
    public String getAuthor() {
        if (author == null) {
            author = "";
        }
        return author;
    }

    public String getBookSeriesCode() {
        return bookSeriesCode;
    }

    public String getBookSeriesName() {
        return bookSeriesName;
    }

    public int getBookSeriesOrder() {
        return bookSeriesOrder;
    }

    public String getCode() {
        return code;
    }

    public int getContentRevision() {
        return contentRevision;
    }

    @Override
    public ContentType getContentType() {
        if (this.isMagazineType()) {
            return ContentType.MAGAZINE;
        }
        else if (this.isBookType()) {
            return ContentType.BOOK;
        }
        else if (this.isNewsPaperType()) {
            return ContentType.NEWSPAPER;
        }
        else if (this.isAudioType()) {
            return ContentType.AUDIO;
        }
        else {
            return ContentType.MAGAZINE;
        }
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDefaultFormat() {
        return defaultFormat;
    }

    @Override
    public String getDisplayTitleReader() {
        if (this.isBookType() || this.isAudioType()) {
            return displayName;
        }
        else {
            return displayName + " | " + issueDate;
        }
    }

    public String getDueDate() {
        // Stores an empty string in place of null on the first read, so the field itself changes.
        if (dueDate == null) {
            dueDate = "";
        }
        return dueDate;
    }

    public int getDuration() {
        return duration;
    }

    public String getHash() {
        return hash;
    }

    public String getHeadCode() {
        return headCode;
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        if(purchaseDate == null) return new Date();
        return DateUtils2.parseDate(purchaseDate);
    }

    @Override
    public String getIssueCode() {
        // The issue code is the item's code field, the same value getCode returns.
        return this.code;
    }

    public String getIssueDate() {
        return issueDate;
    }

    @Override
    public Date getIssuePublishDate() {
        if(issueDate == null) return new Date();
        return DateUtils2.parseDate(issueDate);
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemType() {
        return itemType;
    }

    @Override
    public int getKind() {
        return this.typeToKind();
    }

    @Override
    public int getMagazineIssueType() {
        return this.typeToKind();
    }

    @Override
    public String getMagazineName() {
        return this.displayName;
    }

    @Override
    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public String getNarrator() {
        return narrator;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public int getReadDirection() {
        return readDirection;
    }

    @Override
    public String getTitle() {
        return displayName;
    }

    /**
     * True only for book or audio items that have a series name; an empty name still counts,
     * because only null is checked.
     */
    public boolean haveBookSeriesName() {
        if (this.isBookType() || this.isAudioType()) {
            if (this.getBookSeriesName() != null) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public String getLoanDate() {
        return loanDate;
    }

    /**
     * These type predicates ignore case and throw if itemType is null.
     */
    public boolean isAudioType() {
        return this.getItemType().equalsIgnoreCase(AUDIO_TYPE);
    }

    public boolean isBookType() {
        return this.getItemType().equalsIgnoreCase(BOOK_TYPE);
    }

    @Override
    public boolean isEpubFormat() {
        // Format checks ignore case and return false for a null or empty defaultFormat.
        return !TextUtils.isEmpty(defaultFormat) && defaultFormat.equalsIgnoreCase("epub");
    }

    @Override
    public boolean isIxvavelFormat() {
        return !TextUtils.isEmpty(defaultFormat) && defaultFormat.equalsIgnoreCase("ixvavel");
    }

    @Override
    public boolean isInvert() {
        return this.readDirection == 1;
    }

    public boolean isMagazineType() {
        return this.getItemType().equalsIgnoreCase(MAGAZINE_TYPE);
    }

    public boolean isMatureContent() {
        return matureContent;
    }

    public boolean isNewsPaperType() {
        return this.getItemType().equalsIgnoreCase(NEWSPAPER_TYPE);
    }

    @Override
    public boolean isPDFFormat() {
        return !TextUtils.isEmpty(defaultFormat) && defaultFormat.equalsIgnoreCase("pdf");
    }

    public boolean isRemove() {
        return removed;
    }

    @Override
    public boolean isSample() {
        return sample;
    }

    @Override
    public boolean isViewFromDetailPage() {
        return false;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setItemCode(String code) {
        this.itemCode = code;
    }

    /**
     * Builds an AudioBook for the given activity from a UserLibraryInfo filled with this item's
     * fields. The reader title goes through getDisplayTitleReader, so for audio it is the plain
     * display name, and the author goes through getAuthor, so it is never null.
     */
    public AudioBook createLibraryItemModel(FragmentActivity activity) {
        UserLibraryInfo libraryItem = new UserLibraryInfo();
        libraryItem.setNarrator(this.getNarrator());
        libraryItem.setAuthor(this.getAuthor());
        libraryItem.setBookSeriesCode(this.getBookSeriesCode());
        libraryItem.setBookSeriesName(this.getBookSeriesName());
        libraryItem.setContentRevision(this.getContentRevision());
        libraryItem.setCoverUrl(this.getCoverUrl());
        libraryItem.setDisplayTitleReader(this.getDisplayTitleReader());
        libraryItem.setIssueCode(this.getIssueCode());
        libraryItem.setIssueDate(this.getIssueDate());
        libraryItem.setContentRevision(this.getContentRevision());
        libraryItem.setPurchaseDate(this.getPurchaseDate());
        libraryItem.setCurrentContentSize(this.getCurrentContentPercent());
        return new AudioBook(activity, libraryItem);
    }

    @Override
    public void setIsFromActionPoint(boolean isFromActionPoint) {
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIsSample(boolean isSample) {
        this.sample = isSample;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public LibraryAudioInfo toAudioRetrieveLibraryInfo() {
        // Copies the item into the audio library model: the id becomes the audio id, purchaseDate
        // becomes the added date, and displayName becomes the title through getTitle.
        LibraryAudioInfo audioRetrieveLibraryInfo = new LibraryAudioInfo();
        audioRetrieveLibraryInfo.setAudioId(this.getAudioBookID());
        audioRetrieveLibraryInfo.setIssueDate(this.getIssueDate());
        audioRetrieveLibraryInfo.setAddedDate(this.getPurchaseDate());
        audioRetrieveLibraryInfo.setRemove(this.isRemove());
        audioRetrieveLibraryInfo.setAuthor(this.getAuthor());
        audioRetrieveLibraryInfo.setDuration(this.getDuration());
        audioRetrieveLibraryInfo.setNarrator(this.getNarrator());
        audioRetrieveLibraryInfo.setTitle(this.getTitle());
        audioRetrieveLibraryInfo.setCoverImageUrl(this.getCoverUrl());
        return audioRetrieveLibraryInfo;
    }

    @Override
    public JSONObject parseToJson() {
        return null;
    }

    @Override
    public boolean isFromActionPoint() {
        return false;
    }
}
