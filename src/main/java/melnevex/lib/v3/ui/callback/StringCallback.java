package melnevex.lib.v3.ui.callback;

/**
 * Two-method callback: onString receives a string and onDone takes no arguments.
 */
public interface StringCallback {
    void onString(String string);

    void onDone();
}
