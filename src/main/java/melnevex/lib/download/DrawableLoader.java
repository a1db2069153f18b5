/*
 * Task request that submits a task to a shared pool of five threads when started and cancels it
 * with interruption when cancelled.
 */
package melnevex.lib.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.data.ui.DrawableInfo;

public class DrawableLoader extends TaskRequest<DrawableInfo> {
	private Future<?>task;

	/**
	 * Shared by every instance, so at most five of these tasks run at once.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	@Override
	protected void onCancel() {
		task.cancel(true);
		task = null;
	}

	@Override
	protected void onFinished() {
		task = null;
	}

	@Override
	protected void onStart() {
		task = executor.submit(new Runnable() {

			@Override
			public void run() {
			}
		});

	}

	public DrawableLoader(String context) {

	}
}
