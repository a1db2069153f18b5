/*
 * Filters a magazine catalog response by a case-insensitive title substring and returns the
 * matches converted to MagazineInfo. The query is lowercased once at construction, and each title
 * is lowercased as it is compared.
 */
package melnevex.libv3.magazine;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;
import melnevex.libv3.catalog.CatalogStore;

public class MagazineTitleFilter {

    private String query;

    private CatalogStore.CatalogType scope;

    public MagazineTitleFilter(String query, CatalogStore.CatalogType scope) {
        // Lowercasing here lets filterMagazines compare against lowercased titles. A null query
        // throws at this call.
        this.query = query.toLowerCase();
        this.scope = scope;
    }

    // ---------------- methods ----------------
    public List<MagazineInfo> filterMagazines(MetaMagazineCore magazines) {
        List<MagazineInfo> results = new ArrayList<>();
        for (MetaMagazineInfo meta : magazines.getData().getList()) {
            // When scope is anything other than MAGAZINES, no entry passes and the result is an
            // empty list.
            if (meta.getTitle().toLowerCase().contains(query) && scope == CatalogStore.CatalogType.MAGAZINES) {
                results.add(meta.toMagazineInfo());
            }
        }

        return results;
    }
}
