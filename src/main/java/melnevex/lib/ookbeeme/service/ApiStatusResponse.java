package melnevex.lib.ookbeeme.service;

/**
 * response{isSuccess,userMessage}
 * 
 * 
 */
public class ApiStatusResponse extends ApiResponse<ApiStatus> {

}
