package melnevex.lib.ookbeeme.service;

/**
 * base request that checks for gzip responses
 */

public abstract class BaseGzipRequest<T> extends BaseRestRequest<T> {

	public BaseGzipRequest(String url, Class<T> clazz, String appCode) {
		super(url, clazz, appCode);
	}

	/**
	 * 
	 * @return true for response are gzip
	 */
	protected boolean isResponseGzip(f.s.a.n_2 response) {
		// The comparison is exact and case-sensitive, so "GZIP" or a value listing several
		// encodings counts as not gzip.
		String contentEncoding = response.a("Content-Encoding");
		return contentEncoding != null && contentEncoding.equals("gzip");
	}
}
