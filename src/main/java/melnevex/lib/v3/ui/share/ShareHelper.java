package melnevex.lib.v3.ui.share;

/**
 * Declares a class with no fields or methods of its own.
 */
public class ShareHelper {
}
