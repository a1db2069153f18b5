/*
 * Defines a node of a category tree: its title, images and link, a depth level, its child nodes
 * and a widget flag.
 */
package melnevex.libv3.category.widget2;

import java.util.List;

public interface CategoryItem {
    List<CategoryItem> getChildren();

    String getIconImageUrl();

    String getImageUrl();

    String getTitle();
    String getLinkUrl();


    int getLevel();

    boolean isWidgetsIncluded();
}
