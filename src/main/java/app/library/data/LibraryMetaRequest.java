/*
 * Authenticated request that POSTs to the library meta endpoint and parses the reply as
 * LibraryMetaResponse.
 */
package app.library.data;

import java.util.HashMap;

import app.auth.AuthenticatedRequest;

public class LibraryMetaRequest extends AuthenticatedRequest<LibraryMetaResponse> {

    public LibraryMetaRequest(String timelineCode) {
        super(timelineCode, LibraryMetaResponse.class);
    }

    @Override
    public LibraryMetaResponse loadDataFromNetwork() throws Exception {
        // The body is an empty map, so the request carries no parameters.
        HashMap<String, String> params = new HashMap<>();
        return this.getCustomHeaderRest().postForObject(this.getUrl(), params, LibraryMetaResponse.class);
    }

}
