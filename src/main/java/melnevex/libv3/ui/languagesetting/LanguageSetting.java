/*
 * Activity screen that lets the user pick Thai or English and stores the choice. onCreate binds
 * the views, wires the click handlers, then reads the saved value and passes it to
 * onOptionSelected. That method highlights one option, sets thaiSelected and enables confirm only
 * when the pick differs from the value read at start. Confirm writes the language through
 * SharedPreferenceUtils, applies it through setLanguage and closes; cancel just closes.
 */
package melnevex.libv3.ui.languagesetting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.libv3.ResourceIds.ColorIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;

public class LanguageSetting extends ObAppCompatActivity
{
	/**
	 * Option indices passed to onOptionSelected; only THAI_INDEX is tested, so any other value
	 * selects English.
	 */
	private static int               ENGLISH_INDEX      = 1;
	private static int               THAI_INDEX         = 0;
	/* Button */
	private        TextView          cancelButton;
	private        TextView          confirmButton;
	private        LinearLayout      thaiOption;
	private        LinearLayout      englishOption;
	/* State */
	private        int               currentLanguage;
	/**
	 * Read by saveSelectedLanguage to choose what to write; onCreate sets it through
	 * onOptionSelected before any button can be pressed.
	 */
	private        boolean           thaiSelected       = false;

	@Override
	protected String getGoogleAnalyticsScreenName()
	{
		return null;
	}

	private void bindListeners()
	{
		/* Option */
		thaiOption.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOptionSelected(THAI_INDEX);
			}
		});
		englishOption.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOptionSelected(ENGLISH_INDEX);
			}
		});
		/* Confirm */
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveSelectedLanguage();
				finish();
			}
		});
		/* Cancel */
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes without writing anything, so the stored language stays as it was.
				finish();
			}
		});
	}

	private void bindViews()
	{
		/* Title */
		final TextView titleTextView = (TextView) findViewById(ViewIds.language_title);
		// Title color comes from the TITLE_TEXT_COLOR intent extra, and is white when the caller
		// passes none.
		final int      titleColor    = getIntent().getIntExtra("TITLE_TEXT_COLOR", Color.WHITE);
		titleTextView.setTextColor(titleColor);
		/* Option */
		thaiOption = (LinearLayout) findViewById(ViewIds.thai_option);
		englishOption = (LinearLayout) findViewById(ViewIds.english_option);
		/* Button */
		confirmButton = (TextView) findViewById(ViewIds.confirm_button);
		cancelButton = (TextView) findViewById(ViewIds.cancel_button);
	}

	private void saveSelectedLanguage()
	{
		if (thaiSelected)
		{
			// Persists the choice under KEY_LANGUAGE, then applies it by name through the
			// inherited setLanguage.
			SharedPreferenceUtils.LanguageSettings.setLanguage(getApplicationContext(), SharedPreferenceUtils.LanguageSettings.Language.THAI_LANGUAGE, SharedPreferenceUtils.LanguageSettings.LanguageKey.KEY_LANGUAGE);
			setLanguage(SharedPreferenceUtils.LanguageSettings.Language.THAI_LANGUAGE.getName());
		}
		else
		{
			SharedPreferenceUtils.LanguageSettings.setLanguage(getApplicationContext(), SharedPreferenceUtils.LanguageSettings.Language.ENGLISH_LANGUAGE, SharedPreferenceUtils.LanguageSettings.LanguageKey.KEY_LANGUAGE);
			setLanguage(SharedPreferenceUtils.LanguageSettings.Language.ENGLISH_LANGUAGE.getName());
		}
	}

	private void selectEnglish()
	{
		englishOption.setBackgroundColor(getResources().getColor(ColorIds.selected_option_background));
		thaiOption.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		thaiSelected = false;
	}

	private void selectThai()
	{
		thaiOption.setBackgroundColor(getResources().getColor(ColorIds.selected_option_background));
		englishOption.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		thaiSelected = true;
	}

	private void onOptionSelected(int selectedIndex)
	{
		if (selectedIndex == THAI_INDEX)
			selectThai();
		else
			selectEnglish();
		updateConfirmButton(selectedIndex);
	}

	public int loadSavedLanguage()
	{
		final SharedPreferenceUtils.LanguageSettings.Language language       = SharedPreferenceUtils.LanguageSettings.Language.ENGLISH_LANGUAGE;
		// The first read passes English as the fallback. If that result equals Thai's code, the
		// second read passes Thai instead, and its result is returned; both reads use the same
		// key.
		final int                                             languageIndex  = SharedPreferenceUtils.LanguageSettings.getLanguage(getApplicationContext().getApplicationContext(), language, SharedPreferenceUtils.LanguageSettings.LanguageKey.KEY_LANGUAGE);
		final int                                             languageFilter = SharedPreferenceUtils.LanguageSettings.Language.THAI_LANGUAGE.getCode();
		final SharedPreferenceUtils.LanguageSettings.Language defaultLang    = languageIndex == languageFilter ? SharedPreferenceUtils.LanguageSettings.Language.THAI_LANGUAGE : SharedPreferenceUtils.LanguageSettings.Language.ENGLISH_LANGUAGE;
		return SharedPreferenceUtils.LanguageSettings.getLanguage(getApplicationContext().getApplicationContext(), defaultLang, SharedPreferenceUtils.LanguageSettings.LanguageKey.KEY_LANGUAGE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews looks up children, and bindViews must fill the
		// fields before bindListeners attaches handlers to them.
		setContentView(LayoutIds.activity_language_setting);
		bindViews();
		bindListeners();
		// The loaded value is used directly as an option index: 0 highlights Thai and anything
		// else English. Because it equals currentLanguage, the confirm button starts disabled.
		currentLanguage = loadSavedLanguage();
		onOptionSelected(currentLanguage);
	}

	@Override
	protected void restoreCore()
	{
	}

	private void updateConfirmButton(int selectedIndex)
	{
		// Example: currentLanguage is 0 and the user taps English (1); 1 != 0, so confirm is
		// enabled. Tapping Thai again disables it.
		if (selectedIndex == currentLanguage)
		{
			confirmButton.setEnabled(false);
			confirmButton.setTextColor(getResources().getColor(ColorIds.button_disabled));
		}
		else
		{
			confirmButton.setEnabled(true);
			confirmButton.setTextColor(getResources().getColor(ColorIds.button_enabled));
		}
	}
}
