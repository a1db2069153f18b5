/*
 * Paging and keyword parameters for a search, written by Jackson under the lower-case keys start,
 * length and keyword. It has setters only, so callers fill it field by field after the empty
 * constructor. Start and length stay 0 and keyword stays null until set.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SearchParamsInfo implements Serializable {

    private static final long serialVersionUID = -7996787623235588079L;
    @JsonProperty("start")
    private int _start;
    @JsonProperty("length")
    private int _length;
    @JsonProperty("keyword")
    private String _keyword;

    public SearchParamsInfo() {

    }

    public void setKeyword(String keyword) {
        this._keyword = keyword;
    }

    public void setLength(int length) {
        this._length = length;
    }

    public void setStart(int start) {
        this._start = start;
    }
}
