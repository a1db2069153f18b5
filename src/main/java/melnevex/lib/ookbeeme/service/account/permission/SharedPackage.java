/*
 * Holds the shared package details nested under AuthorInfo's "gang" key: current and maximum
 * level, remaining days and two URLs.
 */
package melnevex.lib.ookbeeme.service.account.permission;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SharedPackage {
    @JsonProperty("currentLevel")
    private int currentLevel;
    @JsonProperty("maximumLevel")
    private int maximumLevel;
    @JsonProperty("remainingDayCount")
    private int remainingDayCount;
    @JsonProperty("dashboardUrl")
    private String dashboardUrl;
    @JsonProperty("buyCorporatePackageUrl")
    private String buyCorporatePackageUrl;

    /**
     * Returns "" instead of null without storing it, unlike AuthorInfo's text getters; the field
     * itself stays null.
     */
    public String getBuyCorporatePackageUrl() {
        return this.buyCorporatePackageUrl == null ? "" : this.buyCorporatePackageUrl;
    }

    public String getDashboardUrl() {
        return this.dashboardUrl == null ? "" : this.dashboardUrl;
    }

    /**
     * The int fields default to 0 when their keys are absent, so 0 cannot be told apart from a
     * missing value.
     */
    public int getCurrentLevel() {
        return this.currentLevel;
    }

    public int getMaximumLevel() {
        return this.maximumLevel;
    }

    public int getRemainingDayCount() {
        return this.remainingDayCount;
    }
}
