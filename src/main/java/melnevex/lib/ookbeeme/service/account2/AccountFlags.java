/*
 * Holds two account flags read from JSON, one marking a test user and one allowing a classic
 * subscription purchase; each stays false when its key is absent.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountFlags {
    @JsonProperty("isTestUser")
    private boolean isTestUser;
    @JsonProperty("canBuyClassicSubscription")
    private boolean canBuyClassicSubscription;

    public boolean isTestUser() {
        return this.isTestUser;
    }

    public boolean canBuyClassicSubscription() {
        return this.canBuyClassicSubscription;
    }
}
