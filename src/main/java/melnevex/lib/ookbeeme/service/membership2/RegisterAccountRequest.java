/*
 * Registers an account by copying seven fields from the account-package RegisterRequest into a
 * flat map and posting it with the authorized REST template, mapping the reply into a
 * UserIdentityResponse.
 */
package melnevex.lib.ookbeeme.service.membership2;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account.RegisterRequest;
import melnevex.lib.ookbeeme.service.account.UserIdentityResponse;

public class RegisterAccountRequest extends AuthorizedRequest<UserIdentityResponse> {

    private RegisterRequest registrationData;

    public RegisterAccountRequest(String url, AuthorizeInfo authorizeInfo, RegisterRequest registrationData) {
        super(UserIdentityResponse.class, url, authorizeInfo);
        // registrationData is read only when loadDataFromNetwork runs, so changes made to it
        // before then are sent, and a null value fails there with NullPointerException.
        this.registrationData = registrationData;
    }

    @Override
    public UserIdentityResponse loadDataFromNetwork() throws Exception {
        //Register request
        Map<String,Object> properties = new HashMap<String, Object>();
        // The keys are fixed strings, so renaming a getter on the registration object does not
        // change the names sent.
        properties.put("email", this.registrationData.getEmail());
        properties.put("password", this.registrationData.getPassword());

        properties.put("appCode", this.registrationData.getAppCode());
        properties.put("countryCode", this.registrationData.getCountryCode());
        properties.put("fullName", this.registrationData.getFullName());
        properties.put("contactNo", this.registrationData.getContactNo());
        properties.put("identityCardNo", this.registrationData.getIdentityCardNo());

      return getAuthorRest().postForObject(getUrl(), properties, UserIdentityResponse.class);

    }

}
