/*
 * Bridges callers to HttpRequestSender, building a new sender for each call. fetchServiceStatus
 * turns the raw response into a ServiceStatus through XmlApiResponse. sendEvent chooses the HTTP
 * call from the RequestType and returns its status code.
 */
package com.dorvarix.service;

import android.net.ParseException;

import com.dorvarix.model.ServiceStatus;
import com.dorvarix.network.Constants.EventType;
import com.dorvarix.network.Constants.Region;
import com.dorvarix.network.Constants.RequestType;
import com.dorvarix.network.HttpRequestSender;
import com.dorvarix.response.XmlApiResponse;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides feature to check server status and sending events.
 */
public class RequestClient {

	public ServiceStatus fetchServiceStatus(boolean debug, String appId,
			Region serverConfig) {
		HttpRequestSender sender = new HttpRequestSender();
		XmlApiResponse parser = new XmlApiResponse();
		String response = sender.fetchServiceStatus(debug, appId, serverConfig);
		// Stays null when the sender returns no response or when parsing throws one of the caught
		// exceptions, which are only printed.
		ServiceStatus serviceStatus = null;
		if (response != null) {
			try {
				serviceStatus = parser.parseResponse(response);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}

		return serviceStatus;
	}

	public int sendEvent(boolean debug, RequestType type, EventType event,
			String appId, Region region, HashMap<String, String> headers) {
		// Any RequestType other than EVENT_CREATE or USER_UPDATE falls through and returns -1
		// without calling the server.
		int result = -1;
		HttpRequestSender sender = new HttpRequestSender();
		if (type.equals(RequestType.EVENT_CREATE)) {
			result = sender.sendEvent(debug, event, appId, region, headers);
		} else if (type.equals(RequestType.USER_UPDATE)) {
			// The "u" header is taken out of the caller's own map and passed as the token, so it
			// is not also sent as a header; a missing "u" passes a null token.
			String token = headers.get("u");
			headers.remove("u");
			result = sender.sendUserUpdate(debug, token, appId, region, headers);
		}
		return result;

	}

}
