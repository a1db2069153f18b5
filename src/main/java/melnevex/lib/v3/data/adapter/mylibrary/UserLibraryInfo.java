/*
 * Holds one title of a user's library as an ORMLite row keyed by issueCode. It is built from one
 * of three sources: a server library record, a MagazineIssueInfo with a sample flag, or a
 * LibraryItem. Each constructor copies the source fields and then derives magazineIssueType,
 * displayTitleReader and the format flags from the item type string, so itemType must be assigned
 * before those derived values. Every type check goes through getItemType, which treats a null type
 * as a book. An instance can save itself to or delete itself from a per-user database, and it can
 * report downloaded folder sizes per format.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import app.library.data.LibraryItem;
import app.support.TaggedLog;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryExpiredInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.PublisherInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemUserLibraryInfo;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ORMLite maps the annotated fields to this table. issueCode is the primary key, so saving an item
 * whose code already exists replaces that row, and compareTo orders items by the same key.
 */
@DatabaseTable(tableName = "UserLibraryInfo")
public class UserLibraryInfo extends MagazineIssueInfoReaderCore implements IssueInfo, Serializable, ReadableIssueInfo, PublisherInfo, Comparable<UserLibraryInfo> {
  public static final String DEFAULT_FORMAT_EPUB = "epub";
  public static final String DEFAULT_FORMAT_IXVAVEL = "ixvavel";
  public static final String DEFAULT_FORMAT_MP4 = "";
  public static final String DEFAULT_FORMAT_PDF = "pdf";
  public final static String TYPE_WRITER_BOOK = "WriterBook";
  public final static String TYPE_BOOK = "Book";
  public final static String TYPE_NOVEL = "Novel";
  public final static String TYPE_MAGAZINE = "Magazine";
  public final static String TYPE_NEWSPAPER = "Newspaper";
  public final static String TYPE_AUDIO = "Audio";
  public final static String TYPE_SKILLLANE = "Skilllane";
  public final static String TYPE_DISNEY = "Disney";
  public static final String TYPE_TK_HEADER_BOOK = "TYPE_TK_HEADER_BOOK";
  public static final String TYPE_TK_HEADER_MAGAZINE = "TYPE_TK_HEADER_MAGAZINE";
  public static final String TYPE_TK_HEADER_NEWSPAPER = "TYPE_TK_HEADER_NEWSPAPER";
  public static final String TYPE_TK_HEADER_AUDIOBOOKS = "TYPE_TK_HEADER_AUDIOBOOKS";
  public static final String dummyTimeStamp = "";
  /**
   * Primary key used by createOrUpdate and delete, the code passed to BookFileStorage when
   * locating downloaded folders, and the sort key in compareTo; compareTo throws a
   * NullPointerException if it is null.
   */
  @DatabaseField(id = true)
  private String issueCode;
  @DatabaseField
  private String magazineName;
  @DatabaseField
  private String name;
  @DatabaseField
  private int fileSize;
  @DatabaseField
  private int interactiveSize;
  /**
   * Not stored in the database
   */
  private boolean isViewFromDetailPage = false;
  private boolean isFromActionPoint = false;
  @DatabaseField
  private boolean isComplete;
  @DatabaseField
  private boolean isSample = false;
  /**
   * Set by comparing the source default format with the epub constant, but isEpubFormat() returns
   * isSupportEpub rather than this field.
   */
  @DatabaseField
  private boolean isEpubFormat = false;
  @DatabaseField
  private String author;
  /**
   * isInvert treats the value 1 as inverted reading; every other value, including the default 0,
   * reads as not inverted.
   */
  @DatabaseField
  private int readDirection = 0;
  @DatabaseField
  private boolean mustUpdateToServer = false;
  @DatabaseField
  private String timeStamp = "";
  @DatabaseField
  private String purchaseDate;
  @DatabaseField
  private boolean isRemove = false;
  /**
   * Starts at -404 and changes only through setOldContentRevision, whereas contentRevision is
   * overwritten by every constructor that takes a source.
   */
  @DatabaseField
  private int oldContentRevision = -404;
  @DatabaseField
  private int contentRevision = -404;
  @DatabaseField
  private String coverUrl;
  @DatabaseField
  private String coverPath;
  @DatabaseField
  private String magazineCode;
  @DatabaseField
  private String displayTitleReader;
  @DatabaseField
  private String issueDate = "";
  @DatabaseField
  private String recentReadDate = "";
  @DatabaseField
  private boolean isSupportEpub;
  @DatabaseField
  private boolean isSupportIxvavel;
  @DatabaseField
  private boolean isSupportPdf;
  @DatabaseField
  private String downloadQueueTimeStamp = "";
  @DatabaseField
  private int downloadQueueProgress = 0;
  /**
   * Stored as the int value of a DownloadQueueStatus; getDownloadQueueStatus maps it back to Queue
   * or Pause and treats any other value as None.
   */
  @DatabaseField
  private int downloadQueueStatus = DownloadQueueStatus.None.getValue();
  /**
   * Publisher id and name have no annotation, so they are not persisted and must be set again
   * through the PublisherInfo setters after loading.
   */
  private String mPublisherId;
  private String mPublisherName;
  @DatabaseField
  private String itemType;
  /**
   * -404 here means the source supplied no id, and getAudioBookID then parses issueCode instead.
   */
  @DatabaseField
  private int idFromServer = -404;
  /**
   * Numeric kind derived from itemType by the constructors: Book 1, Magazine 0, Newspaper 2, Audio
   * 3. Unmatched types fall back to 1. getKind returns the same value.
   */
  @DatabaseField
  private int magazineIssueType;
  @DatabaseField
  private boolean isMatureContent;
  @DatabaseField
  private boolean isALaCarte;
  @DatabaseField
  private boolean isBuffet;
  @DatabaseField
  private int permissionLevel;
  @DatabaseField
  private String hash;
  @DatabaseField
  private String bookSeriesName;
  @DatabaseField
  private String bookSeriesCode;
  @DatabaseField
  private String defaultFormat = DEFAULT_FORMAT_PDF;
  @DatabaseField
  private String narrator;
  @DatabaseField
  private int duration;
  @DatabaseField
  private int bookSeriesOrder;
  @DatabaseField
  private String instructor;
  @DatabaseField
  private String path;
  @DatabaseField
  private boolean expired;
  /**
   * Remaining time split into units, copied from the server expire info; when the record has no
   * expire info, all of these stay 0 and expireDate stays empty.
   */
  @DatabaseField
  private int daysToExpired;
  @DatabaseField
  private int hoursToExpired;
  @DatabaseField
  private int minutesToExpired;
  @DatabaseField
  private int secondsToExpired;
  @DatabaseField
  private int millisecondsToExpired;
  @DatabaseField
  private String dueDate = "";
  @DatabaseField
  private String loanDate = "";
  @DatabaseField
  private String itemCode;
  @DatabaseField
  private boolean isReadNow;
  /**
   * Stored as a ContentFormat2 code so ORMLite can persist it as an int; getActiveFormat decodes
   * it with fromCode.
   */
  @DatabaseField
  private int activeFormat = ContentFormat2.NONE.getCode();
  @DatabaseField
  private String expireDate = "";
  /**
   * In-memory label set only by setTkHeaderLibrarySection, which also overwrites itemType.
   */
  private String mHeaderLibrarySection = null;



  /****************************************************************************************************
    Constructor
  ****************************************************************************************************/
  public UserLibraryInfo() {

  }

  /**
   * Builds a row from a server library record, copying its fields one by one and then deriving the
   * type-dependent values from itemType.
   */
  public UserLibraryInfo(GetMagazineLibraryInfo getMagazineLibraryInfo) {
    name = getMagazineLibraryInfo.getName();
    magazineName = getMagazineLibraryInfo.getDisplayName();
    issueCode = getMagazineLibraryInfo.getCode();
    isRemove = getMagazineLibraryInfo.isRemove();
    purchaseDate = getMagazineLibraryInfo.getPurchaseDate();
    issueDate = getMagazineLibraryInfo.getIssueDate();
    contentRevision = getMagazineLibraryInfo.getContentRevision();
    coverUrl = getMagazineLibraryInfo.getCoverUrl();
    isALaCarte = getMagazineLibraryInfo.isALaCarte();
    isBuffet = getMagazineLibraryInfo.isBuffet();
    permissionLevel = getMagazineLibraryInfo.getPermissionLevel();

    // itemType must be set before the isXType checks further down, because they all read it
    // through getItemType.
    itemType = getMagazineLibraryInfo.getItemType();
    hash = getMagazineLibraryInfo.getHash();
    bookSeriesName = getMagazineLibraryInfo.getBookSeriesName();
    bookSeriesCode = getMagazineLibraryInfo.getBookSeriesCode();
    author = getMagazineLibraryInfo.getAuthor();
    readDirection = getMagazineLibraryInfo.getReadDirection();

    narrator = getMagazineLibraryInfo.getNarrator();
    duration = getMagazineLibraryInfo.getDuration();
    bookSeriesCode = getMagazineLibraryInfo.getBookSeriesCode();
    bookSeriesName = getMagazineLibraryInfo.getBookSeriesName();
    bookSeriesOrder = getMagazineLibraryInfo.getBookSeriesOrder();
    isMatureContent = getMagazineLibraryInfo.isMatureContent();
    instructor = getMagazineLibraryInfo.getInstructor();
    path = getMagazineLibraryInfo.getPath();
    expired = getMagazineLibraryInfo.isExpired();

    // Expiry data is optional; without it the expireDate default stays in place, so
    // shouldWarningExpired returns false.
    if (getMagazineLibraryInfo.getExpireInfo() != null) {
      GetMagazineLibraryExpiredInfo getMagazineLibraryExpiredInfo = getMagazineLibraryInfo.getExpireInfo();
      expireDate = getMagazineLibraryExpiredInfo.getExpireDate();
      daysToExpired = getMagazineLibraryExpiredInfo.getDays();
      hoursToExpired = getMagazineLibraryExpiredInfo.getHours();
      minutesToExpired = getMagazineLibraryExpiredInfo.getMinutes();
      secondsToExpired = getMagazineLibraryExpiredInfo.getSeconds();
      millisecondsToExpired = getMagazineLibraryExpiredInfo.getMilliseconds();
    }

    // A record without content formats supports none, so isMultiSupportFormat is false and the
    // per-format size scan finds nothing.
    if (getMagazineLibraryInfo.getContentFormats() == null) {
      isSupportEpub = false;
      isSupportIxvavel = false;
      isSupportPdf = false;
    } else {
      isSupportEpub = getMagazineLibraryInfo.getContentFormats().isSupportsEpub();
      isSupportIxvavel = getMagazineLibraryInfo.getContentFormats().isSupportsIxvavel();
      isSupportPdf = getMagazineLibraryInfo.getContentFormats().isSupportsPdf();
    }
    idFromServer = getMagazineLibraryInfo.getId();
    // With no head code, the display name becomes the group key used by canHaveGroup and
    // getGroupName.
    if (getMagazineLibraryInfo.getHeadCode() != null) {
      magazineCode = getMagazineLibraryInfo.getHeadCode();
    } else {
      magazineCode = getMagazineLibraryInfo.getDisplayName();
    }
    defaultFormat = getMagazineLibraryInfo.getDefaultFormat();
    isEpubFormat = TextUtils.equals(getMagazineLibraryInfo.getDefaultFormat(), DEFAULT_FORMAT_EPUB);
    displayTitleReader = getMagazineLibraryInfo.getDisplayName();

    // Magazines and newspapers get the issue name appended, e.g. display name "Weekly" and name
    // "No. 12" give "Weekly | No. 12"; other types keep the display name alone.
    if (isMagazineType() || isNewsPaperType()) {
      displayTitleReader += " | " + getMagazineLibraryInfo.getName();
    }

    // The first matching check wins. Novel and WriterBook have no branch of their own, so they
    // fall through to the final else and get 1, the same as Book.
    if (isBookType()) magazineIssueType = 1;
    else if (isMagazineType()) magazineIssueType = 0;
    else if (isNewsPaperType()) magazineIssueType = 2;
    else if (isAudioType()) magazineIssueType = 3;
    else if (isDisney()) magazineIssueType = 5;
    else if (isSkilllane()) magazineIssueType = 8;
    else magazineIssueType = 1;

    // A server record is never a sample and starts without cover path or completion, whatever the
    // row held before it is saved.
    isSample = false;
    coverPath = "";
    isComplete = false;
  }

  /**
   * Builds a row from an issue description; isSample decides whether the item is forced to the
   * book type.
   */
  public UserLibraryInfo(MagazineIssueInfo issueInfo, boolean isSample) {
    name = issueInfo.getName();
    magazineName = issueInfo.getMagazineName();
    issueCode = issueInfo.getIssueCode();
    author = issueInfo.getAuthor();
    magazineCode = issueInfo.getHeadCode();
    displayTitleReader = issueInfo.getDisplayTitleReader();
    this.isSample = isSample;

    // Only the first matching format is recorded, so an issue that reports both epub and pdf ends
    // up with just isSupportEpub set and the epub active format.
    if (issueInfo.isEpubFormat()) {
      defaultFormat = DEFAULT_FORMAT_EPUB;
      setActiveFormat(ContentFormat2.Epub);
      isSupportEpub = true;
    } else if (issueInfo.isIxvavelFormat()) {
      defaultFormat = DEFAULT_FORMAT_IXVAVEL;
      setActiveFormat(ContentFormat2.IXVAVEL);
      isSupportIxvavel = true;
    } else if (issueInfo.isPDFFormat()) {
      defaultFormat = DEFAULT_FORMAT_PDF;
      setActiveFormat(ContentFormat2.PDF);
      isSupportPdf = true;
    } else {
      // default
      defaultFormat = DEFAULT_FORMAT_PDF;
      // With no recognised format the default string is still pdf, but no support flag is set, so
      // getSupportFormats returns an empty list.
      setActiveFormat(ContentFormat2.NONE);
    }

    isEpubFormat = issueInfo.isEpubFormat();
    isRemove = issueInfo.isRemove();
    // Both dates are stamped with the current date instead of being copied from the issue, so
    // getIssuePublishDate reflects when this object was built.
    purchaseDate = DisplayUtils.getCurrentDateString();
    issueDate = DisplayUtils.getCurrentDateString();
    contentRevision = issueInfo.getContentRevision();
    coverUrl = issueInfo.getCoverUrl();
    coverPath = "";
    isComplete = issueInfo.isCompleteInfo();

    // Samples are always treated as books, whatever kind the issue reports.
    if (isSample) {
      itemType = TYPE_BOOK;
      magazineIssueType = 1;
    } else {
      // Only kinds 0 and 1 map to their own type names; every other kind, for example 3, becomes
      // Newspaper while magazineIssueType keeps the original number.
      itemType = (issueInfo.getMagazineIssueType() == 0 ?
          TYPE_MAGAZINE : (issueInfo.getMagazineIssueType() == 1 ? TYPE_BOOK : TYPE_NEWSPAPER));
      magazineIssueType = issueInfo.getMagazineIssueType();
    }

    readDirection = issueInfo.getReadDirection();
    isMatureContent = false;
  }

  /**
   * Builds a row from a LibraryItem. This constructor sets no format support flags, expiry fields,
   * path or instructor, so isEpubFormat, isPDFFormat and isIxvavelFormat stay false until their
   * setters are called.
   */
  public UserLibraryInfo(LibraryItem libraryItem) {
    name = libraryItem.getName();
    magazineName = libraryItem.getDisplayName();
    issueCode = libraryItem.getCode();
    isRemove = libraryItem.isRemove();
    purchaseDate = libraryItem.getPurchaseDate();
    issueDate = libraryItem.getIssueDate();
    contentRevision = libraryItem.getContentRevision();
    coverUrl = libraryItem.getCoverUrl();
    coverPath = "";
    isComplete = false;

    itemType = libraryItem.getItemType();
    hash = libraryItem.getHash();
    bookSeriesName = libraryItem.getBookSeriesName();
    bookSeriesCode = libraryItem.getBookSeriesCode();
    author = libraryItem.getAuthor();
    readDirection = libraryItem.getReadDirection();

    narrator = libraryItem.getNarrator();
    duration = libraryItem.getDuration();
    bookSeriesCode = libraryItem.getBookSeriesCode();
    bookSeriesName = libraryItem.getBookSeriesName();
    bookSeriesOrder = libraryItem.getBookSeriesOrder();
    isMatureContent = libraryItem.isMatureContent();

    itemCode = libraryItem.getItemCode();
    dueDate = libraryItem.getDueDate();
    loanDate = libraryItem.getLoanDate();
    isReadNow = libraryItem.isReadNow();

    defaultFormat = libraryItem.getDefaultFormat();

    if (libraryItem.getHeadCode() != null) {
      magazineCode = libraryItem.getHeadCode();
    } else {
      magazineCode = libraryItem.getDisplayName();
    }

    // This chain has one branch fewer than the chain in the server-record constructor, so the type
    // that maps to 5 there falls to 1 here.
    if (isBookType()) magazineIssueType = 1;
    else if (isMagazineType()) magazineIssueType = 0;
    else if (isNewsPaperType()) magazineIssueType = 2;
    else if (isAudioType()) magazineIssueType = 3;
    else if (isSkilllane()) magazineIssueType = 8;
    else magazineIssueType = 1;

    displayTitleReader = libraryItem.getDisplayName();

    // Reads the magazineIssueType computed just above, so this test must come after that chain;
    // kinds 0 and 2 get " | " plus the issue name appended.
    if (getMagazineIssueType() == 0 || getMagazineIssueType() == 2) {
      displayTitleReader += " | " + libraryItem.getName();
    }

    idFromServer = libraryItem.getId();
    isSample = false;
    // Only the stored flag is derived from defaultFormat; isSupportEpub stays false here.
    isEpubFormat = TextUtils.equals(libraryItem.getDefaultFormat(), DEFAULT_FORMAT_EPUB);
  }

  /****************************************************************************************************
   Public Method
   ****************************************************************************************************/
  @Override
  public JSONObject parseToJson() {
    // Serialises a subset of the fields. Putting a null value into an org.json JSONObject removes
    // the key, so null fields such as author or hash are simply absent from the output.
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("", dueDate);
      jsonObject.put("isReadNow", isReadNow);
      jsonObject.put("Code", issueCode);
      jsonObject.put("MagazineName", magazineName);
      jsonObject.put("MagazineType", magazineIssueType);
      jsonObject.put("IssueName", name);
      jsonObject.put("HeadCode", magazineCode);
      jsonObject.put("CoverUrl", coverUrl);
      jsonObject.put("CoverPath", "");
      jsonObject.put("Author", author);
      jsonObject.put("PageCount", 0);
      jsonObject.put("Revision", contentRevision);
      // The SupportedMediaFormats array exists only when epub is supported; for other items the
      // key is left out entirely rather than sent empty.
      if (isEpubFormat()) {
        JSONArray jSONArray = new JSONArray();
        jSONArray.put("3");
        jsonObject.put("SupportedMediaFormats", jSONArray);
      }
      jsonObject.put("Hash", hash);
      jsonObject.put("IsSample", isSample);
      jsonObject.put("HasSingleCoverPage", "");
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return jsonObject;
  }

  /**
   * Convenience overload that supplies a throwaway one-element accumulator and discards the total
   * size.
   */
  public List<UsageItemUserLibraryInfo> toUsageStorageItem(Context context) {
    long[] datasize = new long[]{0};
    return toUsageStorageItem(context, datasize);
  }

  /**
   * datasize is an out-parameter: the size of each non-empty folder found is added to datasize[0],
   * so a caller can pass the same array for many items to sum total usage.
   */
  public List<UsageItemUserLibraryInfo> toUsageStorageItem(Context context, long[] datasize) {
    List<UsageItemUserLibraryInfo> result = new ArrayList<>();

    if (isEpubFormat()) {
      UsageItemUserLibraryInfo epubItem = new UsageItemUserLibraryInfo(this, ContentFormat2.Epub);

      File folder = BookFileStorage.getEpubDir(getIssueCode(), false);
      File[] folderList = folder.listFiles();
      boolean exists = folder.exists();

      // File.listFiles returns null when the path is not a readable directory, so the null check
      // must come before the length test; the size check excludes folders whose entries total zero
      // bytes.
      if (exists && folderList != null && folderList.length > 0 && LibraryStorageManager.getInstance().getFolderSize(folder) > 0) {
        long epubSize = LibraryStorageManager.getInstance().getFolderSize(folder);
        datasize[0] += epubSize;
        Date date = new Date(folder.lastModified());
        // Integer division truncates, so 3,145,728 bytes gives 3 MB and anything under 1,048,576
        // bytes gives 0, while the size text is formatted from the exact byte count.
        epubItem.setDatasizeMB(epubSize / 1024 / 1024);
        epubItem.setSizeText(Formatter.formatFileSize(context, epubSize));
        epubItem.setModifiedDate(date);
        result.add(epubItem);
      } else {
        // The placeholder item is never added to the result, so only formats with data on disk
        // appear in the list.
        epubItem.setSizeText("-");
      }
    }

    if (isIxvavelFormat()) {
      UsageItemUserLibraryInfo ixvavelItem = new UsageItemUserLibraryInfo(this, ContentFormat2.IXVAVEL);

      File folder = BookFileStorage.getIxvavelDir(getIssueCode(), false);
      File[] folderList = folder.listFiles();
      boolean exists = folder.exists();

      if (exists && folderList != null && folderList.length > 0 && LibraryStorageManager.getInstance().getFolderSize(folder) > 0) {
        long ixvavelSize = LibraryStorageManager.getInstance().getFolderSize(folder);
        datasize[0] += ixvavelSize;
        Date date = new Date(folder.lastModified());
        ixvavelItem.setDatasizeMB(ixvavelSize / 1024 / 1024);
        ixvavelItem.setSizeText(Formatter.formatFileSize(context, ixvavelSize));
        ixvavelItem.setModifiedDate(date);
        result.add(ixvavelItem);
      } else {
        ixvavelItem.setSizeText("-");
      }
    }

    if (isPDFFormat()) {
      UsageItemUserLibraryInfo pdfItem = new UsageItemUserLibraryInfo(this, ContentFormat2.PDF);

      File folder = BookFileStorage.getPdfDir(getIssueCode(), false);
      File[] folderList = folder.listFiles();
      boolean exists = folder.exists();

      if (exists && folderList != null && folderList.length > 0 && LibraryStorageManager.getInstance().getFolderSize(folder) > 0) {
        long pdfSize = LibraryStorageManager.getInstance().getFolderSize(folder);
        datasize[0] += pdfSize;
        Date date = new Date(folder.lastModified());
        pdfItem.setDatasizeMB(pdfSize / 1024 / 1024);
        pdfItem.setSizeText(Formatter.formatFileSize(context, pdfSize));
        pdfItem.setModifiedDate(date);
        result.add(pdfItem);
      } else {
        pdfItem.setSizeText("-");
      }
    }

    // Audio is chosen by item type rather than by a support flag, so an audio item can add this
    // entry as well as any format entries.
    if (isAudioType()) {
      UsageItemUserLibraryInfo audioItem = new UsageItemUserLibraryInfo(this, ContentFormat2.Audio);

      File folder = BookFileStorage.getAudioDir(getIssueCode(), false);
      File[] folderList = folder.listFiles();
      boolean exists = folder.exists();

      if (exists && folderList != null && folderList.length > 0 && LibraryStorageManager.getInstance().getFolderSize(folder) > 0) {
        long pdfSize = LibraryStorageManager.getInstance().getFolderSize(folder);
        datasize[0] += pdfSize;
        Date date = new Date(folder.lastModified());
        audioItem.setDatasizeMB(pdfSize / 1024 / 1024);
        audioItem.setSizeText(Formatter.formatFileSize(context, pdfSize));
        audioItem.setModifiedDate(date);
        result.add(audioItem);
      } else {
        audioItem.setSizeText("-");
      }
    }

    return result;
  }

  /**
   * Returns null for every non-audio item, so callers must check the result.
   */
  public LibraryAudioInfo toAudioRetrieveLibraryInfo() {
    if (!isAudioType()) {
      return null;
    }
    return new LibraryAudioInfo(this);
  }

  /**
   * Uses the database for this user, so the same issueCode can have separate rows for different
   * users.
   */
  public boolean saveToDatabase(Context context, String userId) {

    OrmUserLibraryDatabaseManager ormUserLibraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, userId);

    boolean result = false;

    try {

      // createOrUpdate inserts or replaces by issueCode; the method returns true only when a row
      // was written and false if the DAO throws.
      Dao.CreateOrUpdateStatus status = ormUserLibraryDatabaseManager.getHelper()
          .getUserLibraryInfoDao().createOrUpdate(this);

      if (status.isCreated() || status.isUpdated()) {
        result = true;
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return result;
  }

  /**
   * Deletes by the primary key; this object only needs a matching issueCode.
   */
  public boolean deleteFromDatabase(Context context, String userId) {

    OrmUserLibraryDatabaseManager ormUserLibraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, userId);
    boolean result = false;

    try {
      // Success means exactly one row was removed; a missing row gives 0 and returns false.
      if (ormUserLibraryDatabaseManager.getHelper().getUserLibraryInfoDao().delete(this) == 1) {
        result = true;
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return result;
  }

  /**
   * Only items with more than one supported format lose their active format; single-format items
   * keep theirs.
   */
  public void clearFormatOnDeleteFromLibrary() {
    if (isMultiSupportFormat()) setActiveFormat(ContentFormat2.NONE);
  }

  /****************************************************************************************************
   Magic Getter
   ****************************************************************************************************/


  public int getAudioBookID() {
    // For audio items, a missing server id (-404) means issueCode is parsed as the number, so
    // "1234" gives 1234 and a non-numeric code throws NumberFormatException. Non-audio items
    // always get -404.
    int audioID = -404;
    if (getItemType().equalsIgnoreCase(TYPE_AUDIO)) {
      if (getIdFromServer() == -404) {
        audioID = Integer.parseInt(issueCode);
      } else {
        audioID = getIdFromServer();
      }
    }
    return audioID;
  }

  @Override
  public String getIssueCode() {
    return issueCode;
  }


  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getTitle() {
    return magazineName;
  }

  @Override
  public String getMagazineName() {
    return magazineName;
  }

  public String getPurchaseDate() {
    return purchaseDate;
  }

  public int getOldContentRevision() {
    return oldContentRevision;
  }

  public int getContentRevision() {
    return contentRevision;
  }

  @Override
  public String getCoverUrl() {
    return coverUrl;
  }

  public String getCoverPath() {
    return "";
  }

  @Override
  public String getMagazineCode() {
    // Falls back to the reader title, so the result is null only when both fields are null.
    return magazineCode == null ? displayTitleReader : magazineCode;
  }

  public boolean isRemove() {
    return isRemove;
  }

  @Override
  public boolean isEpubFormat() {
    // Reports the support flag rather than the stored isEpubFormat field, so it answers whether
    // epub is available.
    return isSupportEpub;
  }

  @Override
  public boolean isSample() {
    return isSample;
  }

  public String getTimeStamp() {
    return timeStamp;
  }

  @Override
  public String getAuthor() {
    return author == null ? "" : author;
  }

  public int getReadDirection() {
    return readDirection;
  }

  public boolean isComplete() {
    return isComplete;
  }

  public String getRecentReadDate() {
    // A null value loaded from the database is replaced with an empty string and written back, so
    // isReaded can compare without a null check.
    if (recentReadDate == null) {
      recentReadDate = "";
    }
    return recentReadDate;
  }

  public String getDownloadQueueTimeStamp() {
    return downloadQueueTimeStamp;
  }

  public int getDownloadQueueProgress() {
    return downloadQueueProgress;
  }

  @Override
  public int getMagazineIssueType() {
    return magazineIssueType;
  }

  @Override
  public int getPermissionLevel() {
    return permissionLevel;
  }

  public boolean isBuffet() {
    return isBuffet;
  }

  public boolean isALaCarte() {
    return isALaCarte;
  }

  public String getItemType() {
    // A missing type counts as Book, so every isXType check and the magazineIssueType chains treat
    // an untyped row as a book.
    return itemType == null ? TYPE_BOOK : itemType;
  }

  public int getIdFromServer() {
    return idFromServer;
  }

  @Override
  public String getDisplayTitleReader() {
    // Falls back to magazineName through getTitle when no reader title was set.
    if (displayTitleReader != null) {
      return displayTitleReader;
    } else {
      return getTitle();
    }
  }

  @Override
  public ContentType getContentType() {
    // Checks run in this order and the first match wins; Novel maps to BOOK alongside Book, and
    // WriterBook or unrecognised types reach the final MAGAZINE return.
    if (isMagazineType()) {
      return ContentType.MAGAZINE;
    } else if (isBookType() || isNovel()) {
      return ContentType.BOOK;
    } else if (isNewsPaperType()) {
      return ContentType.NEWSPAPER;
    } else if (isAudioType()) {
      return ContentType.AUDIO;
    } else if (isSkilllane()) {
      return ContentType.SKILLLANE;
    } else if (isDisney()) {
      return ContentType.DISNEYBOOK;
    } else if (getItemType().equalsIgnoreCase("")) {
      return ContentType.NONE;
    }

    return ContentType.MAGAZINE;
  }

  public String getBookSeriesCode() {
    return bookSeriesCode;
  }

  public String getBookSeriesName() {
    return bookSeriesName == null ? "" : bookSeriesName;
  }

  public String getDefaultFormat() {
    return defaultFormat;
  }

  public String getNarrator() {
    return narrator == null ? "" : narrator;
  }

  public String getInstructor() {
    return instructor == null ? "" : instructor;
  }

  public boolean isWriterBookType() {
    return getItemType().equalsIgnoreCase(TYPE_WRITER_BOOK);
  }

  public boolean isNovel() {
    return getItemType().equalsIgnoreCase(TYPE_NOVEL);
  }

  public boolean isAudioType() {
    return getItemType().equalsIgnoreCase(TYPE_AUDIO);
  }

  public boolean isBookType() {
    return getItemType().equalsIgnoreCase(TYPE_BOOK);
  }

  @Override
  public boolean isDisney() {
    return getItemType().equalsIgnoreCase(TYPE_DISNEY);
  }

  public boolean isSkilllane() {
    return getItemType().equalsIgnoreCase(TYPE_SKILLLANE);
  }

  public boolean isNewsPaperType() {
    return getItemType().equalsIgnoreCase(TYPE_NEWSPAPER);
  }

  public boolean isMagazineType() {
    return getItemType().equalsIgnoreCase(TYPE_MAGAZINE);
  }

  public String getIssueDate() {
    return issueDate;
  }

  @Override
  public boolean isViewFromDetailPage() {
    return isViewFromDetailPage;
  }

  @Override
  public boolean isFromActionPoint() {
    TaggedLog.debug("", "" + isFromActionPoint);
    return isFromActionPoint;
  }

  public boolean isMatureContent() {
    return isMatureContent;
  }

  public String getPath() {
    return path;
  }

  public boolean isExpired() {
    return this.expired;
  }

  /**
   * An item counts as read as soon as any recent-read date has been stored.
   */
  public boolean isReaded() {
    return !getRecentReadDate().equalsIgnoreCase("");
  }

  public boolean haveBookSeriesName() {
    // getBookSeriesName replaces null with an empty string, so only the type test decides the
    // result here.
    if ((isBookType() || isAudioType() || isWriterBookType()) && getBookSeriesName() != null) {
      return true;
    }

    return false;
  }

  /**
   * Books group by series code. The magazine and newspaper test uses case-sensitive equals, unlike
   * the isXType checks, so a lowercase "magazine" passes isMagazineType but cannot group.
   */
  public boolean canHaveGroup() {
    if (isBookType()) {
      return getBookSeriesCode() == null ? false : true;
    } else if (getItemType().equals(TYPE_MAGAZINE) || getItemType().equals(TYPE_NEWSPAPER)) {
      return getMagazineCode() == null ? false : true;
    }

    return false;
  }

  /**
   * Returns the raw bookSeriesName or magazineCode fields, not their getters, so the result can be
   * null for a groupable item.
   */
  public String getGroupName() {
    if (canHaveGroup()) {
      if (haveBookSeriesName()) {
        return bookSeriesName;
      } else {
        return magazineCode;
      }
    }
    return "";
  }

  /**
   * Audio never counts as multi-format; for others, e.g. PDF plus epub support gives a list of two
   * and returns true.
   */
  public boolean isMultiSupportFormat() {
    if (isAudioType()) return false;

    Collection<? extends ContentFormat2> supportFormats = UserLibraryInfo.this.getSupportFormats(UserLibraryInfo.this);
    return supportFormats.size() > 1;
  }

  /**
   * Remaining time in the largest non-zero unit, e.g. "30 day", "5 hour" or "4 min".
   */
  public String getDisplayStringToExpired(Context context) {
    // Only unexpired items that pass the type check get text. The largest unit above zero is used:
    // days 0 and hours 5 gives "5" plus the hour word, and all three at zero gives an empty
    // string.
    if (!isExpired() && isSkilllane()) {
      if (daysToExpired > 0) return buildExpiredDisplay(daysToExpired, context.getString(AppResources.StringIds.expire_day));
      if (hoursToExpired > 0) return buildExpiredDisplay(hoursToExpired, context.getString(AppResources.StringIds.expire_hour));
      if (minutesToExpired > 0) return buildExpiredDisplay(minutesToExpired, context.getString(AppResources.StringIds.expire_minute));
    }
    return "";
  }

  public boolean shouldWarningExpired() {
    // With days at 0 and hours 5, this returns true as long as an expire date is stored; items
    // without expiry info never warn because expireDate stays empty.
    return daysToExpired <= 3 && !TextUtils.isEmpty(expireDate) && !isExpired();
  }

  private String buildExpiredDisplay(int time, String word) {
    String text = time + " " + word;
    if (time == 1 && "".equalsIgnoreCase(word.substring(word.length() - 1))) {
      text = StringUtils.chop(text);
    }
    return text;
  }

  @Override
  public ContentFormat2 getActiveFormat() {
    // Converts the stored int code back through ContentFormat2.fromCode.
    return ContentFormat2.fromCode(activeFormat);
  }

  public void setActiveFormat(ContentFormat2 format) {
    activeFormat = format.getCode();
  }

  public String getTkDueDate() {
    return dueDate;
  }

  public String getTkLoanDate() {
    return loanDate;
  }


  public String getTkHeaderLibrarySection() {
    return mHeaderLibrarySection;
  }

  public boolean getTkIsReadNow() {
    return isReadNow;
  }

  public String getTkItemCode() {
    return itemCode;
  }

  public int getDuration() {
    return duration;
  }

  public int getBookSeriesOrder() {
    return bookSeriesOrder;
  }



  public void setIssueCode(String code) {
    issueCode = code;
  }

  public void setComplete(boolean complete) {
    isComplete = complete;
  }

  @Override
  public boolean isInvert() {
    // Only the value 1 inverts; the default 0 and any other value read as not inverted.
    return readDirection == 1;
  }

  public void setMagazineName(String magazineName) {
    this.magazineName = magazineName;
  }

  public void setPurchaseDate(String purchaseDate) {
    this.purchaseDate = purchaseDate;
  }

  public void setIssueDate(String issueDate) {
    this.issueDate = issueDate;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setContentRevision(int contentRevision) {
    this.contentRevision = contentRevision;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public void setCoverPath() {
  }

  public void setMagazineCode(String magazineCode) {
    this.magazineCode = magazineCode;
  }

  public void setRemove(boolean remove) {
    isRemove = remove;
  }

  public void setSample(boolean sample) {
    isSample = sample;
  }

  public void setMustUpdateToServer(boolean mustUpdateToServer) {
    this.mustUpdateToServer = mustUpdateToServer;
  }

  public void setSupportEpub(boolean supportEpub) {
    isSupportEpub = supportEpub;
  }

  public void setSupportIxvavel(boolean supportIxvavel) {
    isSupportIxvavel = supportIxvavel;
  }

  public void setSupportPdf(boolean supportPdf) {
    isSupportPdf = supportPdf;
  }

  public void setTimestamp(String datetime) {
    this.timeStamp = datetime;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public void setDownloadQueueTimeStamp(String downloadQueueTimeStamp) {
    this.downloadQueueTimeStamp = downloadQueueTimeStamp;
  }

  public void setDownloadQueueProgress(int downloadQueueProgress) {
    this.downloadQueueProgress = downloadQueueProgress;
  }

  /**
   * Only Queue and Pause are recognised; any other stored int, including one for a status added
   * later, reads back as None.
   */
  public DownloadQueueStatus getDownloadQueueStatus() {
    DownloadQueueStatus returnValue = DownloadQueueStatus.None;

    if (downloadQueueStatus == DownloadQueueStatus.Queue.getValue()) {
      returnValue = DownloadQueueStatus.Queue;
    } else if (downloadQueueStatus == DownloadQueueStatus.Pause.getValue()) {
      returnValue = DownloadQueueStatus.Pause;
    } else {
      returnValue = DownloadQueueStatus.None;
    }

    return returnValue;
  }

  public void setDownloadQueueStatus(DownloadQueueStatus downloadQueueStatus) {
    this.downloadQueueStatus = downloadQueueStatus.getValue();
  }

  public void setOldContentRevision(int oldContentRevision) {
    this.oldContentRevision = oldContentRevision;
  }

  public void setRecentReadDate(String recentReadDate) {
    this.recentReadDate = recentReadDate;
  }

  public void setIsMatureContent(boolean isMatureContent) {
    this.isMatureContent = isMatureContent;
  }

  public void setPermissionLevel(int permissionLevel) {
    this.permissionLevel = permissionLevel;
  }

  public void setItemType(String itemType) {
    this.itemType = itemType;
  }

  public void setMagazineIssueType(int magazineIssueType) {
    this.magazineIssueType = magazineIssueType;
  }

  public void setIsALaCarte(boolean aLaCarte) {
    isALaCarte = aLaCarte;
  }

  public void setIsBuffet(boolean buffet) {
    isBuffet = buffet;
  }

  public void setDisplayTitleReader(String displayTitleReader) {
    this.displayTitleReader = displayTitleReader;
  }

  public void setIsViewFromDetailPage(boolean isViewFromDetailPage) {
    this.isViewFromDetailPage = isViewFromDetailPage;
  }

  @Override
  public void setIsFromActionPoint(boolean isFromActionPoint) {
    TaggedLog.debug("", "" + isFromActionPoint);
    this.isFromActionPoint = isFromActionPoint;
  }

  public void setNarrator(String narrator) {
    this.narrator = narrator;
  }

  public void setBookSeriesCode(String bookSeriesCode) {
    this.bookSeriesCode = bookSeriesCode;
  }

  public void setBookSeriesName(String bookSeriesName) {
    this.bookSeriesName = bookSeriesName;
  }

  public void setInstructor(String instructor) {
    this.instructor = instructor;
  }

  public void setReadDirection(int readDirection) {
    this.readDirection = readDirection;
  }

  public void setTkHeaderLibrarySection(String type) {
    // Overwrites itemType with "header", which matches none of the type constants, so every
    // isXType check returns false for this item afterwards.
    this.itemType = "header";
    this.mHeaderLibrarySection = type;
  }

  public void setTkItemCode(String itemCode) {
    this.itemCode = itemCode;
  }

  @Override
  public void setPublisherId(String publisherId) {
    this.mPublisherId = publisherId;
  }

  @Override
  public String getPublisherId() {
    return mPublisherId;
  }

  @Override
  public void setPublisherName(String publisherName) {
    this.mPublisherName = publisherName;
  }

  @Override
  public String getPublisherName() {
    return mPublisherName;
  }

  @Override
  public boolean isBeBuffet() {
    // Derived only from isALaCarte, independent of the stored isBuffet flag.
    return !isALaCarte;
  }

  @Override
  public int getKind() {
    // Returns the same numeric kind the constructors derive from itemType.
    return magazineIssueType;
  }

  @Override
  public Date getIssuePublishDate() {
    // Parsed from the stored string on each call; the Date is not cached.
    return DateUtils2.parseDate(issueDate);
  }

  @Override
  public Date getIssueAddedToLibraryDate() {
    return DateUtils2.parseDate(purchaseDate);
  }

  @Override
  public boolean isPDFFormat() {
    return isSupportPdf;
  }

  @Override
  public boolean isIxvavelFormat() {
    return isSupportIxvavel;
  }


  /**
   * Builds the list in the fixed order PDF, Epub, IXVAVEL from the support flags; a null argument
   * gives an empty list.
   */
  private Collection<? extends ContentFormat2> getSupportFormats(UserLibraryInfo userLibraryInfo) {
    List<ContentFormat2> supportFormats = new ArrayList<>();
    if (userLibraryInfo != null) {
      if (userLibraryInfo.isPDFFormat()) {
        supportFormats.add(ContentFormat2.PDF);
      }
      if (userLibraryInfo.isEpubFormat()) {
        supportFormats.add(ContentFormat2.Epub);
      }
      if (userLibraryInfo.isIxvavelFormat()) {
        supportFormats.add(ContentFormat2.IXVAVEL);
      }
    }
    return supportFormats;
  }

  @Override
  public int compareTo(@NonNull UserLibraryInfo o) {
    // Lexicographic string order, so "123" sorts before "45"; a null issueCode on either side
    // throws NullPointerException.
    return issueCode.compareTo(o.getIssueCode());
  }
}
