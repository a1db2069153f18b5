/*
 * Declares a single method through which implementers supply a title header string.
 */
package melnevex.lib.data.interfaces;

public abstract interface HelpShiftDebug
{
	public String getTitleHeader();
}
