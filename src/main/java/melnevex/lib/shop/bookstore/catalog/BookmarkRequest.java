/*
 * Bookmark request that sends a GET to getUrl followed directly by the ID.
 */
package melnevex.lib.shop.bookstore.catalog;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class BookmarkRequest extends BaseRestSpiceRequest<BookmarkResponse> {

    private String id;

    public BookmarkRequest(String url, String id) {
        super(url, BookmarkResponse.class);
        this.id = id;
    }

    @Override
    public BookmarkResponse loadDataFromNetwork() throws Exception {
        // No separator is added, so a base URL without a trailing slash runs into the ID, and a
        // null ID appends the text null.
        return getCustomHeaderRest().getForObject(getUrl() + id, BookmarkResponse.class);
    }

}
