/* Stand-in for ExoPlayer r1.x (com.google.android.exoplayer, not served): only the members the app calls. */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;

    public DataSpec(Uri uri) {
        this(uri, 0, -1);
    }

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
