// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models.banners;

public abstract class CardBanner extends BaseBanner {
    public CardBanner(String id, String type) {
        super(id, type);
    }
}
