package melnevex.lib.ookbeeme.service;

/**
 * Fetches a URL and returns the JSON untyped.
 */
public class RawJsonRequest extends com.octo.android.robospice.g.l.a_2<Object> {
	private String url;

	public RawJsonRequest(String url) {
		super(Object.class);
		this.url = url;
		// Every value in the policy is zero, and the failure hook ignores the exception it is
		// given.
		setRetryPolicy(new com.octo.android.robospice.h.b_2() {
			@Override
			public int c() {
				return 0;
			}

			@Override
			public long b() {
				return 0;
			}

			@Override
			public void a(com.octo.android.robospice.e.i.e_2 exceptionArg) {

			}
		});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return getRestTemplate().j(url, Object.class);
	}

}
