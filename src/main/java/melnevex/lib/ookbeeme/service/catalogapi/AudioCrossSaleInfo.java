/*
 * Carries one cross-sale audio id, filled by Jackson from the "audioId" key and only readable.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioCrossSaleInfo {
    @JsonProperty("audioId")
    private int audioId;

    public int getAudioId() {
        return audioId;
    }
}
