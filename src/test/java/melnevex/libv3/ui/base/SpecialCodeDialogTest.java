package melnevex.libv3.ui.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialog.SpecialCodeDialog;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The special-code entry of the side menu (the index SettingsDrawer passes for it): the signed-in
 * user redeems a code at stubs/server; the item it grants joins the user's library, and the code
 * can't be redeemed twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class SpecialCodeDialogTest {

    private static List<String> redeem(FragmentTabs tabs, String code) throws Exception {
        tabs.onIndexSelected(920);
        UiBaseSupport.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SpecialCodeDialog);
        ((EditText) dialog.findViewById(R.id.codeInput)).setText(code);
        dialog.findViewById(R.id.submitButton).performClick();
        UiBaseSupport.settle(tabs, 6000);
        return UiBaseSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void aCodeGrantsItsItemOnceAndIsRefusedTheSecondTime() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User user = data.users.get(2);
        String code = "GIFT-B1002";
        String item = data.redemptionCodes.get(code);
        assertFalse(user.library.contains(item));
        FragmentTabs tabs = UiBaseSupport.start();
        UiBaseSupport.signIn(tabs, user);

        List<String> shown = redeem(tabs, code);
        assertTrue(user.library.contains(item));
        assertTrue(shown.toString(), shown.contains(data.items.get(item).title + " is now in your library."));

        shown = redeem(tabs, code);
        assertTrue(shown.toString(), shown.contains("This code has already been used."));
    }
}
