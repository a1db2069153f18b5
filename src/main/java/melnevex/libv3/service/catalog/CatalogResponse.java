/*
 * Gson-mapped catalog reply carrying the API version, a CatalogList under "data" and the index of
 * the default catalog.
 */
package melnevex.libv3.service.catalog;

import melnevex.lib.ookbeeme.service.CatalogList;

public class CatalogResponse {
    @com.google.gson.annotations.SerializedName("apiVersion")
    private String apiVersion;

    @com.google.gson.annotations.SerializedName("defaultCatalogIndex")
    private int defaultCatalogIndex;

    @com.google.gson.annotations.SerializedName("data")
    private CatalogList data;

    public CatalogResponse(String apiVersion, CatalogList data) {
        this.apiVersion = apiVersion;
        this.data = data;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public CatalogList getData() {
        return data;
    }

    /**
     * The constructor does not set this value, so it is 0 unless filled from the
     * "defaultCatalogIndex" JSON key.
     */
    public int getDefaultCatalogIndex() {
        return defaultCatalogIndex;
    }
}
