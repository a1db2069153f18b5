/*
 * Compile-time build constants for the library; as static final primitives and strings, they are
 * inlined into code that reads them.
 */
package melnevex.lib;

/**
 * Build configuration of the library.
 */
public final class LibInfo {

    public static final String BUILD_TYPE = "release";

    public static final String PACKAGE_NAME = "melnevex.lib";

    public static final boolean DEBUG = false;

    public static final String VERSION_NAME = "2.8";

    public static final int VERSION_CODE = 208;
}
