package melnevex.lib.utils;

import android.content.Context;

import java.util.Locale;

import melnevex.lib.storage.SharedPreferenceUtils.LanguageSettings;
import melnevex.lib.storage.SharedPreferenceUtils.LanguageSettings.Language;
import melnevex.lib.storage.SharedPreferenceUtils.LanguageSettings.LanguageKey;

/**
 * The app's display language ("en" or "th"), kept in the language settings; a language never
 * chosen follows the device, Thai for a Thai device and English otherwise.
 */
public class LanguageSettingManager {

    public void init(Context context) {
        if (LanguageSettings.getLanguage(context, Language.ERROR, LanguageKey.KEY_LANGUAGE) == Language.ERROR.getCode()) {
            String device = Locale.getDefault().getLanguage();
            saveLanguage(context, Language.THAI_LANGUAGE.getName().equals(device) ? Language.THAI_LANGUAGE.getName() : Language.ENGLISH_LANGUAGE.getName());
        }
    }

    public String getLanguage(Context context) {
        int code = LanguageSettings.getLanguage(context, Language.ENGLISH_LANGUAGE, LanguageKey.KEY_LANGUAGE);
        return code == Language.THAI_LANGUAGE.getCode() ? Language.THAI_LANGUAGE.getName() : Language.ENGLISH_LANGUAGE.getName();
    }

    public void saveLanguage(Context context, String language) {
        Language chosen = Language.THAI_LANGUAGE.getName().equalsIgnoreCase(language) ? Language.THAI_LANGUAGE : Language.ENGLISH_LANGUAGE;
        LanguageSettings.setLanguage(context, chosen, LanguageKey.KEY_LANGUAGE);
    }

    public Locale getLocale(Context context) {
        return createLocale(getLanguage(context));
    }

    public void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        android.content.res.Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public Locale createLocale(String language) {
        return new Locale(language);
    }
}
