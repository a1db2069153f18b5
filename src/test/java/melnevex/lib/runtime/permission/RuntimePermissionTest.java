package melnevex.lib.runtime.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import melnevex.StartSupport;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.libv3.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The runtime-permission screens, opened by PermissionRequest and WriteSettingsPermission. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class RuntimePermissionTest {

    private final List<PermissionResult> results = new ArrayList<>();
    private final Observer observer = (o, arg) -> {
        AnalyticEvent event = (AnalyticEvent) arg;
        if (event.getType() == 14) {
            results.add((PermissionResult) event.getData());
        }
    };

    @After
    public void stopListening() {
        AnalyticsNotifier.getInstance().deleteObserver(observer);
    }

    private RuntimePermissionActivity askForStorage(Activity from) {
        PermissionRequest request = new PermissionRequest(from, "Storage is needed to open the book", PermissionRequest.STORAGE_PERMISSIONS);
        assertFalse(request.hasPermissions());
        request.startWithCallback(5);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RuntimePermissionActivity.class.getName(), intent.getComponent().getClassName());
        RuntimePermissionActivity screen = Robolectric.buildActivity(RuntimePermissionActivity.class, intent).setup().get();
        AnalyticsNotifier.getInstance().addObserver(observer);
        return screen;
    }

    @Test
    public void storageRequestFromTheMainScreenShowsItsReasonAndPublishesTheGrant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartSupport.bindServices(app);
        Activity tabs = StartSupport.startFromLauncher(app);
        RuntimePermissionActivity screen = askForStorage(tabs);
        assertEquals("Storage is needed to open the book", ((TextView) screen.findViewById(R.id.messageText)).getText().toString());

        screen.findViewById(R.id.settingsButton).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(app).grantPermissions(asked);
        screen.onRequestPermissionsResult(8, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(screen.isFinishing());
        assertEquals(1, results.size());
        assertTrue(results.get(0).isGranted());
        assertEquals(5, results.get(0).getPageCallback());
    }

    @Test
    public void storageDeniedForGoodShowsTheSettingsDialogAndKeepsTheScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimePermissionActivity screen = askForStorage(host);
        screen.onRequestPermissionsResult(8, PermissionRequest.STORAGE_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.isFinishing());
        assertTrue(results.isEmpty());
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelClosesWithoutAsking() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimePermissionActivity screen = askForStorage(host);
        screen.findViewById(R.id.closeButton).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getLastRequestedPermission() == null);
    }

    @Test
    public void writeSettingsOpensThePrivateScreenWhichSendsToTheSystemPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new WriteSettingsPermission(host).openWriteSettings();
        Intent intent = shadowOf(host).getNextStartedActivity();
        PrivateRuntimePermissionActivity screen = Robolectric.buildActivity(PrivateRuntimePermissionActivity.class, intent).setup().get();
        screen.findViewById(R.id.settingsButton).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }
}
