/*
 * Bookmark action tagged remove_bookmark; by equals it matches an add for the same isbn, section
 * and position.
 */
package app.model.action;

public class RemoveBookmarkAction extends BookmarkAction {

    public RemoveBookmarkAction() {
        action = REMOVE_BOOKMARK;
    }
}
