/*
 * Process-wide holder that ties together the service client, the payment API and the current
 * user's request manager, and init() must run before getInstance() returns anything but null.
 * Field initializers run first, so an initial request manager and the service client exist before
 * the constructor points the payment provider at the service URL. createApiRequest swaps in a
 * manager for a new user, tells the registered callback and then reinitializes the shared keys.
 * The login methods only build tasks, which callers start themselves.
 */
package melnevex.lib.download;

import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.data.AuthenticationMethodInfo;

public class AppContext {

	/**
	 * Stays null until init(), and each later init() replaces it with a fresh context.
	 */
	private static AppContext instance;

	/**
	 * Initial manager until createApiRequest replaces it; -404 is the same value the two-argument
	 * createApiRequest passes.
	 */
	private ApiRequestManager apiRequest = new ApiRequestManager(this,
			"d", -404, false);

	private ServiceProvider serviceProvider = new ServiceProvider();

	private String sessionToken;
	private boolean flag;
	private boolean loginPromptEnabled = true;

	private String appVersion;

	private StringCallback callback;

	private ServiceClient serviceClient = serviceProvider.getService();
	private PaysbuyApiProvider paysbuyProvider = new PaysbuyApiProvider();
	private PaysbuyApi paysbuyApi;

	public AppContext() {
		try {
			paysbuyProvider.setBaseUrl(new URL(ServiceUrls
					.getMelnevexServiceUrl()));
		} catch (MalformedURLException e) {
			// On a malformed URL only the trace is printed, and getApi() still runs with whatever
			// base URL the provider already had.
			e.printStackTrace();
		}
		paysbuyApi = paysbuyProvider.getApi();

	}

	public static void init() {
		instance = new AppContext();
	}

	public static AppContext getInstance() {
		return instance;
	}

	public void setFlag(boolean b) {
		flag = b;
	}

	public PaysbuyApi getPaysbuyApi() {
		return paysbuyApi;
	}

	public ServiceClient getServiceClient() {
		return serviceClient;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	/**
	 * Requests carry the token header once the service client holds a session token.
	 */
	public boolean isTokenAuthEnabled() {
		// Reads the token held by the service client, not the sessionToken field, so
		// setSessionToken alone never changes this result.
		return serviceClient.getSessionToken() != null;
	}

	/**
	 * The device id the licence server issues the licence for.
	 */
	public String getDeviceKey() {
		return StorageHelper.fallbackPath;
	}

	public String getAppCode() {
		return AppConfig.getInstance().getAppCode();
	}

	public ApiRequestManager getApiRequest() {
		return apiRequest;
	}

	public boolean isFlag() {
		return flag;
	}

	public ApiRequestManager createApiRequest(String username,
			int adminstrator, boolean b) {
		// The new manager is stored before the callback and key setup run, so anything that calls
		// getApiRequest() from them already sees the new user.
		apiRequest = new ApiRequestManager(this, username, adminstrator, b);
		if(callback!=null)
			callback.onResult(username);
		ShareAndFileUtils.initKeys();
		return apiRequest;
	}

	public ApiRequestManager createApiRequest(String username, boolean b) {
		return createApiRequest(username, -404, b);
	}

	public TaskRequest<AuthenUserInfo> login(String access_token,
			String sessionType) {
		return loginWithMethod(access_token, sessionType, null);
	}

	public TaskRequest<AuthenUserInfo> loginWithMethod(String access_token,
			String sessionType, AuthenticationMethodInfo method) {
		return serviceProvider.getService().loginWithMethod(access_token,
				sessionType, method);
	}

	public TaskRequest<AuthenUserInfo> createLoginTask(String userName, String password) {
		return serviceProvider.getService().login(userName, password);
	}

	public void setLoginPromptEnabled(boolean loginPromptEnabled) {
		this.loginPromptEnabled = loginPromptEnabled;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;

	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setCallback(StringCallback callback) {
		this.callback = callback;
	}

}
