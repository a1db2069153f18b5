/*
 * Pairs a source page index with a presentation page index read from JSON; each is 0 when its key
 * is absent.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PageIndexInfo {
    @JsonProperty("sourcePageIndex")
    private int sourcePageIndex;
    @JsonProperty("presentationPageIndex")
    private int presentationPageIndex;

    public int getPresentationPageIndex() {
        return presentationPageIndex;
    }

    public int getSourcePageIndex() {
        return sourcePageIndex;
    }
}
