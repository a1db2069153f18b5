/*
 * Wraps the list found under the JSON key items. The list is null, not empty, when the key is
 * absent, so callers iterating getItems() must check for null.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SkillLaneCorpExploreItem {
    @JsonProperty("items")
    private List<SkillLaneCorpExploreItemInfo> items;

    public List<SkillLaneCorpExploreItemInfo> getItems() {
        return this.items;
    }

    public void setItems(List<SkillLaneCorpExploreItemInfo> items) {
        this.items = items;
    }
}
