package melnevex.libv3;

/**
 * The promotion pages shown over the app (the how-to guide and the buy-package page) and the
 * callback their screens call when the user closes them.
 */
public class PromoController {

    public enum PageType {
        HOWTO,
        BUYPACKAGE
    }

    public interface DismissListener {
        void onDismiss(PageType pageType);
    }
}
