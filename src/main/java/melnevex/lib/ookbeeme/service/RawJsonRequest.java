/*
 * RoboSpice GET request that returns the reply at a URL as a generic Object, converted by the
 * service's RestTemplate.
 */
package melnevex.lib.ookbeeme.service;

public class RawJsonRequest extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> {
	private String url;

	public RawJsonRequest(String url) {
		super(Object.class);
		this.url = url;
		// A retry count of zero makes a failed request report failure at once instead of trying
		// again.
		setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
			@Override
			public int getRetryCount() {
				return 0;
			}

			@Override
			public long getDelayBeforeRetry() {
				return 0;
			}

			@Override
			public void retry(com.octo.android.robospice.persistence.exception.SpiceException exceptionArg) {

			}
		});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return getRestTemplate().getForObject(url, Object.class);
	}

}
