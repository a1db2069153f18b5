package melnevex.libv3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import melnevex.StartSupport;
import melnevex.libv3.ui.base.Splashscreen;
import melnevex.libv3.ui.base.TabManager;

import org.robolectric.Robolectric;

/** What this part's tests share: opening a tab of FragmentTabs by its TabManager tag. */
public final class PartSupport {

    private PartSupport() {
    }

    /**
     * Binds the services the app asks for as StartSupport does. Robolectric's unbindService calls
     * onServiceDisconnected, which Android does not; RoboSpice's managers stopped before their
     * service connects would take that for a lost service, so the call is turned off.
     */
    public static void bindServices(Application app) {
        StartSupport.bindServices(app);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** The app started from the launcher as StartSupport does, up to FragmentTabs. */
    public static Activity startTabs(Application app) {
        bindServices(app);
        return StartSupport.startFromLauncher(app);
    }

    /**
     * The app started by a link (VIEW intent with the app's scheme) at its launcher, Splashscreen,
     * which passes the link on to the activity it opens; that activity is returned running.
     */
    public static Activity startWithLink(Application app, String url) {
        bindServices(app);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, Splashscreen.class);
        Robolectric.buildActivity(Splashscreen.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The system's restore of the activity after its process ended: its state saved and sent
     * through a Parcel as the system keeps it, then a new activity of the same intent made from it.
     */
    public static Activity restore(Activity activity) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.os.Bundle saved = new android.os.Bundle();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        system.callActivityOnSaveInstanceState(activity, saved);
        system.callActivityOnDestroy(activity);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        android.os.Bundle state = parcel.readBundle(activity.getClassLoader());
        parcel.recycle();
        return Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
    }

    /** The screen turned: the system re-creates FragmentTabs (keeping its retained fragments), returned running. */
    public static Activity rotate(Activity tabs) {
        tabs.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return melnevex.libv3.ui.base.FragmentTabs.getInstance();
    }

    /** The visible texts of the dialogs the activity's fragments show (a tab's pages' too). */
    public static List<String> dialogTexts(Activity activity) {
        return dialogTexts(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
    }

    private static List<String> dialogTexts(List<Fragment> fragments) {
        List<String> texts = new ArrayList<>();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                texts.addAll(StartSupport.visibleTexts(((DialogFragment) fragment).getDialog().getWindow().getDecorView()));
            } else if (fragment.isAdded()) {
                texts.addAll(dialogTexts(fragment.getChildFragmentManager().getFragments()));
            }
        }
        return texts;
    }

    /** Selects the tab of the tag (a string resource name) the way FragmentTabs' own code does. */
    public static Fragment openTab(Activity tabs, int tagResource, String where) throws Exception {
        Field field = tabs.getClass().getDeclaredField("tabManager");
        field.setAccessible(true);
        String tag = tabs.getString(tagResource);
        ((TabManager) field.get(tabs)).openTab(tag, where);
        return ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
