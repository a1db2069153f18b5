/*
 * Describes one pending server call by its request type, originating event, timestamp and header
 * map; it is Serializable so that RequestQueue, which holds these, can be serialized with them.
 * RequestClient later reads the type, origin and headers to choose and build the HTTP call.
 */
package com.dorvarix.model;

import com.dorvarix.network.Constants.EventType;
import com.dorvarix.network.Constants.RequestType;

import java.io.Serializable;
import java.util.HashMap;

public class Request implements Serializable {

	/**
	 * Pins the serialized form's version, so stored instances read back only while this value
	 * matches the one they were written with.
	 */
	private static final long serialVersionUID = 1L;
	private long timeStamp;
	private RequestType type;
	private HashMap<String, String> headers;
	private EventType origin;

	public Request(RequestType type, EventType origin, long timestamp, HashMap<String, String> headersParams) {
		super();
		this.type = type;
		this.origin = origin;
		this.timeStamp = timestamp;
		// The caller's map is kept by reference, so any later change to it, such as RequestClient
		// removing the "u" entry, shows through getHeaders.
		this.headers = headersParams;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public RequestType getType() {
		return type;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public EventType getOrigin() {
		return origin;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public void setType(RequestType type) {
		this.type = type;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setOrigin(EventType origin) {
		this.origin = origin;
	}

	@Override
	public String toString() {
		return "Request [type=" + origin + ", timeStamp=" + timeStamp 
				+ ", headersParams="+headers+"]";
	}
	
}
