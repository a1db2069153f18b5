package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.data.response.ResponseEnvelope;

/**
 * Reply of the check whether the user is a test user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileRequest extends ResponseEnvelope<ProfileRequest.ProfileData> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProfileData {
        @JsonProperty("isFlagged")
        private boolean flagged;

        public boolean isFlagged() {
            return flagged;
        }
    }
}
