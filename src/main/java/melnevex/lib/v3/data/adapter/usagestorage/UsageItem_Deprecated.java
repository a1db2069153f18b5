/*
 * Holds a storage-usage row backed by a LibraryIssueInfo, a MagazineIssueInfo, or neither, with
 * text, size, download, date and type values set from outside. Format, cover path and code are
 * resolved with the library info taking precedence over the issue info, and isLibraryItem reports
 * whether library info was given. Rows sort by modified date. The pin key uses the same layout as
 * the user-library row, so equal code and format give equal keys across both row types.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItem_Deprecated implements UsageItemTarget {

    private String _txtSize = "";
    private long mDatasize = 0l;
    private String download = "";
    private String pathPic = "";
    private String mTxt = "";
    private Date mModifiedDate;
    /**
     * Defaults to a book row; no constructor changes it, only setItemType.
     */
    private int mItemType = UsageItemTarget.TYPE_USAGE_BOOK_ITEM;
    private int mBookType = 1;
    private LibraryIssueInfo _libInfo;
    private MagazineIssueInfo mIssueInfo;
    private List<UsageItemTarget> emptyArrayList = new ArrayList<>();
    private File sourceFile;

    public UsageItem_Deprecated() {
    }

    public UsageItem_Deprecated(LibraryIssueInfo agr) {
        this._libInfo = agr;
    }

    /**
     * Calling getPathPic here stores the local cover path in pathPic when the issue has no cover
     * URL.
     */
    public UsageItem_Deprecated(MagazineIssueInfo ob) {
        this.mIssueInfo = ob;
        mTxt = ob.getMagazineName();
        pathPic = getPathPic();
        mBookType = ob.getMagazineType();
    }

    public void setBookType(int mBookType) {
        this.mBookType = mBookType;
    }

    @Override
    public String getText() {
        return mTxt;
    }

    @Override
    public String getSizeText() {
        return _txtSize;
    }

    @Override
    public String getDownload() {
        return download;
    }

    @Override
    public ContentFormat2 getFormat() {
        // Library info wins over issue info; with neither set, the row reports PDF.
        if (this._libInfo != null) {
            return _libInfo.getActiveFormat();
        } else if (this.mIssueInfo != null) {
            return mIssueInfo.getActiveFormat();
        } else {
            return ContentFormat2.PDF;
        }
    }

    @Override
    public String getPathPic() {
        // For library rows a null cover URL falls back to the stored pathPic, which is empty
        // unless setPathPic was called.
        if (this._libInfo != null) {
            if (_libInfo.getMagazineIssueInfo().getCoverUrl() != null) {
                return _libInfo.getMagazineIssueInfo().getCoverUrl();
            }
        } else if (this.mIssueInfo != null) {
            if (mIssueInfo.getCoverUrl() != null) {
                return mIssueInfo.getCoverUrl();
            }
            // Writes the fallback into pathPic as a side effect, so later calls and toString see
            // it.
            pathPic = "enfile://" + mIssueInfo.getCoverPath();
        }
        return this.pathPic;
    }

    public void setPathPic(String pathPic) {
        this.pathPic = pathPic;
    }

    @Override
    public Date getDateTime() {
        if (mModifiedDate == null) {
            return new Date(System.currentTimeMillis());
        }
        return mModifiedDate;
    }

    public void setModifiedDate(Date mModifiedDate) {
        this.mModifiedDate = mModifiedDate;
    }

    public void setText(String mTxt) {
        this.mTxt = mTxt;
    }

    public void setSizeText(
            String downloadLabel) {
        this._txtSize = downloadLabel;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    @Override
    public String toString() {
        return "UsageItem_Deprecated [_txtSize=" + _txtSize + ", download=" + download + ", pathPic=" + pathPic + ", mTxt=" + mTxt + ", _libInfo=" + _libInfo + ", mIssueInfo=" + mIssueInfo + ", sourceFile=" + sourceFile + "]";
    }

    @Override
    public int compareTo(UsageItemTarget another) {
        // Ascending by modified date; a row without a date takes the current time, so its position
        // can shift between sorts.
        return getDateTime().compareTo(another.getDateTime());
    }

    @Override
    public List<UsageItemTarget> getListChild() {
        return emptyArrayList;
    }

    @Override
    public LibraryIssueInfo getLibraryIssueInfo() {
        return _libInfo;
    }

    @Override
    public MagazineIssueInfo getIssueInfo() {
        return this.mIssueInfo;
    }

    public void setIssueInfo(MagazineIssueInfo info) {
        this.mIssueInfo = info;
    }

    @Override
    public int getItemType() {
        return this.mItemType;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }

    @Override
    public int getMagazineIssueType() {
        return this.mBookType;
    }

    @Override
    public long getDataSizeMB() {
        return mDatasize;
    }

    public void setDatasizeMB(long l) {
        mDatasize = l;
    }

    @Override
    public String getCode() {
        // Precondition: one of the two infos must be set, since the fallback reads from the issue
        // info without a null check.
        if (_libInfo != null) {
            return _libInfo.getCode();
        }
        return mIssueInfo.getMagazineIssueCode();
    }

    @Override
    public boolean isLibraryItem() {
        // True only for rows built from a LibraryIssueInfo.
        return this._libInfo != null;
    }

    @Override
    public String getPinKeyCode() {
        // Example: code ABC in format F gives key_user_storage_prefix_pin_ABC_F, the same key the
        // user-library row would produce.
        return "key_user_storage_prefix_pin_" + getCode() + "_" + getFormat().toString();
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        // This row type carries no audio data and never reports Disney content.
        return null;
    }

    @Override
    public boolean isDisney() {
        return false;
    }
}
