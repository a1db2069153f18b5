package melnevex.libv3.utilities;

import melnevex.libv3.ui.base.FragmentTabs;

/**
 * Gives screens a way to set the title shown in the main screen's toolbar.
 */
public final class ToolbarUtils {
    public interface ToolbarTitleSetter {
        void setTitle(String title);
    }

    private static final ToolbarTitleSetter MAIN_TOOLBAR = new ToolbarTitleSetter() {
        @Override
        public void setTitle(String title) {
            FragmentTabs.setScreenTitle(title);
        }
    };

    private ToolbarUtils() {
    }

    public static ToolbarTitleSetter get() {
        return MAIN_TOOLBAR;
    }
}
