package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;
import melnevex.libv3.ui.base.dialog.RedeemCodeDialog;
import melnevex.server.DataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * RedeemCodeDialog (nothing in the tree opens it: built over the main screen, as its constructor
 * asks): its title, its own refusal of an empty code, and its cancel button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class RedeemCodeDialogTest {

    @Test
    public void anEmptyCodeIsRefusedBeforeAnyRequestAndCancelCloses() throws Exception {
        FragmentTabs tabs = UiBaseSupport.start();
        RedeemCodeDialog dialog = new RedeemCodeDialog(tabs);
        dialog.show();
        assertTrue(UiBaseSupport.texts(dialog.getWindow().getDecorView()).contains("Special Code"));

        dialog.findViewById(R.id.redeem_submit_button).performClick();
        assertEquals("Invalid promotionCode", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.redeem_cancel_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSpecialCodeIsRedeemedByTheBookServiceIntoTheLibraryOnce() throws Exception {
        DataSet data = StartSupport.server().getData();
        DataSet.User reader = data.users.get(1);
        FragmentTabs tabs = UiSupport.startSignedIn(reader);
        try {
            String message = redeem(tabs, "gift-b1002");
            assertTrue(message, message.contains(data.items.get("B1002").title + " is now in your library."));
            assertTrue(reader.library.contains("B1002"));
            assertEquals("This code has already been used.", redeem(tabs, "GIFT-B1002"));
        } finally {
            reader.library.remove("B1002");
            data.redeemedCodes.clear();
        }
    }

    /** Types the code in the dialog and sends it: the message the user is given. */
    private static String redeem(FragmentTabs tabs, String code) throws Exception {
        RedeemCodeDialog dialog = new RedeemCodeDialog(tabs);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.redeem_code_input)).setText(code);
        dialog.findViewById(R.id.redeem_submit_button).performClick();
        StartSupport.settle(tabs, 4000);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        return shown != dialog && shown.isShowing() ? StartSupport.visibleTexts(shown.getWindow().getDecorView()).toString()
                : ShadowToast.getTextOfLatestToast();
    }
}
