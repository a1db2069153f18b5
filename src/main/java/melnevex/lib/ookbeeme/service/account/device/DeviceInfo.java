/*
 * Holds one device record filled by Jackson, with each field bound to the JSON key in its
 * annotation. There are no setters, so values come only from deserialization and are then read
 * through the getters.
 */
package melnevex.lib.ookbeeme.service.account.device;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceInfo {
    /**
     * Every value is kept as a raw string, including the creation date and device class. Nothing
     * is parsed or checked, and a key missing from the JSON leaves its field null.
     */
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

    public String getDateCreated() {
        return this.dateCreated;
    }

    public String getDeviceClass() {
        return this.deviceClass;
    }

    public String getDeviceClassText() {
        return this.deviceClassText;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceLocalId() {
        return this.deviceLocalId;
    }

    public String getDeviceLocalIdText() {
        return this.deviceLocalIdText;
    }

    public String getDevicePlatform() {
        return this.devicePlatform;
    }
}
