/*
 * Wraps the "items" array of other-issue entries.
 */
package melnevex.libv3.servicev4.shop.detail.otherissues.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DetailOtherIssueList {
    @JsonProperty("items")
    private List<DetailOtherIssueInfo> detailOtherIssueInfos;

    /**
     * Returns null, not an empty list, when the key is absent, because the field has no
     * initializer.
     */
    public List<DetailOtherIssueInfo> getItems() {
        return detailOtherIssueInfos;
    }
}
