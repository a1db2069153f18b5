package melnevex.lib.v3.data.adapter.usagestorage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

/**
 * Usage-storage row for a library issue. Most getters fall back to local fields when no
 * LibraryIssueInfo is set.
 */
public class MeUsageItem implements UsageItemTarget {

    private Date mModifiedDate;
    private String mTxt = "", mTxtSize = "";

    private long mDatasize = 0;
    private String mDownload = "";
    private boolean isDisney;
    private String mPathPic = "";
    private int mBookType = 0;
    private int mItemType = 1;

    private ContentFormat2 mFormat = ContentFormat2.NONE;
    private List<UsageItemTarget> emptyArrayList = new ArrayList<>();
    private LibraryIssueInfo mLibraryIssueInfo;

    /**
     * The book type is copied once here; a LibraryIssueInfo set later does not update it.
     */
    public MeUsageItem(LibraryIssueInfo libraryIssueInfo, ContentFormat2 format) {
        this.mLibraryIssueInfo = libraryIssueInfo;
        this.mFormat = format;
        if (this.mLibraryIssueInfo != null) {
            mBookType = mLibraryIssueInfo.getMagazineIssueType();
        }
    }

    /**
     * Looks up audio progress for the signed-in user; requires an active session and a non-null
     * LibraryIssueInfo.
     */
    @Override
    public ObAudioUserData getAudioUserData() {
        return ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), mLibraryIssueInfo.getAudioId(), AppConfig.getInstance().getContext(), false);
    }

    /**
     * Get book type
     *
     * @return book type
     */
    public int getBookType() {
        return mBookType;
    }

    /**
     * Get book code
     *
     * @return book code
     */
    @Override
    public String getCode() {
        return mLibraryIssueInfo != null ? mLibraryIssueInfo.getCode() : "";
    }

    /**
     * Get size of book in MB
     * *
     *
     * @return size of book in MB
     */
    @Override
    public long getDataSizeMB() {
        return this.mDatasize;
    }

    /**
     * Get book modified date
     *
     * @return book modified date
     */
    @Override
    public Date getDateTime() {
        // Without a set date this gives the current time, so such items sort as newest and the
        // value changes on each call.
        return mModifiedDate == null ? new Date(System.currentTimeMillis()) : mModifiedDate;
    }

    /**
     * Get is book downloadable
     *
     * @return is book downloadable
     */
    @Override
    public String getDownload() {
        return mDownload;
    }

    /**
     * Get book content format
     *
     * @return book content format
     */
    @Override
    public ContentFormat2 getFormat() {
        // A null format is replaced with NONE, so callers never get null.
        if (mFormat == null) {
            this.mFormat = ContentFormat2.NONE;
        }
        return mFormat;
    }

    @Override
    public int getItemType() {

        // Audio content always reports item type 2 and ignores setItemType.
        if (this.mLibraryIssueInfo != null && this.mLibraryIssueInfo.getContentType() == ContentType.AUDIO) {
            return 2;
        }
        return this.mItemType;
    }

    /**
     * Get {@link LibraryIssueInfo}
     *
     * @return {@link LibraryIssueInfo}
     */
    @Override
    public LibraryIssueInfo getLibraryIssueInfo() {
        return mLibraryIssueInfo;
    }

    /**
     * Get book children items
     *
     * @return book children items
     */
    @Override
    public List<UsageItemTarget> getListChild() {
        return emptyArrayList;
    }

    @Override
    public MagazineIssueInfo getIssueInfo() {
        return null;
    }

    @Override
    public int getMagazineIssueType() {
        return mBookType;
    }

    @Override
    public String getPathPic() {
        if (this.mLibraryIssueInfo != null) {
            if (this.mLibraryIssueInfo.getCoverImageUrl() != null) {
                return this.mLibraryIssueInfo.getCoverImageUrl();
            } else {
                mPathPic = "enfile://" + mLibraryIssueInfo.getCoverImageUrl();
            }
        } else {
            return "";
        }
        return mPathPic;
    }

    /**
     * Get book unique key
     *
     * @return book unique key
     */
    @Override
    public String getPinKeyCode() {
        // Key is prefix + code + "_" + format, for example code "A1" gives
        // "key_user_storage_prefix_pin_A1_" followed by the format; the same code in another
        // format gets a different key.
        return "key_user_storage_prefix_pin_" + this.getCode() + "_" + this.getFormat().toString();
    }

    /**
     * Get size text that will be displayed
     *
     * @return size text
     */
    @Override
    public String getSizeText() {
        return mTxtSize;
    }

    @Override
    public String getText() {

        // The magazine name wins over the title when it is not empty. Either one overwrites any
        // text set through setText.
        if (this.mLibraryIssueInfo != null) {
            if (TextUtils.isEmpty(mLibraryIssueInfo.getMagazineName())) {
                mTxt = this.mLibraryIssueInfo.getTitle();
            } else {
                mTxt = this.mLibraryIssueInfo.getMagazineName();
            }
        }

        // Formats other than NONE get a suffix, for example "Title (" + display name + ")".
        if (this.getFormat() != ContentFormat2.NONE)
            return mTxt.concat(" (").concat(this.getFormat().getDisplayName()).concat(")");
        return mTxt;

    }

    /**
     * Get book disney flag
     *
     * @return book disney flag
     */
    @Override
    public boolean isDisney() {

        // The issue's flag overrides setIsDisney whenever issue info is present.
        if (mLibraryIssueInfo != null) {
            return mLibraryIssueInfo.isDisney();
        }
        return isDisney;
    }

    @Override
    public boolean isLibraryItem() {
        return mLibraryIssueInfo != null;
    }


    /**
     * Set book type
     *
     * @param bookType book type
     */
    public void setBookType(int bookType) {
        this.mBookType = bookType;
    }

    /**
     * Set size of book in MB
     *
     * @param dataSizeMB size of book in MB
     */
    public void setDatasizeMB(long dataSizeMB) {
        this.mDatasize = dataSizeMB;
    }

    /**
     * Set is book downloadable
     *
     * @param isDownload is book downloadable
     */
    public void setDownload(String isDownload) {
        this.mDownload = isDownload;
    }

    /**
     * Set book disney flag
     *
     * @param isDisney book disney flag
     */
    public void setIsDisney(boolean isDisney) {
        this.isDisney = isDisney;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }

    /**
     * Set {@link LibraryIssueInfo}
     *
     * @param book {@link LibraryIssueInfo}
     */
    public void setLibraryIssueInfo(LibraryIssueInfo book) {
        this.mLibraryIssueInfo = book;
    }

    /**
     * Set book modified date
     *
     * @param date book modified date
     */
    public void setModifiedDate(Date date) {
        this.mModifiedDate = date;
    }

    /**
     * Set book cover url
     *
     * @param path book cover url
     */
    public void setPathPic(String path) {
        this.mPathPic = path;
    }

    /**
     * Set text
     *
     * @param txt text that will be displayed
     */
    public void setText(String txt) {
        this.mTxt = txt;
    }

    /**
     * Set size text that will be displayed
     *
     * @param text size text that will be displayed
     */
    public void setTxtSize(String text) {
        this.mTxtSize = text;
    }

    /**
     * Orders by date, oldest first; undated items take the current time.
     */
    @Override
    public int compareTo(UsageItemTarget another) {
        return getDateTime().compareTo(another.getDateTime());
    }

}
