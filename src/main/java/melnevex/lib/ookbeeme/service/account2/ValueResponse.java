/*
 * Holds one string that Jackson binds from the JSON key "value".
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ValueResponse {
    @JsonProperty("value")
    private String value;

    public String getValue() {
        return value;
    }
}
