/*
 * Describes one magazine issue as an ORMLite table row keyed by code, and converts it to and from
 * the JSON shape that the JSON constructor and toJson share. Instances come from the JSON
 * constructor, from the all-fields constructor with int flags, or from the no-argument constructor
 * used for table loading. Prices arrive either as a PurchaseOptions object or as pricesJson text
 * that parsePrices turns into that object. cover, pages, prices, status and mediaFormats carry no
 * @DatabaseField, so they are not stored and must be refilled after loading.
 */
package melnevex.lib.v3.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import melnevex.lib.data.PageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "MagazineIssueInfo")
public class MagazineIssueInfo implements Parcelable {

  /**
   * Values for status. Every instance starts at STATE_SET, and only setStatus changes it.
   */
  public static final int
    STATE_NONE = 0,
    STATE_SET = 1;

  private static final String

    SAMPLE_KEY = "IsSample",
    MEDIA_FORMATS_KEY = "SupportedMediaFormats",
    HASH_KEY = "Hash",
    SINGLE_COVER_KEY = "HasSingleCoverPage",
    PRINT_CURRENCY_KEY = "PrintListPriceCurrency";

  /**
   * Table primary key. The JSON constructor reads it from Code and toJson writes it back there.
   */
  @DatabaseField(id = true)
  private String code;

  @DatabaseField
  private String magazineName;

  @DatabaseField
  private String author;

  @DatabaseField
  private Date issueDate;

  @DatabaseField
  private String coverUrl;

  @DatabaseField
  private String issueName;

  @DatabaseField
  private String headCode;

  @DatabaseField
  private int pageCount;

  @DatabaseField
  private String parentCode;

  /**
   * Only the all-fields constructor sets this. The JSON constructor reads PricesExpire but does
   * not store it.
   */
  @DatabaseField
  private Date pricesExpire;

  @DatabaseField
  private String coverPath;

  @DatabaseField
  private String volume;

  @DatabaseField
  private String number;

  @DatabaseField
  private boolean purchased;

  @DatabaseField
  private int revision;

  @DatabaseField
  private double printListPrice;

  @DatabaseField
  private String printLength;

  @DatabaseField
  private String summary;

  @DatabaseField
  private String publisher;

  @DatabaseField
  private String category;

  @DatabaseField
  private boolean hasBonus;

  @DatabaseField
  private int sortIndex;

  @DatabaseField
  private int priority;
  
  @DatabaseField
  private int platform;

  @DatabaseField
  private String hash;

  /**
   * Stored text form of the price array. parsePrices rebuilds prices from it after a table load.
   */
  @DatabaseField
  private String pricesJson;

  @DatabaseField
  private boolean sample;
  
  @DatabaseField
  private boolean hasSingleCoverPage;
  
  @DatabaseField
  private String printPriceCurrency;

  /**
   * Not stored in the table and filled only by the JSON constructor. An issue loaded from the
   * table or built with the all-fields constructor therefore has no formats, and hasFormatThree
   * returns false.
   */
  private List<String> mediaFormats = new ArrayList<String>();

  public void setCover(Bitmap cover) {
    this.cover = cover;
  }
  public void setHasBonus(boolean hasBonus) {
    this.hasBonus = hasBonus;
  }
  public void setCoverPath(String coverPath) {
    this.coverPath = coverPath;
  }
  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }
  public void setHash(String hash) {
    this.hash = hash;
  }
  public void setHeadCode(String headCode) {
    this.headCode = headCode;
  }
  public void setPurchased(boolean purchased) {
    this.purchased = purchased;
  }
  public void setIssueName(String issueName) {
    this.issueName = issueName;
  }
  public void setMagazineName(String magazineName) {
    this.magazineName = magazineName;
  }
  public void setPriority(int priority) {
    this.priority = priority;
  }
  public void setStatus(int status) {
    this.status = status;
  }
  public void setPrices(PurchaseOptions prices) {
    this.prices = prices;
  }
  public void setPricesJson(String pricesJson) {
    this.pricesJson = pricesJson;
  }

  public void setRevision(int revision) {
    this.revision = revision;
  }

  public void setSample(boolean sample) {
    this.sample = sample;
  }
  public void setSortIndex(int sortIndex) {
    this.sortIndex = sortIndex;
  }

  private PageInfo[] pages;
  private PurchaseOptions prices;
  private Bitmap cover;
  private int status = STATE_SET;

  public MagazineIssueInfo() {}

  public MagazineIssueInfo(String code) {
    this.code = code;
  }

  /**
   * MagazineName, Code, IssueName, HeadCode, PageCount, ParentCode, IssueDate, IsPurchased,
   * PrintListPrice, Publisher, PrintLength, Summary, Category and SupportedMediaFormats are
   * required. A missing one throws JSONException out of the constructor, and no partial object is
   * returned. The remaining keys fall back to defaults or leave their field null.
   */
  public MagazineIssueInfo(JSONObject obj) throws JSONException {

    this.magazineName = obj.getString("MagazineName");
    this.code = obj.getString("Code");
    this.issueName = obj.getString("IssueName");
    this.headCode = obj.getString("HeadCode");

    this.author = obj.optString("Author");

    this.pageCount = obj.getInt("PageCount");
    this.parentCode = obj.getString("ParentCode");


    // the expiry value is read but not kept
    if(obj.has("PricesExpire")) {
      obj.getString("PricesExpire");
    }

    String date_ = obj.getString("IssueDate");

    // Matches the literal text null and substitutes a fixed date in the same yyyy/MM/dd form that
    // dateFormat parses below.
    if(date_.equals("null")) {
      date_ = "2011/07/01";
    }

    // Each optional key is guarded by has, so an absent key leaves its field null instead of
    // throwing.
    if(obj.has("CoverUrl")) {
      this.coverUrl = obj.getString("CoverUrl");
    }
    if(obj.has("CoverPath")) {
      this.coverPath = obj.getString("CoverPath");
    }
    if(obj.has("Volume")) {
      this.volume = obj.getString("Volume");
    }
    if(obj.has("Number")) {
      this.number = obj.getString("Number");
    }

    this.purchased = obj.getBoolean("IsPurchased");

    this.printListPrice = obj.getDouble("PrintListPrice");

    this.publisher = obj.getString("Publisher");

    this.printLength = obj.getString("PrintLength");

    this.summary = obj.getString("Summary");

    this.category = obj.getString("Category");

    SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat(
      "yyyy/MM/dd");

    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    // The date is parsed as UTC midnight; on a parse failure issueDate stays null and toJson will
    // then write IssueDate as null.
    try {
      this.issueDate = dateFormat.parse(date_);
    } catch (ParseException e1) {
      e1.printStackTrace();
    }


    // Revision stays 0 when the key is absent.
    if(obj.has("Revision")) {
      this.revision = obj.getInt("Revision");
    }

    // Absent keys give 0 or an empty string. HasSingleCoverPage defaults to true, while IsSample
    // defaults to false.
    this.sortIndex = obj.optInt("SortIndex");
    this.platform = obj.optInt("Platform");
    this.hash = obj.optString("Hash");
    this.sample = obj.optBoolean("IsSample", false);
    this.hasSingleCoverPage = obj.optBoolean("HasSingleCoverPage", true);
    // Each element is read as a string. A format sent as the number 3 becomes "3", which
    // hasFormatThree then matches.
    JSONArray array = obj.getJSONArray("SupportedMediaFormats");
    for (int i = 0; i < array.length(); i ++) {
      mediaFormats.add(array.getString(i));
    }

    this.printPriceCurrency = obj.optString(PRINT_CURRENCY_KEY);
  }

  /**
   * Flag arguments are ints, and any value above zero counts as true: bonus=1 sets hasBonus, while
   * 0 or -1 leaves it false. coverUrl and mediaFormats are not parameters, so they stay null and
   * empty.
   */
  public MagazineIssueInfo(String code, String magazineName, String author,
                           String category, String coverPath,
                           String hash,
                           String headCode,
                           String issueName,
                           String parentCode,
                           String volume,
                           String number,
                           int pageCount,
                           int revision,
                           String publisher,
                           String printLength,
                           int sortIndex,
                           String summary, 
                           int platform,
                           int priority,
                           String printCurrency,
                           int bonus, 
                           int singleCoverPage,
                           int purchased, 
                           int sample,                         
                           double printListPrice,
                           Date pricesExpire, 
                           Date issueDate,
                           PurchaseOptions prices
  ) {
    this.code = code;
    this.author = author;
    this.category = category;
    this.coverPath = coverPath;    
    this.hash = hash;
    this.headCode = headCode;
    this.magazineName = magazineName;
    this.issueName = issueName;
    this.parentCode = parentCode;
    this.volume = volume;
    this.number = number;
    this.pageCount = pageCount;
    this.revision = revision;
    this.publisher = publisher;
    this.printLength = printLength;
    this.sortIndex = sortIndex;
    this.summary = summary;
    this.platform = platform;
    this.priority = priority;
    this.printPriceCurrency = printCurrency;
    this.hasBonus = bonus > 0;
    this.hasSingleCoverPage = singleCoverPage > 0;
    this.sample = sample > 0;
    this.purchased = purchased > 0;
    this.printListPrice = printListPrice;
    this.pricesExpire = pricesExpire;
    this.issueDate = issueDate;
    this.prices = prices;
  }
  public boolean hasBonus() {
    return hasBonus;
  }
  public String getVolume() {
    return this.volume;
  }
  /**
   * Looks for an exact "3" entry: ["1","3"] gives true, ["31"] gives false, and an empty list
   * gives false.
   */
  public boolean hasFormatThree() {
    for (String s : mediaFormats) {
      if (s.equals("3")) {
        return true;
      }
    }
    return false;
  }

  public boolean hasSingleCoverPage() {
    return hasSingleCoverPage;
  }

  /**
   * Only a platform value of 1 passes. The JSON constructor defaults platform to 0 when the key is
   * absent.
   */
  public boolean isPlatformOne() {
    return platform == 1;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  public String getCoverPath() {
    return coverPath;
  }

  public boolean isPurchased() {
    return this.purchased;
  }
  
  public boolean isSample() {
    return sample;
  }

  /**
   * Writes the keys the JSON constructor reads, plus Prices and PricesExpire, but not CoverUrl. A
   * null field drops its key instead of writing JSON null, so a null Publisher, for example, makes
   * the JSON constructor throw on the output. A JSONException part way through leaves the later
   * keys out, and the object is still returned.
   */
  public JSONObject toJson() {
    JSONObject obj = new JSONObject();

    try {
      obj.put("Code", this.code);
      obj.put("MagazineName", this.magazineName);
      obj.put("IssueName", this.issueName);
      obj.put("HeadCode", this.headCode);
      obj.put("Author", this.author);
      obj.put("PageCount", this.pageCount);
      obj.put("ParentCode", this.parentCode);

      // Only the prices object is written; pricesJson is not consulted. For an issue loaded from
      // the table, call parsePrices first.
      if (this.prices != null)
        obj.put("Prices", this.prices.toJsonArray());
      // Written with Date.toString, which is a different text form from the yyyy/MM/dd used for
      // IssueDate.
      if (this.pricesExpire != null)
        obj.put("PricesExpire", this.pricesExpire.toString());

      // Formatted in UTC to match the zone the constructor parses in.
      SimpleDateFormat dateFormat = new SimpleDateFormat(
          "yyyy/MM/dd");
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      // Written as JSON null when issueDate is null; the constructor reads that as its fallback date.
      obj.put("IssueDate", this.issueDate != null ? dateFormat.format(this.issueDate) : JSONObject.NULL);
      obj.put("CoverPath", this.coverPath);

      obj.put("Volume", this.volume);
      obj.put("Number", this.number);

      obj.put("IsPurchased", this.purchased);

      obj.put("Revision", this.revision);

      obj.put("PrintListPrice", this.printListPrice);

      obj.put("Summary", this.summary);

      obj.put("Publisher", this.publisher);

      obj.put("PrintLength", this.printLength);

      obj.put("Category", this.category);
      obj.put("SortIndex", this.sortIndex);
      
      obj.put("Platform", this.platform);
      obj.put(HASH_KEY, this.hash);
      obj.put(SAMPLE_KEY, sample);
      obj.put(SINGLE_COVER_KEY, hasSingleCoverPage);
      JSONArray array = new JSONArray();
      for (String f : mediaFormats) {
        array.put(f);
      }
      obj.put(MEDIA_FORMATS_KEY, array);

      obj.put("PrintListPriceCurrency", printPriceCurrency);

    } catch (JSONException e1) {
      e1.printStackTrace();
    }

    return obj;
  }

  /**
   * Replaces prices only when pricesJson is set and parses as a JSON array. On a parse error the
   * previous prices remain.
   */
  public void parsePrices() {
    if (pricesJson != null) {
      try {
        prices = new PurchaseOptions(new JSONArray(pricesJson));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public Bitmap getCover() {
    return cover;
  }

  public String getHash() {
    return hash;
  }

  public String getAuthor() {
    return author;
  }

  public String getCategory() {
    return category;
  }

  public String getHeadCode() {
    return headCode;
  }

  public Date getIssueDate() {
    return issueDate;
  }

  public String getCode() {
    return code;
  }

  public int getRevision() {
    return revision;
  }

  public int getPageCount() {
    return pageCount;
  }

  public int getPriority() {
    return priority;
  }

  public String getNumber() {
    return number;
  }

  public Date getPricesExpire() {
    return pricesExpire;
  }

  public String getPricesJson() {
    return pricesJson;
  }

  public String getIssueName() {
    return issueName;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public double getPrintListPrice() {
    return printListPrice;
  }

  public String getMagazineName() {
    return magazineName;
  }

  public PurchaseOptions getPrices() {
    return prices;
  }

  public String getPrintLength() {
    return printLength;
  }

  public String getParentCode() {
    return parentCode;
  }

  public String getPrintPriceCurrency() {
    return printPriceCurrency;
  }

  
  public String getPublisher() {
    return publisher;
  }

  public int getSortIndex() {
    return sortIndex;
  }

  public int getStatus() {
    return status;
  }

  public String getSummary() {
    return summary;
  }


}
