package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response wrapper whose payload is a single integer value.
 */
public class ValueIntegerCore extends ApiResponse<ValueIntegerInfo>{

}
