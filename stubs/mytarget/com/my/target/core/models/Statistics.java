// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models;

import java.util.ArrayList;
import java.util.List;

public class Statistics extends BaseModel {
    private final List<String> trackingUrls = new ArrayList<>();

    public void addTrackingUrl(String url) {
        trackingUrls.add(url);
    }

    public List<String> getTrackingUrls() {
        return new ArrayList<>(trackingUrls);
    }
}
