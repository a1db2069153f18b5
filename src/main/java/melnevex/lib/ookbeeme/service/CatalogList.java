/*
 * Jackson-bound list of catalogs plus the index of the catalog to select by default, exposed
 * through the generic ListWrapper interface.
 */
package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;

public class CatalogList implements ListWrapper<CatalogInfo> {
    @JsonProperty("defaultCatalogIndex")
    private int defaultCatalogIndex;

    @JsonProperty("catalogs")
    private List<CatalogInfo> catalogs = new ArrayList<>();

    public int getDefaultCatalogIndex() {
        return defaultCatalogIndex;
    }

    @Override
    public List<CatalogInfo> getList() {
        return catalogs;
    }

    @Override
    public void setList(List<CatalogInfo> list) {
        this.catalogs = list;
    }
}
