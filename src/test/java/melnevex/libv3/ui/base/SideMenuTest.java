package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.runtime.permission.RuntimePermissionActivity;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings.ReadingKey;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings.ReadingTheme;
import melnevex.libv3.R;
import melnevex.libv3.discover.FreemiumFragment;
import melnevex.libv3.helpshift.FaqWebViewActivity;
import melnevex.libv3.helpshift.HelpShiftActivity;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.libv3.ui.base.dialog.SpecialCodeDialog;
import melnevex.libv3.ui.base.dialog.UserProfileDialog;
import melnevex.libv3.ui.base.setting.DebugFragment;
import melnevex.libv3.ui.base.setting.HelpFragment;
import melnevex.libv3.ui.base.setting.QuickSettingDialog;
import melnevex.libv3.ui.base.setting.RestorePurchaseFragment;
import melnevex.libv3.ui.base.setting.SubscribedMagazinesFragment;
import melnevex.libv3.ui.languagesetting.LanguageSetting;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The side menu (SettingsDrawer) of FragmentTabs: which entries a guest and a signed-in user see,
 * and the screen each entry opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SideMenuTest {

    private static List<String> allTexts(FragmentTabs tabs) {
        List<String> all = new ArrayList<>();
        for (List<String> row : UiBaseSupport.drawerRows(tabs)) {
            all.addAll(row);
        }
        return all;
    }

    private static Fragment shownPage(FragmentTabs tabs) {
        tabs.getSupportFragmentManager().executePendingTransactions();
        return tabs.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void aGuestSeesTheGuestHeaderAndOnlyTheEntriesShownToGuests() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        List<String> texts = allTexts(tabs);
        assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.guest_menu_title)));
        assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.menu_99044_title)));
        assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.menu_99037_title)));
        assertTrue(texts.toString(), texts.contains(tabs.getString(R.string.menu_99021_title)));
        // hidden by the guest's missing tester flag, by the build
        assertFalse(texts.toString(), texts.contains("Internal Test"));
        assertFalse(texts.toString(), texts.contains("Debug"));
        for (String text : texts) {
            assertFalse(text, text.contains(ItemInfo.class.getName()));
        }
    }

    @Test
    public void aTesterSignedInSeesTheTesterEntriesAndDebugOpensTheDebugPage() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, StartSupport.server().getData().users.get(2));
        List<String> texts = allTexts(tabs);
        assertTrue(texts.toString(), texts.contains("Internal Test"));
        assertTrue(texts.toString(), texts.contains("Debug"));

        UiBaseSupport.tapDrawerRow(tabs, "Debug");
        assertEquals(DebugFragment.class, shownPage(tabs).getClass());

        // the contact page's e-mail row writes to the app's contact address
        shownPage(tabs).getView().findViewById(R.id.email_row).performClick();
        Intent chooser = shadowOf(tabs.getApplication()).getNextStartedActivity();
        Uri mail = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("mailto", mail.getScheme());
        assertTrue(mail.toString(), mail.getSchemeSpecificPart().matches("[^@\\s]+@[^@\\s]+\\.[a-z]+"));
    }

    @Test
    public void aMembersAccountEntryOpensTheAccountPage() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, StartSupport.server().getData().users.get(1));
        UiBaseSupport.openDrawer(tabs);
        UiBaseSupport.tapDrawerRow(tabs, tabs.getString(R.string.menu_99044_title));

        Intent page = shadowOf(tabs.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());
        assertEquals(tabs.getString(R.string.menu_99044_title),
                ((android.widget.TextView) tabs.findViewById(R.id.txt_header_title)).getText().toString());
    }

    /** The page the settings dialog shows for its row (in its account/help or its other container). */
    private static Fragment settingsPage(QuickSettingDialog settings) {
        settings.getChildFragmentManager().executePendingTransactions();
        Fragment page = settings.getChildFragmentManager().findFragmentById(R.id.nt);
        return page != null ? page : settings.getChildFragmentManager().findFragmentById(R.id.dr);
    }

    /** The device's back key in the settings dialog: from a page, back to the rows. */
    private static void back(QuickSettingDialog settings) {
        settings.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        UiBaseSupport.idle(500);
    }

    /**
     * The Settings entry opens the settings dialog; a member's account rows open the profile, the
     * subscriptions and plans, the registered devices and the purchase restore, each with the
     * member's own data at stubs/server; the about rows show the version and open the store page.
     */
    @Test
    public void theSettingsEntrysAccountAndAboutRowsOpenTheirPages() throws Exception {
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        reader.devices.put("tablet-01", "Old tablet");
        reader.playPurchases.add(DataSet.BUFFET_PLAY_PREFIX + "full.1m");
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, reader);
        QuickSettingDialog settings = UiBaseSupport.openSettings(tabs);
        assertTrue(settings.getDialog().isShowing());

        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.z6));
        assertTrue(settingsPage(settings) instanceof UserProfileDialog);
        assertTrue(UiBaseSupport.texts(settingsPage(settings).getView()).contains(reader.email));
        back(settings);
        assertNull(settingsPage(settings));

        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.x9));
        List<String> subscriptions = StartSupport.visibleTexts(settingsPage(settings).getView());
        assertTrue(subscriptions.toString(), subscriptions.containsAll(Arrays.asList("Travel Monthly, May", "full.1m", "129.0 THB")));
        back(settings);

        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.K4));
        assertTrue(StartSupport.visibleTexts(settingsPage(settings).getView()).contains("tablet-01"));
        back(settings);

        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.W7));
        assertEquals(RestorePurchaseFragment.class, settingsPage(settings).getClass());
        back(settings);

        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.l));
        assertTrue(StartSupport.visibleTexts(settingsPage(settings).getView()).contains(tabs.getString(R.string.app_name)));
        back(settings);
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.K6));
        assertEquals("market://details?id=" + tabs.getPackageName(), shadowOf(tabs.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The devices page: another device's delete control, tapped and confirmed, removes it at stubs/server and from the list. */
    @Test
    public void theDevicesPageRemovesTheDeviceWhoseDeleteIsTapped() throws Exception {
        DataSet.User reader = StartSupport.server().getData().users.get(1);
        reader.devices.put("tablet-01", "Old tablet");
        reader.devices.put("phone-02", "Old phone");
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, reader);
        QuickSettingDialog settings = UiBaseSupport.openSettings(tabs);
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.K4));
        ListView list = settingsPage(settings).getView().findViewById(R.id.device_list);
        View delete = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (UiBaseSupport.texts(list.getChildAt(i)).contains("tablet-01")) {
                delete = list.getChildAt(i).findViewById(R.id.delete_button);
            }
        }
        assertTrue(delete.isShown() && delete.getHeight() > 0);
        delete.performClick();
        UiBaseSupport.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_first_button).performClick();
        UiBaseSupport.settle(tabs, 4000);

        assertFalse(reader.devices.containsKey("tablet-01"));
        assertTrue(reader.devices.containsKey("phone-02"));
        assertFalse(StartSupport.visibleTexts(list).contains("tablet-01"));
        assertTrue(StartSupport.visibleTexts(list).contains("phone-02"));
    }

    /** A guest's profile and restore rows ask the guest to sign in. */
    @Test
    public void aGuestsAccountRowsAskToSignIn() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        QuickSettingDialog settings = UiBaseSupport.openSettings(tabs);
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.W7));
        assertNull(settingsPage(settings));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignInDialog);
        ShadowDialog.getLatestDialog().dismiss();

        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.z6));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignInDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(settings.getDialog());
    }

    /**
     * The reading preferences keep what the user picks; parental control refuses a short password,
     * keeps a four-digit one and turns on with the under-17 box.
     */
    @Test
    public void theSettingsRowsKeepReadingPreferencesAndParentalControl() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        QuickSettingDialog settings = UiBaseSupport.openSettings(tabs);
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.s7));
        View page = settingsPage(settings).getView();
        assertTrue(StartSupport.visibleTexts(page).containsAll(Arrays.asList("Single page", "Night", "Lock screen rotation")));
        page.findViewById(R.id.themeNightRadio).performClick();
        page.findViewById(R.id.lockScreenSwitch).performClick();
        back(settings);
        assertEquals(ReadingTheme.THEME_NIGHT.getValue(), ReadingSettings.getReadingInt(tabs, ReadingTheme.THEME_NORMAL, ReadingKey.KEY_THEME));
        assertTrue(ReadingSettings.getReadingFlag(tabs, ReadingKey.KEY_LOCK_SCREEN));
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.s7));
        assertTrue(((RadioButton) settingsPage(settings).getView().findViewById(R.id.themeNightRadio)).isChecked());
        back(settings);

        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.rs));
        page = settingsPage(settings).getView();
        page.findViewById(R.id.buttonSetPassword).performClick();
        UiBaseSupport.idle(500);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.editPassword)).setText("12");
        ((EditText) password.findViewById(R.id.editConfirmPassword)).setText("12");
        password.findViewById(R.id.buttonOk).performClick();
        assertEquals(tabs.getString(R.string.errorPasswordLength), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppPreferences.getParentalPassword(tabs));
        ((EditText) password.findViewById(R.id.editPassword)).setText("2468");
        ((EditText) password.findViewById(R.id.editConfirmPassword)).setText("2468");
        password.findViewById(R.id.buttonOk).performClick();
        UiBaseSupport.idle(500);
        assertEquals(2468, AppPreferences.getParentalPassword(tabs));
        assertTrue(page.findViewById(R.id.buttonChangePassword).isShown());
        page.findViewById(R.id.checkboxUnder17).performClick();
        assertTrue(AppPreferences.isParentalControlOn(tabs));
    }

    /** With a password set, the parental control page asks for it and refuses an over-long entry. */
    @Test
    public void theParentalControlPromptRefusesAnOverlongPassword() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        AppPreferences.setParentalPassword(tabs, 2468);
        QuickSettingDialog settings = UiBaseSupport.openSettings(tabs);
        UiBaseSupport.tapSettingsRow(tabs, settings, tabs.getString(R.string.rs));
        UiBaseSupport.idle(500);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.editPassword)).setText("24682468246");
        password.findViewById(R.id.buttonOk).performClick();
        assertEquals(tabs.getString(R.string.errorPasswordInvalid), ShadowToast.getTextOfLatestToast());
        assertTrue(password.isShowing());
    }

    /**
     * The header's free-reading and paid-books entries open the discover and store tabs; the Store
     * section's grid entry takes the user back to the store.
     */
    @Test
    public void theHeadersEntriesAndTheStoreGridOpenTheirTabs() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        ListView drawer = (ListView) UiBaseSupport.openDrawer(tabs);
        ViewGroup free = drawer.findViewById(R.id.free_content_holder);
        assertEquals(View.VISIBLE, free.getVisibility());
        assertTrue(((TextView) free.getChildAt(0)).getText().length() > 0);
        free.performClick();
        UiBaseSupport.settle(tabs, 6000);
        Fragment discover = tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_discover_tag));
        assertTrue(discover instanceof FreemiumFragment && discover.isVisible());
        assertTrue(StartSupport.visibleTexts(discover.getView()).contains("Stars over Chiang Mai"));

        drawer = (ListView) UiBaseSupport.openDrawer(tabs);
        drawer.findViewById(R.id.cash_content_holder).performClick();
        UiBaseSupport.settle(tabs, 4000);
        assertTrue(discover.isHidden());
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_store_tag)).isVisible());

        tabs.showFreemiumTab();
        UiBaseSupport.settle(tabs, 2000);
        drawer = (ListView) UiBaseSupport.openDrawer(tabs);
        // the user scrolls the menu down to the Store section's grid
        drawer.setSelection(drawer.getCount() - 1);
        UiBaseSupport.idle(300);
        View cell = null;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            RecyclerView grid = drawer.getChildAt(i).findViewById(R.id.grid_recycler);
            cell = grid != null && grid.getChildCount() > 0 ? grid.getChildAt(0) : cell;
        }
        assertEquals(tabs.getString(R.string.grid_entry_title), ((TextView) cell.findViewById(R.id.grid_item_title)).getText().toString());
        cell.performClick();
        UiBaseSupport.settle(tabs, 3000);
        assertTrue(discover.isHidden());
        assertEquals(0, tabs.getNavigationBar().getCurrentSelectedPosition());
    }

    /** Paid books, tapped while the Library tab shows, opens the store with the bottom bar on Store. */
    @Test
    public void paidBooksFromTheLibraryPutsTheBarOnTheStore() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, StartSupport.server().getData().users.get(1));
        assertTrue(melnevex.libv3.purchase.PurchaseTest.tapText(tabs.findViewById(R.id.bottom_bar), "Library"));
        UiBaseSupport.settle(tabs, 3000);
        assertEquals(1, tabs.getNavigationBar().getCurrentSelectedPosition());

        UiBaseSupport.openDrawer(tabs).findViewById(R.id.cash_content_holder).performClick();
        UiBaseSupport.settle(tabs, 3000);
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.str_nav_store_tag)).isVisible());
        assertEquals(0, tabs.getNavigationBar().getCurrentSelectedPosition());
    }

    @Test
    public void theAccountEntryAsksAGuestToSignInFirst() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.tapDrawerRow(tabs, tabs.getString(R.string.menu_99044_title));
        assertEquals("Please Login first.", ShadowToast.getTextOfLatestToast());
        assertEquals(SignInDialog.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The entries the app's flags hide here (restore purchases, special code, subscribed
     * magazines, cart, language) reach FragmentTabs by the index or name SettingsDrawer
     * passes for them; each opens its screen.
     */
    @Test
    public void eachEntrysIndexOpensItsScreen() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        tabs.onIndexSelected(909);
        assertEquals(RestorePurchaseFragment.class, shownPage(tabs).getClass());
        tabs.onIndexSelected(918);
        assertEquals(SubscribedMagazinesFragment.class, shownPage(tabs).getClass());

        tabs.onIndexSelected(920);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpecialCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        tabs.onIndexSelected(912);
        tabs.getSupportFragmentManager().executePendingTransactions();
        assertTrue(DiscountCartDialog.getInstance().isAdded());

        tabs.onIndexSelected(921);
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LanguageSetting.class.getName(), started.getComponent().getClassName());
    }

    /** The FAQ (99035) and support (99036) entries reach FragmentTabs by the names they pass. */
    @Test
    public void theFaqAndSupportNamesOpenTheFaqAndTheReportScreens() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        tabs.onNameSelected(tabs.getString(R.string.menu_99035_name));
        assertEquals(FaqWebViewActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        tabs.onNameSelected(tabs.getString(R.string.menu_99036_name));
        assertEquals(HelpShiftActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHelpEntryOpensTheStorageUsagePage() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        tabs.onNameSelected("Help");
        UiBaseSupport.settle(tabs, 2000);
        Fragment page = shownPage(tabs);
        assertEquals(HelpFragment.class, page.getClass());
        assertTrue(page.getView().isShown());
    }

    /** The storage usage page, its storage request granted (RuntimePermissionActivity), shows the free space. */
    @Test
    public void theStorageUsagePageLoadsOnceItsStorageRequestIsGranted() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        tabs.onNameSelected("Help");
        UiBaseSupport.settle(tabs, 2000);
        Intent ask = shadowOf(tabs).getNextStartedActivity();
        while (!RuntimePermissionActivity.class.getName().equals(ask.getComponent().getClassName())) {
            ask = shadowOf(tabs).getNextStartedActivity();
        }
        shadowOf(tabs.getApplication()).grantPermissions(PermissionRequest.STORAGE_PERMISSIONS);
        Robolectric.buildActivity(RuntimePermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(8, PermissionRequest.STORAGE_PERMISSIONS, new int[2]);
        UiBaseSupport.settle(tabs, 2000);
        TextView free = shownPage(tabs).getView().findViewById(R.id.usage_subtitle);
        assertFalse(free.getText().toString().isEmpty());
    }
}
