/*
 * Wraps a RoboSpice RequestStatus as a RequestProgress so a status can be reported as progress.
 */
package melnevex.lib.ookbeeme.service;

public class RequestProcessorAdapter extends com.octo.android.robospice.request.listener.RequestProgress {

	public RequestProcessorAdapter(com.octo.android.robospice.request.listener.RequestStatus requestProcessor) {
		super(requestProcessor);
	}

}
