/*
 * Holds one back issue as bound from JSON. Jackson fills each private field through its
 * @JsonProperty name, and the class exposes read-only getters, with no setters or logic of its
 * own.
 */
package melnevex.libv3.servicev4.shop.detail.backissue.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailPdfContentInfo;

public class DetailBackIssueInfo {
    /**
     * Keys with a leading underscore, here and for _HeadCode, must match the JSON exactly, and the
     * getter names keep the underscore too.
     */
    @JsonProperty("_Id")
    private int _Id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("code")
    private String code;

    @JsonProperty("_HeadCode")
    private String _HeadCode;

    @JsonProperty("melnevexSaleDate")
    private String melnevexSaleDate;

    /**
     * Jackson writes boolean keys straight into these fields, so an absent key leaves them false,
     * and absent int keys leave 0.
     */
    @JsonProperty("isGetSample")
    private boolean isGetSample;

    @JsonProperty("isbn")
    private String isbn;

    @JsonProperty("printLength")
    private int printLength;

    @JsonProperty("issueDate")
    private String issueDate;

    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    @JsonProperty("readDirection")
    private int readDirection;

    /**
     * Reuses the magazine PDF detail type rather than a back-issue one, so changes to that class
     * change what is parsed here.
     */
    @JsonProperty("pdfContentInfo")
    private MagazineDetailPdfContentInfo pdfContentInfo;

    /**
     * Store product ids stay null when the response omits them, so callers must handle null.
     */
    @JsonProperty("googleProductId")
    private String googleProductId;

    @JsonProperty("appleProductId")
    private String appleProductId;

    @JsonProperty("appleOnePriceProductId")
    private String appleOnePriceProductId;

    public String getAppleOnePriceProductId() {
        return appleOnePriceProductId;
    }

    public String getAppleProductId() {
        return appleProductId;
    }

    public String getCode() {
        return code;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getName() {
        return name;
    }

    public String getMelnevexSaleDate() {
        return melnevexSaleDate;
    }

    public MagazineDetailPdfContentInfo getPdfContentInfo() {
        return pdfContentInfo;
    }

    public int getPrintLength() {
        return printLength;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public String get_HeadCode() {
        return _HeadCode;
    }

    public int get_Id() {
        return _Id;
    }

    public boolean isGetSample() {
        return isGetSample;
    }

    public boolean isFree() {
        return isFree;
    }
}
