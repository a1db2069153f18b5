package melnevex.lib.serviceurl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.download.ServiceUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The debug service-URL switch: ServiceUrlDialog over the running app's main screen. Its
 * opener (the debug menu) is not in the tree, so it is shown the way a DialogFragment is shown,
 * on FragmentTabs reached from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class ServiceUrlDialogTest {

    @Test
    public void theDialogShowsTheCurrentUrlsAndSwitchesAServiceToProduction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        Activity tabs = StartSupport.startFromLauncher(app);
        String custom = StartSupport.server().serviceUrl("account_service");
        assertEquals(custom, ServiceUrls.getAccountServiceUrl());

        ServiceUrlDialog dialog = new ServiceUrlDialog();
        dialog.show(tabs.getFragmentManager(), "service_url");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = StartSupport.visibleTexts(dialog.getDialog().getWindow().getDecorView());
        assertTrue("dialog texts: " + texts, texts.contains("Custom"));
        assertTrue("dialog texts: " + texts, texts.contains(custom));

        RecyclerView list = dialog.getView().findViewById(melnevex.libv3.R.id.fragment_switch_url_recyclerview);
        ServiceUrlDialog.UrlAdapter.UrlViewHolder account =
                (ServiceUrlDialog.UrlAdapter.UrlViewHolder) list.findViewHolderForAdapterPosition(0);
        account.envSpinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://accounts.service.example/", account.urlInput.getText().toString());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://accounts.service.example/", ServiceUrls.getAccountServiceUrl());
        assertEquals(StartSupport.server().serviceUrl("userlibrary_service"), ServiceUrls.getUserLibraryUrl());
    }
}
