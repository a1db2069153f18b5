package melnevex.lib.ookbeeme.service.account.permission;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Access flag plus the number of seconds before the permission expires.
 */
public class PermissionStatus {
    @JsonProperty("canAccess")
    private boolean canAccess;
    @JsonProperty("secondsBeforeExpired")
    private int secondsBeforeExpired;

    public int a() {
        return this.secondsBeforeExpired;
    }

    public boolean b() {
        return this.canAccess;
    }

    public void c(boolean canAccess) {
        this.canAccess = canAccess;
    }

    public void d(int secondsBeforeExpired) {
        this.secondsBeforeExpired = secondsBeforeExpired;
    }
}
