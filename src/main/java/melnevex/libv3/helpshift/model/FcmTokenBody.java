/*
 * Holds a push token under the JSON key "fcmToken", for Jackson to write or read.
 */
package melnevex.libv3.helpshift.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FcmTokenBody {
    @JsonProperty("fcmToken")
    private String fcmToken;

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
