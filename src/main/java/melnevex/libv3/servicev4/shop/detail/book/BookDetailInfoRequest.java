/*
 * Describes one GET for a book's detail. The constructor sets the access token and token version
 * 2, then loadDataFromNetwork reads the URL into a BookDetailInfoResult.
 */
package melnevex.libv3.servicev4.shop.detail.book;

import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfoResult;

public class BookDetailInfoRequest extends BaseRestRequest<BookDetailInfoResult> {

    public BookDetailInfoRequest(String purpose, String url, String accessToken) {
        super(purpose, BookDetailInfoResult.class, url);
        setAuthorzieToken(accessToken);
        setTokenVersion(2);
    }

    @Override
    public BookDetailInfoResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BookDetailInfoResult.class);
    }
}
