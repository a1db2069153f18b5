/*
 * Retrofit endpoint that GETs a fixed catalog path under CATALOG_URL as a CatalogResponse.
 */
package melnevex.libv3.service.catalog;

public interface CatalogApi {
    public static final String CATALOG_URL = "http://catalog.example/catalogpackage/";

    @retrofit2.http.GET("PNM_102?c=MY")
    retrofit2.Call<CatalogResponse> fetchCatalog();
}
