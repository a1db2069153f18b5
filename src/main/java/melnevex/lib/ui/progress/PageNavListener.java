/*
 * Reports a selected page index and a changed display number separately.
 */
package melnevex.lib.ui.progress;

public interface PageNavListener {

    void onPageSelected(int pageIndex);

    void onPageChanged(int displayNo);
}
