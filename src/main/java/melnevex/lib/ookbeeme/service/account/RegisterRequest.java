/*
 * Carries the details for creating an account as seven String fields. Each field is bound by
 * @JsonProperty to the JSON key of the same name, so Jackson reads and writes the private fields
 * directly. The getters and setters copy values with no checks, so a field that is never set stays
 * null.
 */
package melnevex.lib.ookbeeme.service.account;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterRequest {

    /**
     * The annotation names the key, so renaming a field leaves the JSON unchanged. Editing an
     * annotation value changes the key that ends up in the JSON.
     */
    @JsonProperty("email")
    private String email;
    @JsonProperty("password")
    private String password;
    @JsonProperty("appCode")
    private String appCode;
    @JsonProperty("countryCode")
    private String countryCode;
    @JsonProperty("fullName")
    private String fullName;
    @JsonProperty("contactNo")
    private String contactNo;
    @JsonProperty("identityCardNo")
    private String identityCardNo;

    public String getAppCode() {
        return appCode;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getIdentityCardNo() {
        return identityCardNo;
    }

    public String getPassword() {
        return password;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdentityCardNo(String identityCardNo) {
        this.identityCardNo = identityCardNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
