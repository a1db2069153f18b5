/*
 * Immutable pair of a numeric code and a message, with HTTP 200 and 502 provided as named
 * constants.
 */
package melnevex.lib.download;

public class ApiResponse {
	public static final int
		SUCCESS_CODE = 200,
		BAD_GATEWAY_CODE = 502;
	
	private String message;
	private int code;
	
	public ApiResponse(int code, String message){
		this.code = code;
		this.message = message;
	}
	
	public String getMessage(){
		
		return message;
		
	}
	
	public int getCode(){
		
		return code;
		
	}
	
}
