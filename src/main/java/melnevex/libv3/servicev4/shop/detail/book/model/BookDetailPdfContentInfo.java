/*
 * Describes the PDF form of a book: page count, total page size and interactive media size, plus
 * sample and interactive-support flags. Each size is held both as a byte count and as display text
 * from the server, and all values are bound by JSON key and read through getters.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailPdfContentInfo implements Serializable {

    @JsonProperty("pageCount")
    private int pageCount;

    /**
     * Byte counts are int, so a value beyond Integer.MAX_VALUE, about 2 GB, does not fit this
     * field.
     */
    @JsonProperty("totalPagesSizeInBytes")
    private int totalPagesSizeInBytes;

    @JsonProperty("totalPagesSizeDisplayText")
    private String totalPagesSizeDisplayText;

    @JsonProperty("hasSample")
    private boolean hasSample;

    @JsonProperty("supportInteractiveImage")
    private boolean supportInteractiveImage;

    @JsonProperty("supportInteractiveVideo")
    private boolean supportInteractiveVideo;

    @JsonProperty("supportInteractiveAudio")
    private boolean supportInteractiveAudio;

    @JsonProperty("interactiveSizeInBytes")
    private int interactiveSizeInBytes;

    /**
     * The display text is kept as sent and is not derived from the byte count here.
     */
    @JsonProperty("interactiveSizeDisplayText")
    private String interactiveSizeDisplayText;

    public String getInteractiveSizeDisplayText() {
        return interactiveSizeDisplayText;
    }

    public int getInteractiveSizeInBytes() {
        return interactiveSizeInBytes;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getTotalPagesSizeDisplayText() {
        return totalPagesSizeDisplayText;
    }

    public int getTotalPagesSizeInBytes() {
        return totalPagesSizeInBytes;
    }

    public boolean isHasSample() {
        return hasSample;
    }

    public boolean isSupportInteractiveAudio() {
        return supportInteractiveAudio;
    }

    public boolean isSupportInteractiveImage() {
        return supportInteractiveImage;
    }

    public boolean isSupportInteractiveVideo() {
        return supportInteractiveVideo;
    }
}
