/*
 * Holds an account's expiry state read from JSON. The "isExpire" key fills expired, and expireDate
 * stays the raw string, since nothing here parses it as a date.
 */
package melnevex.lib.ookbeeme.service.account;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExpiryStatus {
    /**
     * A reply without "isExpire" leaves this primitive at false.
     */
    @JsonProperty("isExpire")
    private boolean expired;

    public String getExpireDate() {
        return expireDate;
    }

    public boolean isExpired() {
        return expired;
    }

    @JsonProperty("expireDate")
    private String expireDate;

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
