/*
 * Lets callers set the content format, show or hide the menu, query loading, and turn pages
 * forward or back.
 */
package melnevex.lib.ui.progress;

import melnevex.lib.content.ContentFormat2;

public interface ReaderController {

    void setFormat(ContentFormat2 format);
    boolean isShowingMenu();
    boolean isLoading();

    void showMenu();
    void hideMenu();

    void nextPage();
    void previousPage();
}
