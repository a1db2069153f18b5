package melnevex.libv3.shop.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.core.api.model.ZItemListRequest;
import melnevex.libv3.PartSupport;
import melnevex.libv3.ResourceIds;
import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.freemium.detail.HeaderDetailFragment;
import melnevex.libv3.purchase.item.OthersPriceItem;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.purchase.options.content.DetailContentInfo;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsServiceManager;
import melnevex.libv3.shop.detail.issue.DetailItem;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.OtherIssueFragment;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The item detail dialog, opened by a shop link as DeepLinkTest does, with what it asks the
 * server besides the detail: the author's other items or the magazine's back issues (its
 * OtherIssueFragment) and a magazine's subscription options (the bundle price of its header).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ItemDetailTest {

    private static Activity open(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tabs = PartSupport.startWithLink(app, url);
        StartSupport.settle(tabs, 8000);
        return tabs;
    }

    /** The dialog's texts once they hold the text (the dialog's requests answer in turn), or after 12 s. */
    static List<String> dialogShowing(Activity tabs, String text) throws Exception {
        long end = System.currentTimeMillis() + 12000;
        List<String> texts = PartSupport.dialogTexts(tabs);
        while (!texts.contains(text) && System.currentTimeMillis() < end) {
            StartSupport.settle(tabs, 200);
            texts = PartSupport.dialogTexts(tabs);
        }
        return texts;
    }

    /**
     * The texts of the other-issues list once its first tab (back issues or same author, shown
     * when that list has come) is tapped.
     */
    private static List<String> firstTabList(Activity tabs) throws Exception {
        OtherIssueFragment others = find(((FragmentActivity) tabs).getSupportFragmentManager().getFragments());
        assertNotNull("no other-issues section", others);
        View tab = others.getView().findViewById(ResourceIds.ViewIds.tabBackIssue);
        View list = others.getView().findViewById(ResourceIds.ViewIds.otherIssueListContainer);
        long end = System.currentTimeMillis() + 12000;
        while (!tab.isShown() && System.currentTimeMillis() < end) {
            StartSupport.settle(tabs, 200);
        }
        tab.performClick();
        List<String> texts = StartSupport.visibleTexts(list);
        while (texts.isEmpty() && System.currentTimeMillis() < end) {
            StartSupport.settle(tabs, 200);
            texts = StartSupport.visibleTexts(list);
        }
        return texts;
    }

    private static OtherIssueFragment find(List<Fragment> fragments) {
        return find(fragments, OtherIssueFragment.class);
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T found = find(fragment.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bookDetailListsTheAuthorsOtherItems() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.Item book = data.items.get("B1001");
        Activity tabs = open("melnevex://shop/book?id=" + book.code);
        List<String> list = firstTabList(tabs);
        // the tabs' labels: related books, then the same author's
        View others = find(((FragmentActivity) tabs).getSupportFragmentManager().getFragments()).getView();
        assertEquals(tabs.getString(melnevex.libv3.R.string.other_issue_related), ((android.widget.TextView) others.findViewById(ResourceIds.ViewIds.tabRelated)).getText().toString());
        assertEquals(tabs.getString(melnevex.libv3.R.string.sameAuthor), ((android.widget.TextView) others.findViewById(ResourceIds.ViewIds.tabBackIssue)).getText().toString());
        boolean any = false;
        for (DataSet.Item other : data.items.values()) {
            if (other != book && other.author.equals(book.author)) {
                assertTrue(other.title + " in " + list, list.contains(other.title));
                any = true;
            } else {
                assertFalse(other.title + " in " + list, list.contains(other.title));
            }
        }
        assertTrue(any);
    }

    @Test
    public void magazineDetailListsItsBackIssuesAndTheCheapestSubscription() throws Exception {
        DataSet.Item magazine = StartSupport.server().getData().items.get("M2001");
        Activity tabs = open("melnevex://shop/magazine?id=" + magazine.code);
        long sixIssues = Math.round(magazine.price * 6 * 0.8);
        List<String> dialog = dialogShowing(tabs, sixIssues + " THB");
        assertTrue(dialog.toString(), dialog.contains(sixIssues + " THB"));
        assertTrue(dialog.toString(), dialog.contains("with 6 issues of " + magazine.title));
        List<String> backIssues = firstTabList(tabs);
        assertEquals(backIssues.toString(), 1, backIssues.stream().filter(magazine.title::equals).count());
    }

    /**
     * Buying a magazine: the options the purchase flows build (PurchaseOptionsServiceManager, as
     * PurchaseHelper and PurchaseFlow2 do for the detail's issue) hold the server's subscriptions,
     * each paid through the payment channels the server names.
     */
    @Test
    public void aMagazineOnSaleOffersItsSubscriptionsWithTheirPaymentChannels() throws Exception {
        DataSet.Item magazine = StartSupport.server().getData().items.get("M2001");
        Activity tabs = open("melnevex://shop/magazine?id=" + magazine.code);
        HeaderDetailFragment header = find(((FragmentActivity) tabs).getSupportFragmentManager().getFragments(),
                HeaderDetailFragment.class);
        Field issue = HeaderDetailFragment.class.getDeclaredField("issueData");
        issue.setAccessible(true);
        Field spice = tabs.getClass().getDeclaredField("spiceManager");
        spice.setAccessible(true);
        List<PriceItem> options = new ArrayList<>();
        new PurchaseOptionsServiceManager.Builder(tabs, (com.octo.android.robospice.SpiceManager) spice.get(tabs),
                new DetailContentInfo((DetailItem) issue.get(header), ContentType.MAGAZINE, false))
                .build().requestPurchaseOptions(options::addAll);
        long end = System.currentTimeMillis() + 12000;
        List<OthersPriceItem> subscriptions = new ArrayList<>();
        while (subscriptions.isEmpty() && System.currentTimeMillis() < end) {
            StartSupport.settle(tabs, 200);
            for (PriceItem option : options) {
                if (option instanceof OthersPriceItem) {
                    subscriptions.add((OthersPriceItem) option);
                }
            }
        }
        assertEquals(options.toString(), 2, subscriptions.size());
        for (OthersPriceItem subscription : subscriptions) {
            assertEquals(Math.round(magazine.price * subscription.getIssueCount() * 0.8), subscription.getPrice(), 0.001);
            List<String> channels = new ArrayList<>();
            for (OthersLocalPaymentChannelInfo channel : subscription.getLocalPaymentInfos()) {
                channels.add(channel.getName());
            }
            assertEquals(java.util.Arrays.asList("Credit card"), channels);
        }
    }

    /** Sharing a book from its detail ("Other...") hands the server's link for the item to the chooser. */
    @Test
    public void sharingABookSendsTheLinkTheServerGivesForIt() throws Exception {
        Activity tabs = open("melnevex://shop/book?id=B1001");
        HeaderDetailFragment header = find(((FragmentActivity) tabs).getSupportFragmentManager().getFragments(),
                HeaderDetailFragment.class);
        header.getView().findViewById(melnevex.libv3.R.id.uc).performClick();
        StartSupport.settle(tabs, 200);
        android.widget.ListView services = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        services.performItemClick(null, 3, 3);
        long end = System.currentTimeMillis() + 12000;
        Intent chooser = org.robolectric.Shadows.shadowOf(tabs).getNextStartedActivity();
        while (chooser == null && System.currentTimeMillis() < end) {
            StartSupport.settle(tabs, 200);
            chooser = org.robolectric.Shadows.shadowOf(tabs).getNextStartedActivity();
        }
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("melnevex://shop/book?id=B1001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The share link the detail asks as it opens (ShareAndFileUtils.loadIssueInfo) stops its request
     * manager once answered: answers of other requests that came in meanwhile still reach their
     * listeners (two share links asked at once, both answered before the main thread runs).
     */
    @Test
    public void answersWaitingBehindAShareLinkStillReachTheirListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PartSupport.bindServices(app);
        int bound = org.robolectric.Shadows.shadowOf(app).getBoundServiceConnections().size();
        List<String> links = new ArrayList<>();
        for (String code : new String[] {"B1001", "M2001"}) {
            ShareAndFileUtils.loadIssueInfo(app, code, ContentType.BOOK.getIntValue(), new ShareAndFileUtils.InfoCallback() {
                @Override
                public void onInfoLoaded(ZItemListRequest result) {
                    links.add(result.getData().getLinkUrl());
                }

                @Override
                public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException error) {
                    links.add(String.valueOf(error));
                }
            });
        }
        long end = System.currentTimeMillis() + 5000;
        while (org.robolectric.Shadows.shadowOf(app).getBoundServiceConnections().size() < bound + 2
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(links.toString(), 2, links.size());
    }

    /**
     * An owned book read from its detail (its bottom bar) opens in the reader; its "Opening please
     * wait..." dialog, shown while the book loads, is one dialog (shown again once its format is
     * set), which closes as the reader's window takes the focus from it.
     */
    @Test
    public void anOwnedBookReadFromItsDetailOpensTheReaderAndItsOpeningDialogCloses() throws Exception {
        DataSet data = StartSupport.server().getData();
        melnevex.libv3.ui.base.FragmentTabs tabs = melnevex.libv3.ui.UiSupport.startSignedIn(data.users.get(1));
        melnevex.libv3.ui.UiSupport.openLink(tabs, "melnevex://shop/book?id=B1003", melnevex.libv3.R.string.str_nav_store_tag);
        dialogShowing(tabs, data.items.get("B1003").title);
        HeaderDetailFragment detail = find(tabs.getSupportFragmentManager().getFragments(), HeaderDetailFragment.class);
        shadowOf(tabs.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(tabs.getApplication()).clearNextStartedActivities();
        detail.getParentFragment().getView().findViewById(melnevex.libv3.R.id.bottomBar).performClick();
        StartSupport.settle(tabs, 8000);
        Intent reader = shadowOf(tabs.getApplication()).getNextStartedActivity();
        assertEquals(melnevex.lib.ui.EPUBActivity.class.getName(), reader.getComponent().getClassName());
        java.util.Set<android.app.Dialog> opening = new java.util.HashSet<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof melnevex.libv3.ui.base.dialog.LoadingDialog && dialog.isShowing()) {
                opening.add(dialog);
            }
        }
        assertEquals(1, opening.size());

        // the system runs the reader, whose window takes the focus from the window on top
        // (Robolectric moves no window focus by itself)
        org.robolectric.Robolectric.buildActivity(melnevex.lib.ui.EPUBActivity.class, reader).setup();
        opening.iterator().next().getWindow().getDecorView().dispatchWindowFocusChanged(false);
        assertFalse(opening.iterator().next().isShowing());
    }

    /** A book's detail has its follow section: the book's publisher, author and category, each with a follow button a guest is told to sign in for. */
    @Test
    public void bookDetailOffersToFollowItsPublisherAuthorAndCategory() throws Exception {
        DataSet.Item book = StartSupport.server().getData().items.get("B1002");
        Activity tabs = open("melnevex://shop/book?id=" + book.code);
        melnevex.libv3.ui.follow.FollowListFragment follow = find(((FragmentActivity) tabs).getSupportFragmentManager().getFragments(),
                melnevex.libv3.ui.follow.FollowListFragment.class);
        assertNotNull(follow);
        List<String> texts = StartSupport.visibleTexts(follow.getView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(book.publisher, book.author, book.category)));
        assertEquals(texts.toString(), 3, texts.stream().filter(tabs.getString(melnevex.libv3.R.string.follow_label)::equals).count());

        // a guest's follow is told to sign in
        View button = follow.getView().findViewById(melnevex.libv3.R.id.followView);
        button.performClick();
        assertEquals(tabs.getString(melnevex.libv3.R.string.login_required), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, button.findViewById(melnevex.libv3.R.id.follow_progress).getVisibility());
    }

    /** The fragment of the tag in the activity as the system restores it in a new process. */
    private static Fragment restored(Activity shown, String tag) throws Exception {
        StartSupport.settle(shown, 500);
        Activity again = PartSupport.restore(shown);
        StartSupport.settle(again, 500);
        return ((FragmentActivity) again).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** An audiobook's information panel (AudioDetailFragment), restored in a new process, shows its detail again. */
    @Test
    public void anAudiobooksInformationPanelShowsItsDetailAfterARestore() throws Exception {
        melnevex.libv3.ui.base.FragmentTabs tabs = melnevex.libv3.ui.UiSupport.start();
        melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson.AudioDetailInfo info = new com.google.gson.Gson().fromJson(
                "{\"audioId\":\"3001\",\"size\":\"1048576\",\"duration\":\"1800\",\"language\":\"th\"}",
                melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson.AudioDetailInfo.class);
        melnevex.libv3.shop.detail.audio.AudioDetailFragment.newInstance(new melnevex.libv3.shop.detail.audio.info.AudioDetailDisplayImpl(info),
                ContentType.AUDIO).show(tabs.getSupportFragmentManager(), "AUDIO_PANEL");
        List<String> texts = StartSupport.visibleTexts(restored(tabs, "AUDIO_PANEL").getView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(": 1.00 MB", ": 00:30:00", ": th")));
    }

    /** A book's share section (IssueDetailFragment), restored in a new process, shows its publisher and author again. */
    @Test
    public void aBooksShareSectionShowsItsDetailAfterARestore() throws Exception {
        melnevex.libv3.ui.base.FragmentTabs tabs = melnevex.libv3.ui.UiSupport.start();
        melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo book = new com.fasterxml.jackson.databind.ObjectMapper().readValue(
                "{\"code\":\"B1001\",\"publisher\":{\"name\":\"North Gate Press\"},\"authors\":[{\"name\":\"Mali Suwan\"}],"
                        + "\"contentFormats\":{\"supportsEpub\":true}}", melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo.class);
        melnevex.libv3.share.ui.IssueDetailFragment.newInstance(new melnevex.libv3.shop.detail.issue.BookDetailItem(book), ContentType.BOOK)
                .show(tabs.getSupportFragmentManager(), "SHARE_SECTION");
        View section = restored(tabs, "SHARE_SECTION").getView();
        assertEquals("North Gate Press", ((android.widget.TextView) section.findViewById(ResourceIds.ViewIds.title_view)).getText().toString());
        assertEquals("Mali Suwan", ((android.widget.TextView) section.findViewById(ResourceIds.ViewIds.author_view)).getText().toString().trim());
    }

    /** A finger's tap on the view: down, then up, at its centre (a disabled view ignores it). */
    private static void tap(Activity tabs, View view) throws Exception {
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        StartSupport.settle(tabs, 500);
    }

    /** The detail's sample control (v3): its label and icon inside it, drawn at their size. */
    private static View sampleControl(Activity tabs) {
        View sample = find(((FragmentActivity) tabs).getSupportFragmentManager().getFragments(), HeaderDetailFragment.class)
                .getView().findViewById(melnevex.libv3.R.id.v3);
        assertTrue(sample.isShown());
        assertTrue(sample.getHeight() > 0 && sample.getWidth() > 0);
        assertTrue(sample.findViewById(melnevex.libv3.R.id.DA).getWidth() > 0);
        assertTrue(sample.findViewById(melnevex.libv3.R.id.Fe).getWidth() > 0);
        return sample;
    }

    /**
     * A PDF book's sample control, tapped, first asks for storage (RuntimePermissionActivity); once
     * the user grants it there, a tap hands the book's sample to the reader's loader
     * (ViewerController), which fetches its page list, plist and page from stubs/server and opens
     * the reader.
     */
    @Test
    public void theSampleButtonPastTheStorageGrantOpensTheBooksSampleInTheReader() throws Exception {
        Activity tabs = open("melnevex://shop/book?id=B1005");
        View sample = sampleControl(tabs);
        tap(tabs, sample);
        Intent ask = shadowOf(tabs).getNextStartedActivity();
        assertEquals(melnevex.lib.runtime.permission.RuntimePermissionActivity.class.getName(), ask.getComponent().getClassName());
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(tabs);
        org.robolectric.android.controller.ActivityController<?> asking = org.robolectric.Robolectric.buildActivity(
                melnevex.lib.runtime.permission.RuntimePermissionActivity.class, ask).setup();
        Activity permission = asking.get();
        permission.findViewById(melnevex.lib.R.id.settingsButton).performClick();
        // the system's answer to the request the grant button made
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        permission.onRequestPermissionsResult(8, asked, new int[asked.length]);
        assertTrue(permission.isFinishing());
        asking.pause().stop().destroy();
        system.callActivityOnResume(tabs);

        tap(tabs, sample);
        StartSupport.settle(tabs, 3000);
        melnevex.lib.ui.reader.issue.ReadableIssueInfo opened = melnevex.lib.ViewerController.getInstance().getCurrentViewer().getIssue();
        assertEquals("B1005", opened.getIssueCode());
        assertTrue(opened.isSample());
        StartSupport.settle(tabs, 5000);
        assertTrue(new java.io.File(melnevex.lib.storage.LibraryFileUtils.getSampleDir(tabs, "B1005"), "page_0.ob").isFile());
        assertEquals(melnevex.lib.ui.ObViewerMainView.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    /** An ePub book has no sample the reader opens (the sample is PDF pages): its control is off and a tap starts nothing. */
    @Test
    public void anEpubBooksSampleControlIsOff() throws Exception {
        Activity tabs = open("melnevex://shop/book?id=B1002");
        View sample = sampleControl(tabs);
        assertFalse(sample.isEnabled());
        tap(tabs, sample);
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    /**
     * A magazine's preview control, tapped, asks the store for the issue (GetMagazineIssueInfos)
     * and shows its preview pages (the catalog's previewurls) in BookPreviewDialog, which the
     * system re-creates with the same pages when the screen turns.
     */
    @Test
    public void theMagazinesPreviewControlShowsItsPreviewPages() throws Exception {
        Activity tabs = open("melnevex://shop/magazine?id=M2001");
        tap(tabs, sampleControl(tabs));
        // three pages: the first alone, then two side by side
        assertEquals(2, previewPages(tabs));
        assertEquals(2, previewPages(PartSupport.rotate(tabs)));
    }

    /** A mature issue's preview, once the user has turned the content warning off, opens with no warning. */
    @Test
    public void aMatureIssuesPreviewOpensWhenTheContentWarningIsOff() throws Exception {
        Activity tabs = open("melnevex://shop/magazine?id=M2001");
        melnevex.lib.storage.AppPreferences.setContentWarning(tabs, false);
        melnevex.libv3.service.shop.BookInfo issue = new melnevex.libv3.service.shop.BookInfo();
        issue.setCode("M2001");
        issue.setMatureContent(true);
        melnevex.libv3.library.action.ContentActions.create(null, (FragmentActivity) tabs, ContentType.MAGAZINE).showBookDialog(issue);
        assertEquals(2, previewPages(tabs));
    }

    /** The number of pages BookPreviewDialog's gallery shows once they have come, or after 12 s. */
    private static int previewPages(Activity tabs) throws Exception {
        long end = System.currentTimeMillis() + 12000;
        android.widget.Gallery pages = null;
        while ((pages == null || pages.getAdapter().getCount() == 0) && System.currentTimeMillis() < end) {
            StartSupport.settle(tabs, 200);
            melnevex.libv3.ui.base.dialog.BookPreviewDialog preview = find(((FragmentActivity) tabs).getSupportFragmentManager().getFragments(), melnevex.libv3.ui.base.dialog.BookPreviewDialog.class);
            pages = preview == null ? null : preview.getView().findViewById(ResourceIds.ViewIds.preview_gallery);
        }
        assertNotNull(pages);
        return pages.getAdapter().getCount();
    }
}
