package melnevex.libv3.service.catalog;

import java.util.List;

/**
 * Fetches a list of catalog items from the "marvel" path under BASE_URL.
 */
public interface DemoApi {
    public static final String BASE_URL = "https://simplifiedcoding.net/demos/";

    @t.a0.f_2("marvel")
    t.d_2<List<CatalogItem>> fetchHeroes();
}
