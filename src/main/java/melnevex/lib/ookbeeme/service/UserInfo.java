/*
 * Holds the state of the current user session: name, verification, token, profiles, permissions,
 * push registration, entitlements and purchases, plus values derived from them such as expiry and
 * plan name. toJson and the JSON constructor write and read the persisted part of this state.
 * Purchases, entitlements, billing history and session info are not written, so they must be set
 * again after loading. setPurchases recomputes the expiry fields, so isExpired reflects the last
 * list given, and offline access is judged from the server time and the allowed offline lifetime.
 */
package melnevex.lib.ookbeeme.service;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.TaggedLog;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.account2.UserPermissionInfo;
import melnevex.lib.ookbeeme.service.account2.UserProfile3;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfo;
import melnevex.lib.ookbeeme.service.magazine.MagazineSubscription;
import melnevex.lib.ookbeeme.service.account2.subscription.BillingRecord;
import melnevex.lib.ookbeeme.service.subscription.plan.SubscriptionPlan;
import melnevex.lib.ookbeeme.service.subscription.SubscriptionInfo2;
import melnevex.lib.ookbeeme.service.membership.MembershipInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.device.AppVendor;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private static final String USER_KEY = "user";
	private static final String IS_KEY = "is";
	private static final String EXTERNAL_KEY = "external";
	private static final String TOKEN_KEY = "token";
	private static final String TOKEN_ME_KEY = "tokenMe";
	private static final String PROFILE_KEY = "profile";
	private static final String PUSH_PROFILE_KEY = "pushProfile";
	private static final String PROFILE_DETAIL_KEY = "profile_detail";

	private static final String OFFLINE_ACCESS_LIFETIME_KEY = "offlineAccessLifetimeInSeconds";
	private static final String SERVER_TIME_KEY = "serverTimeUtc";
	private static final String USER_PERMISSION_KEY = "userPermission";
	private static final String ALWAYS_VERIFIED_FEATURE = "alwaysVerified";
	private static final String EFFECTIVE_APP_CODE_KEY = "effectiveAppCode";
	private static final String IS_CORPORATE_KEY = "isCorporate";
	/**
	 * Raw verified flag from JSON or the token; isVerified also answers true when the permissions
	 * carry the always-verified feature.
	 */
	private boolean isVerified;
	private AppVendor currentAccount;
	private String userName;
	private String effectiveAppCode;
	private boolean isExternal;
	private AuthorizeInfo tokenHolder;
	private UserProfile3 profile;

	private boolean isCorporate;
	private AuthorInfo corporateInfo;
	private ProfileDetailInfo profileDetail;
	private MembershipInfo sessionInfo;

	private PushProfile pushProfile;
	/**
	 * Keyed by upper-cased magazine code so lookups ignore case; kept apart from the entitlements
	 * list.
	 */
	private Map<String, MagazineSubscription> entitlementsByCode = new HashMap<String, MagazineSubscription>();
	private List<MagazineSubscription> entitlements = new ArrayList<MagazineSubscription>();
	private SubscriptionInfo2 appConfig;
	private int daysUntilExpiry;
	private List<SubscriptionPlan> purchases = new ArrayList<SubscriptionPlan>();
	private List<BillingRecord> billingHistory = new ArrayList<BillingRecord>();
	private Date expiryDate;
	private boolean allowAccess = true;
	/**
	 * -1 means no lifetime is known and makes isOfflineAccessValid return false; the JSON
	 * constructor uses 0 instead when the key is missing.
	 */
	private int offlineLifetimeSeconds = -1;
	private String serverTime;
	private boolean hasUpdated;
	private String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private boolean hasFullAccess;
	private boolean hasActiveLicense;
	/**
	 * Starts non-null so setPermissions and setFeatures work before any permission object is
	 * loaded.
	 */
	private UserPermissionInfo userPermission = new UserPermissionInfo();

	public UserInfo(String username) {
		this(username, false);
	}

	public UserInfo(String userName, boolean isExternal) {
		this.userName = userName;
		this.isExternal = isExternal;
		this.tokenHolder = new AuthorizeInfo();
		this.isVerified = false;
	}

	public void setCurrentAccount(AppVendor currentAccount) {
		this.currentAccount = currentAccount;
	}

	public void setEffectiveAppCode(String effectiveAppCode) {
		this.effectiveAppCode = effectiveAppCode;
	}

	public void setIsCorporate(boolean isCorporate) {
		this.isCorporate = isCorporate;
	}

	public void setSessionInfo(MembershipInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public void setOfflineLifetimeSeconds(int offlineLifetimeSeconds) {
		this.offlineLifetimeSeconds = offlineLifetimeSeconds;
	}

	/**
	 * Stores the list as given and immediately recomputes the expiry fields from it.
	 */
	public void setPurchases(List<SubscriptionPlan> invoices) {
		this.purchases = invoices;
		updateExpiry();
	}

	public UserInfo(JSONObject json) {
		// A missing user name becomes "Guest".
		this.userName = json.optString(USER_KEY, "Guest");
		this.isVerified = json.optBoolean(IS_KEY);
		this.isExternal = json.optBoolean(EXTERNAL_KEY);
		this.tokenHolder = new AuthorizeInfo(json.optJSONObject(TOKEN_KEY));
		if (json.has(PUSH_PROFILE_KEY)) {
			this.pushProfile = new PushProfile(json.optJSONObject(PUSH_PROFILE_KEY));
		}
		else {
			// With no stored push profile, a placeholder token and no register date are used, so
			// needsRegistration then returns true.
			this.pushProfile = new PushProfile("sample");
		}
		if(json.has(PROFILE_KEY)){
			Log.d("20210424","UserInfo json.has(PROFILE): "+json.has(PROFILE_KEY));
			this.profile = new UserProfile3(json.optJSONObject(PROFILE_KEY));
		}
		if (json.has(PROFILE_DETAIL_KEY)){
			Log.d("20210424","UserInfo json.has(PROFILE_DETAIL): "+json.has(PROFILE_DETAIL_KEY));
			try {
				String profileDetaill;
				profileDetaill = json.getString(PROFILE_DETAIL_KEY);
				Log.d("20210424","UserInfo profileDetail1: "+profileDetaill);
				// When an "m" key is present, shift every key from "b".."m" down by one letter
				if(profileDetaill.contains("\"m\":")) {
					// Replacements run from "b" upward, so each key is renamed once: a key that
					// was "c" becomes "b" only after the original "b" has already moved to "a".
					// Going from "m" downward would rename a key several times.
					profileDetaill = profileDetaill.replace("\"b\"", "\"a\"");
					profileDetaill = profileDetaill.replace("\"c\"", "\"b\"");
					profileDetaill = profileDetaill.replace("\"d\"", "\"c\"");
					profileDetaill = profileDetaill.replace("\"e\"", "\"d\"");
					profileDetaill = profileDetaill.replace("\"f\"", "\"e\"");
					profileDetaill = profileDetaill.replace("\"g\"", "\"f\"");
					profileDetaill = profileDetaill.replace("\"h\"", "\"g\"");
					profileDetaill = profileDetaill.replace("\"i\"", "\"h\"");
					profileDetaill = profileDetaill.replace("\"j\"", "\"i\"");
					profileDetaill = profileDetaill.replace("\"k\"", "\"j\"");
					profileDetaill = profileDetaill.replace("\"l\"", "\"k\"");
					profileDetaill = profileDetaill.replace("\"m\"", "\"l\"");
				}
				Log.d("20210424","UserInfo profileDetail2: "+profileDetaill);
				this.profileDetail = new ProfileDetailInfo(profileDetaill);
			}catch (JSONException e){
				Log.d("20210424","UserInfo json.has(PROFILE_DETAIL) JSONException: "+e.getMessage());
				e.printStackTrace();
			}
		}

		// A missing lifetime reads as 0, which allows offline access only while less than one
		// second separates now from the server time.
		this.offlineLifetimeSeconds = json.optInt(OFFLINE_ACCESS_LIFETIME_KEY, 0);
		Log.d("20210424","UserInfo offlineAccessLifetimeInSeconds: "+offlineLifetimeSeconds);
		this.serverTime = json.optString(SERVER_TIME_KEY, "");
		Log.d("20210424","UserInfo serverTimeUtc: "+serverTime);
		// Replaces the default permission object with one built from the stored JSON, which may be
		// absent.
		this.userPermission = new UserPermissionInfo(json.optJSONObject(USER_PERMISSION_KEY));
		this.effectiveAppCode = json.optString(EFFECTIVE_APP_CODE_KEY);
		Log.d("20210424","UserInfo buffetEffectiveCode: "+effectiveAppCode);
		this.isCorporate = json.optBoolean(IS_CORPORATE_KEY);
		Log.d("20210424","UserInfo isCorporate: "+isCorporate);
	}

	public MembershipInfo getSessionInfo() {
		return this.sessionInfo;
	}

	public List<BillingRecord> getBillingHistory() {
		return billingHistory;
	}

	/**
	 * @return the purchases
	 */
	public List<SubscriptionPlan> getPurchases() {
		return purchases;
	}

	/**
	 * The user's current subscription: the first active plan among the purchases, else the last
	 * one purchased; null without purchases.
	 */
	public SubscriptionPlan getSubscription() {
		SubscriptionPlan subscription = null;
		for (SubscriptionPlan plan : purchases) {
			if (plan.isActive())
				return plan;
			subscription = plan;
		}
		return subscription;
	}

	/**
	 * Builds a diagnostic text with codes 701 to 704 for the offline lifetime, server time, last
	 * online time and current UTC time. Each timestamp loses its first three characters and every
	 * '-', 'T' and 'Z'. serverTime must be non-null and at least three characters long, or this
	 * throws.
	 */
	public String buildErrorReason(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("Reason\n");
		sb.append("[");
		sb.append("701 : ");
		sb.append(offlineLifetimeSeconds);
		sb.append(",\n");
		sb.append("702 : ");
		sb.append(this.serverTime.substring(3).replace("-", "").replace("T", "").replace("Z", ""));
		sb.append(",\n");
		sb.append("703 : ");
		sb.append(AppPreferences.getLastOnline(context).toString().substring(3).replace("-", "").replace("T", "")
				.replace("Z", ""));
		sb.append(",\n");
		sb.append("704 : ");
		sb.append(new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC).toString().substring(3).replace("-", "").replace("T", "").replace("Z", ""));
		sb.append("]");
		return sb.toString();
	}

	public String getPlanName() {
		String planName = "Unknown";
		// Levels 0 to 3 map to Free, Value, Basic and Premium; any other level gives Unknown.
		int permission = getUserPermission().getPermissionLevel();
		if (permission == 0) {
			planName = "Free";
		}
		else if (permission == 1) {
			planName = "Value";
		}
		else if (permission == 2) {
			planName = "Basic";
		}
		else if (permission == 3) {
			planName = "Premium";
		}
		return planName;
	}

	/**
	 * @return the profile
	 */
	public UserProfile3 getProfile() {
		return profile;
	}

	/**
	 * @return the profileDetail
	 */
	public ProfileDetailInfo getProfileDetail() {
		return profileDetail;
	}

	/**
	 * @return the appConfig
	 */
	public SubscriptionInfo2 getAppConfig() {
		return appConfig;
	}

	/**
	 * @return the corporateInfo
	 */
	public AuthorInfo getCorporateInfo() {
		return corporateInfo;
	}

	/**
	 * @param corporateInfo
	 *            the corporateInfo to set
	 */
	public void setCorporateInfo(AuthorInfo corporateInfo) {
		this.corporateInfo = corporateInfo;
	}

	/**
	 * @return the username
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the token
	 */
	public AuthorizeInfo getToken() {
		return tokenHolder;
	}

	public UserPermissionInfo getUserPermission() {
		return userPermission;
	}

	/**
	 * @return the pushProfile
	 */
	public PushProfile getPushProfile() {
		return pushProfile;
	}

	public String getEffectiveAppCode() {
		return this.effectiveAppCode;
	}

	public boolean isCorporate() {
		return this.isCorporate;
	}

	/**
	 * Check subscription is expired
	 */
	public boolean isExpired() {
		// No expiry date counts as expired, and so does an expiry equal to the current
		// millisecond.
		if (expiryDate != null) {
			Date c = Calendar.getInstance().getTime();
			long diff = expiryDate.getTime() - c.getTime();
			TaggedLog.debug("time", "different =" + diff);
			if (diff > 0) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return true;
		}
	}

	public boolean isExternal() {
		return this.isExternal;
	}

	public boolean isAllowAccess() {
		return allowAccess;
	}

	public boolean hasEntitlement(String magazineCode) {
		// Upper-cases the code to match the map keys; a null code throws.
		return entitlementsByCode.containsKey(magazineCode.toUpperCase());
	}

	public boolean hasFullAccess() {
		return hasFullAccess;
	}

	public void setAllowAccess(boolean allowAccess) {
		this.allowAccess = allowAccess;
	}

	/**
	 * @param entitlements
	 *            the entitlements to set
	 */
	public void setEntitlements(List<MagazineSubscription> entitlements) {
		this.entitlements = entitlements;
		// The map is not cleared first, so codes from earlier calls stay present; a repeated code
		// keeps the last entry.
		for (MagazineSubscription ent : entitlements) {
			entitlementsByCode.put(ent.getMagazineCode().toUpperCase(), ent);
		}
	}

	/**
	 * @param profile
	 *            the profile to set
	 */
	public void setProfile(UserProfile3 profile) {
		this.profile = profile;
	}

	/**
	 * @param profileDetail
	 *            the profileDetail to set
	 */
	public void setProfileDetail(ProfileDetailInfo profileDetail) {
		this.profileDetail = profileDetail;
	}

	/**
	 * @param pushProfile
	 *            the pushProfile to set
	 */
	public void setPushProfile(PushProfile pushProfile) {
		this.pushProfile = pushProfile;
	}

	public void setToken(AuthorizeInfo token) {
		this.tokenHolder = token;
		// A null token clears verification and leaves the app-wide session token as it was.
		if (token == null) {
			isVerified = false;
		}
		else {
			// Verification here follows the token's isRestricted value, and the access token
			// becomes the app-wide session token.
			isVerified = token.isRestricted();
			AppContext.getInstance().setSessionToken(this.tokenHolder.getAccessToken());
		}

	}

	/**
	 * @return the isVerified
	 */
	public boolean isVerified() {
		// The null checks make a permission object without a feature list count as not
		// always-verified.
		return isVerified || (userPermission != null && userPermission.getFeatures() != null
				&& userPermission.getFeatures().contains(ALWAYS_VERIFIED_FEATURE));
	}

	public boolean isCurrentAccount(AppVendor vendor) {
		// Both sides must be non-null; otherwise the result is false.
		if (vendor != null && currentAccount != null) {
			if (vendor.equals(currentAccount)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param appConfig
	 *            the appConfig to set
	 */
	public void setAppConfig(SubscriptionInfo2 appConfig) {
		this.appConfig = appConfig;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * True when the server time lies within offlineLifetimeSeconds of now, in either direction.
	 * For example, a lifetime of 3600 with a server time 1800 seconds ago gives 1800 <= 3600, so
	 * true.
	 */
	public boolean isOfflineAccessValid() {
		if (offlineLifetimeSeconds == -1) {
			return false;
		}
		org.joda.time.DateTime now = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC);
		if (serverTime == null || serverTime.isEmpty()) {
			return false;
		}

		// Joda parses the stored string as an ISO time; an unparsable value throws
		// IllegalArgumentException.
		org.joda.time.DateTime date = new org.joda.time.DateTime(this.serverTime, org.joda.time.DateTimeZone.UTC);
		org.joda.time.Duration p = new org.joda.time.Duration(date, now);
		return (Math.abs(p.getStandardSeconds()) <= offlineLifetimeSeconds);
	}

	public void setUserPermission(UserPermissionInfo userPermission) {
		this.userPermission = userPermission;
	}

	/**
	 * Both setters change the current permission object instead of replacing it.
	 */
	public void setPermissions(List<String> permissions) {
		this.userPermission.setPermissions(permissions);
	}

	public void setFeatures(List<String> features) {
		this.userPermission.setFeatures(features);
	}

	/**
	 * Scans all purchases: active auto-renewing plans set hasActiveLicense, active trials set
	 * hasFullAccess, and plans without a start date add their quota days. The latest end date
	 * found becomes expiryDate. daysUntilExpiry is then the quota days plus the days left to that
	 * date, rounded up.
	 */
	public void updateExpiry() {
		double max = 0;
		this.daysUntilExpiry = 0;
		for (SubscriptionPlan plan : purchases) {
			// These flags are only ever set to true here, never cleared on a later call.
			if (plan.isActive() && plan.isAutoRenewal()) {
				this.hasActiveLicense = plan.isAutoRenewal();
			}

			if (plan.isActive() && plan.isTrial()) {
				hasFullAccess = true;
			}

			if (plan.getStartDateUtc() == null) {
				max = max + plan.getQuotaDayCount();
			}

			// Update Purchases Date
			if (expiryDate == null) {
				try {
					this.expiryDate = DateUtils2.parseDate(plan.getEndDateUtc());
				}
				catch (Exception e) {
				}
			}
			else {
				try {
					Date tempDate = DateUtils2.parseDate(plan.getEndDateUtc());
					if (tempDate.after(expiryDate)) {
						this.expiryDate = tempDate;
					}
				}
				catch (Exception e) {
				}
			}
		}

		// With no expiry date, or one already past, daysUntilExpiry stays 0 even when quota days
		// were counted.
		if (expiryDate != null) {
			Date tempDate = Calendar.getInstance().getTime();
			long diff = expiryDate.getTime() - tempDate.getTime();
			TaggedLog.debug("time", "different =" + diff);
			if (diff > 0) {
				// Quota days plus the remaining days as a fraction. For example, 3 quota days and
				// 1.5 days left give 4.5, which rounds up to 5, while a whole 4.0 stays 4.
				double result = max + (double) diff / 1000d / 60d / 60d / 24d;

				TaggedLog.debug("time", "result =" + result);
				int temp = (int) result;
				TaggedLog.debug("time", "temp =" + temp);
				double d = result - temp;
				TaggedLog.debug("time", "d =" + d);
				this.daysUntilExpiry = temp;
				if (d > 0) {
					this.daysUntilExpiry += 1;
				}
			}
		}
	}

	public void removeEntitlement(String magazineCode) {
		entitlementsByCode.remove(magazineCode.toUpperCase());
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(USER_KEY, this.userName);
			// Writes the raw flag, not the isVerified() result that includes the always-verified
			// feature.
			json.put(IS_KEY, this.isVerified);
			json.put(EXTERNAL_KEY, this.isExternal);
			if (this.tokenHolder != null) {
				json.put(TOKEN_KEY, this.tokenHolder.toJson());
			}
			if (pushProfile != null) {
				json.put(PUSH_PROFILE_KEY, pushProfile.toJson());
			}
			if (profile != null) {
				json.put(PROFILE_KEY, profile.toJson());
			}
			if (profileDetail != null) {
				json.put(PROFILE_DETAIL_KEY, profileDetail.toJson());
			}

			json.put(OFFLINE_ACCESS_LIFETIME_KEY, offlineLifetimeSeconds);
			json.put(SERVER_TIME_KEY, this.serverTime);
			json.put(USER_PERMISSION_KEY, userPermission.toJson());
			// isCorporate is written from whether corporateInfo is set, not from the isCorporate
			// field, and this is the value the JSON constructor reads back.
			if (corporateInfo != null) {
				json.put(IS_CORPORATE_KEY, true);
			}
			else {
				json.put(IS_CORPORATE_KEY, false);
			}
			json.put(EFFECTIVE_APP_CODE_KEY, effectiveAppCode);
		}
		catch (JSONException e) {

		}
		return json;
	}

}
