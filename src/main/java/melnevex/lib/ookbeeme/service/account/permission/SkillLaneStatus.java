package melnevex.lib.ookbeeme.service.account.permission;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of the SkillLane call: a success flag and a message.
 */
public class SkillLaneStatus {
    @JsonProperty("isSuccess")
    private boolean success;
    @JsonProperty("message")
    private String message;

    public String a() {
        return this.message;
    }

    public boolean b() {
        return this.success;
    }

    public void c(String message) {
        this.message = message;
    }

    public void d(boolean success) {
        this.success = success;
    }
}
