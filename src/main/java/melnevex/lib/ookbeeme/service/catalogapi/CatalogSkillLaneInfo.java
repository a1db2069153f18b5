/*
 * CatalogInfo variant that also carries the list of skill-lane widgets.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CatalogSkillLaneInfo extends CatalogInfo {
    /**
     * Bound to the JSON "widgets" array; it has no initializer, so it stays null when the key is
     * absent.
     */
    @JsonProperty("widgets")
    private List<SkillLaneWidgetCatInfo> skillLaneWidgetInfoList;

    public List<SkillLaneWidgetCatInfo> getSkillLaneWidgetInfoList() {
        return skillLaneWidgetInfoList;
    }

    public void setSkillLaneWidgetInfoList(List<SkillLaneWidgetCatInfo> skillLaneWidgetInfoList) {
        this.skillLaneWidgetInfoList = skillLaneWidgetInfoList;
    }
}
