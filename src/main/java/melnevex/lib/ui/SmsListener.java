package melnevex.lib.ui;

/**
 * Told which thumbnail a thumbnail strip has scrolled to.
 */
public interface SmsListener {
    void onSelected(int position);
}
