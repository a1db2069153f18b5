// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models;

public class SubItem extends BaseModel {
    private final String url;
    private final boolean primary;

    public SubItem(String url, boolean primary) {
        this.url = url;
        this.primary = primary;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isSecondary() {
        return !primary;
    }
}
