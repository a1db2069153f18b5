// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models;

public class NativeItem extends BaseModel {
    private final String id;

    public NativeItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NativeItem && ((NativeItem) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
