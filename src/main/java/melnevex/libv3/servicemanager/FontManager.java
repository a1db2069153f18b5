/*
 * A singleton, created eagerly, that holds four typefaces loaded from the app's assets. Every
 * getter returns null until loadFonts has run, and calling loadFonts again replaces all four with
 * new Typeface objects.
 */
package melnevex.libv3.servicemanager;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    private static FontManager instance = new FontManager();
    private Typeface boldTypeface;
    private Typeface mediumTypeface;
    private Typeface thinTypeface;
    private Typeface lightTypeface;

    private FontManager() {

    }

    public static FontManager getInstance() {

        return instance;
    }

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    public Typeface getLightTypeface() {
        return lightTypeface;
    }

    public Typeface getMediumTypeface() {
        return mediumTypeface;
    }

    public Typeface getThinTypeface() {
        return thinTypeface;
    }

    public void loadFonts(Context context) {
        // Each path resolves to a .ttf file under the fonts folder of the assets, which must be
        // packaged there for createFromAsset to load it.
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + "Roboto-Bold.ttf");
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + "Roboto-Medium.ttf");
        thinTypeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + "Roboto-Thin.ttf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + "Roboto-Light.ttf");

    }
}
