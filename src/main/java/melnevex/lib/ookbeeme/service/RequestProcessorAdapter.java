package melnevex.lib.ookbeeme.service;

/**
 * Passes the processor to the base class unchanged.
 */
public class RequestProcessorAdapter extends com.octo.android.robospice.g.i.d_2 {

	public RequestProcessorAdapter(com.octo.android.robospice.g.i.f_2 requestProcessor) {
		super(requestProcessor);
	}

}
