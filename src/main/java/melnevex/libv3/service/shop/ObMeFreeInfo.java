/*
 * Holds the details of one free item decoded from JSON. Jackson fills each private field through
 * its @JsonProperty name, and the class exposes only getters, so other code can read but not
 * change an instance. It implements Serializable with a fixed serialVersionUID.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ObMeFreeInfo implements Serializable {
    /**
     * Serialized instances deserialize only while this value matches; changing it makes older
     * serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7470980293041095121L;
    /**
     * A property missing from the JSON leaves its field at the Java default: null for the strings
     * and 0 for the ints.
     */
    @JsonProperty("availableDate")
    private String _availableDate;
    @JsonProperty("code")
    private String _code;
    @JsonProperty("coverImageUrl")
    private String _coverImageUrl;
    @JsonProperty("digitalFormat")
    private String _digitalFormat;
    /**
     * Byte counts are held as int, so they can represent sizes only up to Integer.MAX_VALUE bytes.
     */
    @JsonProperty("digitalInteractiveSizeByteCount")
    private int _digitalInteractiveSizeByteCount;
    @JsonProperty("digitalInteractiveSizeDisplayText")
    private String _digitalInteractiveSizeDisplayText;
    @JsonProperty("digitalPageCount")
    private int _digitalPageCount;
    @JsonProperty("digitalSizeByteCount")
    private int _digitalSizeByteCount;
    @JsonProperty("digitalSizeDisplayText")
    private String _digitalSizeDisplayText;
    @JsonProperty("issueName")
    private String _issueName;
    @JsonProperty("magazineCode")
    private String _magazineCode;
    @JsonProperty("magazineName")
    private String _magazineName;
    @JsonProperty("paperPrintLength")
    private int _paperPrintLength;
    @JsonProperty("permissionLevel")
    private int _permissionLevel;
    /**
     * Dates are kept as the raw strings from the response; nothing here parses them, so callers
     * must parse them in the format the service uses.
     */
    @JsonProperty("releaseDate")
    private String _releaseDate;
    @JsonProperty("title")
    private String _title;

    /**
     * Returns the value decoded from the issueName property.
     */
    public String geIssueName() {
        return this._issueName;
    }

    public String getAvailableDate() {
        return this._availableDate;
    }

    public String getCode() {
        return this._code;
    }

    public String getCoverImageUrl() {
        return this._coverImageUrl;
    }

    public String getDigitalFormat() {
        return this._digitalFormat;
    }

    public int getDigitalInteractiveSizeByteCount() {
        return this._digitalInteractiveSizeByteCount;
    }

    public String getDigitalInteractiveSizeDisplayText() {
        return this._digitalInteractiveSizeDisplayText;
    }

    public int getDigitalPageCount() {
        return this._digitalPageCount;
    }

    public int getDigitalSizeByteCount() {
        return this._digitalSizeByteCount;
    }

    public String getDigitalSizeDisplayText() {
        return this._digitalSizeDisplayText;
    }

    public String getMagazineCode() {
        return this._magazineCode;
    }

    public String getMagazineName() {
        return this._magazineName;
    }

    public int getPaperPrintLength() {
        return this._paperPrintLength;
    }

    public int getPermissionLevel() {
        return this._permissionLevel;
    }

    public String getReleaseDate() {
        return this._releaseDate;
    }

    public String getTitle() {
        return this._title;
    }
}
