/*
 * Serializable holder for a sample's page count, which Jackson fills from the "pageCount" JSON
 * field.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PdfSample implements Serializable {

    @JsonProperty("pageCount")
    private int pageCount;
    public int getPageCount() {
        return pageCount;
    }
}
