/*
 * Shows a banner with a countdown time bar and a buy-package area above a RecyclerView, and keeps
 * the list's top padding equal to the banner's visible height. It tracks two states separately.
 * The time bar shrinks to zero height or grows back through collapseTimeBar and expandTimeBar. The
 * buy-package area animates between a short label-only height and its full measured height.
 * Heights are captured in posted runnables after the first layout, so they are zero until then;
 * once attachRecyclerView runs, scrolling switches the buy-package area and each state change
 * schedules a new padding pass.
 */
package melnevex.libv3.buffet.custom;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;

import anim.view.sequence.AnimationSequence;
import anim.view.sequence.ViewAnimation;
import app.support.TaggedLog;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.freemium.FreemiumManager;

/**
 * RemoteView marks the class as allowed for inflation inside RemoteViews layouts.
 */
@RemoteViews.RemoteView
public class FreemiumPromotionBanner extends LinearLayout implements View.OnClickListener {

    /**
     * Passed to setCurrentTimeLeft when no time string is available: at construction, and when
     * updateTimeLeft gets null or empty input.
     */
    public static final String ZERO_TIME = "00:00:00";

    private RecyclerView recyclerView;
    private LinearLayout timeBarLayout;
    private TextView timeLeftText;
    private ImageView closeButton;
    private RelativeLayout buyPackageLayout;
    private LinearLayout contentLayout;
    private ImageView arrowIcon;

    private TextView promotionText;
    private TextView priceText;

    /**
     * True while the time bar is shrunk to zero height; it starts false, so isExpanded reports
     * true until collapseTimeBar runs.
     */
    private boolean collapsed;
    /**
     * True once the buy-package area is put into its short state through collapseBanner or the
     * scroll listener, false after the expanded state is shown; it stops the same animation from
     * starting twice. The first collapse posted from initViews does not set it.
     */
    private boolean promoActive;
    /**
     * Starts true, so the banner stays short until setOnedayPromotionContent supplies a price;
     * while true, the scroll listener only collapses and the padding uses the short height.
     */
    private boolean alwaysCollapse = true;

    /**
     * Measured after the first layout and zero before; expandTimeBar grows the bar back to this
     * value.
     */
    private int timeBarHeight;
    /**
     * Full, expanded height of the buy-package area, recorded before the first collapse.
     */
    private int buyPackageHeight;

    public FreemiumPromotionBanner(Context context) {
        super(context);
        initViews();
    }

    public FreemiumPromotionBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FreemiumPromotionBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = 21)
    public FreemiumPromotionBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * new Handler() binds to the calling thread's looper, so call this from a looper thread such
     * as the main thread. After 100 ms it sets the top padding: the short height when
     * alwaysCollapse is true, otherwise buyPackageHeight, plus timeBarHeight while the bar is
     * expanded. Example: text 40 px, paddings 8 and 8, and 6 dp at density 2 (12 px) give 68; with
     * a 50 px time bar shown, 118. With initScroll, another 100 ms passes before scrolling to the
     * top.
     */
    private void applyRecyclerPadding(final RecyclerView recyclerView, final boolean initScroll) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    int paddingTop = alwaysCollapse ? promotionText.getHeight() + buyPackageLayout.getPaddingTop() + buyPackageLayout.getPaddingBottom() + dpToPx(6) : buyPackageHeight;
                    if (isExpanded()) {
                        paddingTop += timeBarHeight;
                    }
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                    recyclerView.requestLayout();
                    recyclerView.invalidate();
                    if (initScroll) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollToPosition(0);
                            }
                        }, 100);
                    }
                }
            }
        }, 100);
    }

    /**
     * Truncates the fraction: 6 dp at density 1.5 gives 9 px, and at 1.75 gives 10 (10.5 cut
     * down).
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Shrinks the area to the promotion text height plus the area's vertical padding and 6 dp,
     * fades out the arrow and content, and fades the text in on a transparent background. It reads
     * the text's current height, so before the first layout the target leaves the text out. It
     * changes no flags.
     */
    private void showCollapsedBanner() {
        int paddingTop = promotionText.getHeight() + buyPackageLayout.getPaddingTop() + buyPackageLayout.getPaddingBottom() + dpToPx(6);
        promotionText.setBackgroundResource(android.R.color.transparent);

        ViewAnimation layout = new ViewAnimation(buyPackageLayout);
        layout.height(paddingTop);

        ViewAnimation background = new ViewAnimation(arrowIcon)
                .alpha(0);

        ViewAnimation content = new ViewAnimation(contentLayout)
                .alpha(0);

        ViewAnimation textSize = new ViewAnimation(promotionText);
        textSize.with(layout)
                .alpha(1);

        AnimationSequence set = new AnimationSequence(0, layout);
        set.add(0, content);
        set.add(0, background);
        set.add(0, textSize);
        set.start();
    }

    /**
     * Reverse of showCollapsedBanner: restores the text background, grows the area to
     * buyPackageHeight, shows the arrow and content, and fades the text out. Before the height is
     * recorded, it animates to zero.
     */
    private void showExpandedBanner() {
        promotionText.setBackgroundResource(ResourceIds.DrawableIds.promotion_text_background);

        ViewAnimation layout = new ViewAnimation(buyPackageLayout);
        layout.height(buyPackageHeight);

        ViewAnimation background = new ViewAnimation(arrowIcon)
                .alpha(1);

        ViewAnimation content = new ViewAnimation(contentLayout)
                .alpha(1);

        ViewAnimation textSize = new ViewAnimation(promotionText);
        textSize.with(layout)
                .alpha(0);

        AnimationSequence set = new AnimationSequence(0, layout);
        set.add(0, content);
        set.add(0, background);
        set.add(0, textSize);
        set.start();
    }

    /**
     * The flag is set before animating, so the scroll listener's check does not start the collapse
     * again.
     */
    private void collapseBanner() {
        promoActive = true;
        showCollapsedBanner();
    }

    /**
     * Every constructor calls this, so the child view fields are bound once construction returns.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.freemium_promotion_banner, this);
        timeBarLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.time_bar_layout);
        timeLeftText = (TextView) findViewById(ResourceIds.ViewIds.time_left_text);
        closeButton = (ImageView) findViewById(ResourceIds.ViewIds.close_button);
        // Close clicks reach onClick and collapse the time bar, until
        // setOnCloseButtonClickListener replaces this listener.
        closeButton.setOnClickListener(this);

        buyPackageLayout = (RelativeLayout) findViewById(ResourceIds.ViewIds.buy_package_layout);
        contentLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.content_layout);
        promotionText = (TextView) findViewById(ResourceIds.ViewIds.promotion_text);
        priceText = (TextView) findViewById(ResourceIds.ViewIds.price_text);
        arrowIcon = (ImageView) findViewById(ResourceIds.ViewIds.arrow_icon);

        timeBarLayout.post(new Runnable() {
            @Override
            public void run() {
                timeBarHeight = timeBarLayout.getHeight();
            }
        });

        // The full height is recorded before collapsing, which showExpandedBanner later needs to
        // grow back.
        buyPackageLayout.post(new Runnable() {
            @Override
            public void run() {
                buyPackageHeight = buyPackageLayout.getHeight();
                showCollapsedBanner();
            }
        });

        promotionText.post(new Runnable() {
            @Override
            public void run() {
                // Sets the plain label only if no promotion has cleared alwaysCollapse by the time
                // this runs.
                if (alwaysCollapse) {
                    promotionText.setText(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.promotion_label));
                }
            }
        });

        TaggedLog.info("pzd32", "timeup");
        // The zero time is formatted only for a registered user whose time is not up; the other
        // cases show fixed strings.
        setCurrentTimeLeft(FreemiumPromotionBanner.ZERO_TIME);
    }

    /**
     * For registered users, hides the buy-package area when the account has at least one purchase
     * and shows it otherwise; for other users its visibility is left as it is.
     */
    public void updateTimeLeft(final String currentTimeLeft) {

        UserSessionManager userSessionManager = UserSessionManager.getInstance();
        if (userSessionManager.getUserSession().isRegistered()) {
            if (userSessionManager.getUserSession().getAccount().getPurchases().size() > 0) {
                buyPackageLayout.setVisibility(GONE);
            } else {
                buyPackageLayout.setVisibility(VISIBLE);
            }
        }


        if (!TextUtils.isEmpty(currentTimeLeft)) {
            TaggedLog.info("pzd32", "time not up");
            setCurrentTimeLeft(currentTimeLeft);
        } else {
            TaggedLog.info("pzd32", "timeup gg");
            setCurrentTimeLeft(FreemiumPromotionBanner.ZERO_TIME);
        }
    }

    public boolean isAlwaysCollapse() {
        return alwaysCollapse;
    }

    public boolean isPromoActive() {
        return promoActive;
    }

    public boolean isBuyPackageVisible() {
        return buyPackageLayout.getVisibility() == VISIBLE;
    }

    /**
     * Reports the time bar state, not the buy-package area.
     */
    public boolean isExpanded() {
        return !collapsed;
    }

    public void setCloseButtonVisible(boolean visible) {
        if (visible) {
            closeButton.setVisibility(VISIBLE);
            closeButton.setEnabled(true);
        } else {
            // INVISIBLE keeps the button's space in the layout, and disabling it blocks clicks
            // while it is hidden.
            closeButton.setVisibility(INVISIBLE);
            closeButton.setEnabled(false);
        }
    }

    public void setBuyPackageVisible(boolean visible) {
        if (visible) {
            buyPackageLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the area from layout, but neither buyPackageHeight nor the padding is
            // updated here.
            buyPackageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the bar is collapsed. The flag flips before the animation (duration 200)
     * starts, so isExpanded already reports true and the padding applied at the end includes
     * timeBarHeight.
     */
    public void expandTimeBar() {
        if (collapsed) {
            collapsed = !collapsed;
            ViewAnimation anm = new ViewAnimation(timeBarLayout);
            anm.height(timeBarHeight);
            anm.duration(200).listener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    applyRecyclerPadding(recyclerView, false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            new AnimationSequence(0, anm).start();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button is registered with this listener in initViews.
        if (v == closeButton) {
            collapseTimeBar();
        }
    }


    /**
     * When the banner is already short (promoActive true), only the flag changes. Otherwise the
     * plain label returns, the banner collapses and the padding is recomputed with the short
     * height.
     */
    public void setAlwaysCollapse() {
        alwaysCollapse = true;
        if (!promoActive) {

            promotionText.setText(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.promotion_label));
            collapseBanner();

            promoActive = true;
            if (recyclerView != null) {
                applyRecyclerPadding(recyclerView, false);
            }
        }
    }

    /**
     * The text is built on the calling thread, and View.post applies it on the UI thread. For a
     * registered user whose time is up, the manager's extend flag picks between two time-up
     * strings; otherwise prefix, formatted time and suffix are joined with single spaces.
     */
    public void setCurrentTimeLeft(final String timeLeft) {
        if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
            final String text;
            if (FreemiumManager.getInstance().isTimeUp()) {
                if (FreemiumManager.getInstance().isDisplayTimeExtend()) {
                    text = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.time_up_extend);
                } else {
                    text = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.time_up);
                }
            } else {
                TaggedLog.info("pzd32", "set time");
                text = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.time_left_prefix) +  " " + DateUtils2.formatTimeLeft(timeLeft)
                        + " " + AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.time_left_suffix);
            }

            timeLeftText.post(new Runnable() {
                @Override
                public void run() {
                    timeLeftText.setText(text);
                }
            });
        } else {
            timeLeftText.post(new Runnable() {
                @Override
                public void run() {
                    // Unregistered users get a fixed logged-out string, and timeLeft is ignored.
                    timeLeftText.setText(ResourceIds.StringIds.time_bar_logged_out);
                }
            });
        }
    }

    public void setOnBuyPackageButtonClickListener(View.OnClickListener onClickListener) {
        buyPackageLayout.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the listener set in initViews, so the close button stops collapsing the time bar
     * unless the new listener calls collapseTimeBar.
     */
    public void setOnCloseButtonClickListener(View.OnClickListener onClickListener) {
        closeButton.setOnClickListener(onClickListener);
    }

    public void setOnTimeBarCLickListener(View.OnClickListener onClickListener) {
        timeBarLayout.setOnClickListener(onClickListener);
    }

    /**
     * Acts only while alwaysCollapse is true and clears it, so later calls do nothing until
     * setAlwaysCollapse runs again. A null currency collapses the banner instead.
     */
    public void setOnedayPromotionContent(final double price, final String currency) {
        if (Double.valueOf(price) == null || currency == null) {
            showCollapsedBanner();
        } else {
            if (alwaysCollapse) {
                alwaysCollapse = false;
                promotionText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: label, price prefix, 1,234.5 and USD joined with single spaces;
                        // the banner is then expanded and the padding uses the full height.
                        String text = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.promotion_label) + " "
                                + AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.promotion_price_prefix) + " " + formatPrice(price) + " " + currency;
                        promotionText.setText(text);
                        promoActive = false;
                        showExpandedBanner();
                        if (recyclerView != null) {
                            applyRecyclerPadding(recyclerView, false);
                        }
                    }
                });

                priceText.post(new Runnable() {
                    @Override
                    public void run() {
                        String text = AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.promotion_price_template);
                        // The template's PRICE and CURRENCY tokens are swapped in: price 1234.5
                        // with USD turns PRICE into 1,234.5 and CURRENCY into USD.
                        text = text.replace("PRICE", formatPrice(price));
                        text = text.replace("CURRENCY", currency);
                        priceText.setText(text);
                    }
                });
            }
        }
    }

    public void expand() {
        expandTimeBar();
    }

    /**
     * Groups thousands and keeps at most two fraction digits, dropping trailing zeros, with the
     * default locale's symbols: 99.0 gives 99, and 1234567.891 gives 1,234,567.89 where commas
     * group.
     */
    protected String formatPrice(double price) {
        DecimalFormat formatter = new DecimalFormat("#,###,###.##");
        return formatter.format(price);
    }

    /**
     * Mirror of expandTimeBar: it acts only while the bar is shown, flips the flag first, shrinks
     * the bar to zero, and at the end sets padding without timeBarHeight.
     */
    public void collapseTimeBar() {
        if (!collapsed) {
            collapsed = !collapsed;
            ViewAnimation anm = new ViewAnimation(timeBarLayout);
            anm.height(0);
            anm.duration(200).listener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    applyRecyclerPadding(recyclerView, false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            new AnimationSequence(0, anm).start();
        }
    }

    /**
     * Each call adds another scroll listener. The layout manager is cast to LinearLayoutManager,
     * so the list must use one.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!alwaysCollapse) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Collapses on one scroll event of at least 15 px downward once the first item
                    // is past the top: dy 20 at first position 3 collapses, dy 10 does not. It
                    // expands on at least 15 px upward while position 0 is visible.
                    if (!promoActive && (dy >= 15) && (linearLayoutManager.findFirstVisibleItemPosition() > 0)) {
                        promoActive = true;
                        showCollapsedBanner();
                    } else if (promoActive && (dy <= -15) && (linearLayoutManager.findFirstVisibleItemPosition() < 1)) {
                        promoActive = false;
                        showExpandedBanner();
                    }
                } else {
                    // With alwaysCollapse set, any scroll only makes sure the banner is short.
                    if (!promoActive) {
                        collapseBanner();
                    }
                }
            }
        });

        post(new Runnable() {
            @Override
            public void run() {
                // initScroll true scrolls the list to its first item after the padding is applied.
                applyRecyclerPadding(recyclerView, true);
            }
        });
    }


}
