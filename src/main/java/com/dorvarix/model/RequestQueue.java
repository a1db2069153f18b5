/*
 * Keeps pending Request objects in a Stack capped at MAX_SIZE, serializable with its elements so
 * they can be stored and reloaded. Callers read and trim the stack directly through getRequests.
 */
package com.dorvarix.model;

import com.dorvarix.util.AnalyticLog;

import java.io.Serializable;
import java.util.Stack;

public class RequestQueue implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final int MAX_SIZE = 50;
	private Stack<Request> requests;

	public RequestQueue() {
		super();
		requests = new Stack<Request>();
	}

	/**
	 * Limits the queue size and ignores errors requests.
	 */
	public boolean add(Request request) {
		// A non-null request always returns true, even when the stack already holds 50 entries and
		// the request is dropped; only null returns false.
		if (request != null) {
			if (requests != null && requests.size() < MAX_SIZE) {
				requests.push(request);
			}
			return true;
		}
		return false;
	}

	public Stack<Request> getRequests() {
		return requests;
	}

	public void setRequests(Stack<Request> requests) {
		this.requests = requests;
	}


	@Override
	public String toString() {
		for (int i = 0; i < requests.size(); i++) {
			Request req = requests.get(i);
			AnalyticLog.debug(req.toString());
		}
		return super.toString();
	}

}
