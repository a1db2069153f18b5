/*
 * Holds one catalogue issue (magazine, book, newspaper and other kinds) in a form that can be
 * stored as an ORMLite table row, passed between Android components as a Parcel, and built from or
 * written back to server JSON. The JSON constructor and parseToJson use the same key names, so an
 * object written by parseToJson can be read back by the JSON constructor. The supported-format
 * list and the price list are not database columns; their string forms are, and
 * parseStringListSupportToList and parsePriceListToObject rebuild the in-memory forms after a row
 * is loaded. The format checks (isEpubFormat, isPDFFormat, getActiveFormat) all derive from that
 * format list and feed the reader interfaces.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.support.TaggedLog;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.database.OrmLib;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.PriceInfoParser;
import melnevex.lib.download.JsonConvertException;
import melnevex.lib.download.JsonConverter;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "MagazineIssueInfo")
public class MagazineIssueInfo extends MagazineIssueInfoReaderCore implements Parcelable, IssueInfo, Serializable, ReadableIssueInfo {
    // Write Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match this write order exactly, because
        // Parcel values carry no names; inserting or moving a line here without the same change
        // there shifts every later field.
        dest.writeParcelable(_bm, flags);
        dest.writeInt(this._parentPackCount);
        dest.writeString(this._dueDate);
        dest.writeString(this._magazineIssueCode);
        dest.writeInt(this._magazineType);
        dest.writeString(this._printListPriceCurrency);
        dest.writeInt(this._sortIndex);
        dest.writeString(this._summary);
        dest.writeString(this._hashCode);
        dest.writeInt(this._platform);
        dest.writeInt(this._revision);
        dest.writeString(this._publisher);
        dest.writeString(this._printLength);
        dest.writeString(this._category);
        dest.writeDouble(this._printPriceList);
        dest.writeInt(this._pageCount);
        dest.writeString(this._parentCode);
        dest.writeString(this._priceExpireText);
        dest.writeString(this._issueDateText);
        dest.writeString(this._coverUrl);
        dest.writeString(this._coverPath);
        dest.writeString(this._volume);
        dest.writeString(this._number);
        dest.writeString(this._magazineName);
        dest.writeString(this._issueName);
        dest.writeString(this._headCode);
        dest.writeString(this._author);
        dest.writeInt(this._remainingIssues);
        dest.writeString(this._isbn);
        dest.writeString(this._language);
        dest.writeInt(this._totalIssues);
        dest.writeString(this._type);
        dest.writeString(this._pricesListString);
        dest.writeString(this._itemCode);
        dest.writeString(this._strListSupportFormat);
        dest.writeInt(this._filesize);
        dest.writeInt(this._interactivesize);
        dest.writeInt(this.mContentRevision);
        dest.writeInt(this.oldContentRevision);
        dest.writeString(this.timestamp);
        dest.writeInt(this.mReadDirection);
        dest.writeStringList(this._listSupportFormat);
    }

    // Constructor
    public MagazineIssueInfo() {

    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them, so both lists must be edited
     * together.
     */
    protected MagazineIssueInfo(Parcel in) {

        // The Bitmap class loader is needed because readParcelable must recreate the Bitmap object
        // from its class name.
        this._bm = in.readParcelable(Bitmap.class.getClassLoader());
        this._parentPackCount = in.readInt();
        this._dueDate = in.readString();
        this._magazineIssueCode = in.readString();
        this._magazineType = in.readInt();
        this._printListPriceCurrency = in.readString();
        this._sortIndex = in.readInt();
        this._summary = in.readString();
        this._hashCode = in.readString();
        this._platform = in.readInt();
        this._revision = in.readInt();
        this._publisher = in.readString();
        this._printLength = in.readString();
        this._category = in.readString();
        this._printPriceList = in.readDouble();
        this._pageCount = in.readInt();
        this._parentCode = in.readString();
        this._priceExpireText = in.readString();
        this._issueDateText = in.readString();
        this._coverUrl = in.readString();
        this._coverPath = in.readString();
        this._volume = in.readString();
        this._number = in.readString();
        this._magazineName = in.readString();
        this._issueName = in.readString();
        this._headCode = in.readString();
        this._author = in.readString();
        this._remainingIssues = in.readInt();
        this._isbn = in.readString();
        this._language = in.readString();
        this._totalIssues = in.readInt();
        this._type = in.readString();
        this._pricesListString = in.readString();
        this._itemCode = in.readString();
        this._strListSupportFormat = in.readString();
        this._filesize = in.readInt();
        this._interactivesize = in.readInt();
        this.mContentRevision = in.readInt();
        this.oldContentRevision = in.readInt();
        this.timestamp = in.readString();
        this.mReadDirection = in.readInt();
        // createStringArrayList builds a new list, replacing the empty list the field initialiser
        // created.
        this._listSupportFormat = in.createStringArrayList();
    }

    // For Parcelable
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android requires this static field for a Parcelable; it routes unparcelling to the protected
     * Parcel constructor.
     */
    public static final Creator<MagazineIssueInfo> CREATOR = new Creator<MagazineIssueInfo>() {
        @Override
        public MagazineIssueInfo createFromParcel(Parcel in) {
            return new MagazineIssueInfo(in);
        }

        @Override
        public MagazineIssueInfo[] newArray(int size) {
            // Used by the framework when unparcelling arrays; the slots are left null for it to
            // fill.
            return new MagazineIssueInfo[size];
        }
    };

    /**
     * These private names match JSON keys that the JSON constructor and parseToJson spell out as
     * literals, so a key renamed in one place must be renamed in both.
     */
    private static final String HASHCODE = "Hash";
    private static final String HASSINGLECOVER = "HasSingleCoverPage";
    private static final String ISSAMPLE = "IsSample";
    /**
     * Public key names in lower camel case, separate from the capitalised server keys the JSON
     * constructor reads.
     */
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_CODE = "code";
    public static final String KEY_COVERIMAGEURI = "coverImageUri";
    public static final String KEY_IS_RTL = "isRtl";
    public static final String KEY_KIND = "kind";
    public static final String KEY_MAGAZINECODE = "magazineCode";
    public static final String KEY_MAGAZINENAME = "magazineName";
    public static final String KEY_MATURE_CONTENT = "isMatureContent";
    public static final String KEY_PERMISSIONLEVEL = "permissionLevel";
    public static final String KEY_SMALLTITLE = "smallTitle";
    public static final String KEY_TITLE = "title";
    private static final String PRINTLISTPRICECURRENCY = "PrintListPriceCurrency";
    private static final String SUPPORTFORMAT = "SupportedMediaFormats";

    // Field
    @DatabaseField
    private int _filesize;
    @DatabaseField
    private int _interactivesize;
    @DatabaseField
    private int mReadDirection;
    @DatabaseField
    private String _dueDate;
    /**
     * The issue code is the primary key, so saving two objects with the same code writes to one
     * row.
     */
    @DatabaseField(id = true)
    private String _magazineIssueCode;
    @DatabaseField
    private String _printListPriceCurrency;
    @DatabaseField
    private int _sortIndex;
    @DatabaseField
    private String _summary;
    @DatabaseField
    private String _hashCode;
    @DatabaseField
    private int _platform;
    @DatabaseField
    private int _revision;
    @DatabaseField
    private String _publisher;
    @DatabaseField
    private String _printLength;
    @DatabaseField
    private String _category;
    @DatabaseField
    private double _printPriceList;
    @DatabaseField
    private int _pageCount;
    @DatabaseField
    private String _parentCode;
    /**
     * These two strings are carried only through the Parcel; they have no column and no JSON key
     * here.
     */
    private String _priceExpireText;
    private String  _issueDateText;
    @DatabaseField
    private String _coverUrl;
    @DatabaseField
    private String _coverPath;
    @DatabaseField
    private String _volume;
    @DatabaseField
    private String _number;
    @DatabaseField
    private String _magazineName;
    @DatabaseField
    private String _issueName;
    @DatabaseField
    private String _headCode;
    @DatabaseField
    private String _author;
    private int _remainingIssues;
    private String _isbn;
    private String _language;
    private int _totalIssues;
    private String _type;
    /**
     * Stored JSON array text of the prices; parsePriceListToObject turns it into _pricesList after
     * a load.
     */
    @DatabaseField
    private String _pricesListString;
    @DatabaseField
    private String _itemCode;
    /**
     * Stored text of the format list, such as "[3,2]", which parseStringListSupportToList splits
     * back into _listSupportFormat.
     */
    @DatabaseField
    private String _strListSupportFormat;

    // Field for Reader Issue Info
    private int _parentPackCount = 1;

    /**
     * Both revision fields start at the same value, so a new object compares them as equal until
     * one is set.
     */
    @DatabaseField
    private int mContentRevision = -404;
    @DatabaseField
    private int oldContentRevision = -404;
    @DatabaseField
    private boolean isRemove = false;
    /**
     * Starts at a fixed default timestamp string that setTimestamp or the Parcel replace.
     */
    @DatabaseField
    private String timestamp = "2010-03-01T00:00:00Z";
    @DatabaseField
    private boolean mustUpdateToServer = false;

    /**
     * Starts empty rather than null so the JSON constructor can append to it and isEpubFormat can
     * loop over it; the long constructor replaces it with whatever list it is given.
     */
    private List<String> _listSupportFormat = new ArrayList<String>();

    /**
     * ---------- Reader Field --------------
     */
    private boolean isReaded = false;
    private boolean mIsInvert = false;
    /**
     * ------------------------------------------
     */

    private PricesList _pricesList;

    /**
     * A foreign reference stores only the linked row's id; foreignAutoRefresh makes ORMLite load
     * the whole OrmLib row whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private OrmLib _listOfOrmLib;

    /**
     * Not stored, not parcelled and not set anywhere in this class.
     */
    private PageInfo[] _pageInfo;
    private Bitmap _bm;
    @DatabaseField
    private boolean _isComplete;
    @DatabaseField
    private boolean _hasSingleCover;
    @DatabaseField
    private boolean _isSample;
    @DatabaseField
    private boolean _ispurchased;
    @DatabaseField
    private Date _pricesExpire;
    @DatabaseField
    private Date _issueDate;
    @DatabaseField
    private int _magazineType;

    private boolean isDownloadedCover;

    private boolean isDownloadedContent;
    private boolean isEpubFormat;

    /**
     * Values of _magazineType; getContentType maps only the first four of them and treats all
     * others as books.
     */
    public static final int TYPE_MAGAZINE = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_NEWSPAPER = 2;
    public static final int TYPE_AUDIO_BOOKS = 3;
    public static final int TYPE_COMICS = 4;
    public static final int TYPE_DISNEY = 5;
    public static final int TYPE_NOVEL = 6;
    public static final int TYPE_WRITER = 7;
    public static final int TYPE_SKILLLANE = 8;
    public static final int TYPE_ARTICLE = 9;
    public static final int TYPE_NONE = -1;

    /**
     * Returns true as soon as any format entry is exactly "3"; otherwise falls back to the flag
     * set by setIsEpubFormat. Entries are compared as whole strings, so " 3" with a leading space
     * does not match. The format list must not be null, which holds unless the long constructor
     * was given null.
     */
    public boolean isEpubFormat(){
        for(String formatSupport : this.getListSupportFormat())
        {
            if(formatSupport.equals("3")){
                return true;
            }
        }
        return this.isEpubFormat;
    }

    public void setIsEpubFormat(boolean isEpubFormat) { this.isEpubFormat = isEpubFormat; }

    public String getAuthor() {
        return _author;
    }

    public Bitmap getBitmap() {
        return _bm;
    }

    public String getCategory() {
        return _category;
    }

    public String getCoverUrl() {
        return _coverUrl;
    }

    /**
     * Same field as getMagazineCode and setMagazineCode use.
     */
    public String getHeadCode() { return _headCode; }

    public int getInteractiveSize() {
        return _interactivesize;
    }

    public Date getIssueDate() {
        return _issueDate;
    }

    public String getIssueName() {
        return _issueName;
    }

    public OrmLib getLibList() {
        return _listOfOrmLib;
    }

    public void setOrmLib(OrmLib lib) {
        _listOfOrmLib = lib;
    }

    public String getMagazineIssueCode() {
        return _magazineIssueCode;
    }

    public String getMagazineName() {
        return _magazineName;
    }

    public PricesList getPrices() {
        return _pricesList;
    }

    public void setPricesList(PricesList pricesList) {
        _pricesList = pricesList;
    }

    public void setPricesListString(String priceListString) {
        this._pricesListString = priceListString;
    }

    public Date getPricesExpire() {
        return _pricesExpire;
    }

    public String getPricesListString() {
        return _pricesListString;
    }

    public double getPrintListPrice() {
        return _printPriceList;
    }

    public int getRevision() {
        return _revision;
    }

    public boolean isCompleteInfo() {
        return _isComplete;
    }

    public boolean isHasSingleCover() {
        return _hasSingleCover;
    }

    public boolean isPurchased() {
        return _ispurchased;
    }

    public boolean isSample() {
        return _isSample;
    }

    public void setAuthor(String authorName) {
        _author = authorName;
    }

    public void setBitmap(Bitmap bitmap) {
        _bm = bitmap;
    }

    public void setComplete(boolean isComplete) {
        _isComplete = isComplete;
    }

    public void setCoverPath(String coverPath) {
        _coverPath = coverPath;
    }

    public void setCoverUrl(String coverUrl) {
        _coverUrl = coverUrl;
    }

    public void setHeadCode(String headCode) { this._headCode = headCode;}


    public void setInteractiveSize(int i) {
        _interactivesize = i;
    }

    public void setIsPurchase(boolean isPurchased) {
        _ispurchased = isPurchased;
    }

    public void setIssueDate(Date issueDate) {
        _issueDate = issueDate;
    }

    public void setIssueName(String issueName) {
        _issueName = issueName;
    }

    public void setMagazineCode(String code) {
        // Writes _headCode, the same field setHeadCode writes; there is no separate magazine-code
        // field.
        this._headCode = code;
    }

    public void setMagazineIssueCode(String magazineIssuecode) {
        _magazineIssueCode = magazineIssuecode;
    }

    public void setMagazineName(String magazineName) {
        _magazineName = magazineName;
    }

    public void setSample(boolean isSample) {
        _isSample = isSample;
    }

    public String getVolume() { return _volume; }

    public String getNumber() { return _number; }

    public int getMagazineType() {
        return _magazineType;
    }

    public void setMagazineType(int mType) {
        _magazineType = mType;
    }

    public String getDueDate() {
        return _dueDate;
    }

    public void setDueDate(String dueDate) {
        this._dueDate = dueDate;
    }

    public String getItemCode() {
        return _itemCode;
    }

    public boolean isIOS() {
        // A platform value of 1 means iOS here; the JSON constructor defaults the platform to 0
        // when the key is absent, which gives false.
        return (this._platform == 1);
    }

    public int getFilesize() {
        return _filesize;
    }

    public void setFilesize(int filesize) {
        this._filesize = filesize;
    }

    public String getCoverPath() {
        return _coverPath;
    }

    public String getHashCode() {
        return _hashCode;
    }

    public void setHashCode(String hashCode) {
        this._hashCode = hashCode;
    }

    public int getOldContentRevision() {
        return oldContentRevision;
    }

    public void setOldContentRevision(int oldContentRevision) {
        this.oldContentRevision = oldContentRevision;
    }

    public int getReadDirection() {
        return mReadDirection;
    }

    public void setReadDirection(int readDirection) {
        this.mReadDirection = readDirection;
    }

    public List<String> getListSupportFormat() {
        // Returns the live list, so changes by callers affect the format checks directly.
        return _listSupportFormat;
    }

    public String getPrintListPriceCurrency() {
        return _printListPriceCurrency;
    }

    /**
     * Start of implement IssueInfo and ReadableIssueInfo
     * */

    @Override
    public String getName() {
        // Returns the issue name, while getTitle returns the magazine name.
        return _issueName;
    }

    @Override
    public boolean isViewFromDetailPage() {
        // These interface methods return fixed values; setIsFromActionPoint stores nothing, so
        // isFromActionPoint stays false.
        return false;
    }

    @Override
    public boolean isFromActionPoint() {
        return false;
    }

    @Override
    public void setIsFromActionPoint(boolean isFromActionPoint) { }

    @Override
    public ContentFormat2 getActiveFormat() {
        // Because isPDFFormat is true whenever the content is neither IXVAVEL nor EPUB, this
        // chain never reaches the IXVAVEL or NONE branches while isIxvavelFormat returns false.
        if(this.isPDFFormat()){
            // Example: with formats ["2"] and no epub flag, isPDFFormat is true and PDF is
            // returned; with ["3"], isPDFFormat is false and Epub is returned.
            return ContentFormat2.PDF;
        }else if(this.isEpubFormat()){
            return ContentFormat2.Epub;
        }else if(this.isIxvavelFormat()){
            return ContentFormat2.IXVAVEL;
        }else {
            return ContentFormat2.NONE;
        }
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
    public boolean isInvert() {
        // Updates mIsInvert on each call as a side effect; a read direction of 1 gives true and
        // any other value, including the default 0, gives false.
        mIsInvert = (this.getReadDirection() == 1);
        return mIsInvert;
    }

    @Override
    public String getDisplayTitleReader() {
        // Books show only the magazine name; every other kind joins both names, so magazine "A"
        // with issue "B" gives "A | B", and a null issue name appears as "null".
        if(this.getKind() == TYPE_BOOK) return _magazineName;
        else return _magazineName+ " | "+_issueName;
    }

    /**
     * End of implement IssueInfo and ReadableIssueInfo
     * */

    @Override
    public int getPermissionLevel() {
        // Every issue reports the same permission level, 1.
        return 1;
    }

    public String getStringListSupportFormat() {
        return _strListSupportFormat;
    }

    public void setStringListSupportFormat(String stringListSupportFormat) {
        _strListSupportFormat = stringListSupportFormat;
    }

    public int getRemainingIssues() {
        return _remainingIssues;
    }

    public String getPrintlength() {
        return _printLength;
    }

    public String getPublisher() {
        return _publisher;
    }

    public int getPageCount() {
        return _pageCount;
    }

    public String getParentCode() {
        return _parentCode;
    }

    public String getLanguage() {
        return _language;
    }

    public String getTitle() { return _magazineName; }

    public String getType() { return _type; }

    public String getSummary() {
        return _summary;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getContentRevision() {
        return mContentRevision;
    }

    public int getParentPackCount() {
        return _parentPackCount;
    }

    public void setParentPackCount(int parentPackCount) {
        this._parentPackCount = parentPackCount;
    }

    public void setContentRevision(int contentRevision) {
        this.mContentRevision = contentRevision;
    }

    public void setMustUpdateToServer(boolean mustUpdateToServer) {
        this.mustUpdateToServer = mustUpdateToServer;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean isRemove) {
        this.isRemove = isRemove;
    }

    public boolean isMustUpdateToServer() {
        return mustUpdateToServer;
    }

    public void setIsReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setRevision(int identifier) {
        _revision = identifier;
    }

    public void setSortIndex(int sortIndex) {
        _sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return _sortIndex;
    }

    public int getTotalIssues() {
        return _totalIssues;
    }

    /**
     * The json object would separate into its fields.
     *
     * @throws JSONException
     */

    public MagazineIssueInfo(JSONObject json) throws JSONException {
        // Each optString default is "", so absent keys give empty strings rather than null for
        // these fields.
        this._magazineName = json.optString("MagazineName", "");

        // When MagazineType is missing, "kind" is tried; if both are missing the type stays -1,
        // the same value as TYPE_NONE.
        this._magazineType = json.optInt("MagazineType", -1);
        if (_magazineType == -1) this._magazineType = json.optInt("kind", -1);

        this._magazineIssueCode = json.optString("Code", "");
        this._issueName = json.optString("IssueName", "");
        this._headCode = json.optString("HeadCode", "");
        this._author = json.optString("Author", "");

        this._pageCount = json.optInt("PageCount", 0);

        this._parentCode = json.optString("ParentCode", "");

        // Prices are parsed from the whole object's text under the "Prices" key; if conversion
        // fails the error is logged and _pricesList stays null, and the rest of the object is
        // still read.
        JsonConverter<PriceInfo> parser = new PriceInfoParser();
        try {
            _pricesList = new PricesList(parser.parseArray(json.toString(), "Prices"));
        } catch (JsonConvertException e) {
            TaggedLog.error("JsonConverter Error", "priceList");
        }

        // A fixed fallback date string is used unless IssueDate is present and not the text
        // "null".
        String _issueDateString = "2011/07/01";
        if (json.has("PricesExpire")) {
            json.getString("PricesExpire");
        }
        if (json.has("IssueDate")) {
            String tmp = json.getString("IssueDate");
            if (!tmp.equals("null"))
                _issueDateString = tmp;
        }

        // getString throws JSONException if the value cannot be turned into a string, and that
        // exception leaves the constructor; absent keys leave these fields null.
        if (json.has("CoverUrl")) this._coverUrl = json.getString("CoverUrl");
        if (json.has("CoverPath")) this._coverPath = json.getString("CoverPath");
        if (json.has("Volume")) this._volume = json.getString("Volume");
        if (json.has("Number")) _number = json.getString("Number");
        if (json.has("DueDate")) this._dueDate = json.getString("DueDate");

        // optDouble returns NaN when PrintListPrice is absent, and optBoolean returns false when
        // IsPurchased is absent.
        this._ispurchased = json.optBoolean("IsPurchased");
        this._printPriceList = json.optDouble("PrintListPrice");
        this._publisher = json.optString("Publisher", "");
        this._printLength = json.optString("PrintLength", "");
        this._summary = json.optString("Summary", "");
        this._category = json.optString("Category", "");

        // getInt throws JSONException for a value that is not a number, aborting construction; the
        // optInt calls below default to 0 instead.
        if (json.has("Revision")) this._revision = json.getInt("Revision");
        if (json.has("FileSize")) this._filesize = json.optInt("FileSize");
        if (json.has("InteractiveSize")) this._interactivesize = json.optInt("InteractiveSize");
        if (json.has("ReadDirection")) this.mReadDirection = json.optInt("ReadDirection");

        this._sortIndex = json.optInt("SortIndex", 0);
        this._platform = json.optInt("Platform");
        this._hashCode = json.optString("Hash", "");
        this._isSample = json.optBoolean("IsSample", false);
        // A missing HasSingleCoverPage is read as true, unlike IsSample, which defaults to false.
        this._hasSingleCover = json.optBoolean("HasSingleCoverPage", true);
        this._itemCode = json.optString("ItemCode", "");

        // Entries are appended to the empty list; getString coerces numbers, so an array [3,2]
        // becomes "3" and "2". _strListSupportFormat is not set here, so the stored column stays
        // null unless a caller sets it.
        if(json.has("SupportedMediaFormats")){
            JSONArray ja = json.getJSONArray("SupportedMediaFormats");

            for (int i = 0; i < ja.length(); i++){
                this._listSupportFormat.add(ja.getString(i));
            }
        }

        this._printListPriceCurrency = json.optString("PrintListPriceCurrency");

        final SimpleDateFormat formatterDetail = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The issue date is parsed as a UTC calendar date in year/month/day order, with slashes
        // between the parts.
        final SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy/MM/dd");
        formatterDetail.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatterDate.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            // A text that does not match the pattern throws ParseException, which is caught and
            // printed, so _issueDate stays null.
            this._issueDate = formatterDate.parse(_issueDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the keys the JSON constructor reads, so its output can be parsed back into an
     * equivalent object for those fields. org.json drops a key when its value is null, so null
     * strings do not appear in the output.
     */
    public JSONObject parseToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("DueDate", this._dueDate);
            json.put("Code", this._magazineIssueCode);
            json.put("MagazineName", this._magazineName);
            json.put("MagazineType",this._magazineType);
            json.put("IssueName", this._issueName);
            json.put("HeadCode", this._headCode);
            json.put("CoverUrl", this._coverUrl);
            json.put("CoverPath", this._coverPath);
            json.put("Author", this._author);

            json.put("PageCount", this._pageCount);
            json.put("ParentCode", this._parentCode);
            // Prices and PricesExpire are written only when set, so an object without prices has
            // no Prices key.
            if (this._pricesList != null) {
                json.put("Prices", _pricesList.parseToJson());
            }
            if (this._pricesExpire != null) {
                json.put("PricesExpire", this._pricesExpire.toString());
            }
            // Formatted in UTC to match the zone the parser uses.
            SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy/MM/dd");
            formatterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Written in the same year/month/day pattern the JSON constructor parses, so the date
            // reads back as the same UTC day.
            if (this._issueDate != null) {
                json.put("IssueDate", formatterDate.format(this._issueDate));
            }
            json.put("Volume", this._volume);
            json.put("Number", this._number);
            json.put("IsPurchased", this._ispurchased);
            json.put("Revision", this._revision);
            json.put("PrintListPrice", this._printPriceList);
            json.put("Summary", this._summary);
            json.put("Publisher", this._publisher);
            json.put("PrintLength", this._printLength);
            json.put("Category", this._category);

            json.put("SortIndex", this._sortIndex);
            json.put("Platform", this._platform);
            json.put("Hash", this._hashCode);
            json.put("IsSample", this._isSample);
            json.put("HasSingleCoverPage", this._hasSingleCover);
            json.put("ItemCode", this._itemCode);

            // Written as a JSON array of strings, the shape the JSON constructor reads into the
            // list.
            JSONArray ja = new JSONArray();
            for (String format : this._listSupportFormat) {
                ja.put(format);
            }
            json.put("SupportedMediaFormats", ja);

            json.put("PrintListPriceCurrency", this._printListPriceCurrency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Takes flags as ints, where any value above 0 means true and 0 or a negative value means
     * false. The format list reference is kept as given, so later changes the caller makes to it
     * show up here, and a null list makes isEpubFormat throw.
     */
    public MagazineIssueInfo(String magazineIssueCode, String magazineName, String author, String category, String coverPath, String hashCode, String headCode, String issueName, String parentCode, String volume
            , String number, int pageCount, int revision, String publisher, String printLength, int sortIndex, String summary, int platform, int magazineType, String printListPriceCurrency, int isComplete, int hasSingleCover
            , int isPurchased, int isSample, double printListPrice, Date pricesExpire, Date issueDate, PricesList pricesList, List<String> listSupportFormat) {
        this._magazineIssueCode = magazineIssueCode;
        this._author = author;
        this._category = category;
        this._coverPath = coverPath;
        this._hashCode = hashCode;
        this._headCode = headCode;
        this._magazineName = magazineName;
        this._issueName = issueName;
        this._parentCode = parentCode;
        this._volume = volume;
        this._number = number;
        this._pageCount = pageCount;
        this._revision = revision;
        this._publisher = publisher;
        this._printLength = printLength;
        this._sortIndex = sortIndex;
        this._summary = summary;
        this._platform = platform;
        this._magazineType = magazineType;
        this._printListPriceCurrency = printListPriceCurrency;
        this._isComplete = isComplete > 0;
        this._hasSingleCover = hasSingleCover > 0;
        this._isSample = isSample > 0;
        this._ispurchased = isPurchased > 0;
        this._printPriceList = printListPrice;
        this._pricesExpire = pricesExpire;
        this._issueDate = issueDate;
        this._pricesList = pricesList;
        this._listSupportFormat = listSupportFormat;
    }

    /**
     * Sets only the primary key, which is enough to match a stored row by code; every other field
     * keeps its default.
     */
    public MagazineIssueInfo(String code) {
        this._magazineIssueCode = code;
    }

    public int getKind() {
        // Same field as getMagazineType and getMagazineIssueType.
        return this._magazineType;
    }

    @Override
    public String getMagazineCode() {
        return this._headCode;
    }
    public int getMagazineIssueType() {
        return this._magazineType;
    }

    @Override
    public String getIssueCode() {
        return this._magazineIssueCode;
    }

    @Override
    public Date getIssuePublishDate() {
        // Returns the current time on each call rather than a stored date; the same holds for
        // getIssueAddedToLibraryDate.
        return new Date();
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        return new Date();
    }

    /**
     * Only types 0 to 3 have their own content type; comics, novels, TYPE_NONE and any other value
     * fall through to BOOK.
     */
    public ContentType getContentType() {
        if(this.getMagazineIssueType() == TYPE_MAGAZINE){
            return ContentType.MAGAZINE;
        } else if(this.getMagazineIssueType() == TYPE_BOOK){
            return ContentType.BOOK;
        } else if(this.getMagazineIssueType() == TYPE_NEWSPAPER){
            return ContentType.NEWSPAPER;
        } else if(this.getMagazineIssueType() == TYPE_AUDIO_BOOKS){
            return ContentType.AUDIO;
        } else {
            return  ContentType.BOOK;
        }
    }

    /**
     * Must be called after loading a row, since only the string form is stored. Entries are
     * appended to the current list, so calling it twice duplicates them. Example: "[3,2]" becomes
     * "3,2" and then "3" and "2"; "[3, 2]" gives "3" and " 2", whose leading space keeps it from
     * matching equals checks, and an empty string adds one empty entry.
     */
    public void parseStringListSupportToList(){
        if(this._strListSupportFormat != null){
            String tempStrFormat = this._strListSupportFormat;
            String[] splitTmp;
            /*spilt string like : [3,2] to 3,2*/
            tempStrFormat = tempStrFormat.replace("[","");
            tempStrFormat = tempStrFormat.replace("]","");

            splitTmp = tempStrFormat.split(",");

            Collections.addAll(this._listSupportFormat, splitTmp);
        }
    }

    public boolean isPDFFormat(){
        // Because isIxvavelFormat returns false, this is the negation of isEpubFormat, so an issue
        // with no format entries and no epub flag counts as PDF.
        return !this.isIxvavelFormat() && !this.isEpubFormat();
    }

    /**
     * Rebuilds _pricesList from the stored string; a null string leaves the list as it is, and
     * malformed JSON is printed and also leaves it unchanged.
     */
    public void parsePriceListToObject(){
        if(this._pricesListString != null){
            try{
                JSONArray PriceListJson =new JSONArray(this._pricesListString);
                _pricesList = new PricesList(PriceListJson);

            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isIxvavelFormat() {
        // Always false, so no format check ever treats content as IXVAVEL.
        return false;
    }

}
