/*
 * Pairs an integer value with an enabled flag; both fields are package-private.
 */
package melnevex.lib.interactive.widget;

public class WidgetFlags {
	int value;
	boolean enabled;
	
	public WidgetFlags(final int v, final boolean en) {
		value = v;
		enabled = en;
	}

}
