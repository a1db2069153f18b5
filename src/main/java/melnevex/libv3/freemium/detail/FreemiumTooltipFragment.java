/*
 * Shows hint tooltips next to the ad icon and the timer icon of a freemium issue detail header,
 * and decides when the bottom buffet layout fades in. updateTimeIcon is the entry point: it builds
 * the timer text and wires tap-to-show tooltips on both icons. On its first call after onCreate it
 * may also auto-show the ad tooltip, whose dismissal chains the timer tooltip, or the timer
 * tooltip alone. Two SharedPreferences flags choose which one, and the show methods and dismiss
 * listeners clear them so the hints do not come back. onConfigurationChanged dismisses any tooltip
 * still showing.
 */
package melnevex.libv3.freemium.detail;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.R;
import melnevex.libv3.listener.HomeRefreshListener;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.shop.detail.issue.DetailItem;

/**
 * The icons, tooltip fields, issueData, dataLoaded, isLoading and bottomLayout used here are not
 * declared in this class; they come from HeaderDetailFragment.
 */
public class FreemiumTooltipFragment extends HeaderDetailFragment {

    /**
     * Snapshot taken in onCreate; the methods below read the config again from FreemiumManager
     * each time they need it.
     */
    private FreemiumConfig freemiumConfig;
    private String tooltipText;
    /**
     * Per-instance guards so each automatic tooltip runs at most once per fragment instance; they
     * are not persisted, unlike the preference flags.
     */
    private boolean timerTooltipShown;
    private boolean adTooltipShown;
    /**
     * Placeholder searched for in the tooltip string resource and replaced by the formatted free
     * time.
     */
    private final String minuteToken = "MINUTE";
    private int vipTimeCount;

    /**
     * Ready means the issue data exists and loading has finished; setReadyForBuffet requires this
     * before fading in the bottom layout.
     */
    private boolean isContentReady() {
        return issueData != null && dataLoaded;
    }

    public static FreemiumTooltipFragment newInstance(DetailItem mIssueDetail,
                                                      ContentType mContentType,
                                                      common.concurrent.task.BackgroundTask.ResultCallback<String> mCallback,
                                                      HomeRefreshListener serviceCallback) {
        // Issue, content type, result callback and service callback are handed over through
        // setters rather than arguments.
        final FreemiumTooltipFragment fragment =
                new FreemiumTooltipFragment();
        fragment.setIssue(mIssueDetail, mContentType, mCallback);
        fragment.setServiceCallback(serviceCallback);
        return fragment;
    }

    private void showTimerTooltip() {
        // The preference is cleared before the guard, so even a repeated call turns the automatic
        // ad hint off.
        SharedPreferenceUtils.setShowTooltip(getActivity(), false);
        app.util.Logger.info("pzd31", "show timer toolt ip");
        if (timerTooltipShown) {
            return;
        }
        timerTooltipShown = true;
        FreemiumConfig config = FreemiumManager.getInstance().getConfig();
        tooltipText = getContext().getString(R.string.vip_free_time_tooltip);


        // If there is minute token, let's replace it with good number/text
        if (tooltipText.contains(minuteToken)) {
            // With no config there is no time to insert, so the whole text is swapped for the
            // fallback string instead of leaving the raw token visible.
            if (config != null) {
                tooltipText = tooltipText.replace(minuteToken,
                        DateUtils2.formatTime(config.getDisplayVipFreeTime()));
            } else {
                tooltipText = getContext().getString(R.string.vip_free_time_tooltip_fallback);
            }
        }

        buffetTooltip = new SimpleTooltip.Builder(getActivity())
                .anchorView(overlayIcon)
                .backgroundColor(getContext().getResources().getColor(R.color.theme_color_main))
                .arrowColor(getContext().getResources().getColor(R.color.theme_color_main))
                .margin(getContext().getResources().getDimension(R.dimen.toolt_ip_text_size))
                .text(tooltipText)
                .gravity(80)
                .animated(true)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {
                        // Clearing the timer flag on dismissal stops updateTimeIcon from
                        // auto-showing this tooltip in later fragments.
                        timerTooltipShown = true;
                        SharedPreferenceUtils.setShowTimerTooltip(getActivity(), false);
                    }
                })
                .dismissOnInsideTouch(true)
                .dismissOnOutsideTouch(true)
                .transparentOverlay(false)
                .build();
        buffetTooltip.show();
    }

    /**
     * The ad tooltip itself shows the fixed title text; the tooltipText computed here is only used
     * by the timer tooltip chained on its dismissal.
     */
    private void showAdTooltip() {
        SharedPreferenceUtils.setShowTooltip(getActivity(), false);
        app.util.Logger.info("pzd31", "show toolt ip");
        if (adTooltipShown) {
            return;
        }
        adTooltipShown = true;
        FreemiumConfig config = FreemiumManager.getInstance().getConfig();
        tooltipText = getContext().getString(R.string.vip_free_time_tooltip);


        // If there is minute token, let's replace it with good number/text
        if (tooltipText.contains(minuteToken)) {
            if (config != null) {
                tooltipText = tooltipText.replace(minuteToken,
                        DateUtils2.formatTime(config.getDisplayVipFreeTime()));
            } else {
                tooltipText = getContext().getString(R.string.vip_free_time_tooltip_fallback);
            }

        }

        adTooltip = new SimpleTooltip.Builder(getActivity())
                .anchorView(adIcon)
                .backgroundColor(getContext().getResources().getColor(R.color.theme_color_main))
                .arrowColor(getContext().getResources().getColor(R.color.theme_color_main))
                .margin(getContext().getResources().getDimension(R.dimen.toolt_ip_text_size))
                .text(getString(R.string.title_tooltip_1))
                .gravity(80)
                .animated(true)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    @Override
                    public void onDismiss(SimpleTooltip tooltip) {
                        // Dismissal can arrive after the fragment is no longer added, and the
                        // chained tooltip needs getActivity and getContext, so it is skipped then.
                        if (isAdded() && getActivity() != null) {
                            buffetTooltip = new SimpleTooltip.Builder(getActivity())
                                    .anchorView(overlayIcon)
                                    .backgroundColor(getContext().getResources().getColor(R.color.theme_color_main))
                                    .arrowColor(getContext().getResources().getColor(R.color.theme_color_main))
                                    .margin(getContext().getResources().getDimension(R.dimen.toolt_ip_text_size))
                                    .text(tooltipText)
                                    .gravity(80)
                                    .animated(true)
                                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                        @Override
                                        public void onDismiss(SimpleTooltip tooltip) {
                                            timerTooltipShown = true;
                                            SharedPreferenceUtils.setShowTimerTooltip(getActivity(), false);
                                        }
                                    })
                                    .transparentOverlay(false)
                                    .build();
                            buffetTooltip.show();
                            // Cleared again once the chained timer tooltip is up, so the
                            // ad-then-timer sequence is shown only once across launches.
                            SharedPreferenceUtils.setShowTooltip(getActivity(), false);
                        }
                    }
                })
                .transparentOverlay(false)
                .build();
        adTooltip.show();
    }

    /**
     * isBuffet controls whether the timer icon is visible and whether any automatic tooltip may
     * appear; the ad icon is not hidden here.
     */
    public void updateTimeIcon(boolean isBuffet) {

        app.util.Logger.info("pzd31", "time icon first");

        if (overlayIcon != null) {

            FreemiumConfig config = FreemiumManager.getInstance().getConfig();
            tooltipText = getContext().getString(R.string.vip_free_time_tooltip);


            // If there is minute token, let's replace it with good number/text
            if (tooltipText.contains(minuteToken)) {
                if (config != null) {
                    tooltipText = tooltipText.replace(minuteToken,
                            DateUtils2.formatTime(config.getDisplayVipFreeTime()));
                } else {
                    tooltipText = getContext().getString(R.string.vip_free_time_tooltip_fallback);
                }
            }

            // Each tap builds a new tooltip and overwrites the adTooltip or buffetTooltip field,
            // which onConfigurationChanged later checks.
            adIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adTooltip = new SimpleTooltip.Builder(getActivity())
                            .anchorView(adIcon)
                            .backgroundColor(getContext().getResources().getColor(R.color.theme_color_main))
                            .arrowColor(getContext().getResources().getColor(R.color.theme_color_main))
                            .margin(getContext().getResources().getDimension(R.dimen.toolt_ip_text_size))
                            .text(getContext().getString(R.string.title_tooltip_1))
                            .gravity(80)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    adTooltip.show();
                }
            });
            overlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buffetTooltip = new SimpleTooltip.Builder(getActivity())
                            .anchorView(overlayIcon)
                            .backgroundColor(getContext().getResources().getColor(R.color.theme_color_main))
                            .arrowColor(getContext().getResources().getColor(R.color.theme_color_main))
                            .margin(getContext().getResources().getDimension(R.dimen.toolt_ip_text_size))
                            .text(tooltipText)
                            .gravity(80)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    buffetTooltip.show();
                }
            });
            if (isBuffet) {
                // isLoading is false only between onCreate and the end of the first call. Example:
                // first call with the show flag set shows the ad tooltip, then the timer one on
                // dismissal; with only the timer flag set, just the timer tooltip; with neither,
                // nothing. A second call shows nothing automatically.
                if (!isLoading) {
                    if (SharedPreferenceUtils.isShowTooltip(getActivity())) {
                        app.util.Logger.info("pzd31", "show tooltip");
                        showAdTooltip();
                    } else if (SharedPreferenceUtils.isShowTimerTooltip(getActivity()) && !SharedPreferenceUtils.isShowTooltip(getActivity())) {
                        app.util.Logger.info("pzd31", "show only time ");
                        showTimerTooltip();
                    }
                }
                app.util.Logger.info("pzd31", "time not gone");
                overlayIcon.setVisibility(View.VISIBLE);
            } else {
                app.util.Logger.info("pzd31", "time gone");
                overlayIcon.setVisibility(View.GONE);
            }
        }
        // Set even when overlayIcon is null, so a later call will not auto-show tooltips until
        // onCreate resets it.
        isLoading = true;
    }

    @Override
    public void refreshView() {
        super.refreshView();
        //nothing to do
    }

    @Override
    protected void updateViewState() {
        super.updateViewState();
        //nothing to do
    }

    @Override
    public void setReadyForBuffet(boolean isVisible) {
        if (isVisible) {
            final boolean canBuffetIssue = UserSessionManager.getInstance().getUserSession().getAccount().hasFullAccess();
            if (canBuffetIssue && !isOwnedIssue() && isContentReady()) {
                // While the extended time display is active the bottom layout is left as is.
                if (!FreemiumManager.getInstance().isDisplayTimeExtend()) {
                    // The visibility check keeps fadeIn from replaying an animation on a layout
                    // that is already shown.
                    if (canBuffetIssue && dataLoaded && bottomLayout.getVisibility() != View.VISIBLE) {
                        fadeIn(bottomLayout);
                    }
                }
            } else {
                super.setReadyForBuffet(true);
            }
        } else {
            super.setReadyForBuffet(false);
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        app.util.Logger.info("pzd31", "screen changed");


        // Dismiss any tooltip still showing after the configuration change
        if (adTooltip != null && buffetTooltip != null) {
            app.util.Logger.info("pzd31", "ssfasfewfrwfff");
            // When both exist, the ad tooltip is dismissed first, otherwise a showing timer
            // tooltip.
            if (adTooltip.isShowing()) {
                app.util.Logger.info("pzd28", "screen changed and ads show");
                adTooltip.dismiss();
            } else if (buffetTooltip.isShowing()) {
                app.util.Logger.info("pzd31", "ssfffsdfswfrewfrf");
                app.util.Logger.info("pzd28", "screen changed and timer show");
                buffetTooltip.dismiss();
            }
            if (buffetTooltip.isShowing()) {
                app.util.Logger.info("pzd31", "ssffff");
                buffetTooltip.dismiss();
            }

        } else if (adTooltip != null && adTooltip.isShowing()) {
            app.util.Logger.info("pzd28", "screen changed and ads show");
            adTooltip.dismiss();


        }

        // This last check dismisses a showing timer tooltip whichever branch above ran, including
        // when adTooltip is null.
        if (buffetTooltip != null) {
            app.util.Logger.info("pzd31", "sssss");
            if (buffetTooltip.isShowing()) {
                buffetTooltip.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        freemiumConfig = FreemiumManager.getInstance().getConfig();
        // Re-arms the one-time automatic tooltips in updateTimeIcon for this fragment instance.
        isLoading = false;
    }
}
