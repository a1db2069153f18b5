/*
 * Holds the contentRevision number from the revision response; it stays 0 when the key is absent.
 */
package app.library.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ContentRevisionInfo {
    @JsonProperty("contentRevision")
    private int contentRevision;

    public int getContentRevision() {
        return contentRevision;
    }
}
