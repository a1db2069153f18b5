package melnevex.libv3.service.catalog;

/**
 * Fetches the catalog from a fixed path under CATALOG_URL.
 */
public interface CatalogApi {
    public static final String CATALOG_URL = "http://catalog.example/catalogpackage/";

    @t.a0.f_2("PNM_102?c=MY")
    t.d_2<CatalogResponse> fetchCatalog();
}
