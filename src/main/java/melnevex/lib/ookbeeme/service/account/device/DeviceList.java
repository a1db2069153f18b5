/*
 * Exposes the JSON "items" array of DeviceInfo records through the ListWrapper interface.
 */
package melnevex.lib.ookbeeme.service.account.device;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class DeviceList implements ListWrapper<DeviceInfo> {
    /**
     * The list starts empty so getList is non-null when the key is absent, but setList can replace
     * it with any list, including null.
     */
    @JsonProperty("items")
    private List<DeviceInfo> items = new ArrayList<>();

    @Override
    public List<DeviceInfo> getList() {
        return this.items;
    }

    @Override
    public void setList(List<DeviceInfo> list) {
        this.items = list;
    }
}
