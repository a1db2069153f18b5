/* Stand-in for ExoPlayer r1.x (com.google.android.exoplayer, not served): only the members the app calls. */
package com.google.android.exoplayer;

/**
 * Holds the source it renders; this stand-in decodes and outputs no audio.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    private final SampleSource source;

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        this.source = source;
    }

    public SampleSource getSource() {
        return source;
    }
}
