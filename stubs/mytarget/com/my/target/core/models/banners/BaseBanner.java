// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models.banners;

import com.my.target.core.models.BaseModel;

public abstract class BaseBanner extends BaseModel {
    protected final String id;
    protected final String type;

    public BaseBanner(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
