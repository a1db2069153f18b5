/*
 * Presents one audio chapter as a usage-storage entry with format Audio, item type 0, and no
 * cover, library info or user data. The code comes from the chapter id and the display text from
 * its title or chapter number; size, size text and date are set by callers. All instances compare
 * equal, so chapters keep their existing order when sorted.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItemAudioChapterInfoAdapter implements UsageItemTarget {

    private ObAudioChapterData chapterDataInfo;
    /**
     * Shows the literal "txtSize" until setSizeText replaces it.
     */
    private String txtSize = "txtSize";
    private Date mModifiedDate;
    private String mTxt = "";
    private long mDatasize = 0;

    List<UsageItemTarget> emptyArrayList = new ArrayList<>();

    public UsageItemAudioChapterInfoAdapter(ObAudioChapterData infoToDownload) {
        this.chapterDataInfo = infoToDownload;
    }


    @Override
    public int compareTo(UsageItemTarget another) {
        // Every pair compares equal, so a stable sort leaves chapters in their current order.
        return 0;
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        return null;
    }

    @Override
    public String getCode() {
        return String.valueOf(chapterDataInfo.getId());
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
        return "";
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
        return 0;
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
        return "";
    }

    @Override
    public String getPinKeyCode() {
        // Same key scheme as the audiobook adapter, e.g. chapter id 8 gives
        // key_user_storage_prefix_pin_8_ followed by the Audio format string.
        return "key_user_storage_prefix_pin_" + this.getCode() + "_" + this.getFormat().toString();
    }

    public ObAudioChapterData getAudioChapterData() {
        return chapterDataInfo;
    }

    /**
     * Get size text that will be displayed
     *
     * @return size text
     */
    @Override
    public String getSizeText() {
        return txtSize;
    }

    @Override
    public String getText() {
        // A non-empty title replaces the text, and an empty title keeps whatever text is already
        // set. A null title gives "Chapter" plus the chapter number with no space, e.g.
        // "Chapter3".
        if (chapterDataInfo.getTitle() != null) {
            if (!chapterDataInfo.getTitle().isEmpty()) {
                mTxt = chapterDataInfo.getTitle();
            }
        } else {
            mTxt = "Chapter" + chapterDataInfo.getChapter();
        }
        return mTxt;
    }

    @Override
    public boolean isDisney() {
        return false;
    }

    @Override
    public boolean isLibraryItem() {
        return false;
    }

    /**
     * Set size of chapter in MB
     *
     * @param dataSizeMB size of chapter in MB
     */
    public void setDatasizeMB(long dataSizeMB) {
        mDatasize = dataSizeMB;
    }

    /**
     * Set chapter modified date
     *
     * @param date chapter modified date
     */
    public void setModifiedDate(Date date) {
        this.mModifiedDate = date;
    }

    /**
     * Set size text that will be displayed
     *
     * @param text size text that will be displayed
     */
    public void setSizeText(String text) {
        this.txtSize = text;
    }

    /**
     * Set text that will be displayed
     *
     * @param text text that will be displayed
     */
    public void setText(String text) {
        // The next getText call overwrites this when the chapter title is non-empty or null, so
        // the value set here lasts only when the title is empty.
        this.mTxt = text;
    }
}
