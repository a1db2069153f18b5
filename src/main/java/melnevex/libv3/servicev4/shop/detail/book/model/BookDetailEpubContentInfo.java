/*
 * Carries the EPUB facts of a book detail: page count, file size in bytes and whether a sample
 * exists, each bound by its JSON key and read-only.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailEpubContentInfo implements Serializable {

    @JsonProperty("pageCount")
    private int pageCount;

    @JsonProperty("fileSizeInBytes")
    private int fileSizeInBytes;

    @JsonProperty("hasSample")
    private boolean hasSample;

    public int getFileSizeInBytes() {
        return fileSizeInBytes;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isHasSample() {
        return hasSample;
    }
}
