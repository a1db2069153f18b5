/*
 * Holds the audio and book cross-sale entries read from the "audio" and "book" keys; either one is
 * null when its key is missing.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CrossSaleInfo {
    @JsonProperty("audio")
    private AudioCrossSaleInfo audio;

    @JsonProperty("book")
    private BookCrossSaleInfo book;

    public AudioCrossSaleInfo getAudioCrossSaleInfo() {
        return audio;
    }

    public BookCrossSaleInfo getBookCrossSaleInfo() {
        return book;
    }
}
