/*
 * Callbacks to prepare the UI and to report finished data reading with a long value.
 */
package melnevex.lib.ui.progress;

public interface DataLoadListener {

    void onPrepareUI();

    void onFinishReadData (long info);
}
