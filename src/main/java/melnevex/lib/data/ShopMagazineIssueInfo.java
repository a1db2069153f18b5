/*
 * Holds the shop listing of one magazine issue or book. It is built from a server JSON object,
 * from only an issue code, or empty and then filled through setters. The JSON constructor reads
 * required keys with get methods, so a missing one throws JSONException, and reads optional keys
 * through has checks or opt defaults. parseMagazineIssueInfoToJson writes most fields back under
 * the same keys. Supported media formats can also be restored from a bracketed string by calling
 * setStringListSupportFormat and then parseStringListSupportToList. The cover bitmap is held only
 * in memory.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import melnevex.lib.download.PriceInfoParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopMagazineIssueInfo {
	private static final String PRINTLISTPRICECURRENCY = "PrintListPriceCurrency";
	private static final String HASHCODE = "Hash";
	private static final String SUPPORTFORMAT = "SupportedMediaFormats";
	private static final String HASSINGLECOVER = "HasSingleCoverPage";
	private static final String ISSAMPLE = "IsSample";
	private String _magazineName;
	private String _magazineIssueCode;
	private String _issueName;
	private String _headCode;
	private String _author;
	private int _pageCount;
	/**
	 * Defaults to 1 until setParentPackCount is called; no constructor changes it.
	 */
	private int _parentPackCount = 1;
	private String _parentCode;
	private String _pricesListString;
	private List<PriceInfo> _prices;
	private Date _pricesExpire;
	private String _priceExpireText;
	private Date _issueDate;
	private String _coverPath;
	private String _coverUrl;
	private String _volume;
	private String _number;
	private boolean _ispurchased;
	private int _revision;
	private Bitmap _bm;
	private String _type;
	private double _printPriceList;
	private String _summary;
	private String _category;
	private String _publisher;
	private String _printLength;
	private String _authorLink;
	private String _publisherLink;
	private String _country;
	private int _bestSellerRank;
	private int _bestSellerPrimaryCateRank;
	private int _bestSellerSecondaryCateRank;
	private String _primaryCategoryName;
	private String _primaryCategoryLink;
	private String _secondaryCategoryName;
	private String _secondaryCategoryLink;
	private String _language;
	private String _melnevexSaleDate;
	private int _supportInteractiveImage;
	private int _supportInteractiveAudio;
	private int _supportInteractiveVideo;
	private double _interactiveSize;
	private double _fileSize;
	private String _issueDateText;
	private int _totalIssues;
	private int _remainingIssues;
	private String _isbn;
	private int _magazineType;
	/**
	 * Values for _magazineType, which only setMagazineType changes; the constructors leave it at
	 * 0, the TYPE_MAGAZINE value.
	 */
	public static final int TYPE_MAGAZINE = 0;
	public static final int TYPE_BOOK = 1;
	private int _sortIndex;
	private boolean _isComplete;
	private int _platform;
	private String _hashCode;
	private boolean _isFetchedFormcache;
	private boolean _isSample;
	private String _printListPriceCurrency;
	
	/**
	 * Raw bracketed text such as [1,3], which parseStringListSupportToList turns into entries of
	 * _listSupportFormat.
	 */
	private String _strListSupportFormat;
	/**
	 * Starts empty and is filled by the JSON constructor or by parseStringListSupportToList, both
	 * of which append.
	 */
	private List<String> _listSupportFormat = new ArrayList<String>();
	
	private boolean _hasSingleCover;
	
	

	/**
	 * When their keys are missing, Author, Hash and PrintListPriceCurrency become empty strings
	 * and SortIndex and Platform become 0. IsSample defaults to false and HasSingleCoverPage to
	 * true.
	 */
	public ShopMagazineIssueInfo(JSONObject jso) throws JSONException {
		_magazineName = jso.getString("MagazineName");
		_magazineIssueCode = jso.getString("Code");
		_issueName = jso.getString("IssueName");
		_headCode = jso.getString("HeadCode");
		_author = jso.optString("Author");
		_pageCount = jso.getInt("PageCount");
		_parentCode = jso.getString("ParentCode");
		
		new PriceInfoParser();
		
		if(jso.has("PricesExpire")) {
			jso.getString("PricesExpire");
		}
		String date = jso.getString("IssueDate");
		
		// IssueDate must be present but may hold the literal text null. That text is replaced with
		// a fixed default so the parse below still yields a date.
		if(date.equals("null")) {
			date = "2011/07/01";
		}
		
		if(jso.has("CoverUrl")) {
			_coverUrl = jso.getString("CoverUrl");
		}
				
		if(jso.has("CoverPath")) {
			_coverPath = jso.getString("CoverPath");
		}
		
		if(jso.has("Volume")) {
			_volume = jso.getString("Volume");
		}
		
		if(jso.has("Number")) {
			_number = jso.getString("Number");
		}
		
		_ispurchased = jso.getBoolean("IsPurchased");
		_printPriceList = jso.getDouble("PrintListPrice");
		_publisher = jso.getString("Publisher");
		_printLength = jso.getString("PrintLength");
		_summary = jso.getString("Summary");
		_category = jso.getString("Category");
		
		SimpleDateFormat datef = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		SimpleDateFormat datef2 = new SimpleDateFormat("yyyy/MM/dd");
		// Parsing in UTC keeps the stored instant independent of the device time zone: text in the
		// form yyyy/MM/dd becomes midnight UTC of that day.
		datef.setTimeZone(TimeZone.getTimeZone("UTC"));
		datef2.setTimeZone(TimeZone.getTimeZone("UTC"));
	
		// Text whose start cannot be read as yyyy/MM/dd is logged and leaves _issueDate null,
		// which makes the JSON writer omit IssueDate.
		try {
			_issueDate = datef2.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Revision stays 0 when the key is absent.
		if(jso.has("Revision")) {
			_revision = jso.getInt("Revision");
		}
						
		_sortIndex = jso.optInt("SortIndex");
		_platform = jso.optInt("Platform");
		_hashCode = jso.optString(HASHCODE);
		_isSample = jso.optBoolean(ISSAMPLE, false);
		_hasSingleCover = jso.optBoolean(HASSINGLECOVER, true);
		
		// SupportedMediaFormats is required; each entry is appended with getString, in array
		// order.
		JSONArray jsonArray = jso.getJSONArray(SUPPORTFORMAT);
		for (int i = 0; i < jsonArray.length(); ++i) {
			_listSupportFormat.add(jsonArray.getString(i));
		}
		
		_printListPriceCurrency = jso.optString(PRINTLISTPRICECURRENCY);
	}

	/**
	 * Leaves every field at its default; callers fill it through the setters.
	 */
	public ShopMagazineIssueInfo() {}
	
	/**
	 * Initialized object with only issueCode
	 * @param magazineIssueCode
	 */
	public ShopMagazineIssueInfo(String magazineIssueCode) {
		// Only the issue code is set; the format list stays empty and _parentPackCount stays 1.
		_magazineIssueCode = magazineIssueCode;
	}
	
	public String getMagazineName() {
		return _magazineName;
	}

	public String getMagazineIssueCode() {
		return _magazineIssueCode;
	}

	public String getIssueName() {
		return _issueName;
	}

	public String getHeadCode() {
		return _headCode;
	}

	public String getAuthor() {
		return _author;
	}

	public int getPageCount() {
		return _pageCount;
	}

	public String getParentCode() {
		return _parentCode;
	}
	
	public String getPricesListString() {
		return _pricesListString;
	}

	public Date getPricesExpire() {
		return _pricesExpire;
	}

	public Date getIssueDate() {
		return _issueDate;
	}

	public String getCoverPath() {
		return _coverPath;
	}

	public String getCoverUrl() {
		return _coverUrl;
	}

	public String getVolume() {
		return _volume;
	}

	public String getNumber() {
		return _number;
	}
	
	public boolean isPurchased() {
		return _ispurchased;
	}
	
	public int getRevision() {
		return _revision;
	}

	/**
	 * Records whether full details are loaded; isCompleteInfo reports it, and nothing else sets
	 * it.
	 */
	public void setComplete(boolean b) {
		_isComplete = b;
	}
	
	public double getPrintListPrice() {
		return this._printPriceList;
	}
	
	public String getSummary() {
		return this._summary;
	}
	
	public String getPublisher() {
		return this._publisher;
	}
	
	public String getPrintlength() {
		return this._printLength;
	}

	public String getAuthorLink() {
		return this._authorLink;
	}
	
	public String getPublisherLink() {
		return this._publisherLink;
	}

	public String getCountry() {
		return this._country;
	}

	public int getBestSellerRank() {
		return this._bestSellerRank;
	}

	public int getBestSellerPrimaryCateRank() {
		return this._bestSellerPrimaryCateRank;
	}
	
	public int getBestSellerSecondaryCateRank() {
		return this._bestSellerSecondaryCateRank;
	}

	public String getPrimaryCategoryLink() {
		return this._primaryCategoryLink;
	}

	public String getPrimaryCategoryName() {
		return this._primaryCategoryName;
	}

	public String getSecondaryCategoryLink() {
		return this._secondaryCategoryLink;
	}

	public String getSecondaryCategoryName() {
		return this._secondaryCategoryName;
	}

	public String getLanguage() {
		return this._language;
	}

	public String getMelnevexSaleDate() {
		return this._melnevexSaleDate;
	}
	
	public int getSupportInteractiveImage() {
		return _supportInteractiveImage;
	}
	
	public int getSupportInteractiveAudio() {
		return _supportInteractiveAudio;
	}
	
	public int getSupportInteractiveVideo() {
		return _supportInteractiveVideo;
	}
	
	public double getInteractiveSize() {
		return _interactiveSize;
	}

	public double getFileSize() {
		return _fileSize;
	}

	public String getCategory() {
		return _category;
	}
	
	/**
	 * Overrides the IsPurchased value read from JSON; parseMagazineIssueInfoToJson writes the new
	 * value.
	 */
	public void setIsPurchase(boolean bool) {
		_ispurchased = bool;
	}

	public int getRemainingIssues() {
		return _remainingIssues;
	}

	public int getTotalIssues() {
		return _totalIssues;
	}

	public boolean isCompleteInfo() {
		return _isComplete;
	}
	
	public String getType() {
		return _type;
	}
	
	public String getIsbn() {
		return _isbn;
	}
	
	public int getMagazineType() {
		return _magazineType;
	}
	
	public void setMagazineType(int magType) {
		this._magazineType = magType;
	}
	
	public void setPricesListString(String prices) {
		_pricesListString = prices;
	}
	
	public int getSortIndex() {
		return _sortIndex;
	}
	
	public void setSortIndex(int sortIndex) {
		_sortIndex = sortIndex;
	}
	
	/**
	 * Only the value 1 returns true; the 0 that a missing Platform key produces returns false.
	 */
	public boolean isIOS() {
		if( _platform == 1 ) {
			return true;
		}
		return false;
	}
	
	public int getPlatform() {
		return _platform;
	}
	
	public String getHashCode() {
		return _hashCode;
	}
	
	public void setHashCode(String hashCode) {
		_hashCode = hashCode;
	}
	
	public boolean isFetchedFormcache() {
		return _isFetchedFormcache;
	}
	
	public boolean isSample() {
		return _isSample;
	}
	
	public boolean isHasSingleCover() {
		return _hasSingleCover;
	}
	
	public void setParentPackCount(int count) {
		_parentPackCount = count;
	}
	
	public int getParentPackCount() {
		return _parentPackCount;
	}

	/**
	 * Returns the internal list, so changes made by the caller affect isEpubFormat and the JSON
	 * output.
	 */
	public List<String> getListSupportFormat() {
		return this._listSupportFormat;
	}
	
	/**
	 * Returns true if any entry equals the exact text 3; equals is used, so surrounding spaces
	 * prevent a match.
	 */
	public boolean isEpubFormat() {
		for (String format : this._listSupportFormat) {
			if (format.equals("3"))
				return true;
		}
		return false;
	}

	public String getStringListSupportFormat() {
		return this._strListSupportFormat;
	}	
	
	public void parsePriceListToObject() {
		
		
		
	}

	/**
	 * Writes the fields back under the constructor's keys, and CoverUrl is not written. Null
	 * values are dropped because org.json's put removes a key given null. A JSONException is
	 * logged, and the object filled up to that point is returned.
	 */
	public JSONObject parseMagazineIssueInfoToJson() {
		JSONObject jso = new JSONObject();
		try {
			jso.put("Code", this._magazineIssueCode);
			jso.put("MagazineName", this._magazineName);
			jso.put("IssueName", this._issueName);
			jso.put("HeadCode", this._headCode);
			jso.put("Author", this._author);
			jso.put("PageCount", this._pageCount);
			jso.put("ParentCode", this._parentCode);
			
			if(_pricesExpire != null) {
				jso.put("PricesExpire", _pricesExpire.toString());
			}

			// Written only when a date is held. Without it, the JSON constructor cannot read this
			// object back, because it requires IssueDate.
			if(_issueDate != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				jso.put("IssueDate",sdf.format(_issueDate));
			}
			
			jso.put("CoverPath", this._coverPath);
			jso.put("Volume", this._volume);
			jso.put("Number", this._number);
			jso.put("IsPurchased", this._ispurchased);
			jso.put("Revision", this._revision);
			jso.put("PrintListPrice", this._printPriceList);
			jso.put("Summary", this._summary);
			jso.put("Publisher", this._publisher);
			jso.put("PrintLength", this._printLength);
			jso.put("Category", this._category);
			jso.put("SortIndex", this._sortIndex);
			jso.put("Platform", this._platform);
			jso.put("Hash", this._hashCode);
			jso.put(ISSAMPLE, this._isSample);
			jso.put(HASSINGLECOVER, this._hasSingleCover);
			
			// Formats are written as a JSON array of strings in list order, the form the
			// constructor reads back.
			JSONArray jsonArr = new JSONArray();
			for(String format : _listSupportFormat) {
				jsonArr.put(format);
			}
			jso.put(SUPPORTFORMAT, jsonArr);
			jso.put(PRINTLISTPRICECURRENCY, _printListPriceCurrency);
			
		}catch(JSONException ex ) {
			ex.printStackTrace();
		}
		
		return jso;
	}
	
	public Bitmap getBitmap() {
		return this._bm;
	}
	
	/**
	 * The bitmap is held only in memory and is never written to JSON.
	 */
	public void setBitmap(Bitmap bm) {
		_bm = bm;
	}
	
	/**
	 * Removes all brackets and splits on commas without trimming: [1,3] gives 1 and 3, [1, 3]
	 * gives 1 and a 3 with a leading space, and [] gives one empty entry. Results are appended, so
	 * calling this twice duplicates entries; a null string adds nothing.
	 */
	public void parseStringListSupportToList() {
		if(_strListSupportFormat != null) {
			String str = _strListSupportFormat.replace("[", "");
			str = str.replace("]", "");
			String[] strArray = str.split(",");
			
			if(strArray != null) {
				for(String s : strArray) {
					_listSupportFormat.add(s);
				}
			}
		}
	}

	public void setHeadCode(String headCode) {
		_headCode = headCode;
		
	}

	public void setIssueName(String issueNameFormat) {
		_issueName = issueNameFormat;
		
	}

	public void setCoverUrl(String coverUrl) {
		_coverUrl = coverUrl;
		
	}

	public void setMagazineName(String magazineName) {
		_magazineName = magazineName;
		
	}

	public void setCoverPath(String coverPath) {
		_coverPath = coverPath;
		
	}

	public void setRevision(int revision) {
		_revision = revision;
		
	}

	public void setSample(boolean b) {
		_isSample = b;
	}
	
	/**
	 * Stores only the raw text; parseStringListSupportToList must be called afterwards to update
	 * the format list.
	 */
	public void setStringListSupportFormat(String listSupport) {
		_strListSupportFormat = listSupport;
	}

	public String getPrintListPriceCurrency() {
		return _printListPriceCurrency;
	}
}
