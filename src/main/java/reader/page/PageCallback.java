package reader.page;

/**
 * The reader page that a bookmark list belongs to; handed to the bookmark dialog and its rows.
 */
public interface PageCallback {
}
