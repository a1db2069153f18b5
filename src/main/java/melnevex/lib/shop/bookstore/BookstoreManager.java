/*
 * Eager singleton that owns one BookstoreService and the UserSession it is bound to, starting with
 * a guest session.
 */
package melnevex.lib.shop.bookstore;

import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSession;

public class BookstoreManager {

    /**
     * Created when the class loads, so the service and the guest session exist before the first
     * getInstance call.
     */
    private static BookstoreManager instance = new BookstoreManager();

    private BookstoreService bookstoreService;
    private UserSession<BookstoreService> requestManager;

    private BookstoreManager() {
        bookstoreService = new BookstoreService("http://shop.example/BookstoreShopService.svc", "/json/");
        setupRequestManager();
    }

    private void setupRequestManager() {
        UserInfo userInfo = new UserInfo("Guest", false);
        setRequestManager(new UserSession<BookstoreService>(userInfo));
    }

    public static BookstoreManager getInstance() {
        return instance;
    }

    /**
     * Each new session is given the same service through setState, so swapping sessions keeps a
     * single service instance.
     */
    public void setRequestManager(UserSession<BookstoreService> requestManager) {
        this.requestManager = requestManager;
        requestManager.setState(bookstoreService);
    }

    public UserSession<BookstoreService> getRequestManager() {
        return requestManager;
    }

}
