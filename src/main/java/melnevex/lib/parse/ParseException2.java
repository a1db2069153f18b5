/*
 * Checked exception that parsers throw, built from the exception that failed.
 */
package melnevex.lib.parse;

public class ParseException2 extends Exception {
	private static final long serialVersionUID = -784796589146306765L;

	public ParseException2(Exception e) {
	}
}
