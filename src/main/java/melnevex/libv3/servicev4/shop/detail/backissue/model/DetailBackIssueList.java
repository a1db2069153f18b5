/*
 * Wraps the JSON items array, which starts empty, so a response without that key yields an empty
 * list rather than null.
 */
package melnevex.libv3.servicev4.shop.detail.backissue.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class DetailBackIssueList {
    @JsonProperty("items")
    private List<DetailBackIssueInfo> items = new ArrayList<>();

    public List<DetailBackIssueInfo> getItems() {
        return items;
    }
}
