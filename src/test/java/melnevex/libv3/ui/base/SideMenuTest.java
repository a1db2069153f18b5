package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.helpshift.FaqWebViewActivity;
import melnevex.libv3.helpshift.HelpShiftActivity;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.libv3.ui.base.dialog.SpecialCodeDialog;
import melnevex.libv3.ui.base.setting.DebugFragment;
import melnevex.libv3.ui.base.setting.HelpFragment;
import melnevex.libv3.ui.base.setting.RestorePurchaseFragment;
import melnevex.libv3.ui.base.setting.SettingDialogFragment;
import melnevex.libv3.ui.base.setting.SubscribedMagazinesFragment;
import melnevex.libv3.ui.languagesetting.LanguageSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void theSettingsEntryOpensTheSettingsDialog() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.tapDrawerRow(tabs, tabs.getString(R.string.menu_99037_title));
        tabs.getSupportFragmentManager().executePendingTransactions();
        SettingDialogFragment settings = (SettingDialogFragment) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingDialogFragment).findFirst().get();

        // each row takes its tap (their actions are empty in the dialog) and the dialog stays
        ListView rows = settings.getDialog().findViewById(R.id.setting_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().isEnabled(i)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getAdapter().getItemId(i));
            }
        }
        assertTrue(settings.getDialog().isShowing());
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
}
