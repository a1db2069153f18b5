package app.auth.api;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.HashMap;

import app.auth.AuthenticatedRequest;
import app.ixvavel.api.ApiClient;
import app.library.data.LibraryMetaResponse;

/**
 * Requests to the borrow service: extending a borrowed item and returning it, for a user token
 * (or user code) and an item code. The service is the reader's own, at ApiClient's address.
 */
public class AuthApi {

    private static final String ITEM_PATH = "borrow/item/";

    private static AuthApi instance;

    public static synchronized AuthApi getInstance() {
        if (instance == null) {
            instance = new AuthApi();
        }
        return instance;
    }

    public SpringAndroidSpiceRequest<BorrowExtendResult> createBorrowExtendRequest(String token, String itemCode) {
        BorrowRequest<BorrowExtendResult> request = new BorrowRequest<>(
                ApiClient.getInstance().baseUrl() + ITEM_PATH + itemCode + "/extend", BorrowExtendResult.class);
        request.setAuthorzieToken(token);
        return request;
    }

    public SpringAndroidSpiceRequest<LibraryMetaResponse> createReturnItemRequest(String token, String itemCode) {
        BorrowRequest<LibraryMetaResponse> request = new BorrowRequest<>(
                ApiClient.getInstance().baseUrl() + ITEM_PATH + itemCode + "/return", LibraryMetaResponse.class);
        request.setAuthorzieToken(token);
        return request;
    }

    public SpringAndroidSpiceRequest<BorrowExtendResult> extendBorrow(String token, String itemCode) {
        return createBorrowExtendRequest(token, itemCode);
    }

    public SpringAndroidSpiceRequest<LibraryMetaResponse> returnBook(String token, String itemCode) {
        return createReturnItemRequest(token, itemCode);
    }

    public SpringAndroidSpiceRequest<LibraryMetaResponse> returnBorrow(String token, String itemCode) {
        return createReturnItemRequest(token, itemCode);
    }

    /** A POST with an empty form to one of the borrow endpoints. */
    static class BorrowRequest<T> extends AuthenticatedRequest<T> {
        private final Class<T> resultClass;

        BorrowRequest(String url, Class<T> resultClass) {
            super(url, resultClass);
            this.resultClass = resultClass;
        }

        @Override
        public T loadDataFromNetwork() throws Exception {
            return getCustomHeaderRest().postForObject(getUrl(), new HashMap<String, String>(), resultClass);
        }
    }
}
