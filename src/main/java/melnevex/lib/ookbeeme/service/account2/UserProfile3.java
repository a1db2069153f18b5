/*
 * Holds the signed-in user's account profile: names and IDs, permission levels, device and offline
 * limits, plan, capture permission, package info and account flags. It can be filled three ways:
 * by Jackson through the annotated fields, by the no-argument constructor as a guest, or from an
 * org.json object. toJson writes back the keys that the org.json constructor reads, so its output
 * can rebuild the profile through that constructor. The string constants are those org.json keys,
 * and some differ from the Jackson names; for example, "canStoreLibrary" is read where Jackson
 * reads "canStoreLibraryItems".
 */
package melnevex.lib.ookbeeme.service.account2;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class UserProfile3 {

    private static final String BOOK_PERMISSION_LEVEL = "bookPermissionLevel";
    private static final String IS_GRACE_PERIOD_PERMISSION_LEVEL = "isGracePeriodPermissionLevel";
    private static final String MAXIMUM_NUMBER_OF_DEVICES_ALLOWED = "maximumNumberOfDevicesAllowed";
    private static final String OFFLINE_ACCESS_LIFETIME_IN_SECONDS = "offlineAccessLifetimeInSeconds";
    private static final String MELNEVEX_NUMERIC_ID = "melnevexNumericId";
    private static final String REFERRAL_CODE = "referralCode";
    private static final String SERVER_TIME_UTC = "serverTimeUtc";
    private static final String USER_ID = "userId";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String MELNEVEX_ID = "melnevexId";
    private static final String USER_IMAGE = "user_image";
    private static final String CAN_STORE_LIBRARY = "canStoreLibrary";
    private static final String ACTIVE_PLAN_NAME = "activePlanName";
    private static final String DATE_OF_BIRTH = "dateOfBirth";
    private static final String PERMISSION_LEVEL = "permissionLevel";
    private static final String CAPTURE_ALLOWED = "isCaptureAllowed";
    private static final String PACKAGE_INFO = "packageInfo";
    /**
     * Starts at -1, so a guest profile reads -1; the JSON constructor gives 0 when "userId" is
     * missing.
     */
    @JsonProperty("userId")
    private int userId = -1;
    private String userImage = "";
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("melnevexId")
    private String melnevexId;
    @JsonProperty("canStoreLibraryItems")
    private boolean canStoreLibraryItems;
    @JsonProperty("dateOfBirth")
    private String dateOfBirth;
    @JsonProperty("permissionLevel")
    private int permissionLevel;
    /**
     * Neither constructor sets this field, so on those paths it stays null; isDebugUser checks for
     * null before reading it.
     */
    private AccountFlags accountFlags;
    @JsonProperty("bookPermissionLevel")
    private int bookPermissionLevel;
    @JsonProperty("isGracePeriodPermissionLevel")
    private boolean isGracePeriodPermissionLevel;
    @JsonProperty("maximumNumberOfDevicesAllowed")
    private int maximumNumberOfDevicesAllowed;
    @JsonProperty("offlineAccessLifetimeInSeconds")
    private int offlineAccessLifetimeInSeconds;
    @JsonProperty("melnevexNumericId")
    private int melnevexNumericId;
    @JsonProperty("referralCode")
    private String referralCode;
    @JsonProperty("serverTimeUtc")
    private String serverTimeUtc;
    @JsonProperty("activePlanName")
    private String activePlanName;
    /**
     * False unless the service allows it, so the readers block screen capture by default.
     */
    @JsonProperty(CAPTURE_ALLOWED)
    private boolean captureAllowed;

    @JsonProperty(PACKAGE_INFO)
    private PackageInfo packageInfo = new PackageInfo();

    /**
     * Guest defaults are names "Guest" and "", ID "guest", numbers 0, flags false and empty
     * strings. userId stays -1, while activePlanName and accountFlags stay null.
     */
    public UserProfile3() {
        firstName = "Guest";
        lastName = "";
        melnevexId = "guest";
        userImage = "";
        canStoreLibraryItems = false;
        dateOfBirth = "";
        permissionLevel = 0;
        bookPermissionLevel = 0;
        isGracePeriodPermissionLevel = false;
        maximumNumberOfDevicesAllowed = 0;
        offlineAccessLifetimeInSeconds = 0;
        melnevexNumericId = 0;
        referralCode = "";
        serverTimeUtc = "";
    }

    /**
     * Each optInt, optString and optBoolean falls back to 0, "" or false for a missing key, except
     * userImage, which falls back to null. Every value except the capture flag and the package
     * info is logged at debug level.
     */
    public UserProfile3(JSONObject json) {
        Log.d("20210424", "ProfileUserInfo");
        userId = json.optInt(USER_ID);
        Log.d("20210424", "ProfileUserInfo _userId: " + userId);
        firstName = json.optString(FIRST_NAME);
        Log.d("20210424", "ProfileUserInfo _userId: " + firstName);
        lastName = json.optString(LAST_NAME);
        Log.d("20210424", "ProfileUserInfo _userId: " + lastName);
        melnevexId = json.optString(MELNEVEX_ID);
        Log.d("20210424", "ProfileUserInfo _userId: " + melnevexId);
        canStoreLibraryItems = json.optBoolean(CAN_STORE_LIBRARY);
        Log.d("20210424", "ProfileUserInfo _userId: " + canStoreLibraryItems);
        activePlanName = json.optString(ACTIVE_PLAN_NAME);
        Log.d("20210424", "ProfileUserInfo _userId: " + activePlanName);
        userImage = json.optString(USER_IMAGE, null);
        Log.d("20210424", "ProfileUserInfo _userId: " + userImage);
        dateOfBirth = json.optString(DATE_OF_BIRTH);
        Log.d("20210424", "ProfileUserInfo _userId: " + dateOfBirth);
        permissionLevel = json.optInt(PERMISSION_LEVEL);
        Log.d("20210424", "ProfileUserInfo _userId: " + permissionLevel);
        bookPermissionLevel = json.optInt(BOOK_PERMISSION_LEVEL);
        Log.d("20210424", "ProfileUserInfo _userId: " + bookPermissionLevel);
        isGracePeriodPermissionLevel = json.optBoolean(IS_GRACE_PERIOD_PERMISSION_LEVEL);
        Log.d("20210424", "ProfileUserInfo _userId: " + isGracePeriodPermissionLevel);
        maximumNumberOfDevicesAllowed = json.optInt(MAXIMUM_NUMBER_OF_DEVICES_ALLOWED);
        Log.d("20210424", "ProfileUserInfo _userId: " + maximumNumberOfDevicesAllowed);
        offlineAccessLifetimeInSeconds = json.optInt(OFFLINE_ACCESS_LIFETIME_IN_SECONDS);
        Log.d("20210424", "ProfileUserInfo _userId: " + offlineAccessLifetimeInSeconds);
        melnevexNumericId = json.optInt(MELNEVEX_NUMERIC_ID);
        Log.d("20210424", "ProfileUserInfo _userId: " + melnevexNumericId);
        referralCode = json.optString(REFERRAL_CODE);
        Log.d("20210424", "ProfileUserInfo _userId: " + referralCode);
        serverTimeUtc = json.optString(SERVER_TIME_UTC);
        Log.d("20210424", "ProfileUserInfo _userId: " + serverTimeUtc);
        captureAllowed = json.optBoolean(CAPTURE_ALLOWED);
        // The nested package values are written straight into the existing PackageInfo; without a
        // "packageInfo" object it keeps type 0 and no add-on.
        JSONObject packageJson = json.optJSONObject(PACKAGE_INFO);
        if (packageJson != null) {
            packageInfo.packageType = packageJson.optInt("packageType");
            packageInfo.hasAddOn = packageJson.optBoolean("hasAddOn");
        }
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    /**
     * The package the user holds: its type and whether an add-on comes with it.
     */
    public static class PackageInfo {
        @JsonProperty("packageType")
        private int packageType;
        @JsonProperty("hasAddOn")
        private boolean hasAddOn;

        public int getPackageType() {
            return packageType;
        }

        public boolean hasAddOn() {
            return hasAddOn;
        }
    }

    public boolean canStoreLibraryItems() {
        return canStoreLibraryItems;
    }

    public String getActivePlanName() {
        return activePlanName;
    }

    public int getBookPermissionLevel() {
        return bookPermissionLevel;
    }

    @Deprecated
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    @Deprecated
    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public AccountFlags getAccountFlags() {
        return accountFlags;
    }

    /**
     * Returns the same object as getAccountFlags.
     */
    public AccountFlags getPermissionFlags() {
        return accountFlags;
    }

    public boolean isCaptureAllowed() {
        return captureAllowed;
    }

    /**
     * False when the flags are missing; otherwise it mirrors isTestUser.
     */
    public boolean isDebugUser() {
        return accountFlags != null && accountFlags.isTestUser();
    }

    @Deprecated
    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public int getMaximumNumberOfDevices() {
        return maximumNumberOfDevicesAllowed;
    }

    /**
     * Uses the raw fields, unlike the null-guarded getFirstName and getLastName, so a null name
     * prints as "null". For the guest profile this gives "Guest " with a trailing space.
     */
    @Deprecated
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public int getOfflineAccessLifetimeInSeconds() {
        return offlineAccessLifetimeInSeconds;
    }

    public String getMelnevexId() {
        return melnevexId;
    }

    public int getMelnevexNumericId() {
        return melnevexNumericId;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /**
     * Maps levels 0 to 3 to "Free", "Value", "Basic" and "Premium". For example, 3 gives
     * "Premium", while -1 or 4 gives "Unknown".
     */
    public String getPermissionLevelName() {
        if (getPermissionLevel() == 0) {
            return "Free";
        } else if (getPermissionLevel() == 1) {
            return "Value";
        } else if (getPermissionLevel() == 2) {
            return "Basic";
        } else if (getPermissionLevel() == 3) {
            return "Premium";
        } else {
            return "Unknown";
        }
    }

    public String getReferralCode() {
        return referralCode;
    }

    /**
     * Replaces a null value with "" in the field itself, so later reads, including toJson, see "".
     */
    public String getServerTimeUtc() {
        if (serverTimeUtc == null) {
            serverTimeUtc = "";
        }
        return serverTimeUtc;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public boolean isGracePeriodPermissionLevel() {
        return isGracePeriodPermissionLevel;
    }

    /**
     * Always true; no field is checked.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Writes the same keys the JSON constructor reads, including the nested package object, so the
     * result can be passed back to that constructor. A null string is dropped by put and read back
     * as "", or as null for userImage. accountFlags is not written. Any exception is swallowed,
     * and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(USER_ID, userId);
            json.put(FIRST_NAME, firstName);
            json.put(LAST_NAME, lastName);
            json.put(MELNEVEX_ID, melnevexId);
            // This literal matches CAN_STORE_LIBRARY, the key the JSON constructor reads.
            json.put("canStoreLibrary", canStoreLibraryItems);
            json.put(ACTIVE_PLAN_NAME, activePlanName);
            json.put(USER_IMAGE, userImage);
            json.put(DATE_OF_BIRTH, dateOfBirth);
            json.put(PERMISSION_LEVEL, permissionLevel);
            json.put(BOOK_PERMISSION_LEVEL, bookPermissionLevel);
            json.put(IS_GRACE_PERIOD_PERMISSION_LEVEL, isGracePeriodPermissionLevel);
            json.put(MAXIMUM_NUMBER_OF_DEVICES_ALLOWED, maximumNumberOfDevicesAllowed);
            json.put(OFFLINE_ACCESS_LIFETIME_IN_SECONDS, offlineAccessLifetimeInSeconds);
            json.put(MELNEVEX_NUMERIC_ID, melnevexNumericId);
            json.put(REFERRAL_CODE, referralCode);
            json.put(SERVER_TIME_UTC, serverTimeUtc);
            json.put(CAPTURE_ALLOWED, captureAllowed);
            JSONObject packageJson = new JSONObject();
            packageJson.put("packageType", packageInfo.packageType);
            packageJson.put("hasAddOn", packageInfo.hasAddOn);
            json.put(PACKAGE_INFO, packageJson);
        } catch (Exception e) {
        }
        return json;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
