package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.response.ResponseEnvelope;

/**
 * Reply of the permission call: the account's access level, its permissions and features, and
 * whether it is a test account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PermissionRequest extends ResponseEnvelope<UserPermissionInfo> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PermissionData {
        @JsonProperty("accessLevel")
        private int accessLevel;
        @JsonProperty("permissions")
        private List<String> permissions = new ArrayList<>();
        @JsonProperty("features")
        private List<String> features = new ArrayList<>();
        @JsonProperty("isTestMode")
        private boolean testMode;

        public int getAccessLevel() {
            return accessLevel;
        }

        public List<String> getPermissions() {
            return permissions;
        }

        public List<String> getFeatures() {
            return features;
        }

        public boolean isTestMode() {
            return testMode;
        }
    }
}
