/* Stand-in for ExoPlayer r1.x (com.google.android.exoplayer, not served): only the members the app calls. */
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads file:// and http(s):// URIs.
 */
public class DefaultUriDataSource implements UriDataSource {
    private final TransferListener listener;
    private final String userAgent;
    private InputStream stream;
    private String uri;

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri.toString();
        String scheme = dataSpec.uri.getScheme();
        long length;
        if (scheme == null || "file".equals(scheme)) {
            FileInputStream in = new FileInputStream(dataSpec.uri.getPath());
            in.skip(dataSpec.position);
            length = in.getChannel().size() - dataSpec.position;
            stream = in;
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position > 0) {
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-");
            }
            stream = connection.getInputStream();
            length = connection.getContentLength();
        }
        if (listener != null) {
            listener.onTransferStart();
        }
        return dataSpec.length >= 0 ? dataSpec.length : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int n = stream.read(buffer, offset, readLength);
        if (n > 0 && listener != null) {
            listener.onBytesTransferred(n);
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
            if (listener != null) {
                listener.onTransferEnd();
            }
        }
    }

    @Override
    public String getUri() {
        return uri;
    }
}
