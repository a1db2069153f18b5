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

public abstract class BaseRestRequest<T> extends com.octo.android.robospice.g.l.a_2<T> {
	public static int TOKEN_VERSION_1 = 1;
	public static int TOKEN_VERSION_2 = 2;

	private Class<T> mClass;

	protected String mAuthorizeToken;
	protected String mDeviceId;
	protected String mHideMature;
	protected String mAppCode;
	protected int mTokenVersion;

	private String mRestApiKey = AppConfig.getInstance().getOptionalValue();

	private r.o.e.a.l_2 mMainRest;

	private String _url;

	public BaseRestRequest(String url, Class<T> clazz, String appCode) {
		super(clazz);
		mClass = clazz;
		_url = url;
		mAppCode = appCode;

		// The constructor's retry policy is replaced again on every request that passes through
		// the client interceptor.
		setRetryPolicy(mDefaultRetryPolicy);
	}

	// no retries, no delay
	private com.octo.android.robospice.h.b_2 mDefaultRetryPolicy = new com.octo.android.robospice.h.b_2() {

		@Override
		public void a(com.octo.android.robospice.e.i.e_2 exception) {
		}

		@Override
		public int c() {
			return 0;
		}

		@Override
		public long b() {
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
		// Stays null until this setter is called, and the HideMature header is sent only once it
		// is set.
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

	protected r.o.e.a.l_2 getCustomHeaderRest() {
		return getCustomHeaderRest(mDefaultRetryPolicy);
	}

	private r.o.e.a.l_2 getCustomHeaderRest(com.octo.android.robospice.h.b_2 retryPolicy) {
		// Every call builds a new client and overwrites mMainRest, so earlier clients keep their
		// own interceptor and converters.
		mMainRest = new r.o.e.a.l_2();

		// The default interceptor is captured before being replaced so the wrapper can still
		// create the underlying request.
		final r.o.c.n.j_2 defaultInterceptor = mMainRest.I();
		mMainRest.J(new r.o.c.n.j_2() {

			@Override
			public r.o.c.n.h_2 a(URI url, r.o.c.h_2 method) throws IOException {
				r.o.c.n.h_2 request = defaultInterceptor.a(url, method);

				// Runs for each outgoing request, which pins the retry policy to no retries no
				// matter what was set after construction.
				setRetryPolicy(new com.octo.android.robospice.h.b_2() {

					@Override
					public void a(com.octo.android.robospice.e.i.e_2 exception) {
					}

					@Override
					public long b() {
						return 0;
					}

					@Override
					public int c() {

						return 0;
					}

				});

				String acceptlanguage = AppConfig.getInstance().getAppTitle();
				// Falls back to the device locale's language when the configured value is empty,
				// giving a value such as "en;q=1".
				if (TextUtils.isEmpty(acceptlanguage)) {
					acceptlanguage = java.util.Locale.getDefault().getLanguage();
				}
				r.o.c.e_2 headers = request.a();
				r.o.c.l_2 mediaType = new r.o.c.l_2("application", "json");
				headers.M(acceptlanguage + ";q=1");
				headers.L(r.o.c.a_2.g);
				headers.U(mediaType);
				addVersionApp(headers);
				return request;
			}
		});

		// Build your converter list.
		List converters = new ArrayList<>();

		final r.o.c.o.k.b_2 jsonConverter = new r.o.c.o.k.b_2();

		// Unknown JSON fields are ignored, so fields the server adds don't fail deserialization.
		jsonConverter.p().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		final r.o.c.o.i_2 stringConverter = new r.o.c.o.i_2();

		// Add your converters.
		converters.add(jsonConverter);
		converters.add(stringConverter);

		mMainRest.S(converters);

		return mMainRest;
	}

	protected r.o.e.a.l_2 getCustomHeaderRestSkillLane() {
		return getCustomHeaderRestSkillLane(mDefaultRetryPolicy);
	}

	/**
	 * This matches getCustomHeaderRest, except that headers come from addVersionApp1, which always
	 * sends the account token.
	 */
	private r.o.e.a.l_2 getCustomHeaderRestSkillLane(com.octo.android.robospice.h.b_2 retryPolicy) {
		mMainRest = new r.o.e.a.l_2();

		final r.o.c.n.j_2 defaultInterceptor = mMainRest.I();
		mMainRest.J(new r.o.c.n.j_2() {

			@Override
			public r.o.c.n.h_2 a(URI url, r.o.c.h_2 method)
					throws IOException {
				r.o.c.n.h_2 request = defaultInterceptor.a(url, method);

				setRetryPolicy(new com.octo.android.robospice.h.b_2() {

					@Override
					public void a(com.octo.android.robospice.e.i.e_2 exception) {
					}

					@Override
					public long b() {
						return 0;
					}

					@Override
					public int c() {

						return 0;
					}

				});

				String acceptlanguage = AppConfig.getInstance().getAppTitle();
				if (TextUtils.isEmpty(acceptlanguage)) {
					acceptlanguage = java.util.Locale.getDefault().getLanguage();
				}
				r.o.c.e_2 headers = request.a();
				r.o.c.l_2 mediaType = new r.o.c.l_2("application", "json");
				headers.M(acceptlanguage + ";q=1");
				headers.L(r.o.c.a_2.g);
				headers.U(mediaType);
				addVersionApp1(headers);
				return request;
			}
		});

		// Build your converter list.
		List converters = new ArrayList<>();

		final r.o.c.o.k.b_2 jsonConverter = new r.o.c.o.k.b_2();

		jsonConverter.p().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		final r.o.c.o.i_2 stringConverter = new r.o.c.o.i_2();

		// Add your converters.
		converters.add(jsonConverter);
		converters.add(stringConverter);

		mMainRest.S(converters);

		return mMainRest;
	}

	protected f.s.a.t_2 addOkHttpHeaderTemplete(f.s.a.t_2.b_2 builder) {
		f.s.a.o_2.c("application/json; charset=utf-8");
		// Both sides call getAppType(), so meApp is true whenever getAppType() is not null, and
		// the Me User-Agent and flag header are chosen.
		boolean meApp = AppConfig.getInstance().getAppType().equals(AppConfig.getInstance().getAppType());
		f.s.a.t_2.b_2 requestBuilder = builder.l("User-Agent",
				meApp ? "MelnevexMe/" + AppConfig.getInstance().getAppVersion() + "/OkHttp Headers.java"
						: "Melnevex/" + AppConfig.getInstance().getAppVersion() + "/OkHttp Headers.java")
				.g("Accept", "application/json").g("Accept-Encoding", "gzip")
				.g("Authorization", "Token token=\"" + ServiceManager.getInstance().getAccount().getUserAuth().getAuthorizeInfo().getAccessToken() + "\"")
				.g("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());
		if (mAppCode != null) {
			requestBuilder.g("Melnevex-AppCode", mAppCode);
		}
		// A token version of zero or less leaves the header off, and version 0 is the default.
		if (mTokenVersion > 0) {
			requestBuilder.g("TokenVersion", "" + mTokenVersion);
		}
		if (mDeviceId != null) {
			requestBuilder.g("DeviceId", mDeviceId);
		}
		if (mHideMature != null) {
			requestBuilder.g("HideMature", mHideMature);
		}
		if (ServiceManager.getInstance().getAccount().getUserAuth().getAuthorizeInfo().isGlobleTest()) {
			if (meApp) {
				requestBuilder.g("Melnevex-Me-Flags", "d");
			} else {
				requestBuilder.g("Melnevex-Flags", "d");
			}
		}
		// This reads the configured key directly, so a key set through setRestAPIKey has no effect
		// here.
		if (AppConfig.getInstance().getOptionalValue() != null) {
			requestBuilder.g("Melnevex-Me-Rest-API-Key", AppConfig.getInstance().getOptionalValue());
		}
		return requestBuilder.h();
	}

	protected void addVersionApp(r.o.c.e_2 headers, boolean isSkillLane) {
		// A token given through setAuthorzieToken takes precedence over the account's access
		// token, and with neither no Authorization header is sent.
		if (mAuthorizeToken != null) {
			headers.f("Authorization", "Token token=\"" + mAuthorizeToken + "\"");
		} else if (ServiceManager.getInstance().getAccount().getUserAuth().getAuthorizeInfo().getAccessToken() != null) {
			headers.f("Authorization", "Token token=\"" + ServiceManager.getInstance().getAccount().getUserAuth().getAuthorizeInfo().getAccessToken() + "\"");
		}
		if (mAppCode != null) {
			headers.f("Melnevex-AppCode", mAppCode);
		}
		if (mTokenVersion > 0) {
			headers.f("TokenVersion", "" + mTokenVersion);
		}
		if (mDeviceId != null) {
			headers.f("DeviceId", mDeviceId);
		}
		if (mHideMature != null) {
			headers.f("HideMature", mHideMature);
		}

		// mAppCode must not be null here, because the next line dereferences it even though the
		// checks above allow null.
		boolean appCodeMe = AppConfig.getInstance().getDeviceId().equals(mAppCode);
		boolean appCodeApp = mAppCode.equals(AppConfig.getInstance().getAppId());
		boolean checkme = AppPreferences.getCurrentApp(null, 2) == 0;
		// Any of these matches forces the Me header set, whatever the caller passed.
		if (appCodeMe || appCodeApp || checkme) {
			isSkillLane = true;
		}

		// a rest api key equal to the environment label always selects the Me headers
		boolean showMeApp = true;
		// When the key differs from the environment label, or when there is no key, the header
		// choice falls back to isSkillLane.
		if (mRestApiKey != null) {
			headers.f("Melnevex-Me-Rest-API-Key", mRestApiKey);
			if (!mRestApiKey.equals(AppConfig.getInstance().getEnvironmentLabel())) {
				showMeApp = isSkillLane;
			}
		} else {
			showMeApp = isSkillLane;
		}

		if (showMeApp) {
			headers.f("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());
		}

		if (ServiceManager.getInstance().getAccount().getUserAuth().getAuthorizeInfo().isGlobleTest()) {
			if (showMeApp) {
				headers.f("Melnevex-Me-Flags", "d");
			} else {
				headers.f("Melnevex-Flags", "d");
			}
		}
		// Any existing User-Agent is kept as a suffix, for example "MelnevexMe/1.2/okhttp".
		String userAgentSuffix = headers.D();

		if (showMeApp) {
			String userAgent = "MelnevexMe/" + AppConfig.getInstance().getAppVersion();
			headers.f0(userAgentSuffix != null ? (userAgent + "/" + userAgentSuffix) : userAgent);
		} else {
			String userAgent = "Melnevex/" + AppConfig.getInstance().getAppVersion();
			headers.f0(userAgentSuffix != null ? (userAgent + "/" + userAgentSuffix) : userAgent);
		}

	}

	protected void addVersionApp(r.o.c.e_2 headers) {
		addVersionApp(headers, false);

	}

	// headers for the SkillLane rest client
	protected void addVersionApp1(r.o.c.e_2 headers) {
		addVersionApp1(headers, false);
	}

	protected void addVersionApp1(r.o.c.e_2 headers, boolean isSkillLane) {

		// The account token is always sent here, mAuthorizeToken is ignored, and a null token
		// gives the literal text null inside the quotes.
		headers.f("Authorization", "Token token=\"" + ServiceManager.getInstance().getAccount().getUserAuth().getAuthorizeInfo().getAccessToken() + "\"");

		if (mAppCode != null) {
			headers.f("Melnevex-AppCode", mAppCode);
		}
		if (mTokenVersion > 0) {
			headers.f("TokenVersion", "" + mTokenVersion);
		}
		if (mDeviceId != null) {
			headers.f("DeviceId", mDeviceId);
		}
		if (mHideMature != null) {
			headers.f("HideMature", mHideMature);
		}

		boolean appCodeMe = AppConfig.getInstance().getDeviceId().equals(mAppCode);
		boolean appCodeApp = mAppCode.equals(AppConfig.getInstance().getAppId());

		boolean checkme = AppPreferences.getCurrentApp(null, 2) == 0;
		if (appCodeMe || appCodeApp || checkme) {
			isSkillLane = true;
		}

		// a rest api key equal to the environment label always selects the Me headers
		boolean showMeApp = true;
		if (mRestApiKey != null) {
			headers.f("Melnevex-Me-Rest-API-Key", mRestApiKey);
			if (!mRestApiKey.equals(AppConfig.getInstance().getEnvironmentLabel())) {
				showMeApp = isSkillLane;
			}
		} else {
			showMeApp = isSkillLane;
		}
		if (showMeApp) {
			headers.f("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());
		}

		if (ServiceManager.getInstance().getAccount().getUserAuth().getAuthorizeInfo().isGlobleTest()) {
			if (showMeApp) {
				headers.f("Melnevex-Me-Flags", "d");
			} else {
				headers.f("Melnevex-Flags", "d");
			}
		}
		String userAgentSuffix = headers.D();

		if (showMeApp) {
			String userAgent = "MelnevexMe/" + AppConfig.getInstance().getAppVersion();
			headers.f0(userAgentSuffix != null ? (userAgent + "/" + userAgentSuffix) : userAgent);
		} else {
			String userAgent = "Melnevex/" + AppConfig.getInstance().getAppVersion();
			headers.f0(userAgentSuffix != null ? (userAgent + "/" + userAgentSuffix) : userAgent);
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

	public void setAuthorzieToken(String token) {
		mAuthorizeToken = token;
	}

	/**
	 * The key combines app code, response class and URL, so requests that differ only in headers
	 * or body share a cache entry.
	 */
	public String getCacheKey() {
		return mAppCode + "_" + mClass.toString() + "_" + _url;
	}
}
