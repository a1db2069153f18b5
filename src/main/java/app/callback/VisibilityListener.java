package app.callback;

/**
 * Listens for changes of visibility to the user
 */

public interface VisibilityListener {

  /**
   * Called with true when the view becomes visible to the user and false when it is hidden.
   */
  void onVisibilityChanged(final boolean visible);

}
