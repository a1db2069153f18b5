package melnevex.lib.magazine.api;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.service.shop.BookInfo;

/**
 * Response wrapper: the books sit under the GetBookInfosResult key; the list is empty when the key is absent.
 */
public class BookInfosResponse {
    @JsonProperty("GetBookInfosResult")
    private List<BookInfo> result = new ArrayList<BookInfo>();

    public List<BookInfo> getResult() {
        return result;
    }
}
