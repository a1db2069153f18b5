package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.o0.i_2;
import com.google.android.exoplayer.o0.j_2;
import com.google.android.exoplayer.o0.k_2;
import com.google.android.exoplayer.p0.b_2;

import java.io.IOException;

/**
 * Wraps the upstream source in a j_2 each time it is opened; reads go through that wrapper.
 */
public class WrappedDataSource implements i_2 {

  private j_2 boundedSource;
  private i_2 upstream;

  public WrappedDataSource(i_2 upstream) {
    this.upstream = upstream;
  }

  @Override
  public long a(k_2 dataSpec) throws IOException {
    boundedSource = new j_2(upstream, dataSpec);
    // Reports -1 for the length instead of the value the upstream returns.
    return -1;
  }

  @Override
  public void close() throws IOException {
    upstream.close();
  }

  @Override
  public synchronized int read(byte[] buffer, int offset, int readLength) throws IOException {
    // Reading before a is called fails this check.
    b_2.h(boundedSource != null);
    int num = boundedSource.read(buffer, offset, readLength);
    if (num < 0) {
      return -1;
    } else {
      return num;
    }
  }

}
