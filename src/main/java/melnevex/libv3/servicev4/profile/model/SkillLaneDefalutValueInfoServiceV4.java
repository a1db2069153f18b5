/*
 * Holds the single string read from the value key of the reply.
 */
package melnevex.libv3.servicev4.profile.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkillLaneDefalutValueInfoServiceV4 {
    @JsonProperty("value")
    private String value;

    public String getValue() {
        return value;
    }
}
