/*
 * Base task that splits a list of string keys into consecutive groups of at most 24 and keeps them
 * in batches for subclasses.
 */
package melnevex.lib.download;

import java.util.ArrayList;
import java.util.List;

public class BatchedListLoader<E> extends Task<E> {

	CoverQueue coverQueue;
	ServiceClient serviceClient;
	String key = "";
	protected List<List<String>> batches = new ArrayList<List<String>>();

	public BatchedListLoader(ServiceClient serviceClient, String key) {
		this.serviceClient = serviceClient;
		this.key = key;

	}

	/**
	 * Uses ceiling division, so 50 keys give 2 full batches plus one for the remainder: [0,24),
	 * [24,48) and [48,50). An empty list adds nothing. Batches are subList views of keys and are
	 * appended, never cleared.
	 */
	protected void splitIntoBatches(List<String> keys) {
		int BATCH_SIZE = 24;
		int total = keys.size();
		boolean remainder = total % BATCH_SIZE != 0;
		int batchCount = (total / BATCH_SIZE);

		if (remainder) {
			batchCount++;
		}

		int batchStart = 0;
		for (int index = 0; index < batchCount; index++) {
			int batchEnd = batchStart + BATCH_SIZE;
			batchEnd = (batchEnd > total) ? total : batchEnd;
			List<String> items = keys.subList(batchStart, batchEnd);
			batches.add(items);
			batchStart = batchEnd;
		}
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void onCancel() {
	}

}
