/*
 * Holds the items array of a library list response; the list starts empty, so a payload without an
 * items key still yields a non-null list.
 */
package app.library.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class LibraryItemList {
    @JsonProperty("items")
    private List<LibraryItem> items = new ArrayList<LibraryItem>();

    public List<LibraryItem> getItems() {
        return items;
    }
}
