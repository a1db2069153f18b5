package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The SkillLane course a widget entry points to; only its id is read.
 */
public class SkillLaneWidgetProductInfo implements Serializable {
    @JsonProperty("id")
    private int id;

    public int getId() {
        return id;
    }
}
