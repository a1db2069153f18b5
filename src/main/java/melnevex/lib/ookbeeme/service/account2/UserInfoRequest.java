package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.data.response.ResponseEnvelope;

/**
 * Reply of the user-info call: the account's profile with its ids, its effective app code and
 * language.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoRequest extends ResponseEnvelope<UserInfoRequest.UserInfoData> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserInfoData extends UserProfile3 {
        @JsonProperty("melnevexMeUserId")
        private int melnevexMeUserId;
        @JsonProperty("accountUserId")
        private int accountUserId;
        @JsonProperty("effectiveAppCode")
        private String effectiveAppCode;
        @JsonProperty("language")
        private String language;

        public int getId() {
            return getUserId();
        }

        public int getData() {
            return getUserId();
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
