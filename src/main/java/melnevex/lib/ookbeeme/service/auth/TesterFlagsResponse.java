package melnevex.lib.ookbeeme.service.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply of the tester-flags request: whether the user is a tester and whether the global test
 * flag is on for the account.
 */
public class TesterFlagsResponse extends ApiResponse<TesterFlagsResponse.TesterFlags> {

    public static class TesterFlags {
        @JsonProperty("isTester")
        private boolean isTester;
        @JsonProperty("isGlobalTest")
        private boolean isGlobalTest;

        public boolean isTester() {
            return isTester;
        }

        public boolean isGlobalTest() {
            return isGlobalTest;
        }
    }
}
