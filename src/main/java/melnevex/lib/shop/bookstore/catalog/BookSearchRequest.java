/*
 * Search request that POSTs a category code, a keyword and paging values to getUrl and parses the
 * reply as BookSearchResponse.
 */
package melnevex.lib.shop.bookstore.catalog;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class BookSearchRequest extends BaseRestSpiceRequest<BookSearchResponse> {

    private String categoryCode;
    private String keyword;
    private int start;
    private int length;
    
    public BookSearchRequest(String url, String categoryCode, String keyword, int start, int length) {
        super(url, BookSearchResponse.class);
        this.categoryCode = categoryCode;
        this.keyword = keyword;
        this.start = start;
        this.length = length;
    }

    @Override
    public BookSearchResponse loadDataFromNetwork() throws Exception {
        // Start and Length are sent exactly as given, with no check that either is non-negative; a
        // null category or keyword stays in the map as null.
        Map<String, Object> map = new HashMap<>();
        map.put("CategoryCode", categoryCode);
        map.put("Keyword", keyword);
        map.put("Start", start);
        map.put("Length", length);
        return getCustomHeaderRest().postForObject(getUrl(), map, BookSearchResponse.class);
    }

}
