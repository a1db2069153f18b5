/*
 * Defines the row contract for the storage-usage list. Each item supplies its label, size and
 * download texts, cover path, timestamp, code, child rows and linked issue data, plus a pin key
 * and audio data. getItemType answers with one of the TYPE_ constants, and items are Comparable so
 * a list of them can be sorted.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.Date;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public interface UsageItemTarget extends Comparable<UsageItemTarget> {

	public static final int TYPE_USAGE_AUDIO_CHAPTER = 0;
    public static final int TYPE_USAGE_BOOK_ITEM = 1;

    public static final int TYPE_USAGE_AUDIO_BOOK_ITEM = 2;
	public static final int TYPE_USAGE_ITEM_SEPARATOR = 3;
	public static final int TYPE_SETTING_SECTION = 0;

	int compareTo(UsageItemTarget another);

	String getText();

	String getSizeText();

	String getDownload();

	ContentFormat2 getFormat();

	String getPathPic();

	Date getDateTime();

	String getCode();

	List<UsageItemTarget> getListChild();

	LibraryIssueInfo getLibraryIssueInfo();

	boolean isLibraryItem();

	MagazineIssueInfo getIssueInfo();

	int getItemType();

	int getMagazineIssueType();

	long getDataSizeMB();

	String getPinKeyCode();

	ObAudioUserData getAudioUserData();

	boolean isDisney();

}
