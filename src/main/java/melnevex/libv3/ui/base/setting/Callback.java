/*
 * Single no-argument hook that a caller passes so some code can run an action later.
 */
package melnevex.libv3.ui.base.setting;

public interface Callback {
    void onAction();
}
