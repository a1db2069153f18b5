/*
 * Authenticated request that fetches the user's library items with a GET and parses the body as
 * LibraryItemListResponse.
 */
package app.library.data;

import app.auth.AuthenticatedRequest;

public class LibraryItemRequest extends AuthenticatedRequest<LibraryItemListResponse> {
    /**
     * LibraryUrlFactory passes the full request URL as this argument.
     */
    public LibraryItemRequest(String timelineCode) {
        super(timelineCode, LibraryItemListResponse.class);
    }

    @Override
    public LibraryItemListResponse loadDataFromNetwork() throws Exception {
        return this.getCustomHeaderRest().getForObject(this.getUrl(), LibraryItemListResponse.class);
    }

}
