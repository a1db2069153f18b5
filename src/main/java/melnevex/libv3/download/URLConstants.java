package melnevex.libv3.download;

/**
 * Codes the download requests show to the user when an issue cannot be loaded.
 */
public class URLConstants {
    /** A magazine whose page list (plist) cannot be read. */
    public static final int ERROR_CODE = 503;
}
