package melnevex.libv3.ads2;

import android.app.Activity;

/**
 * Makes the event trackers of the app's own promotions: the "VIP free" reading offer, the free
 * reading time on the shop detail, and the freemium reader's time bar.
 */
public class AdTrackerFactory {
    private final Activity activity;

    public AdTrackerFactory(Activity activity) {
        this.activity = activity;
    }

    public VipFreeAds createVipFreeAds() {
        return new VipFreeAds(new AdEventTracker(activity, "vip-free", "vip-free-ads"));
    }

    public ShopDetailAds createShopDetailAds() {
        return new ShopDetailAds(new AdEventTracker(activity, "shop-detail", "shop-detail-ads"));
    }

    public FreemiumAds freemium() {
        return new FreemiumAds(new AdEventTracker(activity, "freemium-reader", "freemium-ads"));
    }

    public static class VipFreeAds {
        private final AdEventTracker tracker;

        VipFreeAds(AdEventTracker tracker) {
            this.tracker = tracker;
        }

        /**
         * The offer's banner; showing it records one impression.
         */
        public Banner build() {
            return new Banner(tracker.event("banner", "show"));
        }

        public AdEventTracker.TrackingEvent firstOpenEvent() {
            return tracker.event("open", "first-open");
        }

        public AdEventTracker.TrackingEvent openDetailEvent() {
            return tracker.event("open", "detail");
        }

        public AdEventTracker.TrackingEvent openItemEvent() {
            return tracker.event("open", "item");
        }

        public AdEventTracker.TrackingEvent lockedItemEvent() {
            return tracker.event("open", "locked-item");
        }

        public AdEventTracker.TrackingEvent seeMore() {
            return tracker.event("click", "see-more");
        }

        public AdEventTracker.TrackingEvent buyPackageEvent() {
            return tracker.event("click", "buy-package");
        }

        public AdEventTracker.TrackingEvent closeBannerEvent() {
            return tracker.event("click", "close-banner");
        }

        public AdEventTracker.TrackingEvent extendTimeEvent() {
            return tracker.event("click", "extend-time");
        }

        public AdEventTracker.TrackingEvent extendSuccessEvent() {
            return tracker.event("result", "extend-success");
        }

        public AdEventTracker.TrackingEvent getCloseTracker() {
            return tracker.event("click", "close");
        }

        public AdEventTracker.TrackingEvent getExtendTracker() {
            return tracker.event("click", "extend");
        }

        public AdEventTracker.TrackingEvent getExtendSuccessTracker() {
            return extendSuccessEvent();
        }

        public AdEventTracker.TrackingEvent getFreeTimeTracker() {
            return tracker.event("click", "free-time");
        }

        public AdEventTracker.TrackingEvent getItemClickTracker() {
            return tracker.event("click", "item");
        }
    }

    public static class ShopDetailAds {
        private final AdEventTracker tracker;

        ShopDetailAds(AdEventTracker tracker) {
            this.tracker = tracker;
        }

        public AdEventTracker.TrackingEvent freemiumReadEvent() {
            return tracker.event("click", "freemium-read");
        }

        public AdEventTracker.TrackingEvent freeTimeEvent() {
            return tracker.event("click", "free-time");
        }

        public AdEventTracker.TrackingEvent timeBarCloseEvent() {
            return tracker.event("click", "time-bar-close");
        }

        public AdEventTracker.TrackingEvent timeUpCloseEvent() {
            return tracker.event("click", "time-up-close");
        }

        public AdEventTracker.TrackingEvent timeExtendedEvent() {
            return tracker.event("result", "time-extended");
        }
    }

    public static class FreemiumAds {
        private final AdEventTracker tracker;

        FreemiumAds(AdEventTracker tracker) {
            this.tracker = tracker;
        }

        public AdEventTracker.TrackingEvent closeTimeBar() {
            return tracker.event("click", "close-time-bar");
        }

        public AdEventTracker.TrackingEvent continueReading() {
            return tracker.event("click", "continue-reading");
        }

        public AdEventTracker.TrackingEvent extendTime() {
            return tracker.event("click", "extend-time");
        }

        public AdEventTracker.TrackingEvent freeTime() {
            return tracker.event("click", "free-time");
        }
    }

    public static class Banner {
        private final AdEventTracker.TrackingEvent impression;

        Banner(AdEventTracker.TrackingEvent impression) {
            this.impression = impression;
        }

        public void show() {
            impression.send();
        }
    }
}
