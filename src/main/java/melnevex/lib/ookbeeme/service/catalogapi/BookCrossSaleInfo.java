/*
 * Carries one cross-sale book code from the "bookCode" key; the getter returns "" instead of null.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BookCrossSaleInfo {
    @JsonProperty("bookCode")
    private String bookCode;

    public String getBookCode() {
        return bookCode == null ? "" : bookCode;
    }
}
