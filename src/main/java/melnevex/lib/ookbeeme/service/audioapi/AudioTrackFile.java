/*
 * Maps one track-file entry from JSON, taking the track number from the key "No". Its fields are
 * package-private with no accessors.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioTrackFile {

    /*
    Track No
     */
    @JsonProperty("No")
    int trackNumber;

    /*
    Track name
     */
    @JsonProperty("name")
    String name;
    @JsonProperty("duration")
    int duration;
    @JsonProperty("format")
    String format;
    @JsonProperty("fileUrl")
    String fileUrl;
}
