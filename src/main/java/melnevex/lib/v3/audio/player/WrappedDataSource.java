package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Assertions;

import java.io.IOException;

/**
 * Wraps the upstream source in a DataSourceInputStream each time it is opened; reads go through that wrapper.
 */
public class WrappedDataSource implements DataSource {

  private DataSourceInputStream boundedSource;
  private DataSource upstream;

  public WrappedDataSource(DataSource upstream) {
    this.upstream = upstream;
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    boundedSource = new DataSourceInputStream(upstream, dataSpec);
    // Reports -1 for the length instead of the value the upstream returns.
    return -1;
  }

  @Override
  public void close() throws IOException {
    upstream.close();
  }

  @Override
  public synchronized int read(byte[] buffer, int offset, int readLength) throws IOException {
    // Reading before open is called fails this check.
    Assertions.checkState(boundedSource != null);
    int num = boundedSource.read(buffer, offset, readLength);
    if (num < 0) {
      return -1;
    } else {
      return num;
    }
  }

}
