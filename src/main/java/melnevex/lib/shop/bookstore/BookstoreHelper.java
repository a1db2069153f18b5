/*
 * Empty class with no members; it holds no state and offers no methods.
 */
package melnevex.lib.shop.bookstore;

public class BookstoreHelper {

}
