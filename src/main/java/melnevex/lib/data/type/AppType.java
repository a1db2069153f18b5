/*
 * Defines three int constants, 0, 1 and 2, that form a plain integer enumeration selected by name.
 */
package melnevex.lib.data.type;

public class AppType {
	public static final int FULL_TYPE = 0;
	public static final int ONLY_MAGAZINES = 1;
	public static final int ONLY_BOOKS = 2;
}
