/*
 * Jackson fills the private createdDate field from the JSON key of that name; there is no setter.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holds a created date
 */
public class CreatedDateInfo {

    @JsonProperty("createdDate")
    private String createdDate;

    public String getCreatedDate() {
        return createdDate;
    }

}
