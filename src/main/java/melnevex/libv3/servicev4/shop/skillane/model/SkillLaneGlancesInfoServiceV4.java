package melnevex.libv3.servicev4.shop.skillane.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One "at a glance" entry of a SkillLane course detail: a title and its description.
 */
public class SkillLaneGlancesInfoServiceV4 implements Serializable {

    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
