/*
 * Reader event listener with an extra plain message callback.
 */
package melnevex.lib.ui.progress;

public interface ReaderMessageListener extends ReaderEventListener {

    void onMessage(String message);
}
