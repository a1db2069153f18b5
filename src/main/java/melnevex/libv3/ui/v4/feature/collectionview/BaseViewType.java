/*
 * Base for widget views in a collection. Each constructor inflates the subclass's layout into this
 * LinearLayout and immediately calls initViews, so subclasses find their views before their own
 * constructor bodies run and before any info is set. Subclasses then receive data through setInfo.
 * They use openBook to hand a link to the item select listener, or openWebView to show a widget's
 * page in an in-app browser after sending analytics. Analytics go through the application context,
 * cast to AnalyticsApplication, together with the Activity found by unwrapping this view's
 * context.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.analytics.ShopTracker;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.servicev4.shop.freemium.WidgetFreemiumInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.book.WidgetInfoServiceItem;

public abstract class BaseViewType extends LinearLayout {

    /**
     * Assigned in inflateLayout before initViews, so it is already set when subclasses build their
     * views.
     */
    protected Context context;
    protected WidgetInfoServiceV4 info;
    protected ContentActions2.ContentActionsBuilder itemSelectListener;
    protected Random random;

    public BaseViewType(Context context) {
        super(context);
        inflateLayout(context);
    }

    public BaseViewType(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public BaseViewType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    @RequiresApi(api = 21)
    public BaseViewType(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }

    /**
     * Implemented by the collection views, which pass themselves to their adapters through
     * setListener.
     */
    public interface ViewTypeListener {
        void bindInfo(WidgetInfoServiceV4 info, int position);

        void onFreemiumUnlocked(WidgetFreemiumInfo infoFreemium, int position);

        void onFreemiumLocked(WidgetFreemiumInfo infoFreemium, int position);

        void onMoreClicked();
    }

    /**
     * Accepts a label only when it is non-empty and is not "n/a" or "root" in any letter case, so
     * "N/A" is rejected.
     */
    private boolean isValidText(String input) {
        if (!TextUtils.isEmpty(input) && !input.equalsIgnoreCase("n/a") && !input.equalsIgnoreCase("root")) {
            return true;
        }
        return false;
    }

    /**
     * Walks the ContextWrapper chain until it reaches an Activity. If the chain ends first it
     * returns null, and the trackers receive that null.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Runs from every constructor, so getLayoutId and initViews are called on the subclass during
     * superclass construction. Subclass fields with initializers are assigned only afterwards and
     * would overwrite anything set in initViews.
     */
    private void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root, which is this LinearLayout. The cast
        // therefore holds, and initViews receives this view.
        LinearLayout mainView = (LinearLayout) inflater.inflate(getLayoutId(), this, true);
        random = new Random();
        initViews(mainView);
    }

    private void trackEvent(final String categoryName, final String actionName,
                            final String labelName) {
        // Sends nothing unless the category and action are non-empty and the label passes
        // isValidText.
        if (!TextUtils.isEmpty(categoryName) && !TextUtils.isEmpty(actionName) &&
                isValidText(labelName)) {
            AnalyticsApplication app = (AnalyticsApplication) AppConfig.getInstance().getContext();
            app.trackEventNoValue(categoryName, actionName,
                    labelName, findActivity());
        }
    }

    /**
     * Sets the screen name and custom dimensions 6, 7, 8 and 12 on one screen-view hit and sends
     * it. Category and publisher ids and names are tracked only when ShopTracker accepts the id.
     */
    private void trackArticleView(WidgetInfoServiceV4 info) {
        AnalyticsApplication app = (AnalyticsApplication) AppConfig.getInstance().getContext();
        Tracker tracker = app.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName("shop-detail");
        HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
        hitBuilder.setCustomDimension(6, "article");
        hitBuilder.setCustomDimension(7, "");
        hitBuilder.setCustomDimension(8, info.getArticleId());
        hitBuilder.setCustomDimension(12, info.getTitle());
        tracker.send(hitBuilder.build());
        ShopTracker shopTracker = new ShopTracker();
        if (shopTracker.isValidId(info.getPrimaryCategoryId())) {
            shopTracker.trackPrimaryCategoryId(info.getPrimaryCategoryId(), findActivity());
            shopTracker.trackPrimaryCategoryName(info.getPrimaryCategoryName(), findActivity());
        }
        if (shopTracker.isValidId(info.getPublisherId())) {
            shopTracker.trackPublisherId(info.getPublisherId(), findActivity());
            shopTracker.trackPublisherName(info.getPublisherName(), findActivity());
        }
    }


    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    public abstract void setInfo(WidgetInfoServiceV4 info);

    protected int getRandomBackgroundRes() {
        int[] backgrounds = new int[]{
                ResourceIds.ColorIds.I4,
                ResourceIds.ColorIds.T4,
                ResourceIds.ColorIds.V4,
                ResourceIds.ColorIds.W4,
                ResourceIds.ColorIds.X4,
                ResourceIds.ColorIds.Y4,
                ResourceIds.ColorIds.Z4,
                ResourceIds.ColorIds.a5,
                ResourceIds.ColorIds.b5,
                ResourceIds.ColorIds.J4,
                ResourceIds.ColorIds.K4,
                ResourceIds.ColorIds.L4,
                ResourceIds.ColorIds.M4,
                ResourceIds.ColorIds.N4,
                ResourceIds.ColorIds.O4,
                ResourceIds.ColorIds.P4,
                ResourceIds.ColorIds.Q4,
                ResourceIds.ColorIds.R4,
                ResourceIds.ColorIds.S4,
                ResourceIds.ColorIds.U4,

        };
        Random rand = new Random();
        // The bound 20 matches the 20 entries, so nextInt(20) yields 0 to 19. Adding or removing a
        // color requires changing this bound.
        int index = rand.nextInt(20);
        return backgrounds[index];
    }

    /**
     * Overwrites the widget's link URL with link before opening, so the caller's object keeps the
     * new URL. setItemSelectListener must have been called first, and the content type is always
     * ARTICLE.
     */
    protected void openBook(String link, WidgetInfoServiceV4 widgetInfoServiceV4) {
        widgetInfoServiceV4.setLinkUrl(link);
        itemSelectListener.openLink(new WidgetInfoServiceItem(widgetInfoServiceV4, ContentType.ARTICLE.getIntValue()), widgetInfoServiceV4.getTitle());
    }

    /**
     * Records the article view first. It then opens the widget's link URL with the title fixed to
     * the widget title instead of the page's HTML title, and with the URL hidden.
     */
    protected void openWebView(WidgetInfoServiceV4 info) {
        trackArticleView(info);
        new com.thefinestartist.finestwebview.FinestWebView.Builder(context)
                .titleDefault(info.getTitle())
                .updateTitleFromHtml(false)
                .theme(ResourceIds.StyleIds.z)
                .toolbarColorRes(ResourceIds.ColorIds.Z1)
                .titleColorRes(android.R.color.black)
                .showUrl(false)
                .show(info.getLinkUrl());
    }

    public void setItemSelectListener(ContentActions2.ContentActionsBuilder selectListener) {
        this.itemSelectListener = selectListener;
    }
}
