package melnevex.lib.ookbeeme.service.membership.account;

/**
 * What a company member enters to register an account.
 */
public class RegistrationData {
    private final String email;
    private final String password;
    private final String appCode;
    private final String countryCode;
    private final String fullName;
    private final String contactNo;
    private final String identityCardNo;

    public RegistrationData(String email, String password, String appCode, String countryCode,
                            String fullName, String contactNo, String identityCardNo) {
        this.email = email;
        this.password = password;
        this.appCode = appCode;
        this.countryCode = countryCode;
        this.fullName = fullName;
        this.contactNo = contactNo;
        this.identityCardNo = identityCardNo;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getFullName() {
        return fullName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getIdentityCardNo() {
        return identityCardNo;
    }
}
