/*
 * Holds lightweight metadata for one book read by Jackson: its code, hash, revision, sort index
 * and total result length, exposed through getters only. Absent keys leave the code and hash null
 * and the numbers 0.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MetaBookInfo implements Serializable {

    private static final long serialVersionUID = -369741290074245413L;

    @JsonProperty("Code")
    private String _code;

    @JsonProperty("Hash")
    private String _hash;

    @JsonProperty("Revision")
    private int _revision;

    @JsonProperty("SortIndex")
    private int _sortindex;

    @JsonProperty("TotalResultLength")
    private int _totalresultlength;

    public String getCode() {
        return _code;
    }
    public String getHash() {
        return _hash;
    }
    public int getRevision() {
        return _revision;
    }
    public int getSortIndex() {
        return _sortindex;
    }
    public int getTotalResultLength() {
        return _totalresultlength;
    }

}
