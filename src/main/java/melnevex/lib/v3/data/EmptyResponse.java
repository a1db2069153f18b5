/*
 * Has no fields or methods, so an instance carries no data at all.
 */
package melnevex.lib.v3.data;

public class EmptyResponse {

}
