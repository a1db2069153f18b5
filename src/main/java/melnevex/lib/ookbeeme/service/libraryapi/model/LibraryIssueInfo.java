/*
 * Models one item in a user's library (magazine, book, newspaper or audio). Jackson fills it from
 * JSON, ORMLite stores it in the LibraryIssueInfo table, and org.json copies a smaller set of keys
 * to and from it. The numeric kind drives most derived answers: content type, display names, issue
 * code and magazine code. Dates arrive as text and are parsed into Date fields on demand. Format
 * support comes from stored booleans or, failing those, from the nested contentFormats object,
 * which setupFormat copies into the booleans. toUsageStorageItem measures downloaded folders per
 * format, and the to* methods build other catalog and view models from the same fields.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.content.Context;
import android.text.format.Formatter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.MeUsageItem;

import org.json.JSONObject;

@DatabaseTable(tableName = "LibraryIssueInfo")
public class LibraryIssueInfo extends MagazineIssueInfoReaderCore implements Serializable, IssueInfo, ReadableIssueInfo {

	private static final long serialVersionUID = -8856180788456454175L;

	public static final String KEY_KIND = "kind";
	public static final String KEY_PERMISSIONLEVEL = "permissionLevel";

	private static final String KEY_CODE = "code";
	private static final String KEY_TITLE = "title";
	private static final String KEY_MAGAZINECODE = "magazineCode";
	private static final String KEY_MAGAZINENAME = "magazineName";
	/**
	 * The org.json key here is "coverImageUri", while Jackson reads the same field as
	 * "coverImageUrl", so the two JSON forms do not share this key.
	 */
	private static final String KEY_COVERIMAGEURI = "coverImageUri";
	private static final String KEY_MATURE_CONTENT = "isMatureContent";
	private static final String KEY_IS_RTL = "isRtl";
	private static final String KEY_AUTHOR = "author";
	private static final String KEY_IS_DISNEY = "isDisney";
	private static final String KEY_CONTENTFORMAT = "contentFormats";

	private static final String KEY_SMALLTITLE = "smallTitle";
	/**
	 * Default for downloadQueueTimeStamp on items that have never been queued.
	 */
	public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";

	@DatabaseField(id = true)
	@JsonProperty(KEY_CODE)
	private String code;
	@DatabaseField
	@JsonProperty(KEY_TITLE)
	private String title;
	@DatabaseField
	@JsonProperty(KEY_SMALLTITLE)
	private String smallTitle;
	/**
	 * Read by getContentType as 0 magazine, 1 book, 2 newspaper and 3 audio, with any other value
	 * treated as magazine.
	 */
	@DatabaseField
	@JsonProperty(KEY_KIND)
	private int kind;
	@DatabaseField
	@JsonProperty(KEY_MAGAZINECODE)
	private String magazineCode;
	@DatabaseField
	@JsonProperty(KEY_MAGAZINENAME)
	private String magazineName;
	@DatabaseField
	@JsonProperty(KEY_PERMISSIONLEVEL)
	private int permissionLevel;

	@DatabaseField
	@JsonProperty("coverImageUrl")
	private String coverImageUrl;
	@DatabaseField
	@JsonProperty(KEY_MATURE_CONTENT)
	private boolean isMatureContent;
	@DatabaseField
	@JsonProperty(KEY_IS_RTL)
	private boolean isRtl;
	@DatabaseField
	@JsonProperty(KEY_AUTHOR)
	private String author;

	/**
	 * Date caches filled from the matching text fields by the getters, and also persisted.
	 */
	@DatabaseField
	private Date _dateIssueDate;
	@DatabaseField
	private Date _dateAddDate;
	@DatabaseField
	private Date _dateLastOpen;
	@DatabaseField
	@JsonProperty("issueDate")
	private String _txtIssueDate;
	@DatabaseField
	@JsonProperty("addedDate")
	private String _txtAddDate;
	private boolean isFromActionPoint;

	private boolean isViewFromDetailPage;

	/**
	 * For audio items getIssueCode returns this id instead of code.
	 */
	@JsonProperty("audioId")
	@DatabaseField
	private int audioId;
	@DatabaseField
	private int downloadQueueProgress = 0;

	@DatabaseField
	private String downloadQueueTimeStamp = dummyTimeStamp;
	/**
	 * Holds the int value of a DownloadQueueStatus, not the enum, so the column stays numeric.
	 */
	@DatabaseField
	private int downloadQueueStatus = DownloadQueueStatus.None.getValue();
	@DatabaseField
	private String narrator = "";
	@DatabaseField
	@JsonProperty("lastOpen")
	private String _txtLastOpen;

	/**
	 * Not persisted, so it only helps format checks on objects freshly built from JSON, unless
	 * setupFormat copied it into the stored flags.
	 */
	@JsonProperty(KEY_CONTENTFORMAT)
	private ContentFormats contentFormats = new ContentFormats();

	/**
	 * Stored format flags: when one is true, the matching is*Format check returns true without
	 * looking at contentFormats.
	 */
	@JsonProperty("supportsPdf")
	@DatabaseField
	private boolean supportPdf = false;

	@JsonProperty("supportsEpub")
	@DatabaseField
	private boolean supportEpub = false;

	@JsonProperty("supportsIxvavel")
	@DatabaseField
	private boolean supportIxvavel = false;

	@JsonProperty(KEY_IS_DISNEY)
	@DatabaseField
	private boolean isDisney = false;

	@DatabaseField
	private boolean isShowInLibrary = true;

	/**
	 * Stored as a ContentFormat2 code and converted back by getActiveFormat.
	 */
	@DatabaseField
	private int activeFormat = ContentFormat2.NONE.getCode();

	// Not stored in the database.
	private final SimpleDateFormat _format = new SimpleDateFormat(
			"dd/MM/yyyy hh:mm:ss");
	/**
	 * Built lazily by getMagazineIssueInfo and never rebuilt, so later field changes do not reach
	 * it.
	 */
	private MagazineIssueInfo _magazineIssueInfo;
	private boolean mIsSample;

	/**
	 * No-argument constructor used when ORMLite or Jackson create the object before setting
	 * fields.
	 */
	public LibraryIssueInfo() {

	}

	@Override
	public ContentFormat2 getActiveFormat() {
		return ContentFormat2.fromCode(activeFormat);
	}

	/**
	 * Re-parses on every call, unlike getIssueDate. With no text it returns the current time, so
	 * the result changes between calls.
	 */
	public Date getAddDate() {
		if (_txtAddDate != null) {
			_dateAddDate = DateUtils2.parseDate(_txtAddDate);
		} else {
			_dateAddDate = new Date();
		}
		return _dateAddDate;
	}

	public String getAddDateText() {
		return _txtAddDate;
	}

	public int getAudioId() {
		return audioId;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	public String getCode() {
		return code;
	}

	@Override
	public ContentType getContentType() {
		// The Disney flag wins over kind, so a Disney item with kind 3 is DISNEYBOOK, not AUDIO.
		if (isDisney()) {
			return ContentType.DISNEYBOOK;
		}

		if (kind == 0) {

			return ContentType.MAGAZINE;
		} else if (kind == 1) {
			return ContentType.BOOK;
		} else if (kind == 2) {
			return ContentType.NEWSPAPER;
		} else if (kind == 3) {
			return ContentType.AUDIO;
		} else {
			return ContentType.MAGAZINE;
		}

	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	@Override
	public String getCoverUrl() {
		return this.coverImageUrl;
	}

	/**
	 * Books (kind 1) show the title alone. Other kinds join both parts, e.g. title "Weekly" and
	 * smallTitle "No. 12" give "Weekly | No. 12"; a null smallTitle shows as "null".
	 */
	@Override
	public String getDisplayTitleReader() {
		if (getKind() == 1) {
			return title;
		}
		return title + " | " + smallTitle;
	}

	public int getDownloadQueueProgress() {
		return downloadQueueProgress;
	}

	/**
	 * Only Queue and Pause are mapped back; any other stored value reads as None.
	 */
	public DownloadQueueStatus getDownloadQueueStatus() {
		if (downloadQueueStatus == DownloadQueueStatus.Queue.getValue()) {
			return DownloadQueueStatus.Queue;
		} else if (downloadQueueStatus == DownloadQueueStatus.Pause.getValue()) {
			return DownloadQueueStatus.Pause;
		} else {
			return DownloadQueueStatus.None;
		}
	}

	public String getDownloadQueueTimeStamp() {
		return downloadQueueTimeStamp;
	}

	/**
	 * Parses the text on each call without the current-time fallback that getAddDate uses.
	 */
	@Override
	public Date getIssueAddedToLibraryDate() {
		return DateUtils2.parseDate(_txtAddDate);
	}

	@Override
	public String getIssueCode() {

		// Audio items use audioId as their code, e.g. 42 gives "42". Other kinds return code, with
		// null turned into "" so callers can build keys from it.
		if (ContentType.AUDIO.getIntValue() == kind) {
			return audioId + "";
		} else {
			return code == null ? "" : code;
		}
	}

	/**
	 * Parses once and keeps the result. Later calls return the cached or persisted date even if
	 * the text changes, and an item with no text gets the time of the first call.
	 */
	public Date getIssueDate() {
		if (_dateIssueDate == null) {
			if (_txtIssueDate != null) {
				_dateIssueDate = DateUtils2.parseDate(_txtIssueDate);
			} else {
				_dateIssueDate = new Date();
			}
		}
		return _dateIssueDate;
	}

	public String getIssueDateText() {
		return _txtIssueDate;
	}

	public String getIssueDateWithoutParseISO() {
		return _txtIssueDate;
	}

	@Override
	public Date getIssuePublishDate() {
		return DateUtils2.parseDate(_txtIssueDate);
	}

	@Override
	public int getKind() {
		return kind;
	}

	/**
	 * Parses with the dd/MM/yyyy hh:mm:ss pattern held in _format. On a parse failure the previous
	 * date stays, which may be one given to setLastOpen. setLastOpen does not touch the text, so
	 * any later call with text present overwrites that date.
	 */
	public Date getLastOpen() {
		try {
			if (_txtLastOpen != null) {
				_dateLastOpen = _format.parse(_txtLastOpen);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return _dateLastOpen;
	}

	@Override
	public String getMagazineCode() {
		// Books (kind 1) use the author as their magazine code, so books group by author wherever
		// items group by magazine code.
		if (getMagazineIssueType() == 1) {
			// For book just use author as a magazine-code.
			return author;
		} else {
			return magazineCode;
		}
	}

	/**
	 * Builds the MagazineIssueInfo from code, names and cover on first call only.
	 */
	public MagazineIssueInfo getMagazineIssueInfo() {
		if (_magazineIssueInfo == null) {
			_magazineIssueInfo = new MagazineIssueInfo(code);
			_magazineIssueInfo.setMagazineName(magazineName);
			_magazineIssueInfo.setHeadCode(magazineCode);
			_magazineIssueInfo.setIssueName(smallTitle);
			_magazineIssueInfo.setCoverUrl(coverImageUrl);
		}
		return _magazineIssueInfo;
	}

	@Override
	public int getMagazineIssueType() {
		return kind;
	}

	@Override
	public String getMagazineName() {
		return magazineName;
	}

	@Override
	public String getName() {
		// Books use the full title; other kinds use smallTitle, the issue-level name.
		if (getKind() == 1) {
			return title;
		}
		return smallTitle;
	}

	public String getNarrator() {
		return narrator;
	}

	/**
	 * Returns the same field as getPermissionLevel.
	 */
	public int getPermisionLevel() {
		return permissionLevel;
	}

	@Override
	public int getPermissionLevel() {
		return permissionLevel;
	}

	public String getTextLastOpen() {
		return _txtLastOpen;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isBeBuffet() {
		return false;
	}

	@Override
	public boolean isDisney() {
		return isDisney;
	}

	@Override
	public boolean isEpubFormat() {

		// A stored true answers at once. A stored false defers to contentFormats, so a false flag
		// never overrides a format that the nested object supports.
		if (supportEpub) {
			return supportEpub;
		}

		return contentFormats.isSupportEpub();
	}

	@Override
	public boolean isFromActionPoint() {
		return isFromActionPoint;
	}

	@Override
	public boolean isIxvavelFormat() {
		if (supportIxvavel) {
			return supportIxvavel;
		}
		return contentFormats.isSupportIxvavel();

	}

	@Override
	public boolean isInvert() {
		// Reads the right-to-left preference stored under the issue code; the isRtl field is not
		// consulted, since it only travels through the org.json form.
		return SharedPreferenceUtils.getBookRtl(null, getIssueCode());
	}

	public boolean isMatureContent() {
		return isMatureContent;
	}

	@Override
	public boolean isPDFFormat() {
		if (supportPdf) {
			return supportPdf;
		}
		return contentFormats.isSupportPDF();
	}

	public boolean isRtl() {
		return SharedPreferenceUtils.getBookRtl(null, getIssueCode());

	}

	@Override
	public boolean isSample() {
		return mIsSample;
	}

	public boolean isShowInLibrary() {
		return isShowInLibrary;
	}

	@Override
	public boolean isViewFromDetailPage() {
		return isViewFromDetailPage;
	}

	/**
	 * Writes only the keys that the JSONObject constructor reads back; dates, audio id, narrator,
	 * format and download fields are left out. An exception stops filling and returns the object
	 * as built so far.
	 */
	public JSONObject parseToJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put(KEY_CODE, code);
			object.put(KEY_TITLE, title);
			object.put(KEY_SMALLTITLE, smallTitle);
			object.put(KEY_KIND, kind);
			object.put(KEY_MAGAZINECODE, magazineCode);
			object.put(KEY_MAGAZINENAME, magazineName);
			object.put(KEY_PERMISSIONLEVEL, permissionLevel);
			object.put(KEY_COVERIMAGEURI, coverImageUrl);
			object.put(KEY_MATURE_CONTENT, isMatureContent);
			object.put(KEY_IS_RTL, isRtl);
			object.put(KEY_AUTHOR, author);
			object.put(KEY_IS_DISNEY, isDisney());

		} catch (Exception e) {

		}
		return object;
	}

	@Override
	public JSONObject parseToJson() {

		return parseToJSONObject();
	}

	public void setActiveFormat(ContentFormat2 format) {
		this.activeFormat = format.getCode();
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Stores "" instead of null, so a cover set through this method is never null.
	 */
	public void setCoverImageURL(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl == null ? "" : coverImageUrl;
	}

	public void setDownloadQueueProgress(int downloadQueueProgress) {
		this.downloadQueueProgress = downloadQueueProgress;
	}

	public void setDownloadQueueStatus(DownloadQueueStatus downloadQueueStatus) {
		this.downloadQueueStatus = downloadQueueStatus.getValue();
	}

	public void setDownloadQueueTimeStamp(String downloadQueueTimeStamp) {
		this.downloadQueueTimeStamp = downloadQueueTimeStamp;
	}

	public void setIsDisney(boolean isDisney) {
		this.isDisney = isDisney;
	}

	@Override
	public void setIsFromActionPoint(boolean isFromActionPoint) {
		this.isFromActionPoint = isFromActionPoint;
	}

	public void setIsSample(boolean isSample) {
		this.mIsSample = isSample;
	}

	public void setIsShowInLibrary(boolean isShowInLibrary) {
		this.isShowInLibrary = isShowInLibrary;
	}

	public void setIsViewFromDetailPage(boolean isViewFromDetailPage) {
		this.isViewFromDetailPage = isViewFromDetailPage;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setLastOpen(Date lastOpen) {
		this._dateLastOpen = lastOpen;
	}

	public void setMagazineCode(String magazineCode) {
		this.magazineCode = magazineCode;
	}

	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}

	public void setMatureContent(boolean isMatureContent) {
		this.isMatureContent = isMatureContent;
	}

	public void setNarrator(String narrator) {
		this.narrator = narrator;
	}

	public void setPermissionLevel(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}

	public void setSmallTitle(String smallTitle) {
		this.smallTitle = smallTitle;
	}

	public void setSupportEpub(boolean supportEpub) {
		this.supportEpub = supportEpub;
	}

	public void setSupportIxvavel(boolean supportIxvavel) {
		this.supportIxvavel = supportIxvavel;
	}

	public void setSupportPdf(boolean supportPdf) {
		this.supportPdf = supportPdf;

	}

	public void setTextLastOpen(String textLastOpen) {
		this._txtLastOpen = textLastOpen;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * contentFormats is not persisted, so call this after parsing from JSON and before saving, or
	 * the saved row keeps false format flags.
	 */
	public void setupFormat() {
		this.supportPdf = contentFormats.isSupportPDF();
		this.supportEpub = contentFormats.isSupportEpub();
		this.supportIxvavel = contentFormats.isSupportIxvavel();
	}

	public String smallTitle() {
		return smallTitle;
	}

	/**
	 * Rewrites code to the text of audioId and kind to the audio value, so code and getIssueCode
	 * agree afterwards, e.g. audioId 42 gives code "42".
	 */
	public void toFormatAudioBook() {
		try {
			int tempInt = audioId;
			setCode(tempInt + "");
			setKind(ContentType.AUDIO.getIntValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads code as the audio id: "123" gives 123, while a non-numeric or null code leaves 0. The
	 * author goes into the subtitle slot.
	 */
	public MagazineInfo toMagazineInfo() {
		int audioIdCode = 0;
		try {

			audioIdCode = Integer.parseInt(getCode());
		} catch (Exception e) {

		}
		MagazineInfo magazineInfo = new MagazineInfo();
		magazineInfo.setAudioId(audioIdCode);
		magazineInfo.setTitle(getTitle());
		magazineInfo.setSubtitle(getAuthor());
		magazineInfo.setImageUrl(getCoverUrl());
		magazineInfo.setNarrator(getNarrator());
		return magazineInfo;
	}

	/**
	 * Builds one storage entry per supported format, judged by the stored flags only, plus one for
	 * audio content. Each folder is created if needed and measured, and an entry is returned only
	 * when the folder has files and a size above zero. Each size is added to totalFileSize[0], so
	 * callers must pass an array of length at least 1 and can sum several items into it.
	 */
	public List<MeUsageItem> toUsageStorageItem(Context mContext,
			long[] totalFileSize) {

		final List<MeUsageItem> mUsageItems = new ArrayList<MeUsageItem>();

		MeUsageItem usageItem = null;
		File epubFile = null;
		File[] epubFiles = null;
		File ixvavelFile = null;
		File[] ixvavelFiles = null;
		File pdfFile = null;
		File[] pdfFiles = null;

		if (supportEpub) {
			usageItem = new MeUsageItem(LibraryIssueInfo.this,
					ContentFormat2.Epub);
			epubFile = BookFileStorage.ensureEpubDir(getIssueCode());
			epubFiles = epubFile.listFiles();
			if (epubFiles != null) {
				// A null file list means the folder could not be listed; an empty or zero-byte
				// folder gets no entry.
				if (epubFile.exists() && (epubFiles.length > 0)
						&& LibraryStorageManager.getInstance().getFolderSize(
								epubFile) > 0L) {
					long temp = LibraryStorageManager.getInstance()
							.getFolderSize(epubFile);
					totalFileSize[0] += temp;
					Date lastModifiedDate = new Date(epubFile.lastModified());

					// Whole megabytes by integer division, e.g. 5,500,000 bytes gives 5, while the
					// text size keeps the exact formatted value.
					usageItem.setDatasizeMB(temp / (1024 * 1024));
					usageItem.setTxtSize(Formatter.formatFileSize(mContext,
							temp));
					usageItem.setModifiedDate(lastModifiedDate);
					mUsageItems.add(usageItem);

				} else {
					// The "-" entry is built but not added, so it never reaches the caller.
					usageItem.setTxtSize("-");
				}
			} else {
				usageItem.setTxtSize("-");
			}

		}

		if (supportIxvavel) {
			usageItem = new MeUsageItem(LibraryIssueInfo.this,
					ContentFormat2.IXVAVEL);
			ixvavelFile = BookFileStorage.ensureIxvavelDir(getIssueCode());
			ixvavelFiles = ixvavelFile.listFiles();
			if (ixvavelFiles != null) {
				if (ixvavelFile.exists() && (ixvavelFiles.length > 0)
						&& LibraryStorageManager.getInstance().getFolderSize(
								ixvavelFile) > 0L) {
					long temp = LibraryStorageManager.getInstance()
							.getFolderSize(ixvavelFile);
					totalFileSize[0] += temp;
					Date lastModifiedDate = new Date(ixvavelFile.lastModified());

					usageItem.setDatasizeMB(temp / (1024 * 1024));
					usageItem.setTxtSize(Formatter.formatFileSize(mContext,
							temp));
					usageItem.setModifiedDate(lastModifiedDate);
					mUsageItems.add(usageItem);

				} else {
					usageItem.setTxtSize("-");
				}
			} else {
				usageItem.setTxtSize("-");
			}

		}

		if (supportPdf) {
			usageItem = new MeUsageItem(LibraryIssueInfo.this,
					ContentFormat2.PDF);
			pdfFile = BookFileStorage.ensurePdfDir(getIssueCode());
			pdfFiles = pdfFile.listFiles();
			if (pdfFiles != null) {

				if (pdfFile.exists() && (pdfFiles.length > 0)
						&& LibraryStorageManager.getInstance().getFolderSize(
								pdfFile) > 0L) {
					long temp = LibraryStorageManager.getInstance()
							.getFolderSize(pdfFile);
					totalFileSize[0] += temp;
					Date lastModifiedDate = new Date(pdfFile.lastModified());
					usageItem.setDatasizeMB(temp / (1024 * 1024));
					usageItem.setTxtSize(Formatter.formatFileSize(mContext,
							temp));
					usageItem.setModifiedDate(lastModifiedDate);
					mUsageItems.add(usageItem);

				} else {
					usageItem.setTxtSize("-");
				}
			} else {
				usageItem.setTxtSize("-");
			}

		}

		// Uses getContentType, so a Disney item never gets an audio entry even when its kind is
		// audio.
		if (getContentType() == ContentType.AUDIO) {
			File audioFile = null;
			File[] audioFiles = null;
			usageItem = new MeUsageItem(LibraryIssueInfo.this,
					ContentFormat2.Audio);

			audioFile = BookFileStorage.ensureAudioDir(getIssueCode());
			audioFiles = audioFile.listFiles();

			if (audioFiles != null) {
				if (audioFile.exists() && (audioFiles.length > 0)
						&& LibraryStorageManager.getInstance().getFolderSize(
								audioFile) > 0L) {
					long temp = LibraryStorageManager.getInstance()
							.getFolderSize(audioFile);
					totalFileSize[0] += temp;
					Date lastModifiedDate = new Date(audioFile.lastModified());
					usageItem.setDatasizeMB(temp / (1024 * 1024));
					usageItem.setTxtSize(Formatter.formatFileSize(mContext,
							temp));
					usageItem.setModifiedDate(lastModifiedDate);
					mUsageItems.add(usageItem);

				} else {
					usageItem.setTxtSize("-");
				}
			} else {
				usageItem.setTxtSize("-");
			}

		}

		return mUsageItems;
	}

	/**
	 * Uses a throwaway total, for callers that need only the entries.
	 */
	public List<MeUsageItem> toUsageStorageItem(Context mContext) {
		return toUsageStorageItem(mContext, new long[] { 0 });
	}

	/**
	 * Always labels the item "Audio" and uses the raw code rather than getIssueCode, so it fits
	 * items already passed through toFormatAudioBook. The title alone is the display title.
	 */
	public UserLibraryInfo toUserLibraryInfo() {

		UserLibraryInfo item = new UserLibraryInfo();
		item.setIssueCode(getCode());
		item.setAuthor(getAuthor());
		item.setNarrator(getNarrator());
		item.setDisplayTitleReader(getTitle());
		item.setCoverUrl(getCoverUrl());
		item.setIssueDate(getIssueDateWithoutParseISO());
		item.setItemType("Audio");
		item.setCurrentContentSize(getCurrentContentPercent());
		item.setPermissionLevel(this.permissionLevel);

		return item;
	}

	/**
	 * Reads the keys written by parseToJSONObject. Missing keys give "" for strings, 0 for ints
	 * and false for booleans, and every other field keeps its default, so a round trip drops
	 * dates, audio id and format flags.
	 */
	public LibraryIssueInfo(JSONObject object) {
		try {
			code = object.optString(KEY_CODE);
			title = object.optString(KEY_TITLE);
			smallTitle = object.optString(KEY_SMALLTITLE);
			kind = object.optInt(KEY_KIND);
			magazineCode = object.optString(KEY_MAGAZINECODE);
			magazineName = object.optString(KEY_MAGAZINENAME);
			permissionLevel = object.optInt(KEY_PERMISSIONLEVEL);
			coverImageUrl = object.optString(KEY_COVERIMAGEURI);
			isMatureContent = object.optBoolean(KEY_MATURE_CONTENT);
			isRtl = object.optBoolean(KEY_IS_RTL);
			author = object.optString(KEY_AUTHOR);
			isDisney = object.optBoolean(KEY_IS_DISNEY);

		} catch (Exception e) {

		}
	}

}
