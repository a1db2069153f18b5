/*
 * Unwraps the book records under the GetBookInfosResult key. Because the list is preset in the
 * constructor, a response without that key yields an empty list, not null.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class BookRequestResult extends ApiResultWrapper<List<BookInfo>> {
    @JsonProperty("GetBookInfosResult")
    private List<BookInfo> _result;

    public BookRequestResult() {
        super();
        _result = new ArrayList<BookInfo>();
    }

    @Override
    public List<BookInfo> getResult() {
        return _result;
    }
}
