/*
 * Holds one account's subscription flags, filled in one of two ways: Jackson sets the private
 * fields by their @JsonProperty names, or the JSONObject constructor reads the same eight keys
 * with defaults. toJson writes those eight keys back, so its output fed to the JSONObject
 * constructor gives back the same values. The class has no setters, and the getters only read.
 */
package melnevex.lib.ookbeeme.service.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfo2 {
    private static final String CUSTOMER_ID_KEY          = "customerId";
    private static final String PERMISSION_LEVEL_KEY = "permissionLevel";
    private static final String ACTIVE_DISNEY_KEY       = "hasActiveDisneySubscription";
    private static final String PAID_MAIN_KEY           = "isPaidForMainSubscription";
    private static final String PAID_DISNEY_KEY         = "isPaidForDisneySubscription";
    private static final String EVER_PAID_KEY = "hasEverPaid";
    private static final String EVER_TRIAL_KEY = "hasEverTrial";
    private static final String LAST_PRODUCT_CODE_KEY = "lastPaidProductCode";

    @JsonProperty(CUSTOMER_ID_KEY)
    private String customerId;
    @JsonProperty(PERMISSION_LEVEL_KEY)
    private int permissionLevel;
    @JsonProperty(ACTIVE_DISNEY_KEY)
    private boolean hasActiveDisneySubscription;
    @JsonProperty(PAID_DISNEY_KEY)
    private boolean isPaidForDisneySubscription;
    @JsonProperty(PAID_MAIN_KEY)
    private boolean isPaidForMainSubscription;
    @JsonProperty(EVER_PAID_KEY)
    private boolean hasEverPaid;
    @JsonProperty(EVER_TRIAL_KEY)
    private boolean hasEverTrial;
    @JsonProperty(LAST_PRODUCT_CODE_KEY)
    private String lastPaidProductCode;


    /**
     * Jackson needs this no-argument constructor to build the object before it sets the annotated
     * fields.
     */
    public SubscriptionInfo2() {
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getLastPaidProductCode()
    {
        return lastPaidProductCode;
    }
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean getHasActiveDisneySubscription() {
        return hasActiveDisneySubscription;
    }

    public boolean getHasEverPaid() {
        return hasEverPaid;
    }

    public boolean getHasEverTrial() {
        return hasEverTrial;
    }

    public boolean getIsPaidForDisneySubscription() {
        return isPaidForDisneySubscription;
    }

    public boolean getIsPaidForMainSubscription() {
        return isPaidForMainSubscription;
    }

    /**
     * A null customerId or lastPaidProductCode is left out of the output because the org.json put
     * removes a key given null; reading that output back then yields "" through optString.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        // put declares JSONException, but with constant keys and int, boolean or String values
        // none of these calls can raise it.
        try {
            result.put(CUSTOMER_ID_KEY, this.customerId);
            result.put(PERMISSION_LEVEL_KEY, this.permissionLevel);
            result.put(ACTIVE_DISNEY_KEY, this.hasActiveDisneySubscription);
            result.put(PAID_DISNEY_KEY, this.isPaidForDisneySubscription);
            result.put(PAID_MAIN_KEY, this.isPaidForMainSubscription);
            result.put(EVER_PAID_KEY, this.hasEverPaid);
            result.put(EVER_TRIAL_KEY, this.hasEverTrial);
            result.put(LAST_PRODUCT_CODE_KEY, this.lastPaidProductCode);
        }catch(JSONException e){
        }
        return result;
    }

    public SubscriptionInfo2(JSONObject jSubscriptionInfo){
        // A missing key gives ""; for example, an object holding only permissionLevel 2 yields
        // customerId "", permissionLevel 2, all flags false and lastPaidProductCode "".
        this.customerId = jSubscriptionInfo.optString(CUSTOMER_ID_KEY,"");
        // optInt also turns a numeric string such as "3" into 3 and falls back to 0 for anything
        // it cannot convert.
        this.permissionLevel = jSubscriptionInfo.optInt(PERMISSION_LEVEL_KEY,0);
        this.hasActiveDisneySubscription = jSubscriptionInfo.optBoolean(ACTIVE_DISNEY_KEY);
        this.isPaidForDisneySubscription = jSubscriptionInfo.optBoolean(PAID_DISNEY_KEY);
        this.isPaidForMainSubscription = jSubscriptionInfo.optBoolean(PAID_MAIN_KEY);
        this.hasEverPaid = jSubscriptionInfo.optBoolean(EVER_PAID_KEY);
        this.hasEverTrial = jSubscriptionInfo.optBoolean(EVER_TRIAL_KEY);
        this.lastPaidProductCode = jSubscriptionInfo.optString(LAST_PRODUCT_CODE_KEY,"");

    }

}
