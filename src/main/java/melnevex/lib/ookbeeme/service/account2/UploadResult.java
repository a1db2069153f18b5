package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply to a file or avatar upload; its payload says whether the server stored the file.
 */
public class UploadResult extends ApiResponse<UploadResult.UploadStatus> {

    public static class UploadStatus {
        @JsonProperty("isSuccess")
        private boolean isSuccess;

        public boolean isSuccess() {
            return isSuccess;
        }
    }
}
