package melnevex.libv3.ui.languagesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import melnevex.StartSupport;
import melnevex.lib.storage.SharedPreferenceUtils.LanguageSettings;
import melnevex.libv3.R;
import melnevex.libv3.ui.UiSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Nothing in the tree starts LanguageSetting (it is declared in the manifest); it is started here
 * with the plain intent a caller would build, after the app has started from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class LanguageSettingTest {

    private static int saved(Application app) {
        return LanguageSettings.getLanguage(app, LanguageSettings.Language.ERROR, LanguageSettings.LanguageKey.KEY_LANGUAGE);
    }

    @Test
    public void choosingThaiAndConfirmingSavesThaiAndClosesTheScreen() throws Exception {
        UiSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        LanguageSetting screen = Robolectric.buildActivity(LanguageSetting.class,
                new Intent(app, LanguageSetting.class)).setup().get();
        TextView confirm = screen.findViewById(R.id.confirm_button);
        assertEquals("Thai", ((TextView) ((android.view.ViewGroup) screen.findViewById(R.id.thai_option)).getChildAt(0)).getText().toString());

        screen.findViewById(R.id.thai_option).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        assertEquals(LanguageSettings.Language.THAI_LANGUAGE.getCode(), saved(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSavedThaiLanguageIsAppliedToTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LanguageSettings.setLanguage(app, LanguageSettings.Language.THAI_LANGUAGE, LanguageSettings.LanguageKey.KEY_LANGUAGE);
        LanguageSetting screen = Robolectric.buildActivity(LanguageSetting.class,
                new Intent(app, LanguageSetting.class)).setup().get();
        assertEquals("th", screen.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void confirmStaysOffWhileTheSavedLanguageIsChosenAndCancelSavesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LanguageSetting screen = Robolectric.buildActivity(LanguageSetting.class,
                new Intent(app, LanguageSetting.class)).setup().get();
        TextView confirm = screen.findViewById(R.id.confirm_button);
        // nothing chosen yet: English is the saved choice and starts highlighted
        assertFalse(confirm.isEnabled());
        screen.findViewById(R.id.thai_option).performClick();
        assertTrue(confirm.isEnabled());
        screen.findViewById(R.id.english_option).performClick();
        assertFalse(confirm.isEnabled());

        screen.findViewById(R.id.thai_option).performClick();
        screen.findViewById(R.id.cancel_button).performClick();
        assertEquals(LanguageSettings.Language.ENGLISH_LANGUAGE.getCode(), saved(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClosedScreenLeavesNoReceiverRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LanguageSetting.class, new Intent(app, LanguageSetting.class)).setup().pause().stop().destroy();
        assertEquals(0, org.robolectric.Shadows.shadowOf(app).getReceiversForIntent(new Intent("alertAccess")).size());
    }
}
