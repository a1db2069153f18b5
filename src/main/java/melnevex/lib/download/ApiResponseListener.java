/*
 * Callback interface receiving an ApiResponse that carries a code and message.
 */
package melnevex.lib.download;

public interface ApiResponseListener {
	void onResponse(ApiResponse response);
}
