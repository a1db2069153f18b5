/* Stand-in for ExoPlayer r1.x (com.google.android.exoplayer, not served): only the members the app calls. */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter extends TransferListener {
    long NO_ESTIMATE = -1;

    long getBitrateEstimate();
}
