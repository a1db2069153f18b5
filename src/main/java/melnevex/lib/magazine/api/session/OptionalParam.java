/*
 * A key and value text pair bound by Jackson from Key and Value; Widget searches a list of these
 * by key.
 */
package melnevex.lib.magazine.api.session;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OptionalParam {
    @JsonProperty("Key")
    private String key;

    @JsonProperty("Value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
