/*
 * Lazily builds one Retrofit instance against CATALOG_URL with a Gson converter and exposes the
 * CatalogApi created from it, shared through a static instance.
 */
package melnevex.libv3.service.catalog;

import retrofit2.Retrofit;

public class CatalogClient {
    private static CatalogClient instance;

    private CatalogApi catalogApi;
    private DemoApi demoApi;

    private CatalogClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CatalogApi.CATALOG_URL)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        catalogApi = retrofit.create(CatalogApi.class);
    }

    /**
     * Synchronized, so concurrent first calls still construct a single client.
     */
    public static synchronized CatalogClient getInstance() {
        if (instance == null) {
            instance = new CatalogClient();
        }
        return instance;
    }

    public CatalogApi getCatalogApi() {
        return catalogApi;
    }

    public DemoApi getDemoApi() {
        return demoApi;
    }
}
