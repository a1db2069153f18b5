/*
 * Implements both Extractor and SeekMap with fixed answers, so it never claims an input and never
 * produces samples or seek positions.
 */
package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.ExtractorOutput;
import com.google.android.exoplayer.extractor.PositionHolder;
import com.google.android.exoplayer.extractor.SeekMap;

import java.io.IOException;

/**
 * An extractor whose methods do nothing.
 */
public class NullExtractor implements Extractor, SeekMap {

    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
        // Returning false reports that the input is not in a format this extractor reads.
        return false;
    }

    @Override
    public void init(ExtractorOutput output) {
        // Do nothing.
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        // Returns 0 without consuming anything from the input or touching seekPosition.
        return 0;
    }

    @Override
    public void seek() {
        // Do nothing.
    }

    @Override
    public boolean isSeekable() {
        // Not seekable, so getPosition below is never the basis for a seek.
        return false;
    }

    @Override
    public long getPosition(long timeUs) {
        return 0;
    }

}
