/*
 * Holds an email and the connect flag read from the reply; isConnected returns that flag.
 */
package melnevex.libv3.servicev4.profile.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkillLaneProfileInfoServiceV4 {
    @JsonProperty("email")
    private String email;
    /**
     * Defaults to false when the reply has no connect key.
     */
    @JsonProperty("connect")
    private boolean connect;

    public String getEmail() {
        return email;
    }

    public boolean isConnected() {
        return connect;
    }
}
