/*
 * Builds the action menu behind a shop item and turns a picked entry into analytics events and
 * calls on the ownership checker, the sample callback or the share and issue helpers. The menu
 * listener is created once and reused. It first branches on the total value it receives, then on
 * the picked title matched against string resources, and passes anything else to handleAction.
 * handleAction may stop on a null magazine or route mature content through a content-warning
 * dialog before executeAction runs the title-matched action. The magazine, context, activity,
 * content type and ownership checker come from BuffetActionMenu.
 */
package melnevex.libv3.buffet.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.R;
import melnevex.libv3.analytics.ItemClickTracker;

public class ShopItemActions extends BuffetActionMenu {

    /**
     * Built lazily in createMenuAdapter and kept, so repeated calls return the same listener.
     */
    private ActionMenu.ActionMenuItemListener menuItemListener;
    private ItemClickTracker clickTracker;
    /**
     * Optional; when set, the resume-download and pause entries are sent here instead of to the
     * ownership checker.
     */
    private SampleCallback sampleCallback;
    public interface SampleCallback{
        void onSampleAction(String action,MagazineInfo magazine);
    }

    public ShopItemActions(Context context, View view, int contentType, MagazineInfo magazine, Activity activity) {
        super(context, view, contentType,magazine, activity);
        // A new object has no tracker yet, so the first branch creates one of the SHOP click type;
        // both branches tie it to this magazine.
        if (clickTracker == null) {
            clickTracker = new ItemClickTracker(ItemClickTracker.ClickEventType.SHOP);
            clickTracker.withMagazine(magazine);
        } else {
            clickTracker.withMagazine(magazine);
        }
    }

    /**
     * Gate before executeAction: a null magazine shows a toast and stops, non-mature content runs
     * at once, and mature content shows the warning dialog only while the preference asks for it.
     */
    private void handleAction(final String action) {
        if (magazine == null) {
            Toast.makeText(context, "null data", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!magazine.isMatureContent()) {
            executeAction(action);
            return;
        }

        if (AppPreferences.shouldShowContentWarning(context)) {
            Resources resources = context.getResources();
            DialogHelper.getInstance().showCheckboxDialog(AppConfig.getInstance().getCurrentActivity(), true,
                    resources.getString(R.string.koamex_dialog_pin_content_warning_title),
                    resources.getString(R.string.koamex_dialog_pin_content_warning_message),
                    resources.getString(R.string.koamex_dialog_pin_login_button),
                    resources.getString(R.string.dialog_pin_skip),
                    new DialogHelper.OnCheckedListener() {
                        @Override
                        public void onChecked(boolean checked) {
                            // Ticking the box also opens login, but the action runs either way.
                            if (checked)
                                openLogin(AppConfig.getInstance().getCurrentActivity());
                            executeAction(action);
                        }
                    }, new DialogHelper.OnCheckedConfirmListener() {
                        @Override
                        public void onCheckedConfirm(boolean checked) {
                            // This path opens login if ticked, turns parental control on and
                            // publishes the change event, but does not run the action.
                            if (checked)
                                openLogin(AppConfig.getInstance().getCurrentActivity());
                            AppPreferences.setParentalControl(AppConfig.getInstance().getCurrentActivity(), true);
                            AnalyticsNotifier.getInstance().publish(new AnalyticEvent(AnalyticEvent.PARENTAL_CONTROL_CHANGED, null));

                        }
                    });
        } else {
            executeAction(action);
        }

    }

    /**
     * Returns the cached listener, creating it on the first call.
     */
    @Override
    public ActionMenu.ActionMenuItemListener createMenuAdapter() {
        if (menuItemListener == null) {
            menuItemListener = new ActionMenu.ActionMenuItemListener() {
                @Override
                public void onItemSelected(ActionMenu sender, int what, int total, List<ActionMenuItem> items) {
                    // A null title becomes an empty string so the equals checks below cannot
                    // throw.
                    String action = items.get(what).getTitle();
                    if (action == null) {
                        action = "";
                    }
                    // The total values are tested before any title, so for those values the picked
                    // title is ignored; each such branch logs its share label through both the
                    // click tracker and the app analytics before calling its helper.
                    if (total == 7) {
                        clickTracker.trackShare("Facebook", activity);
                        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "share", "Facebook", activity);
                        openIssueShare();
                    } else if (total == 8) {
                        clickTracker.trackShare("Twitter", activity);
                        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "share", "Twitter", activity);
                        openIssueReport(parseLinkId(magazine.getLink()));
                    } else if (total == 9) {
                        clickTracker.trackShare("Email", activity);
                        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "share", "Email", activity);
                        openIssueDetail(parseLinkId(magazine.getLink()));
                    } else if (total == 10) {
                        clickTracker.trackShare("Message", activity);
                        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "share", "Message", activity);
                        openIssueRating(magazine);
                    } else if (total == 15) {
                        clickTracker.trackShare("Line", activity);
                        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "share", "Line", activity);
                        openIssueStatus(magazine);
                    } else if (action.equals(context.getResources().getString(R.string.action_menu_mark_as_read))) {
                        ownershipChecker.setPageProgress(magazine, 101);
                    } else if (action.equals(context.getResources().getString(R.string.action_menu_comment))) {
                        ownershipChecker.setDownloadFlag(magazine, contentType, true);
                    } else if (action.equals(context.getResources().getString(R.string.action_menu_share))) {
                        ownershipChecker.setPriority(magazine, contentType);
                    }else {
                        handleAction(action);
                    }


                }

            };
        }
        return menuItemListener;
    }
    /**
     * Compares the action with each localized menu string in turn and runs only the first match; a
     * title matching none does nothing. The analytics label joins title and subtitle, for example
     * "Cats | Issue 4".
     */
    protected void executeAction(String action) {
        String title = magazine.getTitle() + " | " + magazine.getSubTitle();
        // The view and read-now entries both set the download state and log the same event name.
        if (action.equals(context.getResources().getString(R.string.action_menu_view))) {
                ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "read-now", title, activity);
                ownershipChecker.setDownloadState(magazine, contentType);
        } else if (action.equals(context.getResources().getString(R.string.action_menu_read_now))) {
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "read-now", title, activity);
            ownershipChecker.setDownloadState(magazine, contentType);
        } else if (action.equals(context.getResources().getString(R.string.action_menu_save))) {
            ownershipChecker.setDownloadFlag(magazine, contentType, true);
        } else if (action.equals(context.getResources().getString(R.string.action_menu_mark_read))) {
            ownershipChecker.setPageProgress(magazine, 101);
        } else if (action.equals(context.getResources().getString(R.string.action_menu_remove))) {
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "preview", title, activity);
            ownershipChecker.removeMagazine(magazine);
        } else if (action.equals(context.getResources().getString(R.string.action_menu_listen_now))) {
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "listen-now", title, activity);
            ownershipChecker.downloadMagazine(magazine, null);
        } else if (action.equals(context.getResources().getString(R.string.action_menu_resume_download))) {
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "play-sample", title, activity);
            // With a sample callback set, it receives the action and the magazine; otherwise the
            // ownership checker is called, and the pause entry below follows the same rule.
            if (sampleCallback != null) sampleCallback.onSampleAction(action,magazine);
            else ownershipChecker.refreshView(magazine,null);
        } else if (action.equals(context.getResources().getString(R.string.action_menu_download_pause))) {
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("discover-item-option", "pause-sample", title, activity);
            if (sampleCallback != null) sampleCallback.onSampleAction(action,magazine);
            else ownershipChecker.isNetworkAvailable();
        }

    }

    /**
     * Registers the receiver for the two sample entries; passing null brings back the
     * ownership-checker fallback.
     */
    public void setSampleCallback(SampleCallback callback){
        this.sampleCallback = callback;
    }
}
