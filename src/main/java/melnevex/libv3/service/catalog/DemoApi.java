/*
 * Retrofit endpoint returning a JSON list of CatalogItem from a path relative to BASE_URL.
 */
package melnevex.libv3.service.catalog;

import java.util.List;

public interface DemoApi {
    public static final String BASE_URL = "https://simplifiedcoding.net/demos/";

    @retrofit2.http.GET("marvel")
    retrofit2.Call<List<CatalogItem>> fetchHeroes();
}
