package melnevex.lib.ookbeeme.service.account.device;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One registered device as listed by the server; all fields are kept as raw strings.
 */
public class DeviceInfo {
    @JsonProperty("dateCreated")
    private String dateCreated;
    @JsonProperty("deviceClass")
    private String deviceClass;
    @JsonProperty("deviceClassText")
    private String deviceClassText;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("deviceId")
    private String deviceId;
    @JsonProperty("deviceLocalId")
    private String deviceLocalId;
    @JsonProperty("deviceLocalIdText")
    private String deviceLocalIdText;
    @JsonProperty("devicePlatform")
    private String devicePlatform;

    public String a() {
        return this.dateCreated;
    }

    public String b() {
        return this.deviceClass;
    }

    public String c() {
        return this.deviceClassText;
    }

    public String d() {
        return this.displayName;
    }

    public String e() {
        return this.deviceId;
    }

    public String f() {
        return this.deviceLocalId;
    }

    public String g() {
        return this.deviceLocalIdText;
    }

    public String h() {
        return this.devicePlatform;
    }
}
