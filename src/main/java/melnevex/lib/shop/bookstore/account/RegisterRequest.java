/*
 * Registration request: the constructor keeps the four form values, and loadDataFromNetwork POSTs
 * them as a map to getUrl and parses the reply as RegisterResponse.
 */
package melnevex.lib.shop.bookstore.account;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class RegisterRequest extends BaseRestSpiceRequest<RegisterResponse> {

    private String username;
    private String password;
    private String firstName;
    private String lastName;

    public RegisterRequest(String key, String username, String password, String firstName, String lastName) {
        super(key, RegisterResponse.class);
        this.username = username;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public RegisterResponse loadDataFromNetwork() throws Exception {
        // Map keys are sent exactly as written, including the lower-case n in Firstname and
        // Lastname; null values stay in the map.
        final Map<String, Object> map = new HashMap<>();
        map.put("Username", username);
        map.put("Password", password);
        map.put("Firstname", firstName);
        map.put("Lastname", lastName);
        return getCustomHeaderRest().postForObject(getUrl(), map, RegisterResponse.class);
    }

}
