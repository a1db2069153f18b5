/*
 * Declares an item's id, title and availability flag for summaries.
 */
package melnevex.libv3.service.content;

public interface ItemSummary {
    boolean isAvailable();

    String getId();

    String getTitle();
}
