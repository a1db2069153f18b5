/*
 * Holds two strings that Jackson binds from the JSON keys named in their annotations. Both are
 * read through getters and neither has a setter.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookProfile {
    @JsonProperty("createdDate")
    private String createdDate;
    @JsonProperty("facebookId")
    private String facebookId;

    public String getCreatedDate() {
        return createdDate;

    }

    public String getFacebookId() {
        return facebookId;
    }
}
