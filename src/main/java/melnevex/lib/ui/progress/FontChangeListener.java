package melnevex.lib.ui.progress;

/**
 * Told which font family the reader picked in the font menu.
 */
public interface FontChangeListener {
    void onSansSerifSelected();

    void onSerifSelected();

    void onMonospaceSelected();

    void onAngsimaSelected();

    void onBromlilaSelected();

    void onCoradaSelected();
}
