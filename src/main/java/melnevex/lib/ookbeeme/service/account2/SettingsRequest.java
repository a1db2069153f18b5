package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.data.response.ResponseEnvelope;

/**
 * Reply of the app-user settings call: the user's test flag and profile image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsRequest extends ResponseEnvelope<UserProfile3> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SettingsData {
        @JsonProperty("testFlag")
        private boolean testFlag;
        @JsonProperty("userImage")
        private String userImage;

        public boolean getTestFlag() {
            return testFlag;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public String getUserImage() {
            return userImage;
        }
    }
}
