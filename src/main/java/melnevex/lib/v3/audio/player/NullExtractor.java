package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.k0.d_2;
import com.google.android.exoplayer.k0.e_2;
import com.google.android.exoplayer.k0.f_2;
import com.google.android.exoplayer.k0.h_2;
import com.google.android.exoplayer.k0.j_2;

import java.io.IOException;

/**
 * An extractor whose methods do nothing.
 */
public class NullExtractor implements d_2, j_2 {

    /**
     * Always returns false, so this extractor never claims any input.
     */
    @Override
    public boolean a(e_2 input) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public void b(f_2 output) {
        // Do nothing.
    }

    /**
     * Returns 0 without reading any input.
     */
    @Override
    public int c(e_2 input, h_2 seekPosition) throws IOException, InterruptedException {
        return 0;
    }

    @Override
    public void g() {
        // Do nothing.
    }

    @Override
    public boolean d() {
        return false;
    }

    /**
     * Every seek time maps to position 0.
     */
    @Override
    public long e(long timeUs) {
        return 0;
    }

}
