/*
 * Holds a magazine's catalog record as read by Jackson, including pricing, language, cover and
 * hash fields, the latest issue as a BookInfo, and two lists of AutoSubscriptionsInfo. Fields are
 * set only by deserialization and read through getters. parseToOlderMagazineInfo bridges to the
 * older melnevex.lib.data.MagazineInfo type, carrying over only the code and name.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MagazineInfo implements Serializable {

    private static final long serialVersionUID = 409568768814198963L;

    @JsonProperty("Code")
    private String _code;

    @JsonProperty("Country")
    private String _country;

    @JsonProperty("CoverUrl")
    private String _coverurl;

    @JsonProperty("Description")
    private String _description;

    @JsonProperty("Hash")
    private String _hash;

    @JsonProperty("HashExpire")
    private String _hashexpire;

    @JsonProperty("ISBN")
    private String _isbn;

    /**
     * Taken from the JSON like every other field; no code here sets it when data comes from a
     * cache.
     */
    @JsonProperty("IsFetchedFromCache")
    private boolean _isfetchedfromcache;

    @JsonProperty("Language")
    private String _language;

    /**
     * Both subscription lists start empty, so a missing key yields an empty list. The
     * AutoSubscriptions and Subscriptions keys share the same element type.
     */
    @JsonProperty("AutoSubscriptions")
    private List<AutoSubscriptionsInfo> _sublistAutoSubscriptionsinfo = new ArrayList<>();

    @JsonProperty("LatestIssue")
    private BookInfo _latestissueinfo;

    @JsonProperty("MagazineIssueCount")
    private int _magazineissuecount;

    @JsonProperty("Name")
    private String _name;

    /**
     * The price is an int, and its currency is a separate string; no conversion or formatting
     * happens here.
     */
    @JsonProperty("RealPrice")
    private int _realprice;

    @JsonProperty("RealPriceCurrency")
    private String _realpricecurrency;

    @JsonProperty("Revision")
    private int _revision;

    @JsonProperty("Subscriptions")
    private List<AutoSubscriptionsInfo> _sublistsubscriptions = new ArrayList<>();

    @JsonProperty("Summary")
    private String _summary;


    public String getCode() {
        return _code;
    }
    public String getCountry(){
        return _country;
    }
    public String getCoverUrl() {
        return _coverurl;
    }
    public String getDescription() {
        return _description;
    }
    public String getHash() {
        return _hash;
    }
    public String getHashExpire() {
        return _hashexpire;
    }
    public String getISBN() {
        return _isbn;
    }
    public boolean getIsFetchedFromCache() {
        return _isfetchedfromcache;
    }
    public String getLanguage() {
        return _language;
    }
    public BookInfo getLatestIssueInfo() {
        return _latestissueinfo;
    }
    public int getMagazineIssueCount() {
        return _magazineissuecount;
    }
    public String getName() {
        return _name;
    }
    public int getRealPrice() {
        return _realprice;
    }
    public String getRealPriceCurrency() {
        return _realpricecurrency;
    }
    public int getRevision() {
        return _revision;
    }
    public List<AutoSubscriptionsInfo> getSubListAutoSubscriptionsInfo(){
        return _sublistAutoSubscriptionsinfo;
    }
    public List<AutoSubscriptionsInfo> getSubListSubscriptions() {
        return _sublistsubscriptions;
    }
    public String getSummary(){
        return _summary;
    }

    /**
     * Builds a new older-model MagazineInfo with only the magazine code and name set. Every other
     * field of this record is dropped, including the latest issue and the subscriptions. Other
     * fields of the target keep whatever its constructor leaves.
     */
    public melnevex.lib.data.MagazineInfo parseToOlderMagazineInfo(){

        melnevex.lib.data.MagazineInfo  magazineInfo = new melnevex.lib.data.MagazineInfo();
        magazineInfo.setMagazineCode(_code);
        magazineInfo.setMagazineName(_name);

        return magazineInfo;
    }
}
