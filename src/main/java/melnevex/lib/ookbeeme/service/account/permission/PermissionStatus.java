/*
 * Holds the access check result, bound from "canAccess" and "secondsBeforeExpired".
 */
package melnevex.lib.ookbeeme.service.account.permission;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PermissionStatus {
    @JsonProperty("canAccess")
    private boolean canAccess;
    @JsonProperty("secondsBeforeExpired")
    private int secondsBeforeExpired;

    public int getSecondsBeforeExpired() {
        return this.secondsBeforeExpired;
    }

    /**
     * Reads canAccess under a different name; setAllowed writes the same field.
     */
    public boolean isAllowed() {
        return this.canAccess;
    }

    public void setAllowed(boolean canAccess) {
        this.canAccess = canAccess;
    }

    public void setSecondsBeforeExpired(int secondsBeforeExpired) {
        this.secondsBeforeExpired = secondsBeforeExpired;
    }
}
