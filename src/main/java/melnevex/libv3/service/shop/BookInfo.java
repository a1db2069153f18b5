/*
 * Holds one book or issue record read from JSON through the JsonProperty bindings, and answers the
 * reader and issue interfaces from it. The format checks chain together: getActiveFormat asks
 * isPDFFormat, which depends on isEpubFormat reading the first supported media code. Price methods
 * scan the Prices list. The sub-list filters refill one of two shared buffer lists on each call,
 * and the view-price lookups cache their last match in fields. The magazine type field drives
 * getKind, getContentType and the reader title, while parseToOlderMagazineIssueInfo copies a few
 * fields into a MagazineIssueInfo that parseToJson then serializes.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.utils.DateUtils2;

import org.json.JSONObject;

public class BookInfo extends MagazineIssueInfoReaderCore implements Serializable, IssueInfo, ReadableIssueInfo {
    private static final long serialVersionUID = -5774850115892091064L;
    /**
     * Shared buffer returned by getSubListPricesByMethod. Each call clears and refills this same
     * list, so a list a caller got earlier changes on the next call.
     */
    private List<PriceInfo> viewpricetxtlist = new ArrayList<>();
    /**
     * Shared buffer for the four non-test and all-method price filters. They all clear and refill
     * this one list, so a call to any of them overwrites the result of another.
     */
    private List<PriceInfo> usertestpricelist = new ArrayList<>();
    /**
     * Media format codes. Only the first entry is read, by isEpubFormat.
     */
    @JsonProperty("SupportedMediaFormats")
    private List<Integer> _supportedmediaformats = new ArrayList<>();
    @JsonProperty("Author")
    private String _author;
    @JsonProperty("Code")
    private String _code;
    @JsonProperty("CoverUrl")
    private String _coverurl;
    @JsonProperty("MagazineName")
    private String _magazinename;
    @JsonProperty("Revision")
    private int _revision;
    /**
     * Full price list scanned by every filter and view-price lookup. Each entry has a test flag
     * and a method string compared exactly, such as AIS, WEB_TH or FREE.
     */
    @JsonProperty("Prices")
    private List<PriceInfo> _prices = new ArrayList<>();
    @JsonProperty("Type")
    private String _type;
    @JsonProperty("AuthorImage")
    private String _authorimage;
    @JsonProperty("Category")
    private String _category;
    @JsonProperty("FileSize")
    private double _filesize;
    @JsonProperty("Hash")
    private String _hash;
    @JsonProperty("Language")
    private String _language;
    @JsonProperty("InteractiveSize")
    private int _interactivesize;
    @JsonProperty("IsGetSample")
    private boolean _isgetsample;
    /**
     * Kept as a string and parsed by DateUtils2 on each call to getIssueAddedToLibraryDate or
     * getIssuePublishDate, so both dates come from this one value.
     */
    @JsonProperty("IssueDate")
    private String _issuedate;
    @JsonProperty("IssueName")
    private String _issuename;
    @JsonProperty("PageCount")
    private int _pagecount;
    @JsonProperty("PrimaryCategoryImage")
    private String _primarycategoryimage;
    @JsonProperty("PrimaryCategoryName")
    private String _primarycategoryname;
    @JsonProperty("PublisherImage")
    private String _publisherimage;
    @JsonProperty("SecondaryCategoryImage")
    private String _secondarycategoryimage;
    @JsonProperty("SecondaryCategoryName")
    private String _secondarycategoryname;
    @JsonProperty("SupportInteractiveAudio")
    private int _supportinteractiveaudio;
    @JsonProperty("SupportInteractiveImage")
    private int _supportinteractiveimage;
    @JsonProperty("SupportInteractiveVideo")
    private int _supportinteractivevideo;
    @JsonProperty("Volume")
    private String _volume;
    @JsonProperty("AuthorLink")
    private String _authorlink;
    @JsonProperty("BestSellerRank")
    private int _bestsellerrank;
    @JsonProperty("BookStatus")
    private int _bookstatus;
    @JsonProperty("Country")
    private String _country;
    @JsonProperty("HeadCode")
    private String _headcode;
    @JsonProperty("IsFetchedFromCache")
    private boolean _isfetchedfromcache;
    @JsonProperty("IsPurchased")
    private boolean _ispurchased;
    @JsonProperty("IsDisney")
    private boolean isDisney;
    @JsonProperty("Number")
    private String _number;
    @JsonProperty("MelnevexSaleDate")
    private String _ookbeesaledate;
    @JsonProperty("ParentCode")
    private String _parentcode;
    @JsonProperty("Platform")
    private int _platform;
    @JsonProperty("PricesExpire")
    private String _pricesexpire;
    @JsonProperty("PrimaryCategoryLink")
    private String _primarycategorylink;
    @JsonProperty("Publisher")
    private String _publisher;
    @JsonProperty("PublisherLink")
    private String _publisherlink;
    @JsonProperty("Summary")
    private String _summary;
    @JsonProperty("SecondaryCategoryLink")
    private String _secondarycategorylink;
    @JsonProperty("HasSingleCoverPage")
    private boolean _hassinglecoverpage;
    @JsonProperty("ISBN")
    private String _isbn;
    @JsonProperty("PrintListPriceCurrency")
    private String _printlistpricecurrency;
    @JsonProperty("PrintLength")
    private String _printlength;
    @JsonProperty("PrintListPrice")
    private float _printlistprice;
    @JsonProperty("BestSellerPrimaryCateRank")
    private int _bestsellerprimarycaterank;
    @JsonProperty("BestSellerSecondaryCateRank")
    private int _bestsellersecondarycaterank;
    @JsonProperty("IsMarker")
    private boolean IsMarker;
    @JsonProperty("IsNewspaper")
    private boolean IsNewspaper;
    @JsonProperty("IsMatureContent")
    private boolean isMatureContent;
    /**
     * isInvert is true only when this equals 1. The value is also copied into the
     * MagazineIssueInfo built for JSON output.
     */
    @JsonProperty("ReadDirection")
    private int mReadDirection;

    /**
     * These fields have no JsonProperty name. The four view-price fields hold the last match of
     * the view-price lookups and keep it when a later lookup finds nothing.
     */
    private double _viewprice;
    private double _viewpriceFree;
    private String _viewpricetxt;
    private String _viewpriceFreetxt;
    private boolean isViewFromDetailPage;
    /**
     * Set through setMagazineType. getKind, getMagazineIssueType and getMagazineType all return
     * it, and getContentType maps it.
     */
    private int _magazineType;
    private boolean isFromActionPoint;

    /**
     * Checks Epub first, then Ixvavel, and falls back to PDF. Because isPDFFormat is true
     * whenever the other two are false, NONE is never returned here.
     */
    @Override
    public ContentFormat2 getActiveFormat() {
        // PDF is tested before Epub. Because isIxvavelFormat is fixed to false in this class, the
        // result is Epub when the first media code is 3 and PDF in every other case, and the
        // IXVAVEL branch is not reached here.
        if (isPDFFormat()) {
            return ContentFormat2.PDF;
        } else if (isEpubFormat()) {
            return ContentFormat2.Epub;
        } else if (isIxvavelFormat()) {
            return ContentFormat2.IXVAVEL;
        } else {
            return ContentFormat2.NONE;
        }
    }

    /**
     * getActiveFormat calls this first, so this result decides whether Epub can be reported at
     * all.
     */
    @Override
    public boolean isPDFFormat() {
        // PDF is the default. Any item that is not Epub or Ixvavel counts as PDF, including one
        // with no supported formats.
        return !isEpubFormat() && !isIxvavelFormat();
    }

    /**
     * Fixed to false here, which makes isPDFFormat depend on the Epub check alone.
     */
    @Override
    public boolean isIxvavelFormat() {
        return false;
    }

    /**
     * Fixed to false, as is isBeBuffet below. Neither reads any field.
     */
    @Override
    public boolean isSample() {
        return false;
    }

    @Override
    public boolean isBeBuffet() {
        return false;
    }

    @Override
    public boolean isEpubFormat() {
        // An empty list means not Epub, and therefore PDF through isPDFFormat.
        if (_supportedmediaformats.isEmpty()) return false;
        // Only the first code counts: [3, 1] is Epub while [1, 3] is not. byteValue keeps just the
        // low eight bits, so 259 also matches.
        return (_supportedmediaformats.size() > 0 && _supportedmediaformats.get(0).byteValue() == 3);
    }

    /**
     * Copies six fields into a new MagazineIssueInfo: name, issue code, author, magazine type,
     * read direction and cover URL. Prices, summary and the rest are not carried over. Raw fields
     * are used, so a null name or author passes through as null rather than as the empty string
     * the getters give.
     */
    public MagazineIssueInfo parseToOlderMagazineIssueInfo() {
        MagazineIssueInfo magissinfo = new MagazineIssueInfo();
        magissinfo.setMagazineName(_magazinename);
        magissinfo.setMagazineIssueCode(_code);
        magissinfo.setAuthor(_author);
        magissinfo.setMagazineType(_magazineType);
        magissinfo.setReadDirection(mReadDirection);
        magissinfo.setCoverUrl(_coverurl);
        return magissinfo;
    }

    @Override
    public int getPermissionLevel() {
        // Fixed value; no field affects it.
        return 1;
    }

    @Override
    public String getTitle() {
        // Goes through getMagazineName, so a missing name yields an empty string.
        return getMagazineName();
    }

    public List<PriceInfo> getSubListPrices() {
        // Returns the live field, not a copy. Changes the caller makes alter what every filter and
        // lookup below scans.
        return _prices;
    }

    public List<PriceInfo> getSubListPricesByMethod(String passArg) {
        // Clearing first keeps matches from an earlier call out of the result. Test prices are not
        // excluded here.
        if (viewpricetxtlist.size() != 0) {
            viewpricetxtlist.clear();
        }
        // Any exception in the loop, such as a price whose method is null, ends the scan and
        // returns the matches found before it. The other filters behave the same way.
        try {
            for (int i = 0; i < _prices.size(); i++) {
                // Matching is exact and case-sensitive. A null passArg matches nothing, giving an
                // empty list.
                if (_prices.get(i).getMethod().equals(passArg)) {
                    viewpricetxtlist.add(_prices.get(i));
                }
            }
        } catch (Exception ex) {

        }
        return viewpricetxtlist;
    }

    public List<PriceInfo> getSubListPricesForNonUsertest() {
        // Keeps non-test prices whose method is AIS or WEB_TH. For prices [AIS live, WEB_TH test,
        // FREE live] this returns [AIS].
        usertestpricelist.clear();
        try {
            for (int i = 0; i < _prices.size(); i++) {
                if (_prices.get(i).getIsTest() == false) {
                    if (_prices.get(i).getMethod().equals("AIS") || _prices.get(i).getMethod().equals("WEB_TH")) {
                        usertestpricelist.add(_prices.get(i));
                    }
                }
            }
        } catch (Exception ex) {

        }
        return usertestpricelist;
    }

    public List<PriceInfo> getSubListPricesForNonUsertest_AIS_WEBTH_Method() {
        // Same as the previous filter, but FREE also passes. For the same prices [AIS live, WEB_TH
        // test, FREE live] this returns [AIS, FREE].
        usertestpricelist.clear();
        try {
            for (int i = 0; i < _prices.size(); i++) {
                if (_prices.get(i).getIsTest() == false) {
                    if (_prices.get(i).getMethod().equals("AIS") || _prices.get(i).getMethod().equals("WEB_TH") || _prices.get(i).getMethod().equals("FREE")) {
                        usertestpricelist.add(_prices.get(i));
                    }
                }
            }
        } catch (Exception ex) {

        }
        return usertestpricelist;
    }

    public List<PriceInfo> getSubListPricesForNonUsertestByMethod(String passMethod) {
        // Keeps non-test prices matching the given method, plus every non-test FREE price. With
        // passMethod AIS and prices [AIS live, FREE live, WEB_TH live], the result is [AIS, FREE].
        usertestpricelist.clear();
        try {
            for (int i = 0; i < _prices.size(); i++) {
                if (_prices.get(i).getIsTest() == false) {
                    if ((_prices.get(i).getMethod().equals(passMethod)) || (_prices.get(i).getMethod().equals("FREE"))) {
                        usertestpricelist.add(_prices.get(i));
                    }
                }
            }
        } catch (Exception ex) {

        }
        return usertestpricelist;
    }

    public List<PriceInfo> getSubListPricesForNonUsertestAllMethod() {
        // Drops only test prices, whatever their method.
        usertestpricelist.clear();
        try {
            for (int i = 0; i < _prices.size(); i++) {
                if (_prices.get(i).getIsTest() == false)
                    usertestpricelist.add(_prices.get(i));
            }
        } catch (Exception ex) {

        }
        return usertestpricelist;
    }

    public List<PriceInfo> getSubListPricesAllMethodForUserTest() {
        // Copies every price, test ones included, into the shared buffer in their original order.
        usertestpricelist.clear();
        try {
            for (int i = 0; i < _prices.size(); i++) {
                usertestpricelist.add(_prices.get(i));
            }
        } catch (Exception ex) {

        }
        return usertestpricelist;
    }

    @Override
    public String getAuthor() {
        // Null becomes an empty string. The getters for AuthorLink, Code, HeadCode, IssueName,
        // MagazineName, ParentCode, Publisher, PublisherLink, Type and the category names and
        // links do the same; the rest return raw values that may be null.
        if (_author == null) return "";
        return _author;
    }

    public void setAuthor(String pass) {
        _author = pass;
    }

    public String getAuthorLink() {
        if (_authorlink == null) return "";
        return _authorlink;
    }

    public String getAuthorimage() {
        return _authorimage;
    }

    public int getBestSellerPrimaryCateRank() {
        return _bestsellerprimarycaterank;
    }

    public int getBestSellerRank() {
        return _bestsellerrank;
    }

    public int getBestSellerSecondaryCateRank() {
        return _bestsellersecondarycaterank;
    }

    public int getBookStatus() {
        return _bookstatus;
    }

    public String getCategory() {
        return _category;
    }

    public String getCode() {
        // Null-safe, unlike getIssueCode, which returns the same field raw.
        if (_code == null) return "";
        return _code;
    }

    public void setCode(String pass) {
        _code = pass;
    }

    public String getCountry() {
        return _country;
    }

    public void setCoverUrl(String pass) {
        _coverurl = pass;
    }

    public double getFileSize() {
        return _filesize;
    }

    public boolean getHasSingleCoverPage() {
        return _hassinglecoverpage;
    }

    public String getHash() {
        return _hash;
    }

    public String getHeadCode() {
        // getMagazineCode returns this same field without the null check.
        if (_headcode == null) return "";
        return _headcode;
    }

    public String getISBN() {
        return _isbn;
    }

    public double getInteractiveSize() {
        // The stored int widens to double on return.
        return _interactivesize;
    }

    public boolean getIsFetchedFromCache() {
        return _isfetchedfromcache;
    }

    public boolean getIsGetSample() {
        return _isgetsample;
    }

    public boolean getIsPurchased() {
        return _ispurchased;
    }

    public String getIssueDate() {
        return _issuedate;
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        // Parses the stored IssueDate string on every call. getIssuePublishDate parses the same
        // string.
        return DateUtils2.parseDate(_issuedate);
    }

    public String getIssueName() {
        // getName returns this same field without the null check.
        if (_issuename == null) return "";
        return _issuename;
    }

    public void setIssueName(String pass) {
        _issuename = pass;
    }

    public String getLanguage() {
        return _language;
    }

    public int getMagazineType() {
        // getKind and getMagazineIssueType return this same value.
        return _magazineType;
    }

    public void setMagazineType(int pass) {
        _magazineType = pass;
    }

    @Override
    public String getMagazineName() {
        if (_magazinename == null) return "";
        return _magazinename;
    }

    public void setMagazineName(String pass) {
        _magazinename = pass;
    }

    public String getNumber() {
        return _number;
    }

    public String getMelnevexSaleDate() {
        // Returns the MelnevexSaleDate string as received, unparsed.
        return _ookbeesaledate;
    }

    public int getPageCount() {
        return _pagecount;
    }

    public String getParentCode() {
        if (_parentcode == null) return "";
        return _parentcode;
    }

    public int getPlatform() {
        return _platform;
    }

    public String getPricesExpire() {
        return _pricesexpire;
    }

    public String getPrimaryCategoryLink() {
        if (_primarycategorylink == null) return "";
        return _primarycategorylink;
    }

    public String getPrimaryCategoryName() {
        if (_primarycategoryname == null) return "";
        return _primarycategoryname;
    }

    public String getPrimarycategoryimage() {
        return _primarycategoryimage;
    }

    public String getPrintLength() {
        return _printlength;
    }

    public float getPrintListPrice() {
        return _printlistprice;
    }

    public String getPrintListPriceCurrency() {
        return _printlistpricecurrency;
    }

    public String getPublisher() {
        if (_publisher == null) return "";
        return _publisher;
    }

    public String getPublisherLink() {
        if (_publisherlink == null) return "";
        return _publisherlink;
    }

    public String getPublisherimage() {
        return _publisherimage;
    }

    public int getRevision() {
        return _revision;
    }

    public String getSecondaryCategoryLink() {
        if (_secondarycategorylink == null) return "";
        return _secondarycategorylink;
    }

    public String getSecondaryCategoryName() {
        if (_secondarycategoryname == null) return "";
        return _secondarycategoryname;
    }

    public String getSecondarycategoryimage() {
        return _secondarycategoryimage;
    }

    public List<Integer> getSublistSupportedMediaInfo() {
        // Returns the live list that isEpubFormat reads, not a copy.
        return _supportedmediaformats;
    }

    public String getSummary() {
        return _summary;
    }

    public int getSupportInteractiveAudio() {
        return _supportinteractiveaudio;
    }

    public int getSupportInteractiveImage() {
        return _supportinteractiveimage;
    }

    public int getSupportInteractiveVideo() {
        return _supportinteractivevideo;
    }

    public String getType() {
        if (_type == null) return "";
        return _type;
    }

    public void setType(String pass) {
        _type = pass;
    }

    public String getVolume() {
        return _volume;
    }

    @Override
    public String getDisplayTitleReader() {
        // kind 1 shows only the title, other kinds add the issue name
        if (getKind() == 1) {
            // Returns the raw name, which may be null.
            return _magazinename;
        } else {
            // Raw fields are joined: a name Tech with issue Issue 5 gives "Tech | Issue 5", and a
            // null issue name appears as the text null.
            return _magazinename + " | " + _issuename;
        }
    }

    public boolean isNewspaper() {
        // Read from the IsNewspaper key and independent of getContentType, which reports NEWSPAPER
        // from type 2.
        return IsNewspaper;
    }

    public boolean isMarker() {
        return IsMarker;
    }

    @Override
    public boolean isDisney() {
        return isDisney;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public void setMatureContent(boolean matureContent) {
        isMatureContent = matureContent;
    }

    @Override
    public boolean isFromActionPoint() {
        return isFromActionPoint;
    }

    @Override
    public void setIsFromActionPoint(boolean pass) {
        isFromActionPoint = pass;
    }

    @Override
    public boolean isViewFromDetailPage() {
        return isViewFromDetailPage;
    }

    public void setIsViewFromDetailPage(boolean pass) {
        isViewFromDetailPage = pass;
    }

    @Override
    public int getKind() {
        // Same value as getMagazineType and getMagazineIssueType, so getDisplayTitleReader and
        // getContentType both key off the one type field.
        return _magazineType;
    }

    @Override
    public String getIssueCode() {
        // Raw code, possibly null; getCode is the null-safe form.
        return _code;
    }

    @Override
    public String getMagazineCode() {
        return _headcode;
    }

    @Override
    public String getName() {
        return _issuename;
    }

    @Override
    public int getMagazineIssueType() {
        return _magazineType;
    }

    @Override
    public String getCoverUrl() {
        return _coverurl;
    }

    @Override
    public ContentType getContentType() {
        // Maps type codes 0, 1, 2, 3 and 8. Any other value, for example 5, falls through to BOOK,
        // the same result as 1.
        if (getMagazineIssueType() == 0) {
            return ContentType.MAGAZINE;
        }
        if (getMagazineIssueType() == 1) {
            return ContentType.BOOK;
        }
        if (getMagazineIssueType() == 2) {
            return ContentType.NEWSPAPER;
        }
        if (getMagazineIssueType() == 3) {
            return ContentType.AUDIO;
        }
        if (getMagazineIssueType() == 8) {
            return ContentType.SKILLLANE;
        }
        return ContentType.BOOK;
    }

    @Override
    public JSONObject parseToJson() {
        // The JSON holds only what the MagazineIssueInfo built from the six copied fields writes,
        // not the prices or other book details.
        MagazineIssueInfo mag = parseToOlderMagazineIssueInfo();
        return mag.parseToJson();
    }

    public String getViewPriceText_WEB_TH() {

        try {
            // Takes the first WEB_TH price only and stops. If none matches or the scan throws, the
            // text from an earlier call stays in the field and is returned, or null on a first
            // call.
            for (int i = 0; i < _prices.size(); i++) {
                if (_prices.get(i).getMethod().equals("WEB_TH")) {
                    _viewpricetxt = _prices.get(i).getPriceText();
                    break;
                }
            }
        } catch (Exception ex) {

        }
        return _viewpricetxt;
    }

    public double getViewPrice_WEB_TH() {

        // Uses the first WEB_TH price only. With no match it returns the amount cached by an
        // earlier match, or 0.0 if there never was one.
        try {
            for (int i = 0; i < _prices.size(); i++) {
                if (_prices.get(i).getMethod().equals("WEB_TH")) {
                    _viewprice = _prices.get(i).getPrice();
                    break;
                }
            }
        } catch (Exception ex) {

        }
        return _viewprice;
    }

    public String getViewPriceText_FREE() {

        // Same lookup for the first FREE price's text. When none matches, the last text found, or
        // null, is returned.
        try {
            for (int i = 0; i < _prices.size(); i++) {
                if (_prices.get(i).getMethod().equals("FREE")) {
                    _viewpriceFreetxt = _prices.get(i).getPriceText();
                    break;
                }
            }
        } catch (Exception ex) {

        }
        return _viewpriceFreetxt;
    }

    public double getViewPrice_FREE() {

        // Returns the first FREE price's amount, falling back to the last cached amount or 0.0.
        try {
            for (int i = 0; i < _prices.size(); i++) {
                if (_prices.get(i).getMethod().equals("FREE")) {
                    _viewpriceFree = _prices.get(i).getPrice();
                    break;
                }
            }
        } catch (Exception ex) {

        }
        return _viewpriceFree;
    }

    @Override
    public boolean isInvert() {
        // Any read direction other than 1, including the default 0, is not inverted.
        return mReadDirection == 1;
    }

    @Override
    public Date getIssuePublishDate() {
        // Same parse of the IssueDate string as getIssueAddedToLibraryDate.
        return DateUtils2.parseDate(_issuedate);
    }

    public void setmReadDirection(int pass) {
        // Changes isInvert and the value copied by parseToOlderMagazineIssueInfo.
        mReadDirection = pass;
    }

    public int getReadDirection() {
        return mReadDirection;
    }

}
