/*
 * JSON model for a single count bound to the key "count"; it stays 0 when the key is absent.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ItemCountInfo {
    @JsonProperty
    private int count = 0;

    public int getCount() {
        return count;
    }

}
