/*
 * Contract for objects that callers can close or remove through a single call.
 */
package melnevex.libv3.utilities;

public interface Dismissable {

    void dismiss();

}
