package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether one subscription package may be offered to the user.
 */
public class PurchaseAvailability {
    @JsonProperty("isVisible")
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
}
