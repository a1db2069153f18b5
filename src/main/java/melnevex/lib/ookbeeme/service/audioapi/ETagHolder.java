/*
 * Mutable JSON holder for a single string value bound to the "eTag" key.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ETagHolder {
    @JsonProperty("eTag")
    String eTag;

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
