/*
 * Describes a failed call as a message, a numeric code and a reason. Instances come from a reply's
 * "error" JSON object, from Jackson, or from the shared static instances for connection,
 * cancellation, unavailable and unknown failures.
 */
package melnevex.lib.ookbeeme.service;

import org.json.JSONObject;

public class ErrorData {
	public static final String MESSAGE_KEY = "message";
	public static final String CODE_KEY = "code";
	public static final String ERROR_KEY = "error";
	public static final String REASON_KEY = "reason";
	/**
	 * Also the connection error code, so unknownError and getConnectionError both report -1 and
	 * differ only by message.
	 */
	public static final int DEFAULT_CODE = -1;

	public static final int MAX_DEVICE_LIMIT_REACHED_CODE = 991;
	public static final String MAX_DEVICE_LIMIT_REACHED = "MaximumDeviceLimitReached";

	private static final int CONNECTION_ERROR_CODE = -1;
	private static final int CANCELLED_CODE = -2;
	private static final int UNAVAILABLE_CODE = 503;

	/**
	 * Single shared instances: every caller of a getter gets the same object.
	 */
	private static ErrorData CONNECTION_ERROR = new ErrorData("Connection error has occured", CONNECTION_ERROR_CODE);
	private static ErrorData CANCELLED_ERROR = new ErrorData("connection has cancelled", CANCELLED_CODE);
	private static ErrorData UNAVAILABLE_ERROR = new ErrorData("Service unavailable.", UNAVAILABLE_CODE);
	private static ErrorData UNKNOWN_ERROR = new ErrorData("Unknown error", DEFAULT_CODE);
	
	private String message;
	private int code;
	private String reason;
	
	public ErrorData(JSONObject json) {
		this(json, DEFAULT_CODE);
	}

	// for Jackson, which binds a reply's "error" object into ApiResponse
	private ErrorData() {
	}

	public static ErrorData getCancelledError() {
		return CANCELLED_ERROR;
	}

	public static ErrorData getConnectionError() {
		return CONNECTION_ERROR;
	}

	public static ErrorData getUnavailableError() {
		return UNAVAILABLE_ERROR;
	}

	public static ErrorData unknownError() {
		return UNKNOWN_ERROR;
	}
	
	/**
	 * Instance method that ignores this object and returns the shared connection error.
	 */
	public ErrorData getDefaultError() {
		return CONNECTION_ERROR;
	}
	
	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	public String getReason() {
		return reason;
	}

	public boolean isCancelled() {
		return code == CANCELLED_CODE;
	}

	public ErrorData(JSONObject json, int defaultCode) {
		// Reads the nested error object, not the top level. A missing message falls back to "error
		// connection", a missing code to defaultCode and a missing reason to an empty string.
		JSONObject errorJson = json.optJSONObject(ERROR_KEY);
		this.message = errorJson.optString(MESSAGE_KEY, "error connection");
		this.code = errorJson.optInt(CODE_KEY, defaultCode);
		this.reason = errorJson.optString(REASON_KEY, "");
	}

	public ErrorData(String message, int code) {
		this.message = message;
		this.code = code;
	}
}
