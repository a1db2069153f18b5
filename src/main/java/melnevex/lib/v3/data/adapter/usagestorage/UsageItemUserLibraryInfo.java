/*
 * Adapts a UserLibraryInfo entry, paired with a chosen content format, into a storage-usage row.
 * Most getters read straight through to the wrapped library info. Size text, download text, data
 * size and modified date are pushed in by setters after construction and stored here. getIssueInfo
 * builds a MagazineIssueInfo from the library entry, and getPinKeyCode combines the issue code
 * with the format so each format of an issue gets its own key.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class UsageItemUserLibraryInfo implements UsageItemTarget {

    private ContentFormat2 mFormat = ContentFormat2.NONE;

    private String txtSize;
    private String download;
    private Date mModifiedDate;
    private List<UsageItemTarget> emptyArrayList = new ArrayList<>();
    private long mDatasize = 0l;
    private UserLibraryInfo libraryInfo;

    /**
     * The format is held apart from the library info; NONE leaves the title without a format
     * suffix.
     */
    public UsageItemUserLibraryInfo(UserLibraryInfo libraryInfo, ContentFormat2 format) {
        this.libraryInfo = libraryInfo;
        mFormat = format;
    }

    @Override
    public String getText() {
        // Example: magazine name "Foo", format shown as "PDF" and a magazine-type entry named "Vol
        // 3" give "Foo (PDF) Vol 3"; with NONE and a type that is neither newspaper nor magazine
        // the result is just "Foo".
        String name;
        if (getFormat() != ContentFormat2.NONE) {
            name = libraryInfo.getMagazineName() + " (" + mFormat.getDisplayName() + ")";
        } else {
            name = libraryInfo.getMagazineName();
        }
        if (libraryInfo.isNewsPaperType() || libraryInfo.isMagazineType()) {
            name += " " + libraryInfo.getName();
        }
        return name;
    }

    @Override
    public String getSizeText() {
        return txtSize;
    }

    @Override
    public String getDownload() {
        return download;
    }

    @Override
    public ContentFormat2 getFormat() {
        return mFormat;
    }

    @Override
    public String getPathPic() {
        return libraryInfo.getCoverUrl();
    }

    @Override
    public Date getDateTime() {
        // Without a set date each call returns a fresh current time, so the value moves between
        // calls.
        if (mModifiedDate == null) {
            return new Date(System.currentTimeMillis());
        }
        return mModifiedDate;
    }

    public void setModifiedDate(Date mModifiedDate) {
        this.mModifiedDate = mModifiedDate;
    }

    @Override
    public List<UsageItemTarget> getListChild() {
        // The same list instance is returned each time, and nothing here ever adds to it.
        return emptyArrayList;
    }

    @Override
    public LibraryIssueInfo getLibraryIssueInfo() {
        return null;
    }

    @Override
    public MagazineIssueInfo getIssueInfo() {
        // A new object is built on every call, so changes made to the returned info are not kept
        // on this item.
        MagazineIssueInfo info = new MagazineIssueInfo();
        info.setMagazineIssueCode(libraryInfo.getIssueCode());
        if (libraryInfo.isEpubFormat()) {
            info.getListSupportFormat().add("3");
        }
        info.setHeadCode(libraryInfo.getMagazineCode());
        info.setMagazineType(libraryInfo.getMagazineIssueType());
        return info;
    }

    @Override
    public int getItemType() {
        // Compared case-sensitively; any item type other than exactly "Audio" counts as a book
        // item.
        if (libraryInfo.getItemType().equals("Audio")) {
            return UsageItemTarget.TYPE_USAGE_AUDIO_BOOK_ITEM;
        }
        return UsageItemTarget.TYPE_USAGE_BOOK_ITEM;
    }

    @Override
    public int getMagazineIssueType() {
        return libraryInfo.getMagazineIssueType();
    }

    public void setDatasizeMB(long datasizeMB) {
        mDatasize = datasizeMB;
    }

    public void setSizeText(String txtSize) {
        this.txtSize = txtSize;
    }

    public void setDownload(String download) {
        this.download = download;
    }


    @Override
    public int compareTo(UsageItemTarget another) {
        // Every pair compares equal, so a stable sort keeps these rows in their input order.
        return 0;
    }

    @Override
    public long getDataSizeMB() {
        return mDatasize;
    }

    @Override
    public String getCode() {
        return libraryInfo.getIssueCode();
    }

    @Override
    public boolean isLibraryItem() {
        return false;
    }

    @Override
    public String getPinKeyCode() {
        // Example: issue code ABC in format F gives key_user_storage_prefix_pin_ABC_F, where F is
        // the format's toString.
        return "key_user_storage_prefix_pin_" + getCode() + "_" + getFormat().toString();
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        // Needs a logged-in session: the user id comes from the current session's account token
        // and is paired with the entry's audio book id.
        return ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), libraryInfo.getAudioBookID(), AppConfig.getInstance().getContext(), false);
    }

    @Override
    public boolean isDisney() {
        return libraryInfo.isDisney();
    }
}
