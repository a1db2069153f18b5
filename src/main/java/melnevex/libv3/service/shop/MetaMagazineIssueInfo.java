/*
 * Holds lightweight metadata read by Jackson: code, hash, revision, sort index and total result
 * length, with getters only. It is also the element type of the meta book, meta magazine and meta
 * issue list results, so changing its fields affects all three.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MetaMagazineIssueInfo implements Serializable {

    private static final long serialVersionUID = 2653666814948736688L;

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
