package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * User id together with the user's permission level
 */
public class PermissionInfo {

    /**
     * Id of the user
     */
    @JsonProperty("id")
    private int userId;

    /**
     * Permission level of the user
     */
    @JsonProperty("permissionLevel")
    private int permissionLevel;

}
