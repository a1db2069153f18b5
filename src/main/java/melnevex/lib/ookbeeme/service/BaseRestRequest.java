/*
 * Provides the shared plumbing for RoboSpice requests that call the REST service. Each request
 * keeps a URL, result class and app code, plus an optional token, device id, token version,
 * hide-mature flag and rest api key set through setters. Subclasses get a RestTemplate from
 * getCustomHeaderRest or getCustomHeaderRestSkillLane, or they decorate an OkHttp builder with
 * addOkHttpHeaderTemplete. The templates' request factory stamps headers onto every outgoing
 * request through addVersionApp or addVersionAppSkillLane, reading the fields at that moment, so
 * setters must run before the template creates a request. The retry policy installed here allows
 * zero retries with zero delay.
 */
package melnevex.lib.ookbeeme.service;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;

/**
 * base request for service
 */

public abstract class BaseRestRequest<T> extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<T> {
	/**
	 * Values meant for setTokenVersion; any value above 0 is sent as the TokenVersion header, and
	 * the default of 0 sends none.
	 */
	public static int TOKEN_VERSION_1 = 1;
	public static int TOKEN_VERSION_2 = 2;

	/**
	 * Result class, read only to build the cache key.
	 */
	private Class<T> mClass;

	protected String mAuthorizeToken;
	protected String mDeviceId;
	/**
	 * Holds the text true or false once setHideMature runs; while it is null, the HideMature
	 * header is left out.
	 */
	protected String mHideMature;
	protected String mAppCode;
	protected int mTokenVersion;

	/**
	 * Starts as the configured optional value and is replaced by setRestAPIKey; both addVersionApp
	 * variants read it, while addOkHttpHeaderTemplete reads the configured value directly.
	 */
	private String mRestApiKey = AppConfig.getInstance().getOptionalValue();

	/**
	 * Each getCustomHeaderRest or getCustomHeaderRestSkillLane call replaces this with a fresh
	 * template.
	 */
	private org.springframework.web.client.RestTemplate mMainRest;

	private String _url;

	public BaseRestRequest(String url, Class<T> clazz, String appCode) {
		super(clazz);
		mClass = clazz;
		_url = url;
		mAppCode = appCode;

		// Instance field initializers run before this constructor body, so mDefaultRetryPolicy is
		// already built here even though it is declared below.
		setRetryPolicy(mDefaultRetryPolicy);
	}

	// no retries, no delay
	private com.octo.android.robospice.retry.RetryPolicy mDefaultRetryPolicy = new com.octo.android.robospice.retry.RetryPolicy() {

		@Override
		public void retry(com.octo.android.robospice.persistence.exception.SpiceException exception) {
		}

		@Override
		public int getRetryCount() {
			return 0;
		}

		@Override
		public long getDelayBeforeRetry() {
			return 0;
		}

	};

	/**
	 * add token version to request
	 * <p>
	 * optional
	 * 
	 * @param version
	 *            ([BaseRestRequest] tokenVersion_1,tokenVersion_2)
	 */
	public void setTokenVersion(int version) {
		mTokenVersion = version;
	}

	/**
	 * 
	 * add device id to request
	 * <p>
	 * optional
	 * 
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	/**
	 * 
	 * filter mature post
	 * <p>
	 * optional
	 * 
	 * @param isHide
	 */
	public void setHideMature(boolean isHide) {
		// Starts from false and switches to true when asked, so after any call the header carries
		// one of those two strings.
		mHideMature = "false";
		if (isHide)
			mHideMature = "true";

	}

	/**
	 * 
	 * set customize rest api key
	 * 
	 * @param apikey
	 */
	public void setRestAPIKey(String apikey) {
		mRestApiKey = apikey;
	}

	/**
	 * Each call returns a new template; headers are computed per request, so setter changes made
	 * before execution still apply.
	 */
	protected org.springframework.web.client.RestTemplate getCustomHeaderRest() {
		return getCustomHeaderRest(mDefaultRetryPolicy);
	}

	private org.springframework.web.client.RestTemplate getCustomHeaderRest(com.octo.android.robospice.retry.RetryPolicy retryPolicy) {
		mMainRest = new org.springframework.web.client.RestTemplate();

		// Keeps the template's own factory so the wrapper below only decorates the requests that
		// factory creates.
		final org.springframework.http.client.ClientHttpRequestFactory defaultInterceptor = mMainRest.getRequestFactory();
		mMainRest.setRequestFactory(new org.springframework.http.client.ClientHttpRequestFactory() {

			@Override
			public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod method) throws IOException {
				org.springframework.http.client.ClientHttpRequest request = defaultInterceptor.createRequest(url, method);

				// Each request creation resets this request's retry policy to zero retries and
				// zero delay.
				setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {

					@Override
					public void retry(com.octo.android.robospice.persistence.exception.SpiceException exception) {
					}

					@Override
					public long getDelayBeforeRetry() {
						return 0;
					}

					@Override
					public int getRetryCount() {

						return 0;
					}

				});

				// The app title is the Accept-Language value when it is not empty, otherwise the
				// device locale language; for example, a default locale of en gives en;q=1.
				String acceptlanguage = AppConfig.getInstance().getAppTitle();
				if (TextUtils.isEmpty(acceptlanguage)) {
					acceptlanguage = java.util.Locale.getDefault().getLanguage();
				}
				org.springframework.http.HttpHeaders headers = request.getHeaders();
				org.springframework.http.MediaType mediaType = new org.springframework.http.MediaType("application", "json");
				headers.setAcceptLanguage(acceptlanguage + ";q=1");
				headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
				headers.setContentType(mediaType);
				// Adds the auth, app code, token version, device, mature, api key, flag and
				// User-Agent headers from the current field values.
				addVersionApp(headers);
				return request;
			}
		});

		// Build your converter list.
		List converters = new ArrayList<>();

		// The Jackson converter ignores JSON properties the target class does not declare, so
		// extra server fields do not fail parsing.
		final org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jsonConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();

		jsonConverter.getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		final org.springframework.http.converter.StringHttpMessageConverter stringConverter = new org.springframework.http.converter.StringHttpMessageConverter();

		// Add your converters.
		converters.add(jsonConverter);
		// A String converter is registered after the JSON one so that plain text bodies can also
		// be converted.
		converters.add(stringConverter);

		mMainRest.setMessageConverters(converters);

		return mMainRest;
	}

	/**
	 * Same zero-retry entry point as getCustomHeaderRest, but the template it returns stamps the
	 * addVersionAppSkillLane header set.
	 */
	protected org.springframework.web.client.RestTemplate getCustomHeaderRestSkillLane() {
		return getCustomHeaderRestSkillLane(mDefaultRetryPolicy);
	}

	/**
	 * This matches getCustomHeaderRest, except that headers come from addVersionAppSkillLane, which always
	 * sends the account token.
	 */
	private org.springframework.web.client.RestTemplate getCustomHeaderRestSkillLane(com.octo.android.robospice.retry.RetryPolicy retryPolicy) {
		mMainRest = new org.springframework.web.client.RestTemplate();

		final org.springframework.http.client.ClientHttpRequestFactory defaultInterceptor = mMainRest.getRequestFactory();
		mMainRest.setRequestFactory(new org.springframework.http.client.ClientHttpRequestFactory() {

			@Override
			public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod method)
					throws IOException {
				org.springframework.http.client.ClientHttpRequest request = defaultInterceptor.createRequest(url, method);

				// As in getCustomHeaderRest, every new request resets the retry policy to no
				// retries before the headers are filled.
				setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {

					@Override
					public void retry(com.octo.android.robospice.persistence.exception.SpiceException exception) {
					}

					@Override
					public long getDelayBeforeRetry() {
						return 0;
					}

					@Override
					public int getRetryCount() {

						return 0;
					}

				});

				String acceptlanguage = AppConfig.getInstance().getAppTitle();
				if (TextUtils.isEmpty(acceptlanguage)) {
					acceptlanguage = java.util.Locale.getDefault().getLanguage();
				}
				org.springframework.http.HttpHeaders headers = request.getHeaders();
				org.springframework.http.MediaType mediaType = new org.springframework.http.MediaType("application", "json");
				headers.setAcceptLanguage(acceptlanguage + ";q=1");
				headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
				headers.setContentType(mediaType);
				addVersionAppSkillLane(headers);
				return request;
			}
		});

		// Build your converter list.
		List converters = new ArrayList<>();

		final org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jsonConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();

		jsonConverter.getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		final org.springframework.http.converter.StringHttpMessageConverter stringConverter = new org.springframework.http.converter.StringHttpMessageConverter();

		// Add your converters.
		converters.add(jsonConverter);
		converters.add(stringConverter);

		mMainRest.setMessageConverters(converters);

		return mMainRest;
	}

	/**
	 * Decorates an OkHttp builder and returns the built request; the session account token is
	 * always sent, so the session chain must yield a token here.
	 */
	protected com.squareup.okhttp.Request addOkHttpHeaderTemplete(com.squareup.okhttp.Request.Builder builder) {
		com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");
		// meApp when the app type is the Me app's own (the default name), which chooses the Me
		// User-Agent and flag header.
		boolean meApp = AppConfig.defaultName.equals(AppConfig.getInstance().getAppType());
		// header replaces any User-Agent already on the builder, while addHeader appends; for
		// example, app version 1.2 in the Me app gives MelnevexMe/1.2/OkHttp Headers.java.
		com.squareup.okhttp.Request.Builder requestBuilder = builder.header("User-Agent",
				meApp ? "MelnevexMe/" + AppConfig.getInstance().getAppVersion() + "/OkHttp Headers.java"
						: "Melnevex/" + AppConfig.getInstance().getAppVersion() + "/OkHttp Headers.java")
				.addHeader("Accept", "application/json").addHeader("Accept-Encoding", "gzip")
				.addHeader("Authorization", "Token token=\"" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken() + "\"")
				.addHeader("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());
		if (mAppCode != null) {
			requestBuilder.addHeader("Melnevex-AppCode", mAppCode);
		}
		if (mTokenVersion > 0) {
			requestBuilder.addHeader("TokenVersion", "" + mTokenVersion);
		}
		if (mDeviceId != null) {
			requestBuilder.addHeader("DeviceId", mDeviceId);
		}
		if (mHideMature != null) {
			requestBuilder.addHeader("HideMature", mHideMature);
		}
		// In global-test mode a d flag is sent, under the Me or the plain flag header name to
		// match the User-Agent choice.
		if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
			if (meApp) {
				requestBuilder.addHeader("Melnevex-Me-Flags", "d");
			} else {
				requestBuilder.addHeader("Melnevex-Flags", "d");
			}
		}
		// Uses the configured optional value, not mRestApiKey, so setRestAPIKey does not change
		// this header on the OkHttp path.
		if (AppConfig.getInstance().getOptionalValue() != null) {
			requestBuilder.addHeader("Melnevex-Me-Rest-API-Key", AppConfig.getInstance().getOptionalValue());
		}
		return requestBuilder.build();
	}

	/**
	 * Writes headers with set, so each one replaces rather than duplicates an existing value.
	 * isSkillLane, as passed in or forced true below, decides between the Me and plain header
	 * names and User-Agent prefix.
	 */
	protected void addVersionApp(org.springframework.http.HttpHeaders headers, boolean isSkillLane) {
		// An explicit token from setAuthorzieToken wins; otherwise the session token is used, and
		// with neither no Authorization header is set.
		if (mAuthorizeToken != null) {
			headers.set("Authorization", "Token token=\"" + mAuthorizeToken + "\"");
		} else if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken() != null) {
			headers.set("Authorization", "Token token=\"" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken() + "\"");
		}
		if (mAppCode != null) {
			headers.set("Melnevex-AppCode", mAppCode);
		}
		if (mTokenVersion > 0) {
			headers.set("TokenVersion", "" + mTokenVersion);
		}
		if (mDeviceId != null) {
			headers.set("DeviceId", mDeviceId);
		}
		if (mHideMature != null) {
			headers.set("HideMature", mHideMature);
		}

		// mAppCode may be null (the anonymous message requests); it is compared, never dereferenced.
		boolean appCodeMe = AppConfig.getInstance().getDeviceId().equals(mAppCode);
		boolean appCodeApp = AppConfig.getInstance().getAppId().equals(mAppCode);
		// checkme is true when AppPreferences.getCurrentApp returns 0 for these arguments.
		boolean checkme = AppPreferences.getCurrentApp(null, 2) == 0;
		// Any one of the three matches forces the Me header set, whatever flag the caller passed.
		if (appCodeMe || appCodeApp || checkme) {
			isSkillLane = true;
		}

		// a rest api key equal to the environment label always selects the Me headers
		boolean showMeApp = true;
		if (mRestApiKey != null) {
			headers.set("Melnevex-Me-Rest-API-Key", mRestApiKey);
			// Only a key that differs from the label defers to isSkillLane.
			if (!mRestApiKey.equals(AppConfig.getInstance().getEnvironmentLabel())) {
				showMeApp = isSkillLane;
			}
		} else {
			showMeApp = isSkillLane;
		}

		// Example: a null key, an app code matching neither configured id, and a current app that
		// is not 0 give showMeApp false, so the request sends Melnevex/<version> and, in test
		// mode, Melnevex-Flags.
		if (showMeApp) {
			headers.set("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());
		}

		if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
			if (showMeApp) {
				headers.set("Melnevex-Me-Flags", "d");
			} else {
				headers.set("Melnevex-Flags", "d");
			}
		}
		// Any existing User-Agent is kept as a suffix, for example "MelnevexMe/1.2/okhttp".
		String userAgentSuffix = headers.getUserAgent();

		if (showMeApp) {
			String userAgent = "MelnevexMe/" + AppConfig.getInstance().getAppVersion();
			headers.setUserAgent(userAgentSuffix != null ? (userAgent + "/" + userAgentSuffix) : userAgent);
		} else {
			String userAgent = "Melnevex/" + AppConfig.getInstance().getAppVersion();
			headers.setUserAgent(userAgentSuffix != null ? (userAgent + "/" + userAgentSuffix) : userAgent);
		}

	}

	protected void addVersionApp(org.springframework.http.HttpHeaders headers) {
		// Callers without a preference start from the plain header set; the checks inside may
		// still switch it to the Me set.
		addVersionApp(headers, false);

	}

	// headers for the SkillLane rest client
	protected void addVersionAppSkillLane(org.springframework.http.HttpHeaders headers) {
		addVersionAppSkillLane(headers, false);
	}

	/**
	 * Unlike addVersionApp, this always sets Authorization from the session token and ignores
	 * mAuthorizeToken; the Me or plain choice below follows the same rules.
	 */
	protected void addVersionAppSkillLane(org.springframework.http.HttpHeaders headers, boolean isSkillLane) {

		headers.set("Authorization", "Token token=\"" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken() + "\"");

		if (mAppCode != null) {
			headers.set("Melnevex-AppCode", mAppCode);
		}
		if (mTokenVersion > 0) {
			headers.set("TokenVersion", "" + mTokenVersion);
		}
		if (mDeviceId != null) {
			headers.set("DeviceId", mDeviceId);
		}
		if (mHideMature != null) {
			headers.set("HideMature", mHideMature);
		}

		boolean appCodeMe = AppConfig.getInstance().getDeviceId().equals(mAppCode);
		// Calls equals on mAppCode, so this path requires a non-null app code.
		boolean appCodeApp = mAppCode.equals(AppConfig.getInstance().getAppId());

		boolean checkme = AppPreferences.getCurrentApp(null, 2) == 0;
		if (appCodeMe || appCodeApp || checkme) {
			isSkillLane = true;
		}

		// a rest api key equal to the environment label always selects the Me headers
		boolean showMeApp = true;
		if (mRestApiKey != null) {
			headers.set("Melnevex-Me-Rest-API-Key", mRestApiKey);
			if (!mRestApiKey.equals(AppConfig.getInstance().getEnvironmentLabel())) {
				showMeApp = isSkillLane;
			}
		} else {
			showMeApp = isSkillLane;
		}
		if (showMeApp) {
			headers.set("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());
		}

		if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
			if (showMeApp) {
				headers.set("Melnevex-Me-Flags", "d");
			} else {
				headers.set("Melnevex-Flags", "d");
			}
		}
		// Any existing User-Agent is kept as a suffix after the chosen prefix, as in
		// addVersionApp.
		String userAgentSuffix = headers.getUserAgent();

		if (showMeApp) {
			String userAgent = "MelnevexMe/" + AppConfig.getInstance().getAppVersion();
			headers.setUserAgent(userAgentSuffix != null ? (userAgent + "/" + userAgentSuffix) : userAgent);
		} else {
			String userAgent = "Melnevex/" + AppConfig.getInstance().getAppVersion();
			headers.setUserAgent(userAgentSuffix != null ? (userAgent + "/" + userAgentSuffix) : userAgent);
		}
	}

	protected String getUrl() {
		return _url;
	}

	protected String getAppcode() {
		return mAppCode;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * Read by addVersionApp and BasePostJsonRequest; addVersionAppSkillLane and
	 * addOkHttpHeaderTemplete use the session token instead.
	 */
	public void setAuthorzieToken(String token) {
		mAuthorizeToken = token;
	}

	public String getCacheKey() {
		// Example: app code A, result class com.x.Foo and URL /u give A_class com.x.Foo_/u; a null
		// app code appears as the text null.
		return mAppCode + "_" + mClass.toString() + "_" + _url;
	}
}
