/*
 * Describes the PDF form of an issue as read from JSON. It covers page count, sample availability
 * and interactive audio, image and video support. It also gives the size of the interactive
 * content and of all pages, each both as a byte count and as ready-made display text.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MagazineDetailPdfContentInfo implements Serializable {
    @JsonProperty("hasSample")
    private boolean hasSample;

    @JsonProperty("interactiveSizeDisplayText")
    private String interactiveSizeDisplayText;

    /**
     * Byte counts are int, so they range up to Integer.MAX_VALUE, about 2.1 billion bytes. The
     * matching display-text field is a separate value and is not computed from this number.
     */
    @JsonProperty("interactiveSizeInBytes")
    private int interactiveSizeInBytes;

    @JsonProperty("pageCount")
    private int pageCount;

    @JsonProperty("supportInteractiveAudio")
    private boolean supportInteractiveAudio;

    @JsonProperty("supportInteractiveImage")
    private boolean supportInteractiveImage;

    @JsonProperty("supportInteractiveVideo")
    private boolean supportInteractiveVideo;

    @JsonProperty("totalPagesSizeDisplayText")
    private String totalPagesSizeDisplayText;

    @JsonProperty("totalPagesSizeInBytes")
    private int totalPagesSizeInBytes;

    public String getInteractiveSizeDisplayText() {
        return this.interactiveSizeDisplayText;
    }

    public int getInteractiveSizeInBytes() {
        return this.interactiveSizeInBytes;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public String getTotalPagesSizeDisplayText() {
        return this.totalPagesSizeDisplayText;
    }

    public int getTotalPagesSizeInBytes() {
        return this.totalPagesSizeInBytes;
    }

    /**
     * Named isHasSample to match the hasSample field; it is false when the key is absent.
     */
    public boolean isHasSample() {
        return this.hasSample;
    }

    public boolean isSupportInteractiveAudio() {
        return this.supportInteractiveAudio;
    }

    public boolean isSupportInteractiveImage() {
        return this.supportInteractiveImage;
    }

    public boolean isSupportInteractiveVideo() {
        return this.supportInteractiveVideo;
    }
}
