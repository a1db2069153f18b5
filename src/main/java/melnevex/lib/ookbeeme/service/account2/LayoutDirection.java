package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

/**
 * The viewer layout of a book: whether its pages run right to left.
 */
public class LayoutDirection {
    @JsonProperty("isRtl")
    private boolean rtl;

    public LayoutDirection() {
    }

    /**
     * A null config means left to right.
     */
    public LayoutDirection(JSONObject json) {
        if (json != null) {
            rtl = json.optBoolean("isRtl");
        }
    }

    public boolean isRtl() {
        return rtl;
    }
}
