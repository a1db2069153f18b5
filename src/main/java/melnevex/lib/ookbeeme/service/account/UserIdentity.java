package melnevex.lib.ookbeeme.service.account;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Both ids are primitive longs, so a missing "melnevexMeUserId" or "melnevexNumericId" reads as 0, not
 * null. The JSON keys differ from the field names.
 */
public class UserIdentity {
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    private String email;

    public long getUserId() {
        return userId;
    }

    @JsonProperty("melnevexMeUserId")
    private long userId;

    public long getNumericId() {
        return numericId;
    }

    @JsonProperty("melnevexNumericId")
    private long numericId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNumericId(long numericId) {
        this.numericId = numericId;
    }
}
