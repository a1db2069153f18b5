/*
 * Presents one audiobook's stored user data as a usage-storage list entry with format Audio and
 * item type 2. Code, cover and default title come from the wrapped ObAudioUserData, while size,
 * size text, modified date and child list are set by callers. Entries are ordered by modified
 * date, and an unset date counts as the current time.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItemAudioBookInfoAdapter implements UsageItemTarget {

    private ObAudioUserData audioUserData;
    private String mTitle;
    private String txtSize = "";
    private Date mModifiedDate;
    private String download = "";
    private String pathPic = "";
    private String mTxt = "";
    private long mDatasize = 0;
    private int mType = 2;

    /**
     * Starts empty, but setListChild replaces it with whatever list is passed, so it can hold
     * child entries despite its name.
     */
    List<UsageItemTarget> emptyArrayList = new ArrayList<>();

    public UsageItemAudioBookInfoAdapter(ObAudioUserData userData) {
        this.audioUserData = userData;
    }

    @Override
    public int compareTo(UsageItemTarget another) {
        // Ascending by modified date. An item with no date uses the time of the call, so it sorts
        // after items with earlier dates.
        return getDateTime().compareTo(another.getDateTime());
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        return audioUserData;
    }

    @Override
    public String getCode() {
        // The audiobook id as a decimal string; it also forms the middle part of the pin key.
        return String.valueOf(audioUserData.getAudiobookId());
    }

    @Override
    public long getDataSizeMB() {
        return mDatasize;
    }

    @Override
    public Date getDateTime() {
        return mModifiedDate == null ? new Date(System.currentTimeMillis()) : mModifiedDate;
    }

    @Override
    public String getDownload() {
        return download;
    }

    @Override
    public ContentFormat2 getFormat() {
        return ContentFormat2.Audio;
    }

    @Override
    public MagazineIssueInfo getIssueInfo() {
        return null;
    }

    @Override
    public int getItemType() {
        return this.mType;
    }

    @Override
    public LibraryIssueInfo getLibraryIssueInfo() {
        return null;
    }


    @Override
    public List<UsageItemTarget> getListChild() {
        return emptyArrayList;
    }

    @Override
    public int getMagazineIssueType() {
        return 3;
    }

    @Override
    public String getPathPic() {
        return this.audioUserData.getImageUrl();
    }

    @Override
    public String getPinKeyCode() {
        // Built from code and format, e.g. id 15 gives key_user_storage_prefix_pin_15_ followed by
        // the toString of ContentFormat2.Audio.
        return "key_user_storage_prefix_pin_" + this.getCode() + "_" + this.getFormat().toString();
    }

    @Override
    public String getSizeText() {
        return txtSize;
    }

    @Override
    public String getText() {
        // Falls back to the audiobook title when no text was set or the text is empty, and keeps
        // that title for later calls.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = audioUserData.getTitle();
        }
        return mTitle;
    }

    @Override
    public boolean isDisney() {
        return false;
    }

    @Override
    public boolean isLibraryItem() {
        return false;
    }

    public void setDatasizeMB(long mDatasize) {
        this.mDatasize = mDatasize;
    }

    public void setListChild(List<UsageItemTarget> list) {
        emptyArrayList = list;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.mModifiedDate = modifiedDate;
    }

    public void setSizeText(String text) {
        this.txtSize = text;
    }

    public void setText(String text) {
        this.mTitle = text;
    }
}
