/* Stand-in for ExoPlayer r1.x (com.google.android.exoplayer, not served): only the members the app calls. */
package com.google.android.exoplayer.extractor.mp3;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.ExtractorOutput;
import com.google.android.exoplayer.extractor.PositionHolder;

import java.io.IOException;

/**
 * Recognises an MP3 stream by its ID3 tag or frame sync and reads it to the end; the stand-in
 * player decodes nothing.
 */
public final class Mp3Extractor implements Extractor {
    private final byte[] scratch = new byte[4096];

    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
        byte[] head = new byte[3];
        if (input.read(head, 0, 3) < 3) {
            return false;
        }
        boolean id3 = head[0] == 'I' && head[1] == 'D' && head[2] == '3';
        boolean sync = (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
        return id3 || sync;
    }

    @Override
    public void init(ExtractorOutput output) {
        output.endTracks();
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        return input.read(scratch, 0, scratch.length) < 0 ? RESULT_END_OF_INPUT : RESULT_CONTINUE;
    }

    @Override
    public void seek() {
    }
}
