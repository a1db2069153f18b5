package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.data.response.ResponseEnvelope;

/**
 * Reply of the user-info call: the account's ids, its effective app code and language.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoRequest extends ResponseEnvelope<UserInfoRequest.UserInfoData> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserInfoData {
        @JsonProperty("userId")
        private int userId;
        @JsonProperty("melnevexMeUserId")
        private int melnevexMeUserId;
        @JsonProperty("accountUserId")
        private int accountUserId;
        @JsonProperty("effectiveAppCode")
        private String effectiveAppCode;
        @JsonProperty("language")
        private String language;

        public int getUserId() {
            return userId;
        }

        public int getId() {
            return userId;
        }

        public int getData() {
            return userId;
        }

        public int getMelnevexMeUserId() {
            return melnevexMeUserId;
        }

        public int getAccountUserId() {
            return accountUserId;
        }

        public String getEffectiveAppCode() {
            return effectiveAppCode;
        }

        public String getLanguage() {
            return language;
        }
    }
}
