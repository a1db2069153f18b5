// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models;

public class SectionItem extends BaseModel {
    private final String id;

    public SectionItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
