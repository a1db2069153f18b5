/*
 * Holds a permission record filled by Jackson. It has a numeric id, a permission level and a day
 * count, a nested SharedPackage read from the "gang" key, company and support texts, and three
 * feature flags. The getters for company name, support details and support phone turn null into ""
 * and store it, so they never return null; companyLogoUrl has no such guard.
 */
package melnevex.lib.ookbeeme.service.account.permission;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AuthorInfo {
    @JsonProperty("id")
    private int id;
    @JsonProperty("permissionLevel")
    private int permissionLevel;
    @JsonProperty("remainingDayCount")
    private int remainingDayCount;
    /**
     * Bound to the JSON key "gang". The constructor sets a fresh SharedPackage, so the getter is
     * non-null unless the JSON itself supplies null.
     */
    @JsonProperty("gang")
    private SharedPackage sharedPackage;
    @JsonProperty("companyName")
    private String companyName;
    @JsonProperty("companyLogoUrl")
    private String companyLogoUrl;
    @JsonProperty("hasDisneyContentAccess")
    private boolean hasDisneyContentAccess;
    @JsonProperty("userSupportDetails")
    private String userSupportDetails;
    /**
     * Bound to the key exactly as spelled in the annotation, which differs from the field name;
     * renaming the field does not change the binding.
     */
    @JsonProperty("userSupportTelelphoneNumber")
    private String userSupportTelephoneNumber;
    @JsonProperty("hasSkillLaneAccess")
    private boolean hasSkillLaneAccess;
    @JsonProperty("useSharedPermissionFlow")
    private boolean useSharedPermissionFlow;

    public AuthorInfo() {
        this.sharedPackage = new SharedPackage();
    }

    public String getCompanyLogoUrl() {
        return this.companyLogoUrl;
    }

    public String getCompanyName() {
        // Null is replaced by "" and kept, so later calls return that stored empty string without
        // checking again.
        if (this.companyName == null) {
            this.companyName = "";
        }
        return this.companyName;
    }

    public int getId() {
        return this.id;
    }

    public int getPermissionLevel() {
        return this.permissionLevel;
    }

    public int getRemainingDayCount() {
        return this.remainingDayCount;
    }

    public SharedPackage getSharedPackage() {
        return this.sharedPackage;
    }

    public String getUserSupportDetails() {
        if (this.userSupportDetails == null) {
            this.userSupportDetails = "";
        }
        return this.userSupportDetails;
    }

    public String getUserSupportTelephoneNumber() {
        if (this.userSupportTelephoneNumber == null) {
            this.userSupportTelephoneNumber = "";
        }
        return this.userSupportTelephoneNumber;
    }

    public boolean hasDisneyContentAccess() {
        return this.hasDisneyContentAccess;
    }

    /**
     * Returns the value bound from "hasSkillLaneAccess"; this getter and its setter use a
     * different name from the JSON key.
     */
    public boolean isSkillLaneEnabled() {
        return this.hasSkillLaneAccess;
    }

    /**
     * Returns the value bound from "useSharedPermissionFlow"; the accessor names differ from the
     * key, so a search by key will not find them.
     */
    public boolean isBuffetEnabled() {
        return this.useSharedPermissionFlow;
    }

    public void setHasDisneyContentAccess(boolean hasDisneyContentAccess) {
        this.hasDisneyContentAccess = hasDisneyContentAccess;
    }

    public void setSkillLaneEnabled(boolean hasSkillLaneAccess) {
        this.hasSkillLaneAccess = hasSkillLaneAccess;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBuffetEnabled(boolean useSharedPermissionFlow) {
        this.useSharedPermissionFlow = useSharedPermissionFlow;
    }
}
