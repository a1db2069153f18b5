package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response wrapper whose payload is a single boolean value.
 */
public class ValueBooleanCore extends ApiResponse<ValueBooleanInfo>{

}
