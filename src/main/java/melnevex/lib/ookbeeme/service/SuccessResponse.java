/*
 * Reply type whose payload is an ActionResult; createSuccess builds one locally with success set
 * and no error.
 */
package melnevex.lib.ookbeeme.service;

public class SuccessResponse extends ApiResponse<ActionResult> {

    public static SuccessResponse createSuccess() {
        ActionResult data = new ActionResult();
        data.setSuccess(true);

        SuccessResponse response = new SuccessResponse();
        response.setData(data);
        return response;
    }

}
