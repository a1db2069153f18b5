package melnevex.lib.ookbeeme.service.account.permission;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Author permission details; the JSON key "gang" maps to the shared package.
 */
public class AuthorInfo {
    @JsonProperty("id")
    private int id;
    @JsonProperty("permissionLevel")
    private int permissionLevel;
    @JsonProperty("remainingDayCount")
    private int remainingDayCount;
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
     * The JSON key spelling differs from the field name and must match the server exactly.
     */
    @JsonProperty("userSupportTelelphoneNumber")
    private String userSupportTelephoneNumber;
    @JsonProperty("hasSkillLaneAccess")
    private boolean hasSkillLaneAccess;
    @JsonProperty("useSharedPermissionFlow")
    private boolean useSharedPermissionFlow;

    public AuthorInfo() {
        // Starts with an empty package so the getter is non-null when the response has no "gang"
        // key; an explicit JSON null would still replace it.
        this.sharedPackage = new SharedPackage();
    }

    public String a() {
        return this.companyLogoUrl;
    }

    public String b() {
        // Null is replaced by an empty string and stored, so later calls skip the check.
        if (this.companyName == null) {
            this.companyName = "";
        }
        return this.companyName;
    }

    public int c() {
        return this.id;
    }

    public int d() {
        return this.permissionLevel;
    }

    public int e() {
        return this.remainingDayCount;
    }

    public SharedPackage f() {
        return this.sharedPackage;
    }

    public String g() {
        if (this.userSupportDetails == null) {
            this.userSupportDetails = "";
        }
        return this.userSupportDetails;
    }

    public String h() {
        if (this.userSupportTelephoneNumber == null) {
            this.userSupportTelephoneNumber = "";
        }
        return this.userSupportTelephoneNumber;
    }

    public boolean i() {
        return this.hasDisneyContentAccess;
    }

    public boolean j() {
        return this.hasSkillLaneAccess;
    }

    public boolean k() {
        return this.useSharedPermissionFlow;
    }

    public void l(boolean hasDisneyContentAccess) {
        this.hasDisneyContentAccess = hasDisneyContentAccess;
    }

    public void m(boolean hasSkillLaneAccess) {
        this.hasSkillLaneAccess = hasSkillLaneAccess;
    }

    public void n(int id) {
        this.id = id;
    }

    public void o(boolean useSharedPermissionFlow) {
        this.useSharedPermissionFlow = useSharedPermissionFlow;
    }
}
