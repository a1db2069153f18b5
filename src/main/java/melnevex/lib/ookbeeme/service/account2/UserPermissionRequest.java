package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply to asking for leave to upload a profile image: the one-time URL to PUT the file to, and
 * the blob key that confirms the upload afterwards.
 */
public class UserPermissionRequest extends ApiResponse<UserPermissionRequest.UploadPermit> {

    public static class UploadPermit {
        @JsonProperty("uploadUrl")
        private String uploadUrl;
        @JsonProperty("blobKey")
        private String blobKey;

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getBlobKey() {
            return blobKey;
        }
    }
}
