/*
 * Abstract generic type with type parameter E and no members.
 */
package melnevex.lib.parse.json;

public abstract class JsonModelParser<E> {
}
