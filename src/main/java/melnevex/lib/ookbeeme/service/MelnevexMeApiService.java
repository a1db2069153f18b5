/*
 * Service endpoint built from a base URL that holds a catalog API service and a user API service
 * and returns each through a getter; the constants hold the catalog and user API paths.
 */
package melnevex.lib.ookbeeme.service;

import java.net.URL;

import melnevex.lib.ookbeeme.service.catalogapi.MeClientCatalogAPIService;
import melnevex.lib.ookbeeme.service.account2.ApiEndpoints;

public class MelnevexMeApiService extends ServiceEndpoint {
    private static final String CATALOG_API_PATH = "/catalogapi/";
    private static final String USER_API_PATH = "/userapi/";

    private MeClientCatalogAPIService catalogApiService;
    private ApiEndpoints userApiService;

    public MelnevexMeApiService(URL url) {
        super(url);
    }

    public MeClientCatalogAPIService getCatalogApiService() {
        return catalogApiService;
    }

    public ApiEndpoints getUserApiService() {
        return userApiService;
    }
}
