/*
 * Holds three format-support flags that Jackson binds from the supportsEpub, supportsIxvavel and
 * supportsPdf keys. There are no setters, so a missing key leaves its flag at false.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ContentFormat implements Serializable {
    @JsonProperty("supportsEpub")
    private boolean supportsEpub;
    @JsonProperty("supportsIxvavel")
    private boolean supportsIxvavel;
    @JsonProperty("supportsPdf")
    private boolean supportsPdf;

    public ContentFormat() {
    }

    public boolean getSupportsEpub() {
        return this.supportsEpub;
    }

    public boolean getSupportsIxvavel() {
        return this.supportsIxvavel;
    }

    public boolean getSupportsPdf() {
        return this.supportsPdf;
    }
}
