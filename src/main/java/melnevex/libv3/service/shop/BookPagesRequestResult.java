/*
 * Unwraps the page entries stored under the GetBookPagesResult key of a response. The constructor
 * starts the list empty, so getResult gives an empty list rather than null when that key is
 * absent.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class BookPagesRequestResult extends ApiResultWrapper<List<BookPageInfo>> {
    @JsonProperty("GetBookPagesResult")
    private List<BookPageInfo> _result;

    public BookPagesRequestResult() {
        super();
        _result = new ArrayList<BookPageInfo>();
    }

    @Override
    public List<BookPageInfo> getResult() {
        return _result;
    }

}
