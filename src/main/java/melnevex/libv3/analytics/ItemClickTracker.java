/*
 * Sends shop item-click analytics events through the application's AnalyticsApplication context. A
 * tracker is built for one ClickEventType, whose event name becomes the category of every event it
 * sends. Callers first attach an item title with one of the with* methods, which return the same
 * tracker so calls can be chained. They then call a track method, which passes a fixed action
 * string and the current title to trackEventNoValue. The title stays set across calls until
 * another with* call replaces it.
 */
package melnevex.libv3.analytics;

import android.app.Activity;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.service.shop.WidgetInfo;

public class ItemClickTracker {

    /**
     * Taken from AppConfig's context at construction; the cast assumes that context is an
     * AnalyticsApplication and throws ClassCastException otherwise.
     */
    private AnalyticsApplication analytics;
    private ClickEventType shopTracker;

    /**
     * Created on the first with* call and then reused, so a later title overwrites the earlier one
     * in the same holder.
     */
    private ClickTitle title;

    public ItemClickTracker(ClickEventType shopTracker) {
        this.analytics = (AnalyticsApplication) AppConfig.getInstance().getContext();
        this.shopTracker = shopTracker;
    }

    /**
     * Yields "" only when no title was ever set; once the holder exists, a null title passed to a
     * with* method comes back as null.
     */
    private String getTitle() {
        return this.title != null ? this.title.getTitle() : "";
    }

    private void setTitle(String title) {
        if (this.title == null) {
            this.title = new ClickTitle();
        }
        this.title.setTitle(title);
    }

    /**
     * For example, a SHOP tracker after withTitle("Issue 5") sends event "shop-item-click", action
     * "add-to-library" and label "Issue 5".
     */
    public void trackAddToLibrary(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "add-to-library", getTitle(), activity);
    }

    public void trackAddWishlist(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "add-wishlist", getTitle(), activity);
    }

    public void trackBuyPurchaseOption(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "buy-purchase-option", getTitle(), activity);
    }

    public void trackListenNow(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "listen-now", getTitle(), activity);
    }

    public void trackPauseSample(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "pause-sample", getTitle(), activity);
    }

    public void trackPlaySample(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "play-sample", getTitle(), activity);
    }

    public void trackPreview(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "preview", getTitle(), activity);
    }

    public void trackReadNow(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "read-now", getTitle(), activity);
    }

    public void trackRemoveFromLibrary(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "remove-from-library", getTitle(), activity);
    }

    public void trackRemoveWishlist(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "remove-wishlist", getTitle(), activity);
    }

    /**
     * Unlike the other track methods, this one uses the given site name as the label and ignores
     * the stored title.
     */
    public void trackShare(String siteName, Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "share", siteName, activity);
    }

    public void trackSubscribe(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "subscribe", getTitle(), activity);
    }

    public void trackTrySample(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "try-sample", getTitle(), activity);
    }

    public void trackUnsubscribe(Activity activity) {
        this.analytics.trackEventNoValue(shopTracker.getEventName(), "unsubscribe", getTitle(), activity);
    }

    public ItemClickTracker withTitle(String title) {
        setTitle(title);
        return this;
    }

    /**
     * The argument is dereferenced, so a null MagazineInfo throws NullPointerException; the same
     * holds for the next two methods.
     */
    public ItemClickTracker withMagazine(MagazineInfo magazineInfo) {
        setTitle(magazineInfo.getTitle());
        return this;
    }

    public ItemClickTracker withUserLibrary(UserLibraryInfo userLibraryInfo) {
        setTitle(userLibraryInfo.getTitle());
        return this;
    }

    public ItemClickTracker withWidget(WidgetInfo widget) {
        setTitle(widget.getTitle());
        return this;
    }

    /**
     * Each constant carries the event name that its tracker passes as the first argument of every
     * event.
     */
    public enum ClickEventType {
        SHOP("shop-item-click"),
        SHOP_DETAIL("shop-detail-item-click");

        private String eventName;

        ClickEventType(String event) {
            eventName = event;
        }

        public String getEventName() {
            return eventName;
        }
    }

    /**
     * Mutable holder for the current title; because it is an inner class, each instance is tied to
     * the tracker that created it.
     */
    public class ClickTitle {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
