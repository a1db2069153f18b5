/* Stand-in for ExoPlayer r1.x (com.google.android.exoplayer, not served): only the members the app calls. */
package com.google.android.exoplayer.upstream;

import android.os.SystemClock;

/**
 * Estimates the bitrate from the last completed transfer.
 */
public class DefaultBandwidthMeter implements BandwidthMeter {
    private long bytes;
    private long startMs;
    private long estimate = NO_ESTIMATE;

    public DefaultBandwidthMeter() {
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return estimate;
    }

    @Override
    public synchronized void onTransferStart() {
        bytes = 0;
        startMs = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void onBytesTransferred(int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd() {
        long elapsed = SystemClock.elapsedRealtime() - startMs;
        if (elapsed > 0) {
            estimate = bytes * 8000 / elapsed;
        }
    }
}
