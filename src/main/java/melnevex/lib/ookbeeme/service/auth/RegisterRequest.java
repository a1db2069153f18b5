/*
 * Collects account registration fields through one of two constructors and posts them as a flat
 * map to the given URL, mapping the reply into an ApiStatusResponse. The body is built only from
 * melnevexId, password, the two names, appCode, machineId, gender and dateOfBirth.
 */
package melnevex.lib.ookbeeme.service.auth;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiStatusResponse;
import melnevex.lib.ookbeeme.service.account2.AppVersionRequest;

public class RegisterRequest extends AppVersionRequest<ApiStatusResponse> {
	private String melnevexId;
	private String password;
	private String firstName;
	private String lastName;
	private String mobilePhoneNumber;
	private String otpCode;
	private String socialToken;
	private String appCode;
	private String machineId;
	private boolean isSocialLogin;
	private String gender;
	private String dateOfBirth;
	private String deviceToken;

	public RegisterRequest(String url, String melnevexId, String password, String firstName, 
			String lastName, String appCode, String machineId,
            String gender, String dateOfBirth) {
		super(url, ApiStatusResponse.class);
		this.melnevexId = melnevexId;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.appCode = appCode;
		this.machineId = machineId;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
	}

	/**
	 * Marks the request as a social login and stores the phone number, OTP code, social token and
	 * device token; gender and dateOfBirth stay null on this path.
	 */
	public RegisterRequest(String url, String melnevexId, String password, String firstName, 
			String lastName, String unused, String appCode, String machineId, String mobilePhoneNumber, 
			String otpCode, String socialToken, String deviceToken) 
	{
		super(url, ApiStatusResponse.class);
		this.melnevexId = melnevexId;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.appCode = appCode;
		this.machineId = machineId;
		this.isSocialLogin = true;
		this.mobilePhoneNumber = mobilePhoneNumber;
		this.otpCode = otpCode;
		this.socialToken = socialToken;
		this.deviceToken = deviceToken;
	}

	@Override
	public ApiStatusResponse loadDataFromNetwork() throws Exception {

		// HashMap accepts null values, so any field the chosen constructor left unset is put as a
		// null entry rather than skipped; how such entries are serialized depends on the
		// template's converter.
		Map<String, Object> hashArgs = new HashMap<>();
		hashArgs.put("melnevexId", melnevexId);
		// The same melnevexId value goes out under both keys, so the id is expected to be an email
		// address.
		hashArgs.put("emailAddress", melnevexId);
		hashArgs.put("password", password);
		hashArgs.put("firstName", firstName);
		hashArgs.put("lastName", lastName);
		hashArgs.put("appCode", appCode);
		hashArgs.put("machineId", machineId);

        // This key starts with a capital G, unlike the other keys in the map.
        hashArgs.put("Gender", gender);
        hashArgs.put("dateOfBirth", dateOfBirth);

		return this.getCustomHeaderRest().postForObject(getUrl(),
				hashArgs, ApiStatusResponse.class);
	}
}
