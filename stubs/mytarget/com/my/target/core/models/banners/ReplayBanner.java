// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models.banners;

public class ReplayBanner extends BaseBanner {
    public ReplayBanner(String id) {
        super(id, "replay");
    }
}
