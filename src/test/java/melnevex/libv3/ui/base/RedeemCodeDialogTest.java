package melnevex.libv3.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import melnevex.StartSupport;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialog.RedeemCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
}
