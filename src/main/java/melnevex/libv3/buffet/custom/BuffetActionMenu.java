/*
 * Builds and shows a popup action menu anchored to a view for one catalog item, picking its
 * entries by content type: open, subscribe, PDF sample, favorite, sample or preview, and share
 * with a submenu of share channels. Subclasses supply the click listener through
 * createMenuAdapter, and they can use the protected helpers to compose share text, start one
 * ShareHelper share channel, or strip a deep link down to its id. The item's link URL is filled in
 * at construction when it is missing, and updateLinkUrl can replace it. The ownership checker is
 * read only while the menu is built, so setOwnershipChecker must come before show for the
 * subscribe and favorite entries to get titles and icons.
 */
package melnevex.libv3.buffet.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.core.api.model.ZItemListRequest;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.ShareInfoResponse;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.utilities.ShareHelper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Abstract so that each subclass decides what a tapped entry does; this class only decides which
 * entries exist, their ids, labels, colors and icons.
 */
public abstract class BuffetActionMenu {
    protected Context         context;
    /**
     * May stay null. In that case the subscribe and favorite entries are still created, but they
     * get no title, color or icon.
     */
    protected MagazineActions ownershipChecker;
    private   View            view;
    protected MagazineInfo    magazine;
    protected Activity        activity;
    /**
     * Compared against ContentType int values throughout. It decides which entries appear, which
     * share prefix buildShareText uses, and which loader fetchLinkUrl calls.
     */
    protected int             contentType;

    public BuffetActionMenu(Context context, View view, int contentType, MagazineInfo magazine, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.magazine = magazine;

        if (magazine != null && (magazine.getLink() == null || this.magazine.getLink().isEmpty()))
            this.magazine.setLinkUrl(AppConfig.getInstance().getExtraKey() + "://mi/" + magazine.getCode());

        this.view = view;
        this.contentType = contentType;
    }

    /**
     * Shared text color for most ordinary entries. The subscribed and favorited states and the
     * share header use their own colors instead.
     */
    private int getPrimaryColor() {
        return context.getResources().getColor(ResourceIds.ColorIds.action_menu_text);
    }

    private Drawable getIconDrawable(int resId) {
        Drawable d;

        d = ContextCompat.getDrawable(context, resId);

        return d;
    }

    /**
     * Receives the link URL read from a successful response. It is never called when the request
     * fails.
     */
    public interface LinkCallback {
        void onLinkFetched(String link);
    }

    /**
     * Shows a loading dialog on the current activity and dismisses it in every outcome. It then
     * calls back with the fetched link. On failure, non-audio items get an error dialog with a
     * single OK button, while audio failures close silently.
     */
    private void fetchLinkUrl(String issueCode, final LinkCallback callback) {

        final AutoDismissDialog loadingDialog = new AutoDismissDialog(AppConfig.getInstance()
                                                                               .getCurrentActivity());
        loadingDialog.show(false,
                context.getString(ResourceIds.StringIds.loading));

        // Audio items use a different request (share detail) than every other content type (issue
        // info).
        if(contentType != ContentType.AUDIO.getIntValue()) {
            ShareAndFileUtils.loadIssueInfo(context,
                                            issueCode,
                                            contentType,
                                            new ShareAndFileUtils.InfoCallback() {

                                                @Override
                                                public void onInfoLoaded(ZItemListRequest items) {
                                                    loadingDialog.dismissDialog();

                                                    // Only the link URL is taken from the loaded item
                                                    // data and passed to the callback.
                                                    String linkId = items.getData().getLinkUrl();

                                                    callback.onLinkFetched(linkId);
                                                }

                                                @Override
                                                public void onRequestFailure(SpiceException spiceException) {
                                                    loadingDialog.dismissDialog();
                                                    // The error dialog is attached to whatever activity
                                                    // is current when the failure arrives, not to the
                                                    // activity held by this menu.
                                                    Activity act = AppConfig.getInstance()
                                                                            .getCurrentActivity();
                                                    Dialog dialog = DialogHelper.createTwoButtonDialog(
                                                            act,
                                                            false,
                                                            act.getString(
                                                                    AppResources.StringIds.dialog_error_title),
                                                            act.getString(
                                                                    AppResources.StringIds.dialog_error_message),
                                                            context.getString(
                                                                    AppResources.StringIds.dialog_ok),
                                                            null,
                                                            true,
                                                            true,
                                                            null,
                                                            null,
                                                            null);
                                                    // DialogHelper may return null, so the dialog is
                                                    // shown only when one was created.
                                                    if (dialog != null) {
                                                        // Taps outside the dialog do not close it; only its
                                                        // button does.
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        dialog.show();
                                                    }
                                                }
                                            });
        } else {
            ShareAndFileUtils.loadAudioShareDetail(context, issueCode, new RequestListener<ShareInfoResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    loadingDialog.dismissDialog();
                }

                @Override
                public void onRequestSuccess(ShareInfoResponse shareInfoResponse) {
                    loadingDialog.dismissDialog();
                    String linkId = shareInfoResponse.getData().getLinkUrl();
                    callback.onLinkFetched(linkId);
                }
            });
        }
    }

    /**
     * Creates the menu, attaches the subclass listener, shows it at the anchor, then fills the
     * item list. The entries appear in this order: open, PDF sample, subscribe, favorite,
     * sample/preview, share. The share entry gets its channel children at the end.
     */
    private void buildMenu() {
        final List<ActionMenuItem> menuItems = new ArrayList<>();
        ActionMenu menu = new ActionMenu(context,
                1,
                ResourceIds.LayoutIds.action_menu);
        menu.setCancelable(false);
        ActionMenu.ActionMenuItemListener itemAdapter = createMenuAdapter();

        menu.setItemClickListener(itemAdapter);
        // menuItems is handed over while still empty; every entry below is added to this same list
        // object after the menu is shown.
        menu.setRootItems(menuItems);
        menu.showAtAnchor(view);

        // Switches the anchor to the active menu-button image, except for SKILLLANE items. If the
        // anchor is not an ImageView, the ClassCastException is caught and ignored.
        try {
            if(contentType != ContentType.SKILLLANE.getIntValue())
                ((ImageView) view).setImageResource(ResourceIds.DrawableIds.menu_button_active);
        } catch (Exception e) {

        }

        // Restores the normal button image when the menu closes, with the same SKILLLANE exclusion
        // and the same swallowed cast failure.
        menu.setDismissListener(new ActionMenu.DismissListener() {

            @Override
            public void onDismiss() {
                try {

                    if(contentType != ContentType.SKILLLANE.getIntValue())
                        ((ImageView) view).setImageResource(ResourceIds.DrawableIds.menu_button_normal);
                } catch (Exception e) {

                }
            }
        });

        ActionMenuItem actionMenuItem;

        // The open entry uses id 14 for audio and id 13 for every other type. SKILLLANE and
        // generic content share id 13 and differ only in their label, so the listener tells audio
        // apart by id.
        if (contentType == ContentType.AUDIO.getIntValue()) {
            actionMenuItem = new ActionMenuItem(14,
                    context.getString(ResourceIds.StringIds.menu_open_audio),
                    getIconDrawable(ResourceIds.DrawableIds.ic_menu_open));
            actionMenuItem.setType(1);
            actionMenuItem.setTextColor(getPrimaryColor());
            menuItems.add(actionMenuItem);
        } else   if (contentType == ContentType.SKILLLANE.getIntValue()) {
            actionMenuItem = new ActionMenuItem(13,
                    context.getString(ResourceIds.StringIds.menu_open_course),
                    getIconDrawable(ResourceIds.DrawableIds.ic_menu_open));
            actionMenuItem.setType(1);
            actionMenuItem.setTextColor(getPrimaryColor());
            menuItems.add(actionMenuItem);
        } else {
            actionMenuItem = new ActionMenuItem(13,
                    context.getString(ResourceIds.StringIds.menu_open_content),
                    getIconDrawable(ResourceIds.DrawableIds.ic_menu_open));
            actionMenuItem.setType(1);
            actionMenuItem.setTextColor(getPrimaryColor());
            menuItems.add(actionMenuItem);
        }


        // Id 11. If canDownload(magazine, 101) is true the entry shows the subscribed label, color
        // and icon; otherwise it shows the subscribe ones.
        ActionMenuItem subscribeActionMenuItem = new ActionMenuItem(11);
        if (ownershipChecker != null) {
            if (ownershipChecker.canDownload(magazine, 101)) {
                subscribeActionMenuItem.setTitle(context.getResources()
                                                        .getString(ResourceIds.StringIds.menu_subscribed));
                subscribeActionMenuItem.setTextColor(context.getResources()
                                                        .getColor(ResourceIds.ColorIds.action_menu_subscribed));
                subscribeActionMenuItem.setIcon(getIconDrawable(ResourceIds.DrawableIds.ic_subscribed));
            } else {
                subscribeActionMenuItem.setTitle(context.getResources()
                                                        .getString(ResourceIds.StringIds.menu_subscribe));
                subscribeActionMenuItem.setTextColor(context.getResources()
                                                        .getColor(ResourceIds.ColorIds.action_menu_text));
                subscribeActionMenuItem.setIcon(getIconDrawable(ResourceIds.DrawableIds.ic_subscribe));
            }
        }

        // Only books get a PDF sample entry (id 21). It is added when hasPdfSample is true, or
        // otherwise when a sample object exists with at least one page, so a book with neither
        // gets no entry.
        if (contentType == ContentType.BOOK.getIntValue()) {
            if (magazine.hasPdfSample()) {
                actionMenuItem = new ActionMenuItem(21);
                actionMenuItem.setTitle(context.getResources()
                                               .getString(ResourceIds.StringIds.menu_pdf_sample));
                actionMenuItem.setIcon(getIconDrawable(ResourceIds.DrawableIds.ic_sample));
                actionMenuItem.setTextColor(getPrimaryColor());
                menuItems.add(actionMenuItem);
            }
            else if(magazine.getPdfSample() != null && magazine.getPdfSample().getPageCount() > 0) {
                actionMenuItem = new ActionMenuItem(21);
                actionMenuItem.setTitle(context.getResources()
                                               .getString(ResourceIds.StringIds.menu_pdf_sample));
                actionMenuItem.setIcon(getIconDrawable(ResourceIds.DrawableIds.ic_sample));
                actionMenuItem.setTextColor(getPrimaryColor());
                menuItems.add(actionMenuItem);
            }
        }

        // The subscribe entry is added for every type except SKILLLANE, even when no checker set
        // its title.
        if (contentType != ContentType.SKILLLANE.getIntValue())
            menuItems.add(subscribeActionMenuItem);
        // The favorite entry (id 18) appears only for magazines, and only when the
        // favorite_enabled boolean resource is true. Its favorited state comes from isDownloaded.
        if (contentType == ContentType.MAGAZINE.getIntValue() && AppConfig.getInstance()
                                                                          .getContext()
                                                                          .getResources()
                                                                          .getBoolean(ResourceIds.BoolIds.favorite_enabled)) {
            ActionMenuItem addToFavorites = new ActionMenuItem(18);
            if (ownershipChecker != null) {
                if (ownershipChecker.isDownloaded(magazine)) {
                    addToFavorites.setTitle(context.getResources()
                                                   .getString(ResourceIds.StringIds.menu_favorited));
                    addToFavorites.setTextColor(context.getResources()
                                                   .getColor(ResourceIds.ColorIds.action_menu_favorited));
                    addToFavorites.setIcon(getIconDrawable(ResourceIds.DrawableIds.ic_favorited));
                } else {
                    addToFavorites.setTitle(context.getResources()
                                                   .getString(ResourceIds.StringIds.menu_add_favorite));
                    addToFavorites.setTextColor(context.getResources()
                                                   .getColor(ResourceIds.ColorIds.action_menu_text));
                    addToFavorites.setIcon(getIconDrawable(ResourceIds.DrawableIds.ic_favorite));
                }
            }
            menuItems.add(addToFavorites);
        }

        // Id 19 serves two roles. For audio its label toggles between play and stop depending on
        // isActivePlaySample. Other types, except SKILLLANE, BOOK and DISNEYBOOK, get a preview
        // label on the same id.
        if (contentType == ContentType.AUDIO.getIntValue()) {
            String menuText = !magazine.isActivePlaySample()
                    ? context.getString(ResourceIds.StringIds.menu_play_sample)
                    : context.getString(ResourceIds.StringIds.menu_stop_sample);
            actionMenuItem = new ActionMenuItem(19,
                                                menuText,
                                                getIconDrawable(ResourceIds.DrawableIds.ic_sample));
            actionMenuItem.setTextColor(getPrimaryColor());
            menuItems.add(actionMenuItem);
        } else if(contentType != ContentType.SKILLLANE.getIntValue()
                && contentType != ContentType.BOOK.getIntValue()
                && contentType != ContentType.DISNEYBOOK.getIntValue()) {
            actionMenuItem = new ActionMenuItem(19,
                    context.getString(ResourceIds.StringIds.menu_preview),
                    getIconDrawable(ResourceIds.DrawableIds.ic_sample));
            actionMenuItem.setTextColor(getPrimaryColor());
            menuItems.add(actionMenuItem);
        }

        // The share entry (id 1) is always built, but it is added to the menu only when the
        // share_enabled boolean resource is true.
        actionMenuItem = new ActionMenuItem(1,
                context.getString(ResourceIds.StringIds.menu_share),
                getIconDrawable(ResourceIds.DrawableIds.ic_share));
        actionMenuItem.setTextColor(getPrimaryColor());
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.share_enabled)) {
            menuItems.add(actionMenuItem);
        }
        // Share sub items

        ActionMenuItem swapItem = new ActionMenuItem(-1,
                context.getResources()
                       .getString(ResourceIds.StringIds.menu_share),
                getIconDrawable(ResourceIds.DrawableIds.ic_share_header));
        // Id -1 marks a header row for the share submenu, styled with its own text and background
        // colors.
        swapItem.setTextColor(context.getResources()
                                 .getColor(ResourceIds.ColorIds.share_header_text));
        swapItem.setBackgroundColor(context.getResources()
                                           .getColor(ResourceIds.ColorIds.share_header_background));

        // Share channel ids are 7 for Facebook, 8 for Twitter, 9 for email, 10 for SMS and 15 for
        // LINE; the subclass listener dispatches on these.
        ActionMenuItem facebookShare = new ActionMenuItem(7,
                context.getString(ResourceIds.StringIds.share_facebook),
                getIconDrawable(ResourceIds.DrawableIds.ic_share_facebook));
        facebookShare.setTextColor(getPrimaryColor());

        ActionMenuItem twitterShare = new ActionMenuItem(8,
                context.getString(ResourceIds.StringIds.share_twitter),
                getIconDrawable(ResourceIds.DrawableIds.ic_share_twitter));
        twitterShare.setTextColor(getPrimaryColor());

        ActionMenuItem emailShare = new ActionMenuItem(9,
                context.getString(ResourceIds.StringIds.share_email),
                getIconDrawable(ResourceIds.DrawableIds.ic_share_email));
        emailShare.setTextColor(getPrimaryColor());

        ActionMenuItem smsShare = new ActionMenuItem(10,
                context.getString(ResourceIds.StringIds.share_sms),
                getIconDrawable(ResourceIds.DrawableIds.ic_share_sms));
        smsShare.setTextColor(getPrimaryColor());

        ActionMenuItem toLine = new ActionMenuItem(15,
                context.getString(ResourceIds.StringIds.share_line),
                getIconDrawable(ResourceIds.DrawableIds.ic_share_line));
        toLine.setTextColor(getPrimaryColor());

        // The children order fixes the submenu order: the header first, then Facebook, Twitter,
        // email, SMS and LINE.
        List<ActionMenuItem> actionLists = new ArrayList<>();
        actionLists.add(swapItem);
        actionLists.add(facebookShare);
        actionLists.add(twitterShare);
        actionLists.add(emailShare);
        actionLists.add(smsShare);
        actionLists.add(toLine);
        // The children are attached to the share entry whether or not it was added to the menu
        // above.
        actionMenuItem.setChildren(actionLists);
    }

    /**
     * Called once per buildMenu, before any entries are added. Each show therefore gets a fresh
     * listener.
     */
    protected abstract ActionMenu.ActionMenuItemListener createMenuAdapter();

    /**
     * Joins the parts as prefix, space, title, space, middle, suffix, newline, link; middle and
     * suffix touch with no space between. For title "T" and link "L" this gives "<prefix> T
     * <middle><suffix>\nL".
     */
    protected String buildShareText(String urlLink) {
        String shareText = context.getResources().getString(ResourceIds.StringIds.share_text_prefix) + " "
                + magazine.getTitle() + " "
                + context.getResources().getString(ResourceIds.StringIds.share_text_middle)
                + context.getResources().getString(ResourceIds.StringIds.share_text_suffix) + "\n" + urlLink;
        // Content types 1 and 3 each replace the prefix with the alternate one and keep the rest
        // of the layout unchanged.
        if (contentType == 1) {
            shareText = context.getResources().getString(ResourceIds.StringIds.share_text_prefix_alt) + " "
                    + magazine.getTitle() + " "
                    + context.getResources().getString((ResourceIds.StringIds.share_text_middle))
                    + context.getResources().getString(ResourceIds.StringIds.share_text_suffix) + "\n" + urlLink;
        }
        if (contentType == 3) {
            shareText = context.getResources().getString(ResourceIds.StringIds.share_text_prefix_alt) + " "
                    + magazine.getTitle() + " "
                    + context.getResources().getString(ResourceIds.StringIds.share_text_middle)
                    + context.getResources().getString(ResourceIds.StringIds.share_text_suffix) + "\n" + urlLink;
        }
        return shareText;
    }

    /**
     * Must be set before show; buildMenu reads it while building entries.
     */
    public void setOwnershipChecker(MagazineActions ownershipChecker) {
        this.ownershipChecker = ownershipChecker;
    }

    public void updateLinkUrl(MetaBookInfo bookinfo, MetaMagazineInfo magazineInfo) {
        if(this.magazine == null)
            return;

        if(bookinfo != null) {
            this.magazine.setLinkUrl(AppConfig.getInstance().getExtraKey() +
                    "://b/" + bookinfo.getCode());
        }

        // Runs after the book branch, so when both arguments are non-null the magazine link wins.
        if(magazineInfo != null) {
            this.magazine.setLinkUrl(AppConfig.getInstance().getExtraKey() +
                    "://" + "mi/" + magazineInfo.getLatestIssueCode());
        }
    }

    /**
     * Only clears the content-warning preference on the given context; the parameter shadows the
     * field.
     */
    protected void openLogin(Context context) {
        AppPreferences.setContentWarning(context, false);
    }

    /**
     * Builds a ShareHelper from the current activity, this item's issue code, magazine code and
     * content type, and starts an email share.
     */
    protected void openIssueDetail(final String shareText) {
        ShareHelper helper = new ShareHelper(
                AppConfig.getInstance().getCurrentActivity(),
                magazine.getIssueCode(),
                magazine.getMagazineCode(),
                contentType);
        helper.shareByEmail();
    }

    /**
     * Uses the given issue's code but this menu's magazine code, then starts a LINE share.
     */
    protected void openIssueStatus(MagazineInfo issue) {
        ShareHelper helper = new ShareHelper(
                AppConfig.getInstance().getCurrentActivity(),
                issue.getIssueCode(),
                magazine.getMagazineCode(),
                contentType);
        helper.shareByLine();
    }

    /**
     * Like the method above, it takes the issue code from the argument and the magazine code from
     * this menu, then starts an SMS share.
     */
    protected void openIssueRating(MagazineInfo issue) {
        ShareHelper helper = new ShareHelper(
                AppConfig.getInstance().getCurrentActivity(),
                issue.getIssueCode(),
                magazine.getMagazineCode(),
                contentType);
        helper.shareBySms();
    }

    /**
     * Uses this item's issue and magazine codes and starts a Facebook share.
     */
    protected void openIssueShare() {
        ShareHelper helper = new ShareHelper(
                AppConfig.getInstance().getCurrentActivity(),
                magazine.getIssueCode(),
                magazine.getMagazineCode(),
                contentType);
        helper.shareByFacebook();
    }

    /**
     * Uses this item's issue and magazine codes and starts a Twitter share.
     */
    protected void openIssueReport(String shareText) {
        ShareHelper helper = new ShareHelper(
                AppConfig.getInstance().getCurrentActivity(),
                magazine.getIssueCode(),
                magazine.getMagazineCode(),
                contentType);
        helper.shareByTwitter();
    }

    /**
     * Each call builds and shows a new ActionMenu from the current state.
     */
    public void show() {
        buildMenu();
    }

    // Strips the "me://" scheme and the type prefix from a deep link
    protected String parseLinkId(String link) {
        if (link != null && link.startsWith("me://")) {

            if (link.contains("mi/")) {
                return link.substring(8, link.length());
            } else if (link.contains("b/")) {
                return link.substring(7, link.length());
            } else if (link.contains("au/")) {
                return link.substring(8, link.length());
            }
        }
        return "";
    }
}
