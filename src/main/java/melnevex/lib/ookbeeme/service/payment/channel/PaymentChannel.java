/*
 * Describes one payment channel as read from or written to JSON: a code, a name, a country code
 * and an IP address. Each is a String bound to the key of the same name. The getters and setters
 * only copy values, and fields missing from the JSON stay null. Instances arrive in lists through
 * PaymentChannelListResponse.
 */
package melnevex.lib.ookbeeme.service.payment.channel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentChannel {
    public String getCode() {
        return code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("code")
    private String code;
    @JsonProperty("name")
    private String name;
    @JsonProperty("countryCode")
    private String countryCode;
    @JsonProperty("ipAddress")
    private String ipAddress;
}
