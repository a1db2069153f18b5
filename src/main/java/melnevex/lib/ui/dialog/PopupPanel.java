/*
 * Shows a main popup, a theme menu and a font menu through PopupWindowHelper, anchored at the
 * given view and built fresh on every call. Each menu is filled with DialogItem entries whose
 * click handlers forward to a caller-supplied listener and then dismiss that popup. The current
 * choice is marked by text color for themes and by the checked flag for fonts. Every helper
 * receives the ToggleListener from setListener, so it must be set before a show method for the
 * popup to get it.
 */
package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import melnevex.lib.AppResources;
import melnevex.lib.storage.SharedPreferenceUtils.ReadingSettings.ReadingTheme;
import melnevex.lib.ui.progress.ActionListener;
import melnevex.lib.ui.progress.FontChangeListener;
import melnevex.lib.ui.progress.ToggleListener;

public class PopupPanel {
    private Activity activity;
    private ToggleListener listener;
    private PopupWindowHelper popup;
    private Context context;
    /**
     * Type codes passed to the PopupWindowHelper constructor: showMainMenu uses TYPE_TEXT,
     * showThemeMenu TYPE_MAIN and showFontMenu TYPE_FONT.
     */
    private static int TYPE_MAIN = 0;
    private static int TYPE_TEXT = 1;
    private static int TYPE_FONT = 2;

    public PopupPanel(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    public void showMainMenu(View view) {

        this.context = this.activity;

        // A new helper each time, so nothing from an earlier popup is reused.
        PopupWindowHelper helper = new PopupWindowHelper(activity, view, TYPE_TEXT, listener);
        helper.initBrightnessControl();
        helper.show();

    }

    public void showThemeMenu(View view, final ActionListener actionListener, int progress) {
        this.context = this.activity;

        // Final so the item click handlers can capture it and dismiss the popup they belong to.
        final PopupWindowHelper helper = new PopupWindowHelper(activity, view, TYPE_MAIN, listener);
        DialogItem paper = new DialogItem();
        DialogItem sepia = new DialogItem();
        DialogItem night = new DialogItem();
        paper.setLabel(activity.getResources().getString(AppResources.StringIds.themePaper));
        sepia.setLabel(activity.getResources().getString(AppResources.StringIds.themeSepia));
        night.setLabel(activity.getResources().getString(AppResources.StringIds.themeNight));

        // All three start gray, and the one matching progress is switched to black below.
        paper.setTextColor(Color.GRAY);
        sepia.setTextColor(Color.GRAY);
        night.setTextColor(Color.GRAY);
        // Each handler calls its action on actionListener and then dismisses the popup: paper
        // calls onActionReset, sepia onActionStop and night onActionStart.
        paper.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionListener.onActionReset();
                helper.dismiss();
            }
        });
        sepia.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionListener.onActionStop();
                helper.dismiss();
            }
        });

        night.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionListener.onActionStart();
                helper.dismiss();
            }
        });
        // Highlight the currently selected theme
        if (progress == ReadingTheme.THEME_NORMAL.getValue()) {
            paper.setTextColor(Color.BLACK);
        } else if (progress == ReadingTheme.THEME_NIGHT.getValue()) {
            night.setTextColor(Color.BLACK);
        } else if (progress == ReadingTheme.THEME_SEPIA.getValue()) {
            sepia.setTextColor(Color.BLACK);

        }
        // Added in the order paper, night, sepia, not the order the items were built in.
        helper.addAction(paper);
        helper.addAction(night);
        helper.addAction(sepia);

        helper.show();

    }

    public void showFontMenu(View view, final FontChangeListener fontListener, int textSize, String styleName) {
        this.context = this.activity;
        final PopupWindowHelper helper = new PopupWindowHelper(activity, view, TYPE_FONT, listener);
        helper.setFontSize(textSize);
        helper.initFontSizeControl();
        DialogItem item1 = new DialogItem();
        DialogItem item2 = new DialogItem();
        DialogItem item3 = new DialogItem();
        DialogItem item4 = new DialogItem();
        DialogItem item5 = new DialogItem();
        item1.setLabel("Sans-Serif");
        item2.setLabel("Serif");
        item3.setLabel("Angsima");
        item4.setLabel("Bromlila");
        item5.setLabel("Corada");
        // Unlike the theme menu, every font entry stays black, and the current font is marked with
        // setChecked instead.
        item1.setTextColor(Color.BLACK);
        item2.setTextColor(Color.BLACK);
        item3.setTextColor(Color.BLACK);
        item4.setTextColor(Color.BLACK);
        item5.setTextColor(Color.BLACK);
        item1.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fontListener.onSansSerifSelected();
                helper.dismiss();
            }
        });
        item2.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fontListener.onSerifSelected();
                helper.dismiss();
            }
        });
        item3.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fontListener.onAngsimaSelected();
                helper.dismiss();
            }
        });
        item4.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fontListener.onBromlilaSelected();
                helper.dismiss();
            }
        });
        item5.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fontListener.onCoradaSelected();
                helper.dismiss();
            }
        });

        // Compared case-insensitively, so "SERIF" checks the Serif item. A name matching none
        // leaves every item unchecked, and a null styleName throws NullPointerException here.
        if (styleName.equalsIgnoreCase("sans-serif")) {
            item1.setChecked(true);
        } else if (styleName.equalsIgnoreCase("serif")) {
            item2.setChecked(true);
        } else if (styleName.equalsIgnoreCase("Angsima")) {
            item3.setChecked(true);
        } else if (styleName.equalsIgnoreCase("Bromlila")) {
            item4.setChecked(true);
        } else if (styleName.equalsIgnoreCase("Corada")) {
            item5.setChecked(true);
        }
        helper.addAction(item1);
        helper.addAction(item2);
        helper.addAction(item3);
        helper.addAction(item4);
        helper.addAction(item5);
        helper.show();
    }

}
