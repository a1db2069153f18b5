/*
 * Isbn-only action tagged clear_recent_position, with no section or position.
 */
package app.model.action;

public class ClearRecentPositionAction extends IsbnAction {

    public ClearRecentPositionAction() {
        action = CLEAR_RECENT_POSITION;
    }
}
