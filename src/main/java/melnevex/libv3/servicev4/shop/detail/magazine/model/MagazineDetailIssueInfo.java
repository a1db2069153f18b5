/*
 * Holds one magazine issue as bound by Jackson from the keys named on each field. It covers store
 * product ids, the issue code, cover image, date strings, free and sample flags, PDF content
 * details and a parent list. MagazineDetailInfo reads the code, cover image URL and name from
 * whichever issue it chooses when it builds a library entry. There are no setters, so missing keys
 * leave fields at null, false or 0.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailParentBook;

public class MagazineDetailIssueInfo implements Serializable {
    @JsonProperty("appleOnePriceProductId")
    private String appleOnePriceProductId;

    @JsonProperty("appleProductId")
    private String appleProductId;

    @JsonProperty("code")
    private String code;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    @JsonProperty("googleProductId")
    private String googleProductId;

    @JsonProperty("isDisplayAds")
    private boolean isDisplayAds;

    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("isFreeBackIssue")
    private boolean isFreeBackIssue;

    @JsonProperty("isFreemium")
    private boolean isFreemium;

    @JsonProperty("isGetSample")
    private boolean isGetSample;

    @JsonProperty("isMarker")
    private boolean isMarker;

    @JsonProperty("isbn")
    private String isbn;

    @JsonProperty("issueDate")
    private String issueDate;

    @JsonProperty("name")
    private String name;

    @JsonProperty("melnevexSaleDate")
    private String melnevexSaleDate;

    /**
     * The JSON key keeps its leading underscore, and getHeadCode exposes the value under a plain
     * name.
     */
    @JsonProperty("_HeadCode")
    private String _HeadCode;

    @JsonProperty("_Id")
    private int _Id;

    /**
     * Starts as an empty list, so getParent returns a non-null list when the key is absent from
     * the response.
     */
    @JsonProperty("parent")
    private List<BookDetailParentBook> parent = new ArrayList<>();

    /**
     * Null when the response has no pdfContentInfo key, so check it before reading page counts or
     * sizes.
     */
    @JsonProperty("pdfContentInfo")
    private MagazineDetailPdfContentInfo pdfContentInfo;

    @JsonProperty("printLength")
    private int printLength;

    @JsonProperty("readDirection")
    private int readDirection;

    public String getAppleOnePriceProductId() {
        return this.appleOnePriceProductId;
    }

    public String getAppleProductId() {
        return this.appleProductId;
    }

    public String getCode() {
        return this.code;
    }

    public String getCoverImageUrl() {
        return this.coverImageUrl;
    }

    public String getGoogleProductId() {
        return this.googleProductId;
    }

    public String getHeadCode() {
        return this._HeadCode;
    }

    public String getIsbn() {
        return this.isbn;
    }

    /**
     * Dates are kept as raw strings and not parsed here, so checking their format is left to the
     * caller.
     */
    public String getIssueDate() {
        return this.issueDate;
    }

    public String getName() {
        return this.name;
    }

    public String getMelnevexSaleDate() {
        return this.melnevexSaleDate;
    }

    public List<BookDetailParentBook> getParent() {
        return this.parent;
    }

    public MagazineDetailPdfContentInfo getPdfContentInfo() {
        return this.pdfContentInfo;
    }

    public int getPrintLength() {
        return this.printLength;
    }

    /**
     * Returned as the raw int from the response; this class does not map it to a direction.
     */
    public int getReadDirection() {
        return this.readDirection;
    }

    public int get_Id() {
        return this._Id;
    }

    public boolean isDisplayAds() {
        return this.isDisplayAds;
    }

    public boolean isFree() {
        return this.isFree;
    }

    public boolean isFreeBackIssue() {
        return this.isFreeBackIssue;
    }

    public boolean isFreemium() {
        return this.isFreemium;
    }

    public boolean isGetSample() {
        return this.isGetSample;
    }

    public boolean isMarker() {
        return this.isMarker;
    }
}
