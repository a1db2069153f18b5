package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.data.response.ResponseEnvelope;

/**
 * Reply of the account resource calls (profile image upload and the like): the resource's URLs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceRequest extends ResponseEnvelope<ProfileDetailInfo> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResourceInfo {
        @JsonProperty("profileImage")
        private String profileImage;
        @JsonProperty("imageUrl")
        private String imageUrl;
        @JsonProperty("email")
        private String email;

        public String getProfileImage() {
            return profileImage;
        }

        public void setProfileImage(String profileImage) {
            this.profileImage = profileImage;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getEmail() {
            return email;
        }
    }
}
