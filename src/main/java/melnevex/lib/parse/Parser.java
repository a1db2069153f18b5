/*
 * Abstract base whose package-private parse turns a formatted string into E.
 */
package melnevex.lib.parse;

public abstract class Parser<E> {
    abstract E parse(String formated) throws ParseException2;
}
