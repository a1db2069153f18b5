/*
 * Shared string constants for the gcm_-prefixed keys of the action flag, action target, book type,
 * and magazine, book and app codes, so that writers and readers of those values use the same key
 * spelling.
 */
package melnevex.lib.device;

public class GcmKeys {
    public static final String ACTION_FLAG_KEY = "gcm_isaction";
    public static final String ACTION_TO_KEY = "gcm_actionTo";
    public static final String BOOK_TYPE_KEY = "gcm_booktype";
    public static final String MAGAZINE_CODE_KEY = "gcm_magazineCode";
    public static final String BOOK_CODE_KEY = "gcm_bookCode";
    public static final String APP_CODE_KEY = "gcm_appcode";
}
