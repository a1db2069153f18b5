/*
 * Pairs an HTTP status code with an optional body stream that is read into a string at most once.
 * readContent caches the text and drops the stream, so getStream returns null afterwards.
 * setContent can supply text directly, and readContent then returns it without touching the
 * stream.
 */
package app.ixvavel.api;

import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds an HTTP status code; lazily loads the result content.
 */
public class HttpResult {

	private static final String logTag = "b";

    /**
     * Negative codes lie outside the range of HTTP status codes.
     */
    public static final int STATE_FAILED = -1;
    public static final int STATE_CANCELLED = -2;

    public static final int STATE_IDLE = 0;
	
	public static final int HTTP_PROXY_AUTH_REQUIRED = 407;

	
	public int statusCode;
	
	private String content;
    private InputStream stream;
    
    public HttpResult(int statusCode) {
    	this.statusCode = statusCode;
    	this.content = null;
        this.stream = null;
    }
    
    public HttpResult(int statusCode, InputStream stream) {
    	this.statusCode = statusCode;
        this.stream = stream;
        this.content = null;
    }
    
    public String readContent() {
        if (content != null) {
            return content;
        } else if (stream == null) {
            return null;
        } else {
            // stream reading
            try {
                // On an IOException or OutOfMemoryError, content stays null.
                content = IOUtils.toString(stream);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Logger.debug(logTag, e.getMessage());
            }
            // The stream is dropped even after a failed read, so a later call returns null rather
            // than retrying.
            stream = null;
            return content;
        }
    }

    public InputStream getStream() {
        return stream;
    }
    
    public void setContent(String value) {
    	this.content = value;
    }
}
