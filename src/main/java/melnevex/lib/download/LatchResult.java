/*
 * A LoadResult that also carries a CountDownLatch, so the receiver of the result can reach a latch
 * shared with whoever created it.
 */
package melnevex.lib.download;

import java.util.concurrent.CountDownLatch;

public class LatchResult<E> extends LoadResult<E> {
	private CountDownLatch latch;

	public LatchResult(E _data, String _message, boolean _success,
			CountDownLatch _latch) {
		super(_data, _message, _success);
		this.latch = _latch;
	}

	public CountDownLatch getLatch() {
		return latch;
	}

}
