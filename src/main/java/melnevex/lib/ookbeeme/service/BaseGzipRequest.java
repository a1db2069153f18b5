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
	protected boolean isResponseGzip(com.squareup.okhttp.Headers response) {
		// The comparison is exact and case-sensitive, so "GZIP" or a value listing several
		// encodings counts as not gzip.
		String contentEncoding = response.get("Content-Encoding");
		return contentEncoding != null && contentEncoding.equals("gzip");
	}
}
