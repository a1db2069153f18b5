/*
 * Plain holder for one settings menu entry. It is either a title with a Fragment to open, or a
 * title with an icon resource and a Runnable. Each constructor leaves the other form's fields at
 * their defaults, null or 0.
 */
package melnevex.libv3.ui.base.setting;

import androidx.fragment.app.Fragment;

public class MenuItem2 {
    /**
     * The "" default is overwritten by both constructors, so a null title passed in is kept.
     */
    private String title = "";
    private int iconRes;
    private Runnable action;
    private Fragment fragment;


    MenuItem2(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Stays 0 for items made with the Fragment constructor; SettingsAdapter hides the icon when it
     * reads 0.
     */
    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public Runnable getAction() {
        return action;
    }

    MenuItem2(String title, int iconResourceId, Runnable action) {
        this.title = title;
        this.action = action;
        this.iconRes = iconResourceId;
    }
}
