/*
 * One dynamic store entry linking a package id, a package plan code and a product id, each read
 * from the JSON key of the same name. It has only getters, so its values come from
 * deserialization.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DynamicStoreInfo {

    @JsonProperty("packageId")
    private String packageId;

    @JsonProperty("packagePlanCode")
    private String packagePlanCode;

    @JsonProperty("productId")
    private String productId;

    public String getPackageId() {
        return packageId;
    }

    public String getPackagePlanCode() {
        return packagePlanCode;
    }

    public String getProductId() {
        return productId;
    }
}
